/*
 * Gathers stateless helpers for a study app: time and size formatting, string trimming and
 * highlighting, subject and rank lookups, HTML loading into TextViews, media probing, and bitmap
 * rotation from EXIF data. The object holds no state except two date formatters that are created
 * lazily and then reused by formatTime. getRingDuring formats its result through formatTime.
 * rotateBitmap takes its angle from getExifOrientation. getNetVideoBitmap calls checkURL before
 * reading a frame, so it makes two network requests and must not run on the main thread.
 */
package com.caldalix.sunseducation.utils

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.AnswerListBean

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONException

object Utils {

    /**
     * Built on first use with a GMT zone, so a millisecond count prints as an elapsed duration
     * with no local offset.
     */
    private var sdfMmss: SimpleDateFormat? = null

    private var sdfHhmmss: SimpleDateFormat? = null

    /**
     * 格式化时间，将毫秒转换为时:分:秒或分:秒格式
     */
    fun formatTime(ms: Long): String {
        if (ms == 0L) {
            return "00:00"
        }
        // Durations of an hour or more get an hour field. For example, 3,725,000 ms gives
        // "01:02:05", while 65,000 ms uses the mm:ss branch and gives "01:05".
        if (ms >= DateUtils.HOUR_IN_MILLIS) {
            if (null == sdfHhmmss) {
                sdfHhmmss = SimpleDateFormat("HH:mm:ss")
                sdfHhmmss!!.timeZone = TimeZone.getTimeZone("GMT+00:00")
            }
            return sdfHhmmss!!.format(ms)
        } else {
            if (null == sdfMmss) {
                sdfMmss = SimpleDateFormat("mm:ss")
                sdfMmss!!.timeZone = TimeZone.getTimeZone("GMT+00:00")
            }
            return sdfMmss!!.format(ms)
        }
    }

    /**
     * 将字符串日期2016-07-18 00:00:00取2016-07-18
     */
    fun getTimeDate(time: String): String {
        var time = time
        // An empty input gives "". Otherwise the text before the first space is kept, and a string
        // with no space is returned whole.
        if (!TextUtils.isEmpty(time)) {
            time = time.split(" ")[0]
        } else {
            time = ""
        }
        return time
    }

