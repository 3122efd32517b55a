/*
 * Shows a paged grid of test papers filtered by three choices held in fields: the all-or-collected
 * tab (type), a subject picked from a row built at run time (courseType), and a class tag picked
 * from a four-column grid (classType). Loading runs as a chain of callbacks. initFirst or a tab
 * click fetches the subjects, the subjects reply selects the first subject and fetches its
 * classes, and the classes reply resets the class filter and calls refreshData, which loads page
 * one of the papers. BGARefreshLayout drives refresh and load-more through the delegate methods,
 * with page and isCanLoad deciding whether another page is requested. EventBus messages can
 * refresh the collected list or reset the whole view.
 */
package com.caldalix.sunseducation.ui.pager

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylalor.mvpretrofitrxdemo.view.adapter.PagerListAdapter
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseLoadMoreFragment
import com.caldalix.sunseducation.bean.Cource
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Page
import com.caldalix.sunseducation.http.ClassResponse
import com.caldalix.sunseducation.http.CoursesResponse
import com.caldalix.sunseducation.http.TestPagerService
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.view.CustomLoadMoreView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own refresh delegate. initView must have bound the views before setListener
 * runs, because every view field is lateinit and is assigned only there.
 */
class TestPaperFragment: BaseLoadMoreFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {
    lateinit var tv_testpager: TextView
    lateinit var tv_mycollect: TextView
    lateinit var rel_coursetype: LinearLayout
    lateinit var tagAdapter: TagGridViewAdapter
    lateinit var tag_recycleView: RecyclerView
    lateinit var swiperefreshLayout: BGARefreshLayout
    lateinit var recycleview: RecyclerView
    lateinit var loading_layout: RelativeLayout
    lateinit var pagerAdapter: PagerListAdapter

