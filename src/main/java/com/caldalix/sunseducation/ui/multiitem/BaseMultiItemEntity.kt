/*
 * Wraps one row of a multi-type RecyclerView list for the BaseRecyclerViewAdapterHelper adapter,
 * which calls getItemType to choose a row layout. Each constructor stores the item type plus one
 * payload: a bean, a list of beans, or title and answer strings. Only the payload given to the
 * chosen constructor is set. The other lateinit fields stay uninitialized, and their plain fields
 * keep their defaults. The companion holds the type numbers 0 to 7 shared with the adapter.
 */
package com.caldalix.sunseducation.ui.multiitem

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.bean.Cource
import com.caldalix.sunseducation.bean.CourceDetail
import com.caldalix.sunseducation.bean.LiveList
import com.caldalix.sunseducation.bean.NewS
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.Problem
import com.caldalix.sunseducation.bean.Schedule
import com.caldalix.sunseducation.bean.ShiJuanList
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.bean.oneToOneList
import com.caldalix.sunseducation.bean.topVideoList

class BaseMultiItemEntity : MultiItemEntity {
    /**
     * Every constructor assigns this value, and getItemType returns it unchanged.
     */
    private var itemType: Int
    var position: Int = 0
    var title: String = ""
    var optionsArray: String = ""
    var answer: String = ""
    var selectAnswer: String = ""
    var videoType: Int = 0
    var isUserIndex = false
    /**
     * Reading any lateinit field that the chosen constructor did not assign throws
     * UninitializedPropertyAccessException, so callers must read only the payload matching the
     * item type.
     */
    lateinit var videoList: List<ShiJuanList>
    lateinit var liveList: LiveList
    lateinit var schedule: Schedule
    lateinit var cource: Cource
    lateinit var courcedetail: CourceDetail
    lateinit var newS: NewS
    lateinit var options: Options
    lateinit var problem: Problem
    lateinit var user: User
    lateinit var oneToOneList: List<oneToOneList>
    lateinit var topVideoList: List<topVideoList>

    constructor(mItemType: Int) {
        itemType = mItemType
    }

    constructor(mItemType: Int, mPosition: Int) {
        itemType = mItemType
        position = mPosition
    }

    /**
     * With a position, for example (2, 5, schedule), the position is stored; the two-argument
     * Schedule form leaves position at 0.
     */
    constructor(mItemType: Int, mPosition: Int, mLiveList: LiveList) {
        itemType = mItemType
        position = mPosition
        liveList = mLiveList
    }

    constructor(mItemType: Int, mPosition: Int, mSchedule: Schedule) {
        itemType = mItemType
        position = mPosition
        schedule = mSchedule
    }

    constructor(mItemType: Int, mCource: Cource) {
        itemType = mItemType
        cource = mCource
    }

    constructor(mItemType: Int, mCourceDetail: CourceDetail) {
        itemType = mItemType
        courcedetail = mCourceDetail
    }

    constructor(mItemType: Int, mNewS: NewS) {
        itemType = mItemType
        newS = mNewS
    }

    constructor(mItemType: Int, mOption: Options) {
        itemType = mItemType
        options = mOption
    }

    constructor(mItemType: Int, mProblem: Problem) {
        itemType = mItemType
        problem = mProblem
    }

    constructor(mItemType: Int, mSchedule: Schedule) {
        itemType = mItemType
        schedule = mSchedule
    }

    constructor(mItemType: Int, mUser: User) {
        itemType = mItemType
        user = mUser
    }

    /**
     * String overloads are chosen by argument type: (3, "t", 2) sets videoType, while (3, "t",
     * "s") sets optionsArray.
     */
    constructor(mItemType: Int, mTitle: String) {
        itemType = mItemType
        title = mTitle
    }

    constructor(mItemType: Int, mTitle: String, mVideoType: Int) {
        itemType = mItemType
        title = mTitle
        videoType = mVideoType
    }

    constructor(mItemType: Int, mTitle: String, mOptionsArray: String) {
        itemType = mItemType
        title = mTitle
        optionsArray = mOptionsArray
    }

    constructor(mItemType: Int, mTitle: String, mOptionsArray: String, mAnswer: String) {
        itemType = mItemType
        title = mTitle
        optionsArray = mOptionsArray
        answer = mAnswer

    }

    /**
     * The correct answer and the selected answer are stored side by side, and nothing here
     * compares them.
     */
    constructor(mItemType: Int, mTitle: String, mOptionsArray: String, mAnswer: String, mSelectAnswer: String) {
        itemType = mItemType
        title = mTitle
        optionsArray = mOptionsArray
        answer = mAnswer
        selectAnswer = mSelectAnswer
    }

    /**
     * This list is stored as given, without copying or checks.
     */
    constructor(mItemType: Int, moneToOneList: List<oneToOneList>) {
        itemType = mItemType
        oneToOneList = moneToOneList
    }

    /**
     * The extra Int goes to videoType; it also keeps this JVM signature apart from the
     * oneToOneList constructor, since both list types erase to List.
     */
    constructor(mItemType: Int, mtopVideoList: List<topVideoList>, type: Int) {
        itemType = mItemType
        topVideoList = mtopVideoList
        videoType = type
    }

    /**
     * Only the flag and videoType are set here, so every lateinit payload is left unassigned.
     */
    constructor(mItemType: Int, mIsUserIndex: Boolean, mVideoType: Int) {
        itemType = mItemType
        isUserIndex = mIsUserIndex
        videoType = mVideoType
    }

    override fun getItemType(): Int {
        return itemType
    }

    companion object {
        /**
         * Type 0 is a val; types 1 to 7 are vars with private setters, so outside code can read
         * them but cannot reassign them.
         */
        val COMMON_TYPE_ITEM_0 = 0
        var COMMON_TYPE_ITEM_1 = 1
            private set
        var COMMON_TYPE_ITEM_2 = 2
            private set
        var COMMON_TYPE_ITEM_3 = 3
            private set
        var COMMON_TYPE_ITEM_4 = 4
            private set
        var COMMON_TYPE_ITEM_5 = 5
            private set
        var COMMON_TYPE_ITEM_6 = 6
            private set
        var COMMON_TYPE_ITEM_7 = 7
            private set
    }
}
