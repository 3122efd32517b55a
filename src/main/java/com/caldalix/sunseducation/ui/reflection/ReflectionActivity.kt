/*
 * Loads a three-level hierarchy from ReflectionService and shows it as subject tabs, a course
 * spinner and class pages. Each successful response starts the next request in order:
 * getReflDiscipline, setSubjects, getReflCourse, then getReflDisciplineClass. disciplineId and
 * courseId carry the current selection down that chain. subjectIndex, courseIndex and keCodeIndex
 * choose which item starts selected, and picking a higher level resets the lower indices to 0. A
 * refresh event re-requests the class list only to update the tab badge counts.
 */
package com.caldalix.sunseducation.ui.reflection

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.Discipline
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.http.DisciplineResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.utils.EventBusUtil

import kotlinx.android.synthetic.main.activity_reflection.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReflectionActivity : BaseActivity() {
    // 科目 position
    var subjectIndex = 0
    // 课程名 position
    var courseIndex = 0
    // lectures tab position
    var keCodeIndex = 0
    /**
     * 0 opens on the first items. Any other value restores subjectIndex and courseIndex from the
     * intent, and 2 also restores keCodeIndex.
     */
    var type = 0
    /**
     * Assigned only from a successful, non-empty response, which setSubjects needs because it
     * dereferences this with !!.
     */
    var subjectList: ArrayList<Discipline>? = null
    /**
     * Positions line up with the spinner entries in dataset, so a spinner position indexes this
     * list directly.
     */
    var courseList: List<Discipline>? = null
    var lecturesAdapter: LecturesTabAdapter? = null
    var disciplineId = ""
    var courseId = ""
    var subjectId = ""
    var cid=""
    var kjCode=""
    /**
     * textViews and linesViews are parallel lists indexed by subject position, the same number
     * stored in each tab view's tag.
     */
    var textViews = java.util.ArrayList<TextView>()
    var linesViews = java.util.ArrayList<View>()
    /**
     * Spinner backing list, cleared and refilled on every successful course response.
     */
    var dataset: ArrayList<String>? = null

    override fun getViewLayoutId(): Int {
        return R.layout.activity_reflection
    }
    /**
     * Registers for EventBus here; onDestroy unregisters. The adapter is attached before any data
     * arrives, so the pager shows no pages until the class list loads.
     */
    override fun init() {
        loading_layout.visibility=View.VISIBLE
        dataset = ArrayList()

        EventBusUtil.register(this)

        tv_centertitle.text="反思本"
        tv_empty.visibility=View.GONE
        type=intent.getIntExtra("type",0)
        if (type!=0){
            subjectId = intent.getStringExtra("subjectId")
            cid = intent.getStringExtra("cid")
            subjectIndex = intent.getIntExtra("subjectIndex", 0)
            courseIndex= intent.getIntExtra("courseIndex", 0)
            println("subjectIndex==${subjectIndex}courseIndex==${courseIndex}")
            if (type==2){
                kjCode = intent.getStringExtra("kjCode")
                keCodeIndex = intent.getIntExtra("keCodeIndex", 0)
                println("subjectIndex==${subjectIndex}courseIndex==${courseIndex}keCodeIndex==${keCodeIndex}")
            }
        }

        iv_back.setOnClickListener {finish()  }


        loading_layout.visibility=View.VISIBLE
        lecturesAdapter = LecturesTabAdapter(supportFragmentManager)
        lectures_viewpager.adapter = lecturesAdapter
        nice_spinner.onItemSelectedListener = SpinnerSelectListener()
        nice_spinner.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        // Starts the request chain that fills every level of the screen.
        getReflDiscipline()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)

    }
    /**
     * Delivered on the main thread because refrshTabNum's callback changes tab views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.type==MessageEvent.MSG_REFLEC_LIST_REFRESH){
            refrshTabNum()
        }
    }
    /**
     * On failure, or on an empty or unsuccessful body, only the loading view is hidden and the
     * subject row stays empty.
     */
    fun getReflDiscipline() {
        ReflectionService.getInstance().getReflDiscipline().enqueue(object : Callback<DisciplineResponse> {
            override fun onFailure(call: Call<DisciplineResponse>, t: Throwable) {
                showToast("失败")
                loading_layout.visibility=View.GONE
            }
            override fun onResponse(call: Call<DisciplineResponse>, response: Response<DisciplineResponse>?) {
                loading_layout.visibility=View.GONE
                val result = response?.body()
                if (result != null && result.success && result.data != null && result.data!!.size != 0) {
                    subjectList = result.data
                    setSubjects()
                }

            }
        })
    }

    /**
     * Rebuilds the subject row from subjectList. Clicking a subject recolours every tab, marks the
     * clicked one and reloads courses.
     */
    fun setSubjects() {
        lin_subjects.removeAllViews()
        textViews.clear()
        linesViews.clear()
        for ((i, subjectData) in subjectList!!.withIndex()) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.reflec_subject_tab_item, null)
            val tv_subject = itemView.findViewById(R.id.tv_subject) as TextView
            val view_bottom_line = itemView.findViewById<View>(R.id.view_bottom_line)
            tv_subject.text = subjectData.discipline
            // The tag holds the tab's index, which the click handler uses to look up both the
            // subject and its parallel views.
            itemView.tag = i
            itemView.setOnClickListener {
                disciplineId = subjectList!![itemView.tag as Int].disciplineId!!
                for ((i, txt) in textViews.withIndex()) {
                    txt.setTextColor(ContextCompat.getColor(context, R.color.colorBaseGrey))
                    linesViews[i].visibility = View.GONE
                }
                textViews[itemView.tag as Int].setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                linesViews[itemView.tag as Int].visibility = View.VISIBLE
                // A newly picked subject starts on its first course and first class tab instead of
                // the restored positions.
                courseIndex = 0
                keCodeIndex = 0
                getReflCourse()
            }
            textViews.add(tv_subject)
            linesViews.add(view_bottom_line)
            lin_subjects.addView(itemView)
        }
        // subjectIndex must be below subjectList's size, otherwise this lookup and the two list
        // accesses below fail.
        disciplineId = subjectList!![subjectIndex].disciplineId!!
        getReflCourse()
        linesViews[subjectIndex].visibility = View.VISIBLE
        textViews[subjectIndex].setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

    }

    /**
     * Both branches of a successful response end in getReflDisciplineClass, so the class tabs
     * always follow the course list. On failure the chain stops here.
     */
    fun getReflCourse() {
        ReflectionService.getInstance().getReflCourse(disciplineId).enqueue(object : Callback<DisciplineResponse> {
            override fun onFailure(call: Call<DisciplineResponse>, t: Throwable) {
                showToast("失败")
                loading_layout.visibility=View.GONE
            }
            override fun onResponse(call: Call<DisciplineResponse>, response: Response<DisciplineResponse>?) {
                loading_layout.visibility=View.GONE
                val result = response?.body()
                if (result != null && result.success) {
                    courseList = result.data
                    dataset!!.clear()
                    if (courseList != null && courseList!!.size != 0) {
                        println("=====courseId==111--》" + courseId)
                        tv_empty.visibility = View.GONE
                        for (i in courseList!!.indices) {
                            dataset!!.add(courseList!![i].courseName!!)
                            // This call runs on every loop pass, so the spinner ends up with the
                            // full list after the last pass.
                            nice_spinner.attachDataSource(dataset)
                        }
                        // courseIndex must be a valid position in courseList. For example, a
                        // restored value of 2 needs at least 3 courses.
                        nice_spinner.selectedIndex = courseIndex
                        courseId = courseList!![courseIndex].courseId!!
                    } else {
                        tv_empty.visibility = View.VISIBLE
                        tv_empty.text="暂无错题~"
                        // With no courses the spinner gets one blank entry, and courseId becomes
                        // empty before the class request runs.
                        dataset!!.add("")
                        nice_spinner.attachDataSource(dataset)
                        courseId = ""
                    }
                    getReflDisciplineClass()
                }
            }
        })

    }

    /**
     * Reloads the class tabs for the current courseId and disciplineId and selects keCodeIndex.
     */
    fun getReflDisciplineClass() {
        println("====courseId==333--》" + courseId)
        loading_layout.visibility=View.VISIBLE
        ReflectionService.getInstance().getReflDisciplineClass(courseId, disciplineId).enqueue(object : Callback<DisciplineResponse> {
            override fun onResponse(call: Call<DisciplineResponse>, response: Response<DisciplineResponse>?) {
                val result = response?.body()
                loading_layout.visibility=View.GONE
                if (result != null && result.success) {
                    var resultList = result.data
                    if (resultList != null && resultList.size > 0) {
                        // A synthetic first tab with an empty class id and zero count is added
                        // only when the server returns classes. Server entries therefore shift one
                        // place right: 3 classes become 4 tabs, and keCodeIndex 2 selects the
                        // server's second class.
                        val obj = Discipline()
                        obj.disciplineClassName = "全部"
                        obj.disciplineClassId = ""
                        obj.disciplineClasspage = 0
                        resultList.add(0,obj)
                    }
                    // A null list makes getCount return 0, which clears the pager.
                    lecturesAdapter!!.disciplineList = resultList
                    lecturesAdapter!!.notifyDataSetChanged()
                    // Rebinding after notifyDataSetChanged makes the tab strip read the new titles
                    // and page count.
                    lectures_tab.setViewPager(lectures_viewpager)
                    if (resultList != null) for (i in resultList.indices) {
                        // Only tabs with a positive count get a badge, so the synthetic first tab
                        // never shows one.
                        if (resultList[i].disciplineClasspage > 0) {
                            lectures_tab.showMsg(i, resultList[i].disciplineClasspage)
                            lectures_tab.setMsgMargin(i, 0f, 6f)
                        }
                    }
                    lectures_viewpager.currentItem=keCodeIndex
                }
            }

            override fun onFailure(call: Call<DisciplineResponse>, t: Throwable) {
                loading_layout.visibility=View.GONE
            }
        })
    }
    /**
     * Repeats the class request only to update badges, leaving the pages alone. Index i maps onto
     * the tab already shown at i, so the list must match the tabs from the last
     * getReflDisciplineClass. A count of 0 hides that tab's badge, and failures are ignored.
     */
    fun refrshTabNum(){
        ReflectionService.getInstance().getReflDisciplineClass(courseId, disciplineId).enqueue(object : Callback<DisciplineResponse> {
            override fun onResponse(call: Call<DisciplineResponse>, response: Response<DisciplineResponse>?) {
                val result = response?.body()
                if (result != null && result.success) {
                    var resultList = result.data
                    if (resultList != null && resultList.size > 0) {
                        val obj = Discipline()
                        obj.disciplineClassName = "全部"
                        obj.disciplineClassId = ""
                        obj.disciplineClasspage = 0
                        resultList.add(0,obj)
                    }
                    if (resultList != null) for (i in resultList.indices) {
                        if (resultList[i].disciplineClasspage > 0) {
                            lectures_tab.showMsg(i, resultList[i].disciplineClasspage)
                            lectures_tab.setMsgMargin(i, 0f, 6f)
                        }else
                            lectures_tab.hideMsg(i)
                    }

                }
            }

            override fun onFailure(call: Call<DisciplineResponse>, t: Throwable) {

            }
        })
    }
    /**
     * getItem builds each page from the class entry and the activity's courseId at the moment the
     * page is created.
     */
    inner class LecturesTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        var disciplineList: List<Discipline>? = null

        override fun getItem(position: Int): Fragment {
            // For the synthetic first tab this passes an empty class id.
            return LecturesFragment.newInstance(disciplineList!![position].disciplineClassId!!, courseId)
        }

        override fun getCount(): Int {
            return if (disciplineList != null) {
                disciplineList!!.size
            } else {
                0
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return disciplineList!![position].disciplineClassName
        }

        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
        }

        /**
         * Returning POSITION_NONE makes each notifyDataSetChanged discard every existing page and
         * recreate it through getItem, so pages pick up a new course or class list.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Handles a course chosen in the spinner.
     */
    inner class SpinnerSelectListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.nice_spinner) {
                // Choosing a course returns the pager to its first tab, then reloads that course's
                // classes.
                keCodeIndex = 0
                courseId = courseList!![position].courseId!!
                getReflDisciplineClass()
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>) {

        }
    }
}