    /**
     * Built anew on each subjects reply, one entry per subject in the reply's order, so
     * textViews[i] and iconViews[i] belong to the i-th subject and a click can index both by that
     * subject's position.
     */
    lateinit var textViews: ArrayList<TextView>
    lateinit var iconViews: ArrayList<ImageView>
    var type = 0//0全部，1我的收藏
    var courseType = ""//科目id
    var classType = ""//班级类型
    /**
     * initRefreshLayout comes first so the layout has its delegate and footer before init calls
     * endLoadingMore and starts the first load.
     */
    override fun setListener() {
        initRefreshLayout()
        init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_testpager)
        tv_testpager = getViewById<TextView>(R.id.tv_testpager)
        tv_mycollect = getViewById<TextView>(R.id.tv_mycollect)
        rel_coursetype = getViewById<LinearLayout>(R.id.rel_coursetype)
        tag_recycleView = getViewById<RecyclerView>(R.id.tag_recycleView)
        swiperefreshLayout = getViewById<BGARefreshLayout>(R.id.swiperefreshLayout)
        recycleview = getViewById<RecyclerView>(R.id.recycleview)
        loading_layout = getViewById<RelativeLayout>(R.id.loading_layout)

    }
    //加载更多
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Returning true tells the layout that loading has begun, so every path through loadMore
        // and getTestPagerCourses ends with endLoadingMore to close the footer again.
        loadMore()
        return true
    }

    //刷新
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        refreshData()
    }

    fun initRefreshLayout() {
        swiperefreshLayout.setDelegate(this)
        // The true passed here enables the load-more footer, whose text and background are set
        // before the holder is handed to the layout.
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
        refreshViewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorWhite)
        swiperefreshLayout.setRefreshViewHolder(refreshViewHolder)
        //只显示上拉加载更多事件

        swiperefreshLayout.setIsShowLoadingMoreView(true)
    }

    /**
     * Sets up both grids, the tab listeners and the empty view, then resets page and calls
     * initFirst to start the subjects, classes and papers chain. EventBus is registered here and
     * released in onDestroy.
     */
    override fun init() {
        swiperefreshLayout.endLoadingMore()

        EventBusUtil.register(this)
        val gridLayoutManager = GridLayoutManager(context, 4)
        tag_recycleView.layoutManager = gridLayoutManager
        tagAdapter = TagGridViewAdapter()
        tag_recycleView.adapter = tagAdapter


        recycleview.layoutManager = GridLayoutManager(context, 2)
        recycleview.isNestedScrollingEnabled = false
        pagerAdapter = PagerListAdapter(context, ArrayList<BaseMultiItemEntity>())
        // Only items that carry a course open the detail screen, and isIntentDetail is raised
        // first so that coming back does not reload the list in onResume.
        pagerAdapter.setOnItemClickListener { adapter, view, position ->
            val baseMultiItemEntity = adapter.getItem(position) as BaseMultiItemEntity
            val cource = baseMultiItemEntity.cource
            if (cource != null) {
                isIntentDetail=true
                OpenHandler.startVideoDetailActivity(context!!, cource.cid!!)
            }
        }
        val commentLoadMoreView = CustomLoadMoreView()
        pagerAdapter.setLoadMoreView(commentLoadMoreView)
        // The adapter's own load-more gets no listener, because paging is driven by the
        // BGARefreshLayout delegate instead.
        pagerAdapter.setOnLoadMoreListener(null, recycleview)
        recycleview.adapter = pagerAdapter
       pagerAdapter.setEmptyView(R.layout.include_empty_view);
        // The empty view shows this notice whenever the adapter holds no items, for example after
        // a refresh that returned no list.
        val blanktext = pagerAdapter.emptyView.findViewById<TextView>(R.id.tv_empty)
        blanktext.text = "暂未上线内容，敬请期待~"
        showCollect()
        page = Page()
        initFirst()
    }
    /**
     * Raised by an item click just before the detail screen opens, and lowered again in onResume.
     */
    var isIntentDetail=false;
    /**
     * Each resume resets the view to the all tab and reloads it through initFirst. The exception
     * is right after a paper's detail was opened, where the flag is cleared and the current list
     * is kept.
     */
    override fun onResume() {
        super.onResume()
        if (tv_mycollect!=null){
            if (!isIntentDetail){
                initFirst()
            }
            isIntentDetail=false;
        }
    }
    fun getTestPagerCourseType(){
        // Fetches the subject list. Failures are ignored and leave the row as it was.
        TestPagerService.instance.getTestPagerCourseType().enqueue(object :Callback<ClassResponse> {
            override fun onFailure(call: Call<ClassResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<ClassResponse>, response: Response<ClassResponse>?) {
                if (context == null) return   // the page was left before the reply
                val classResponse = response?.body()
                if (classResponse != null) {
                    if (classResponse.success) {
                        val classTypes = classResponse.data

                        // Only a non-empty list replaces the row. A null body, an unsuccessful
                        // reply or an empty list keeps the old subject views and filters and ends
                        // the chain here.
                        if (classTypes != null && classTypes.size != 0) {
                            textViews = java.util.ArrayList<TextView>()
                            iconViews = java.util.ArrayList<ImageView>()
                            rel_coursetype.removeAllViews()
                            for (i in classTypes.indices) {
                                val itemView = LayoutInflater.from(context).inflate(R.layout.testpager_classtype_item, null)
                                val tv_class_title = itemView.findViewById<TextView>(R.id.tv_class_title)
                                val iv_class_pic = itemView.findViewById<ImageView>(R.id.iv_class_pic)
                                val cource = classTypes[i]
                                // The subject is stored in the view's tag so the click handler can
                                // read it back from the view.
                                itemView.tag = cource
                                tv_class_title.text = cource.title
                                initSubjectImg(cource.title,iv_class_pic)
                                // A subject click resets the class grid to its first tag, swaps
                                // this subject's icon to the selected variant and its title to the
                                // primary colour, then reloads classes, which in turn reloads
                                // papers.
                                itemView.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        selectPosition = 0
                                        val cource_ = itemView.tag as Cource
                                        courseType = cource_.subjectId!!

                                        // The subject's position in the reply is also its index in
                                        // iconViews and textViews, since both were filled in the
                                        // same loop.
                                        val indexof = classTypes.indexOf(cource_)
                                        for (i in classTypes.indices) {
                                            initSubjectImg(classTypes[i].title,iconViews[i])
                                        }
                                        if (cource_.title.contains("物理")){
                                            iconViews[indexof].setImageResource(R.mipmap.iv_test_physics_icon_select)
                                        }else if (cource_.title.contains("数学")){
                                            iconViews[indexof].setImageResource(R.mipmap.iv_test_mathematicsl_icon_select)
                                        }else if (cource_.title.contains("化学")){
                                            iconViews[indexof].setImageResource(R.mipmap.iv_test_chemical_icon_select)
                                        }else{
                                            iconViews[indexof].setImageResource(R.mipmap.iv_test_english_icon_select)
                                        }
                                        for (i in 0..(textViews.size - 1)) {
                                            val textView = textViews[i]
                                            textView.setTextColor(ContextCompat.getColor(context!!, R.color.colorBaseTitle))
                                        }
                                        val textView = textViews[indexof]
                                        textView.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                        getTestPagerClassType()
                                    }

                                })
                                iconViews.add(iv_class_pic)
                                textViews.add(tv_class_title)
                                // Colours the first title as selected, matching courseType being
                                // set to the first subject after the loop.
                                val textView = textViews[0]
                                textView.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                rel_coursetype.addView(itemView)

                            }
                            // With subjects [A, B], the row shows A as selected, courseType
                            // becomes A's subjectId and A's classes are fetched.
                            courseType = classTypes[0].subjectId!!
                            initSubjectSelect(classTypes[0].title,iconViews[0])
                            getTestPagerClassType()
                        }
                    }
                }
            }

        })
    }
    /**
     * Picks the plain icon by the subject word the title contains, checked in the order physics,
     * math, chemistry. Any other title gets the English icon.
     */
    fun initSubjectImg(title:String, iv_class_pic:ImageView){
        if (title.contains("物理")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_physics_icon)
        }else if (title.contains("数学")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_mathematicsl_icon)
        }else if (title.contains("化学")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_chemical_icon)
        }else{
            iv_class_pic.setImageResource(R.mipmap.iv_test_english_icon)
        }
    }
    /**
     * Uses the same matching as initSubjectImg but sets the selected icons.
     */
    fun initSubjectSelect(title:String, iv_class_pic:ImageView){
        if (title.contains("物理")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_physics_icon_select)
        }else if (title.contains("数学")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_mathematicsl_icon_select)
        }else if (title.contains("化学")){
            iv_class_pic.setImageResource(R.mipmap.iv_test_chemical_icon_select)
        }else{
            iv_class_pic.setImageResource(R.mipmap.iv_test_english_icon_select)
        }
    }
    fun getTestPagerClassType(){
        // Fetches the classes of the current courseType. Every reply ends in refreshData, so a
        // subject change always reloads the papers.
        TestPagerService.instance.getTestPagerClassType(courseType).enqueue(object :Callback<ClassResponse>{
            override fun onFailure(call: Call<ClassResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<ClassResponse>, response: Response<ClassResponse>?) {
                // Cleared first so that a failed or empty response leaves the grid empty and the
                // class filter off instead of keeping the previous subject's.
                tagAdapter.classTags = null
                classType = ""
                val classResponse = response?.body()
                if (classResponse!=null){
                    if (classResponse.success){
                        val classTypes =classResponse.data
                        // An entry titled 全部 with an empty classId is put in front of a non-empty
                        // list, so a server list [A, B] shows as [全部, A, B] and starts with no
                        // class filter.
                        if (classTypes!=null && classTypes.size>0 ){
                            val cource=Cource()
                            cource.title="全部"
                            cource.classId=""
                            classTypes.add(0,cource)
                        }
                        tagAdapter.classTags = classTypes
                        // classType takes the first entry's classId, which is the empty one added
                        // above and matches selectPosition 0.
                        if (classTypes!=null && classTypes.size>0){
                            classType=classTypes[0].classId!!
                        }
                    }
                }

                tagAdapter.notifyDataSetChanged()
                refreshData()
            }

        })
    }

    /**
     * Re-enables paging and rewinds page before loading, so a refresh always replaces the list
     * with page one under the current filters.
     */
    fun refreshData() {
        isCanLoad = true
        page.setFirstPage()
        getTestPagerCourses(true)
    }

    /**
     * Recomputed after each paper reply. While it is false, load-more requests nothing.
     */
    var isCanLoad=true

    /**
     * When no more pages are expected, the footer is still closed after 800 ms, because the layout
     * was told that loading had begun.
     */
    fun loadMore() {
        if (isCanLoad){
            page.nextPage()
            getTestPagerCourses(false)
        }else{
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    swiperefreshLayout.endLoadingMore()
                }

            },800)

        }

    }


    /**
     * Runs on the main thread, so both branches may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // This local type is the message kind and shadows the field, which is why the tab is read
        // as this.type.
        val type = messageEvent.type
        if (type == MessageEvent.MSG_PAGER_COLLECTLIST_REFRESH) {
            if (this.type==1) {
                refreshData()
            }
        }else if (type== MessageEvent.MSG_PAGER_CHANGE_SHOW){
            initFirst()
        }
    }
    /**
     * Resets to the all tab, the first class tag and a fresh Page, then fetches subjects.
     * courseType and classType are replaced further down the chain.
     */
    fun initFirst(){
        page = Page()
        type = 0
        tv_mycollect.setBackgroundColor(ContextCompat.getColor(context!!,R.color.transparent))
        tv_testpager.setBackgroundResource(R.drawable.common_pager_white_select_corner)
        selectPosition = 0
        getTestPagerCourseType()
    }

    /**
     * Sends all four filters and the page position. isRefresh decides whether the reply replaces
     * or appends items and which indicator gets closed.
     */
    fun getTestPagerCourses(isRefresh: Boolean)  {
        loading_layout.visibility = View.VISIBLE
        TestPagerService.instance.getTestPagerCourses(type, courseType, classType, page.pageSize, page.page).enqueue(object : Callback<CoursesResponse> {
            override fun onFailure(call: Call<CoursesResponse>, t: Throwable) {
                loading_layout.visibility = View.GONE
                if (isRefresh) {
                    swiperefreshLayout.endRefreshing()
                } else {
                    // The page that failed is asked again on the next load-more.
                    page.page -= 1
                    swiperefreshLayout.endLoadingMore()
                }
            }

            override fun onResponse(call: Call<CoursesResponse>, response: Response<CoursesResponse>?) {
                loading_layout.visibility = View.GONE
                val coursesResponse = response?.body()
                val commentInfoList = ArrayList<MultiItemEntity>()
                if (coursesResponse!=null){
                    if (coursesResponse.success){
                        // A successful reply without a list ends paging, and on refresh it also
                        // clears the grid so the empty view shows.
                        if (coursesResponse.data?.list==null){
                            isCanLoad = false
                            if (isRefresh) {
                                swiperefreshLayout.endRefreshing()
                                pagerAdapter.setNewData(commentInfoList)

                            } else {
                                swiperefreshLayout.endLoadingMore()
                            }
                            return
                        }
                        val lessonList = coursesResponse.data?.list!!
                        // Each course is wrapped as a COMMON_TYPE_ITEM_0 item for the multi-type
                        // adapter.
                        lessonList.forEachIndexed { index, instance ->
                            commentInfoList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, lessonList[index]))
                        }
                        if (isRefresh) {
                            pagerAdapter.setNewData(commentInfoList);
                            swiperefreshLayout.endRefreshing()
                        } else {
                            pagerAdapter.addData(commentInfoList);
                            swiperefreshLayout.endLoadingMore()
                        }
                        // Another page is expected only if this one was full and more pages
                        // remain. With pageSize 10 on page 2 of 3, ten items keep paging on, while
                        // eight items, or page 3 of 3, stop it.
                        if (lessonList.size >= page.pageSize && page.page < coursesResponse.data!!.pagecount) {
                            isCanLoad = true
                        } else {
                            isCanLoad = false
                        }
                    }else{
                        // A reply marked unsuccessful stops paging and, on refresh, empties the
                        // list.
                        isCanLoad = false
                        if (isRefresh) {
                            pagerAdapter.setNewData(commentInfoList);
                            swiperefreshLayout.endRefreshing()
                        } else {
                            swiperefreshLayout.endLoadingMore()
                        }
                    }
                }else{
                    // A reply with no body is handled the same way as an unsuccessful one.
                    isCanLoad = false
                    if (isRefresh) {
                        pagerAdapter.setNewData(commentInfoList);
                        swiperefreshLayout.endRefreshing()
                    } else {
                        swiperefreshLayout.endLoadingMore()
                    }
                }

            }

        })
    }

    /**
     * Drives the class tag grid. As an inner class it reads and writes the fragment's
     * selectPosition and classType.
     */
    inner class TagGridViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var classTags : ArrayList<Cource>?=null

        override fun getItemCount(): Int {
            // Null tags show as an empty grid, as after a class reply with no data.
            return if (classTags==null) 0 else classTags!!.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as TagViewHolder
            viewHolder.tv_tag_name.text = classTags!![position].title
            var tagBackground: Int
            var defaultTextColor: Int
            // Only the tag at selectPosition gets the filled theme background and white text. All
            // other tags get the outlined background.
            if (position == selectPosition) {
                tagBackground = R.drawable.common_base_theme_corner_tag
                defaultTextColor = R.color.colorWhite
            } else {
                tagBackground = R.drawable.common_base_white_theme_corner
                defaultTextColor = R.color.colorBaseTitle
            }
            viewHolder?.tv_tag_name?.setBackgroundResource(tagBackground)
            viewHolder?.tv_tag_name?.setTextColor(ContextCompat.getColor(context!!, defaultTextColor))
            // The bound position is kept in the view's tag so that a click uses the position from
            // the latest bind, since holders are reused.
            viewHolder?.tv_tag_name?.tag = position
            // Clicking a tag selects it, sets classType to its classId, rebinds the grid to move
            // the highlight and reloads papers from page one.
            viewHolder?.tv_tag_name?.setOnClickListener {
                selectPosition = (viewHolder?.tv_tag_name?.tag) as Int
                classType=classTags!![selectPosition].classId!!
                notifyDataSetChanged()
                refreshData()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.tag_gridview_item, parent, false)
            return TagViewHolder(inflate)
        }
    }

    /**
     * Holds the single text view of a tag item.
     */
    inner class TagViewHolder : RecyclerView.ViewHolder {
        var tv_tag_name: TextView

        constructor(itemView: View?) : super(itemView!!) {
            tv_tag_name = itemView!!.findViewById<TextView>(R.id.tv_tag_name)
        }
    }
    /**
     * Both tabs set type, swap which tab is highlighted, reset the tag selection and Page, then
     * refetch subjects so the chain reloads classes and papers for that tab.
     */
    fun showCollect() {
        tv_mycollect.setOnClickListener {
            tv_testpager.setBackgroundColor(ContextCompat.getColor(context!!,R.color.transparent))
            tv_mycollect.setBackgroundResource(R.drawable.common_pager_white_select_corner)
            this.type = 1
            selectPosition = 0
            page = Page()
            getTestPagerCourseType()

        }
        tv_testpager.setOnClickListener {
            this.type = 0
            tv_mycollect.setBackgroundColor(ContextCompat.getColor(context!!,R.color.transparent))
            tv_testpager.setBackgroundResource(R.drawable.common_pager_white_select_corner)
            selectPosition = 0
            page = Page()
            getTestPagerCourseType()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the EventBus subscription made in init.
        EventBusUtil.unregister(this)
    }

    /**
     * Index into the class tag grid. 0 is the all entry whenever classes were loaded.
     */
    var selectPosition = 0 //选择的位置
    /**
     * Assigned in init and again in initFirst. refreshData and loadMore need it to be set.
     */
    lateinit var page: Page
}