    /**
     * 用于将图片转换成Base64字符串
     */
    fun Bitmap2StrByBase64(bit: Bitmap): String {
        val bos = ByteArrayOutputStream()
        // The 60 sets JPEG quality, so the output is lossy whatever the comment beside it says.
        bit.compress(Bitmap.CompressFormat.JPEG, 60, bos)// 参数100表示不压缩
        val bytes = bos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 10 dp is 27.5
        // + 0.5, which gives 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 去掉花括号后取等号之后的文字
     */
    fun getFilterText(text: String): String {
        val tempText = text.replace("{", "").replace("}", "")
        // "{A=text}" becomes "A=text" and then "text". With no "=", indexOf gives -1, the start
        // becomes 0, and the whole unbraced string is returned.
        return tempText.substring(tempText.indexOf("=") + 1, tempText.length)
    }

    /**
     * 过滤第一个字
     */
    fun getFilterFirstText(text: String): String {
        var text = text
        text = Html.fromHtml(text).toString()
        text = getFilterText(text)
        // The input must leave at least one character after HTML stripping and filtering, or
        // substring throws.
        return text.substring(0, 1)
    }

    /**
     * 给指定字符串变色
     */
    fun getTextHight(message: String, key: String): SpannableString {
        val s = SpannableString(message)
        // key is compiled as a regular expression, so regex metacharacters in it act as patterns
        // and are not matched literally.
        val p = Pattern.compile(key)
        val m = p.matcher(s)
        // Every match, not only the first, gets its own red span.
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            s.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return s
    }

    /**
     * 根据类型查找
     */
    fun getSubjectType(subject: String): Int {
        var subjectType = 1
        // An empty string or any name not listed maps to 1. Only the three listed names give 2, 3
        // or 4.
        if (TextUtils.isEmpty(subject)) {
            subjectType = 1
        } else {
            when (subject) {
                "物理" -> subjectType = 2
                "化学" -> subjectType = 3
                "英语" -> subjectType = 4
                else -> subjectType = 1
            }
        }
        return subjectType
    }

    /**
     * 根据类型返回对应文字
     */
    fun getReflectionType(item: String): String {
        var tag: String = ""
        // Empty or unrecognised item codes return an empty tag.
        if (TextUtils.isEmpty(item)) {
            tag = ""
        } else {
            when (item) {
                "powerUp" -> tag = "提"
                "assignment" -> tag = "作"
                "testBefore" -> tag = "测"
                "exercise" -> tag = "练"
            }
        }
        return tag
    }

    /**
     * 加载带图片的富文本，自动设置成Html加载
     */
    fun getHtmlPicText(context: Context, title: String, textVie: TextView) {
        // Set before the text so that links in the parsed HTML respond to taps.
        textVie.movementMethod = LinkMovementMethod.getInstance()//使自定义超链接可以点击相应
        //方式一：
        if (title.contains("<img")) {//如果是图片
            // Only HTML containing an img tag goes through URLImageParser and the custom tag
            // handler. Other text is parsed with the default handling.
            textVie.text = Html.fromHtml(title, URLImageParser(context, textVie, false),
                    HtmlUtils.DetailTagHandler(context))
            /**利用Html的基本方法解析*/
        } else {
            textVie.text = Html.fromHtml(title)//不是图片则正常加载
        }

    }

    /**
     * 判断是否为BASE 64 字符串
     */
    fun isBase64Img(imgurl: String): Boolean {
        var isBase64 = false
        //data:image/jpg;base64,波浪线内是引号
        //data:image/jpg;base64,imgbyte
        if (!TextUtils.isEmpty(imgurl) && (imgurl.startsWith("data:image/png;base64,") ||
                        imgurl.startsWith("data:image/*;base64,") ||
                        imgurl.startsWith("data:image/jpg;base64,"))) {
            isBase64 = true
        }
        return isBase64
    }

    /**
     * 加载带图片的富文本，自动设置成Html加载
     */
    fun getHtmlListPicText(context: Context, title: String, textVie: TextView) {
        // Unlike getHtmlPicText, this sets no movement method and no tag handler.
        if (title.contains("<img")) {//如果是图片
            textVie.text = Html.fromHtml(title, URLImageParser(context, textVie, false),
                    null)
        } else {
            textVie.text = Html.fromHtml(title)//不是图片则正常加载
        }

    }

    /**
     * 获得网络视频第2秒处的一帧图片
     */
    fun getNetVideoBitmap(videoUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        // A URL that does not answer 200 returns null without touching the retriever.
        if (!checkURL(videoUrl)) {//检测其视频是否存在
            return bitmap
        }
        //MediaMetadataRetriever 是android中定义好的一个类，提供了统一
        //的接口，用于从输入的媒体文件中取得帧和元数据；
        val retriever = MediaMetadataRetriever()
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(videoUrl, HashMap<String, String>())
            //获得第2秒处的一帧图片
            bitmap = retriever.getFrameAtTime(2000000L)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Released in finally, so it is freed on both success and failure.
            retriever.release()
        }
        return bitmap
    }

