/*
 * Shows one fixed HTML question in two ways: loaded directly into a WebView, and parsed with
 * Html.fromHtml into a TextView whose images are fetched by URLImageParser. init sets up the back
 * button and the photo list, builds text1, loads the WebView and then calls getHtml, which reads
 * text1, so text1 must be set first. When DetailTagHandler is called for an img tag, it records
 * that image's source in its own list and puts a ClickableImage span over it. The span keeps the
 * image's index in that list, so a tap opens the photo dialog for that URL.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import com.caldalix.sunseducation.utils.URLImageParser

import java.util.ArrayList
import java.util.Locale
import java.util.Random

import org.xml.sax.XMLReader

class QuestionTestActivity : BaseActivity() {


    /**
     * Filled with three URLs in init; since it is lateinit, reading it before init runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photos:ArrayList<String>
    var text = ""

    /**
     * Holds the full HTML document built in init; both the WebView load and the tv_content1
     * rendering in getHtml read it.
     */
    var text1 = ""

    override fun init() {

        findViewById<ImageView>(R.id.iv_wide_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            finish()
        }

        })

        // A new list is made on each init call, so it holds exactly the three entries added below.
        photos= arrayListOf()
        photos.add("http://images.example/0cbd3872-d34c-488c-8b9a-ceef70e4c2c6")
        photos.add("http://images.example/2e8c0eb4-5233-42ce-9312-92b52aca6854")
        photos.add("http://images.example/53a9bfc5-3d9e-4c9d-9b09-37da69354cb1")

        findViewById<RoundedImageView>(R.id.iv_round_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                Random().nextInt(photos.size)
            }
        })

        // The inline style caps each img at 350px wide so the WebView scales wide pictures down;
        // the br tags and runs of nbsp place the captions under the three images.
        text1 =  "<html>\n" +
                "\n" +
                "\t<head>\n" +
                "\t\t<meta charset=\"UTF-8\">\n" +
                "\t\t<title></title>\n" +
                "\t\t<style>\n" +
                "\t\t\timg {\n" +
                "\t\t\t\twidth: auto;\n" +
                "\t\t\t\tmax-width: 350px;\n" +
                "\t\t\t\tvertical-align: middle;\n" +
                "\t\t\t}\n" +
                "\t\t</style>\n" +
                "\t</head>\n" +
                "\n" +
                "\t<body>\n" +
                "\t\t人类文明进步与金属材料的发展关系十分密切，金属在生活生产中有着非常广泛的应用。请回答下列问题：<br>（1）根据金属应用实例推断，金属具有的物理性质有_____________________(至少答两点).<br><img src=\"http://203.0.113.10:8080/upload/tiLibrary/title/201811/bba526b2556449fa8e70996ea1f48ab7.png\" title=\\\"\\\" alt=\\\"\\\" width=\\\"178\\\" height=\\\"141\\\" style=\\\"width: 178px; height: 141px;\\\">&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;&nbsp;<img src=\"http://203.0.113.10:8080/upload/tiLibrary/title/201811/ba15392d566d40218670c91cb03b19af.png\" title=\\\"\\\" alt=\\\"\\\" width=\\\"114\\\" height=\\\"124\\\" style=\\\"width: 114px; height: 124px;\\\">&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;&nbsp;<img src=\"http://203.0.113.10:8080/upload/tiLibrary/title/201811/e957e513eaa9443b90d6b53e8e4b1614.png\" title=\\\"\\\" alt=\\\"\\\" width=\\\"139\\\" height=\\\"116\\\" style=\\\"width: 139px; height: 116px;\\\"><br>&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;电缆 &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; 热水壶 &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; 金属丝<br>（2）生铁和钢都是铁的合金，二者性能不同的原因是________________________.<br>（3）厨房中的下列物品所使用的主要材料属于金属材料的是____________<br><br>A.陶瓷碗<br>B.不锈钢炊具<br>C.橡胶手套<br>D.铜质水龙头\n" +
                "\t</body>\n" +
                "\n" +
                "</html>\n"
        // The base URL and history URL are null; every img src in text1 is absolute, so the images
        // resolve without a base.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,text1.toString(), "text/html", "utf-8",null)

        getHtml()
    }

    private fun getHtml() {


        // LinkMovementMethod lets ClickableSpan objects in the text receive taps; without it
        // ClickableImage.onClick would never run.
        findViewById<TextView>(R.id.tv_content).setMovementMethod(LinkMovementMethod.getInstance());
        findViewById<TextView>(R.id.tv_content1).setMovementMethod(LinkMovementMethod.getInstance());

        // 获取Html
        Html.fromHtml(text,
                URLImageParser(context,findViewById<TextView>(R.id.tv_content),false)
                , DetailTagHandler(context))

       var html1=  Html.fromHtml(text1,
                URLImageParser(context,findViewById<TextView>(R.id.tv_content1),false)
                , DetailTagHandler(context));

        // If the caller is already on the UI thread, runOnUiThread runs the block at once;
        // otherwise it posts it to the main thread.
        runOnUiThread {
            findViewById<TextView>(R.id.tv_content1).setText(html1)
        }


    }

    /**
     * Supplies the layout that holds the views looked up in init and getHtml: the back arrow,
     * round image, WebView and both text views.
     */
    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_question_test
    }


    /**
     * A new instance is passed to each fromHtml call, so each parsed document gets its own strings
     * list and its own span indices.
     */
    inner class DetailTagHandler( private val context: Context) : Html.TagHandler {

        /**
         * Only grows: each recorded image URL is appended, and a ClickableImage position indexes
         * into this list.
         */
        private val strings: ArrayList<String>

        init {
            strings = ArrayList()
        }

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {

            // opening is not checked, so this body runs on every call the handler gets for an img
            // tag, and each call adds one entry.
            if ("img" == tag.lowercase(Locale.getDefault())) { // 处理标签<img>

                // 获取长度
                val len = output.length

                // 获取图片地址
                val imgURLs = output.getSpans(len - 1, len, ImageSpan::class.java)
                // Reads the ImageSpan that covers the last character of output, which is the
                // character the image was just placed on; source is the src string the span was
                // built from.
                val imgURL = imgURLs[0].source

                println("imgURL===" + imgURL)
                // After the add, the new URL sits at strings.size - 1; for example, the third URL
                // recorded gets position 2, and that position is stored in its ClickableImage.
                strings.add(imgURL)

                // 使图片可点击并监听点击事件
                output.setSpan(ClickableImage(context, strings.size - 1), len - 1, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }

        }

        // 使图片可点击并监听
        private inner class ClickableImage(private val context: Context, private val position: Int) : ClickableSpan() {

            /**
             * Looks up the URL by its stored position and passes it to DialogOpenHandler to open
             * the photo dialog.
             */
            override fun onClick(widget: View) {

                println("点击了第===" + strings[position])
                DialogOpenHandler.openPhotoViewDialog(context,strings[position])
            }
        }
    }
}
