/*
 * Binds question rows of five item types to their layouts: single-choice text options,
 * single-choice picture options, plain text blanks, reading passages with nested options, and
 * multi-choice checkbox options. A reading passage row builds a new nested instance of this same
 * adapter, with one single-choice text row per option. Clicks in that nested adapter write into
 * the outer adapter's mapValue. Single-choice rows take their checked state from selectItem, while
 * checkbox rows flip the select flag on their own Options. Both paths report through
 * questionSelectListerner, which must be set before the user taps, because it is dereferenced with
 * !!.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_0
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_1
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_2
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_3
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_4
import com.caldalix.sunseducation.utils.URLImageParser
import com.caldalix.sunseducation.utils.Utils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * 阅读选择题详情设置
 */
class OptionGridViewAdapter(mContext: Context?, data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Adapter position of the checked single-choice row, where -1 means none. Assigning it redraws
     * every row, so the old choice unchecks and the new one checks in one pass.
     */
    var selectItem = -1
        set(selectItem) {
            field = selectItem
            notifyDataSetChanged()
        }

    var questionSelectListerner: SubjectQuestionActivity.QuestionSelectListener? = null
    /**
     * Answers keyed by the reading passage row's adapter position plus one. Each value is the
     * first character of the chosen option's plain text, or "" before a choice. The whole map goes
     * to the listener on every pick.
     */
    var mapValue: MutableMap<Int, String>? = mutableMapOf<Int, String>()

    /**
     * The convert branches test these same five constants, so a new item type needs both a layout
     * here and a branch there.
     */
    init {
        addItemType(COMMON_TYPE_ITEM_0, R.layout.question_radiobutton_text_item)
        addItemType(COMMON_TYPE_ITEM_1, R.layout.question_radiobutton_pic_item)
        addItemType(COMMON_TYPE_ITEM_2, R.layout.question_blank_text_item)
        addItemType(COMMON_TYPE_ITEM_3, R.layout.question_reading_text_item)
        addItemType(COMMON_TYPE_ITEM_4, R.layout.question_checkbox_text_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Every item must be a BaseMultiItemEntity; any other MultiItemEntity makes this cast
        // throw ClassCastException.
        val entity = item as BaseMultiItemEntity
        when {
            entity.itemType == COMMON_TYPE_ITEM_0 -> {
                val options = entity.options
                val radioText = helper.getView<RadioButton>(R.id.radio_text)
                var content = options.title
                // Option text is rendered while nothing is selected, or when the row last showed
                // another option. Otherwise rebinding after a selection leaves the text on the view.
                if (selectItem < 0 || radioText.tag != options.title) {
                    val charSequence: Spanned
                    // Only content with an <img tag gets a URLImageParser, which lets
                    // Html.fromHtml load pictures into radioText. Both branches run
                    // Utils.getFilterText first.
                    if (content.contains("<img")) {
                        content = Utils.getFilterText(content)
                        charSequence = Html.fromHtml(content, URLImageParser(mContext, radioText, true), null)
                    } else {
                        content = Utils.getFilterText(content)
                        charSequence = Html.fromHtml(content, null, null)
                    }
                    radioText.text = charSequence
                    radioText.tag = options.title
                }
                //判断当前选中的item
                if (selectItem == helper.adapterPosition) {
                    radioText.isChecked = true
                } else {
                    radioText.isChecked = false
                }
            }
            entity.itemType == COMMON_TYPE_ITEM_4 -> {
                val options = entity.options
                val checkText = helper.getView<CheckBox>(R.id.check_text)
                val content = options.title
                // Text is set only for a non-empty title.
                if (!TextUtils.isEmpty(content)) {
                    val imageGetter: Html.ImageGetter
                    if (content.contains("<img")) {
                        imageGetter = URLImageParser(mContext, checkText, true)
                        checkText.text = Html.fromHtml(Utils.getFilterText(content), imageGetter, null)
                    } else {
                        checkText.text = Html.fromHtml(Utils.getFilterText(content), null, null)
                    }
                }
                // State comes from the option's own select flag, so several checkbox options can
                // be checked at once, whatever selectItem holds.
                checkText.isChecked = options.select
                // The click flips select on the bound Options object and then calls
                // questionSelect() with no argument. The reading branch, by contrast, passes
                // mapValue.
                checkText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (options.select) {
                            options.select = false
                        } else {
                            options.select = true
                        }
                        questionSelectListerner!!.questionSelect()
                    }
                })
            }
            entity.itemType == COMMON_TYPE_ITEM_1 -> {
                val options = entity.options
                val textView = helper.getView<TextView>(R.id.tv_option_text)
                val radio = helper.getView<RadioButton>(R.id.radio_pic)
                // Here the title is a JSON object, and the loop keeps its last key as the label;
                // for example {"A":"..."} shows "A".
                val iterator = JSONObject(options.title).keys()
                var key = ""
                while (iterator.hasNext()) {
                    key = iterator.next()
                }
                textView.text = Html.fromHtml(key)
                // The selectItem comparison below overwrites this value, so the radio ends up
                // checked only when this row's position equals selectItem.
                radio.isChecked = options.select
                //判断当前选中的item
                if (selectItem == helper.adapterPosition) {
                    radio.isChecked = true
                } else {
                    radio.isChecked = false
                }
            }
            entity.itemType == COMMON_TYPE_ITEM_2 -> {
                val content = entity.title
                val tv_text = helper.getView<TextView>(R.id.tv_text)
                // The HTML is turned into plain text before filtering, so tags are dropped and no
                // image getter is used.
                tv_text.text = Utils.getFilterText(Html.fromHtml(content).toString())
            }
            entity.itemType == COMMON_TYPE_ITEM_3 -> {
                val content = entity.title
                val options = entity.optionsArray
                val tv_text = helper.getView<TextView>(R.id.tv_text)
                tv_text.text = Utils.getFilterText(Html.fromHtml(content).toString())
                val reading_options = helper.getView<RecyclerView>(R.id.reading_options)
                reading_options.isNestedScrollingEnabled = false//禁用嵌套滑动
                // The layout manager and the nested adapter are created anew on each bind. The
                // nested selectItem therefore starts at -1 again, and the recorded answer survives
                // only in this adapter's mapValue.
                reading_options.layoutManager = LinearLayoutManager(mContext)
                val optionGridViewAdapter = OptionGridViewAdapter(mContext, ArrayList<MultiItemEntity>())

                reading_options.adapter = optionGridViewAdapter
                val mData = ArrayList<MultiItemEntity>()
                // Options arrive as a JSON array of objects, and each object's last value becomes
                // one option title. For example, [{"A":"A. apple"},{"B":"B. pear"}] gives two
                // rows, "A. apple" and "B. pear".
                val array = JSONArray(options)
                // An empty array leaves the nested adapter with no data and no click listener.
                if (array.length() > 0) {
                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        val iterator = jsonObject.keys()
                        val opt = Options()
                        while (iterator.hasNext()) {
                            val mkey = iterator.next()
                            val value = jsonObject.get(mkey)
                            opt.title = value.toString()
                        }
                        mData.add(BaseMultiItemEntity(COMMON_TYPE_ITEM_0, opt))
                        // A bind adds this question's answer as "" unless it is already there, so a
                        // rebind keeps the chosen option.
                        mapValue!!.getOrPut(helper.adapterPosition + 1) { "" }
                    }
                    // helper.adapterPosition is read when the click happens, not when the row is
                    // bound.
                    optionGridViewAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                            var entity = adapter.data[position] as BaseMultiItemEntity
                            var options = entity.options
                            println("position内==" + (helper.adapterPosition + 1) + Utils.getFilterText(Html.fromHtml(options.title).toString()).substring(0, 1))
                            // Stores the first character of the option's filtered plain text. For
                            // example, choosing "B. pear" in the passage at position 0 puts "B"
                            // under key 1.
                            mapValue!!.put(helper.adapterPosition + 1, Utils.getFilterText(Html.fromHtml(options.title).toString()).substring(0, 1))
                            // Setting the nested selectItem redraws its rows so only the clicked
                            // option is checked.
                            optionGridViewAdapter.selectItem = position
                            questionSelectListerner!!.questionSelect(mapValue)
                        }
                    })
                    // Replaces the nested adapter's list with the parsed options and refreshes it.
                    optionGridViewAdapter.setNewData(mData)
                }
            }
        }

    }


}