    /**
     * 检测视频是否存在
     */
    fun checkURL(url: String): Boolean {
        try {
            val obj = URL(url)
            val conn = obj.openConnection() as HttpURLConnection
            // Only an exact 200 counts as present. Any other code, or any exception while
            // connecting, gives false.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return false
    }

    /**
     * 获取录音时长
     */
    fun getRingDuring(mUri: String?): String {
        val retriever = MediaMetadataRetriever()
        var duration: String? = null
        var videoTimeLength: Long = 0
        try {
            // With a null URI no source is set, so the metadata read below fails inside the try
            // and the duration stays 0.
            if (mUri != null) {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                retriever.setDataSource(mUri, headers)
            }
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            print("视频时长==$duration")
            // Missing duration metadata returns "00:00" early; the finally block still releases
            // the retriever.
            if (TextUtils.isEmpty(duration)) {//等于null
                return "00:00"
            } else {
                // The metadata is in milliseconds, so "185000" formats as "03:05". A parse failure
                // is caught and leaves the length at 0, which also gives "00:00".
                videoTimeLength = java.lang.Long.parseLong(duration!!)

            }
        } catch (ex: Exception) {
            // 读取失败时时长按0处理
        } finally {
            retriever.release()
        }
        println("videoTimeLength==" + Utils.formatTime(videoTimeLength))
        return Utils.formatTime(videoTimeLength)
    }

    /**
     * 将简单的Map生成json数组字符串
     * 形式如：[{"1":"2"},{"3":"4"}]
     */
    fun simpleMapToJsonStr(map: Map<*, *>?): String {
        if (map == null || map.isEmpty()) {
            // A null or empty map gives the literal text "null", not an empty array.
            return "null"
        }

        var jsonText = "["
        for (key in map.keys) {
            // Keys and values are inserted through their string form without escaping. For
            // example, {1=2, 3=4} builds [{"1":"2"},{"3":"4"}, before the trailing comma is
            // dropped.
            jsonText += "{\"$key\":\"" + map[key] + "\"},"
        }
        jsonText = jsonText.substring(0, jsonText.length - 1)
        jsonText += "]"
        return jsonText
    }

    /**
     * 简单的json转成Map
     * 形式如：{{"1":"2"},{"3":"4"}}列表
     */
    fun simpleJsonStrToMap(ansBeanList: List<AnswerListBean>): Map<Int, String>? {
        // LinkedHashMap keeps the list order. A repeated childSequ keeps the later answer.
        val map = LinkedHashMap<Int, String>()
        try {
            if (ansBeanList.size > 0) {
                val size = ansBeanList.size
                for (i in 0 until size) {
                    map[ansBeanList[i].childSequ] = ansBeanList[i].choiceAnswer
                }
            }
            return map
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 获取用户头像背景
     */
    fun userPhotoCatId(stepCode: String): Int {
        return if (TextUtils.isEmpty(stepCode)) {
            // An empty code becomes 10, which falls to the default picture. A non-numeric code
            // makes parseInt throw.
            userPhotoCatId(10)
        } else {
            userPhotoCatId(Integer.parseInt(stepCode))
        }
    }

    fun geteSubTextColor(type: Int): Int {
        var colorRes = 0
        // Types 1 to 4 get their own colour resources. Any other value gets the base title colour.
        when (type) {
            1 -> colorRes = R.color.colorPrimary
            2 -> colorRes = R.color.schedule_colorblue
            3 -> colorRes = R.color.schedule_colorlight
            4 -> colorRes = R.color.schedule_colorpurse
            else ->
                colorRes = R.color.colorBaseTitle
        }
        return colorRes
    }

    /**
     * 获取用户头像背景
     */
    fun userPhotoCatId(stepCode: Int): Int {
        var catId = 0
        // Codes 11 to 18 each pick their own picture. Every other code, including 10 and
        // negatives, gets the default one.
        when (stepCode) {
        //秀才
            11 -> catId = R.mipmap.iv_user_photo_xiucai_cap
        //举人
            12 -> catId = R.mipmap.iv_user_photo_juren_cap
        //进士
            13 -> catId = R.mipmap.iv_user_photo_jinshi_cap
        //状元
            14 -> catId = R.mipmap.iv_user_photo_top_cap
        //翰林
            15 -> catId = R.mipmap.iv_user_photo_hanlin_cap
        //学士
            16 -> catId = R.mipmap.iv_user_photo_xueshi_cap
        //尚书
            17 -> catId = R.mipmap.iv_user_photo_shangshu_cap
        //大学士
            18 -> catId = R.mipmap.iv_user_photo_big_xueshi_cap
            else -> catId = R.mipmap.iv_user_photo_shutong_cap
        }
        return catId
    }

    fun isEmail(email: String): Boolean {
        // The local part allows letters, digits, underscore, hyphen and dot. The domain is dotted
        // labels or a bracketed numeric prefix, ending in 2 to 4 letters or 1 to 3 digits.
        // matches() requires the whole string to fit, so a 6-letter ending fails.
        val strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
        val p = Pattern.compile(strPattern)
        val m = p.matcher(email)
        return m.matches()
    }

    /**
     * 判断应用是否在前台
     */
    fun isRunningForeground(context: Context): Boolean {
        val activityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskInfos = activityManager.getRunningTasks(1)
        // Only the top task is checked. An empty task list makes this index throw.
        var packageName = taskInfos[0].topActivity.packageName
        if (!TextUtils.isEmpty(packageName)) {//不为空
            if (packageName == context.packageName) {
                //说明当前的app位于前台
                println("应用在前台")
                return true
            }
        }
        return false
    }

    /**
     * 判断屏幕是否锁定
     */
    fun isScreenLock(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return km.inKeyguardRestrictedInputMode()
    }

    fun rotateBitmap(b: Bitmap, filepath: String): Bitmap {
        var b = b
        val degrees = getExifOrientation(filepath)
        println("图片旋转角度degrees==" + degrees)
        // A zero angle returns the same instance untouched.
        if (degrees != 0) {
            // Create a matrix for the rotation
            val m = Matrix()
            // Rotates about the bitmap centre.
            m.setRotate(
                degrees.toFloat(), (b.width * 1.0 / 2).toFloat(),
                (b.height / 2.0).toFloat()
            )
            // Create a new rotated bitmap
            try {
                val b2 = Bitmap.createBitmap(
                    b,
                    0,
                    0,
                    b.width,
                    b.height,
                    m,
                    true /* filter */
                )
                // createBitmap can return the same instance. Only a distinct copy lets the source
                // be recycled, so callers must not reuse the bitmap they passed in.
                if (b != b2) {
                    b.recycle()
                    b = b2
                }
            } catch (ex: OutOfMemoryError) {
                // 内存不足时返回原图
            }

        }
        return b
    }

    /**
     * 图片旋转角度计算
     */
    fun getExifOrientation(filepath: String): Int {
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (e: IOException) {
        }

        if (exif != null) {
            println("图片旋转角度计算")
            // -1 marks a missing tag and gives 0, as does a file ExifInterface cannot open.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                when (orientation) {

                    ExifInterface.ORIENTATION_ROTATE_90 -> return 90

                    ExifInterface.ORIENTATION_ROTATE_180 -> return 180

                    ExifInterface.ORIENTATION_ROTATE_270 -> return 270
                } // end switch

            } // end if

        } // end if

        return 0
    }

    /**
     * 按一定的角度旋转
     */
    fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap {
        //旋转图片 动作
        val matrix = Matrix()
        //为0代表没有传值那么就是已经调整角度了
        if (0 == angle) {
            // Same instance returned. Otherwise a new bitmap is made and the input is not
            // recycled, so the caller owns both.
            return bitmap
        }
        matrix.postRotate(angle.toFloat())

        println("angle2=$angle")
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true)
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree 旋转的角度
     */
    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            // A missing tag defaults to NORMAL, so it yields 0 without a special case.
            val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
            println("图片旋转角度degrees==$degree")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 获取文件大小
     */
    fun getFileSize(file: File): Int {
        var size = 0
        if (file.exists()) {
            val inputStream = FileInputStream(file)
            // For a local file, available() reports the unread bytes, which is the full size here.
            // A missing file gives 0.
            size = inputStream.available()
        }
        return size
    }

    fun bytes2kb(bytes: Long): String {
        val decimal: BigDecimal
        val kb: String
        val temMB: Float
        decimal = BigDecimal(bytes)
        val M = BigDecimal(1024 * 1024)
        // Rounds up to two decimals. 1,572,864 bytes gives 1.5 and "1.5MB", and 1,048,577 bytes
        // gives 1.01.
        temMB = decimal.divide(M, 2, BigDecimal.ROUND_UP).toFloat()
        // Exactly 1,048,576 bytes gives 1.0, which is not above 1, so it prints as "1024.0KB". 500
        // bytes gives "0.49KB".
        if (temMB > 1) {
            kb = temMB.toString() + "MB"
        } else {
            val K = BigDecimal(1024)
            val temKB = decimal.divide(K, 2, BigDecimal.ROUND_UP).toFloat()
            kb = temKB.toString() + "KB"
        }
        return kb
    }
}
