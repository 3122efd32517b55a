/*
 * Shows an answered question for review, reusing the answering layouts except the picture option.
 * Rows here have no click handling. Correct options get "(正确)" appended to their text, and options
 * the user chose are coloured colorRed, while the rest use schedule_question. A reading passage
 * row builds a nested instance of this adapter. For the passage's position, it reads the correct
 * key from the comma-separated answer and the chosen key from the selectAnswer JSON array, then
 * sets isCorrect and select on each option before the nested rows draw them.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_0
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_2
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_3
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity.Companion.COMMON_TYPE_ITEM_4
import com.caldalix.sunseducation.utils.HtmlUtils
import com.caldalix.sunseducation.utils.URLImageParser
import com.caldalix.sunseducation.utils.Utils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * 阅读选择题解析详情设置
 */
class OptionGridViewAnalyAdapter(mContext: Context?, data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    var mapValue: MutableMap<Int, String>? = mutableMapOf<Int, String>()

    /**
     * Four types are registered here, and COMMON_TYPE_ITEM_1 picture options have no layout.
     */
    init {
        addItemType(COMMON_TYPE_ITEM_0, R.layout.question_radiobutton_text_item)
        addItemType(COMMON_TYPE_ITEM_2, R.layout.question_blank_text_item)
        addItemType(COMMON_TYPE_ITEM_3, R.layout.question_reading_text_item)
        addItemType(COMMON_TYPE_ITEM_4, R.layout.question_checkbox_text_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val entity = item as BaseMultiItemEntity

        if (entity.itemType == COMMON_TYPE_ITEM_0) {
            val option = entity.options
            val radioText = helper.getView<RadioButton>(R.id.radio_text)
            // Removes any compound drawables from the radio row before its text is set.
            radioText.setCompoundDrawables(null, null, null, null)
            var content = option.title
            // The marker is added before HTML parsing, so it shows as plain text after the option.
            // For example, "B. pear" becomes "B. pear(正确)".
            if (option.isCorrect) {
                content += "(正确)"
            }
            if (!TextUtils.isEmpty(content)) {
                var charSequence: Spanned
                if (content.contains("<img")) {
                    // LinkMovementMethod is set only for content that holds images.
                    radioText.movementMethod = LinkMovementMethod.getInstance()
                    content = Utils.getFilterText(content)
                    charSequence = Html.fromHtml(content, URLImageParser(mContext, radioText, true), null)
                } else {
                    content = Utils.getFilterText(content)
                    charSequence = Html.fromHtml(content, null, null)
                }

                radioText.text = charSequence
            }

            // Red marks the option the user chose whether it was right or wrong; correctness shows
            // only through the appended marker.
            if (option.select) {
                radioText.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))
            } else {
                radioText.setTextColor(ContextCompat.getColor(mContext, R.color.schedule_question))
            }
        } else if (entity.itemType == COMMON_TYPE_ITEM_4) {
            val option = entity.options
            val checkText = helper.getView<CheckBox>(R.id.check_text)
            var content = option.title
            checkText.setCompoundDrawables(null, null, null, null)
            // The box mirrors select, so every option the user chose appears ticked.
            checkText.isChecked = option.select
            if (option.isCorrect) {
                content += "(正确)"
            }
            if (!TextUtils.isEmpty(content)) {
                val imageGetter: Html.ImageGetter
                val charSequence: Spanned
                if (content.contains("<img")) {
                    checkText.movementMethod = LinkMovementMethod.getInstance()
                    content = Utils.getFilterText(content)
                    imageGetter = URLImageParser(mContext, checkText, true)
                    // Image content is also parsed with HtmlUtils.DetailTagHandler, while plain
                    // content gets no tag handler.
                    charSequence = Html.fromHtml(content, imageGetter, HtmlUtils.DetailTagHandler(mContext))
                } else {
                    content = Utils.getFilterText(content)
                    charSequence = Html.fromHtml(content, null, null)
                }
                checkText.text = charSequence
            }
            if (option.select) {
                checkText.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))
            } else {
                checkText.setTextColor(ContextCompat.getColor(mContext, R.color.schedule_question))
            }
        } else if (entity.itemType == COMMON_TYPE_ITEM_2) {
            val content = entity.title
            val tv_text = helper.getView<TextView>(R.id.tv_text)
            tv_text.text = Utils.getFilterText(Html.fromHtml(content).toString())
        } else if (entity.itemType == COMMON_TYPE_ITEM_3) {
            val content = entity.title
            val options = entity.optionsArray
            val answer = entity.answer
            val selectAnswer = entity.selectAnswer
            // This passage position indexes both the answer list and the selectAnswer array.
            val position = helper.adapterPosition
            val tv_text = helper.getView<TextView>(R.id.tv_text)
            tv_text.text = Utils.getFilterText(Html.fromHtml(content).toString())
            val reading_options = helper.getView<RecyclerView>(R.id.reading_options)
            reading_options.isNestedScrollingEnabled = false//禁用嵌套滑动
            reading_options.layoutManager = LinearLayoutManager(mContext)
            val optionGridViewAdapter = OptionGridViewAnalyAdapter(mContext, ArrayList<MultiItemEntity>())

            reading_options.adapter = optionGridViewAdapter
            val mData = ArrayList<MultiItemEntity>()
            val array = JSONArray(options)
            var selectedAnswer = JSONObject()
            // With no selectAnswer, an empty object is used, and selectedKey stays empty.
            if (!TextUtils.isEmpty(selectAnswer)) {
                selectedAnswer = JSONArray(selectAnswer).getJSONObject(position)
            }
            // The last value in this position's object is taken as the chosen key. For example,
            // [{"1":"A"},{"2":"C"}] at position 1 gives "C".
            val selectedKeys = selectedAnswer.keys()
            var selectedKey = ""
            while (selectedKeys.hasNext()) {
                val key = selectedKeys.next()
                val value = selectedAnswer.get(key)
                selectedKey = value.toString()
            }
            // Answer holds one correct key per passage, separated by commas. For example, "A,C" at
            // position 1 gives "C".
            val strs = answer.split(",")
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    val jsonObject = array.getJSONObject(i)
                    val iterator = jsonObject.keys()
                    val opt = Options()
                    while (iterator.hasNext()) {
                        val mKey = iterator.next()
                        val value = jsonObject.get(mKey)
                        opt.title = value.toString()
                        // Option keys, not titles, are compared. For example, {"C":"C. pear"} is
                        // marked correct when strs[position] is "C", and its title becomes "C.
                        // pear".
                        if (mKey == strs[position]) {
                            opt.isCorrect = true
                        } else {
                            opt.isCorrect = false
                        }
                        // The select flag set here decides the red colour and the check state in
                        // the nested row.
                        if (mKey == selectedKey) {
                            opt.select = true
                        } else {
                            opt.select = false
                        }
                    }
                    mData.add(BaseMultiItemEntity(COMMON_TYPE_ITEM_0, opt))
                }
                // The nested adapter draws the options with the isCorrect and select flags already
                // set.
                optionGridViewAdapter.setNewData(mData)
            }
        }
    }
}
