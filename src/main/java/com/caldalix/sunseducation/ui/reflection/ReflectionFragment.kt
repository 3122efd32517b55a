/*
 * Shows a course's discipline classes as tabbed pages, one LecturesFragment per class. init shows
 * the loading layout, attaches an empty LecturesTabAdapter to the pager and requests the class
 * list for the course and discipline ids held in the arguments. On a successful reply, the list is
 * stored on the adapter, the tab strip is bound to the pager, and the adapter is notified so it
 * builds its pages. A reply that arrives after the fragment's view is gone is ignored.
 */
package com.caldalix.sunseducation.ui.reflection

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseFragment
import com.caldalix.sunseducation.bean.Discipline
import com.caldalix.sunseducation.http.DisciplineResponse
import com.caldalix.sunseducation.http.ReflectionService

import kotlinx.android.synthetic.main.fragment_reflection.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReflectionFragment : BaseFragment() {

    /**
     * Created in init; the callback dereferences it with !!, so init must run before any reply is
     * handled.
     */
    var lecturesAdapter: LecturesTabAdapter? = null


    // Kept in the arguments, so a fragment the system recreates still has them.
    val disciplineId: String get() = arguments?.getString("disciplineId") ?: ""

    val courseId: String get() = arguments?.getString("courseId") ?: ""

    companion object {
        /**
         * Both ids go into the argument bundle under the keys the getters read, so a missing key
         * reads back as an empty string.
         */
        fun newInstance(courseId: String, disciplineId: String): ReflectionFragment {
            var fragment = ReflectionFragment()
            fragment.arguments = Bundle().apply { putString("disciplineId", disciplineId); putString("courseId", courseId) }

            println("====courseId==222--》"+courseId)
            return fragment
        }
    }

    override fun init() {
        loading_layout.visibility = View.VISIBLE

        lecturesAdapter = LecturesTabAdapter(childFragmentManager)

        lectures_viewpager.adapter = lecturesAdapter


        getReflDisciplineClass()
    }


    fun getReflDisciplineClass() {

        println("====courseId==333--》"+courseId)
        ReflectionService.getInstance().getReflDisciplineClass(courseId, disciplineId)
            .enqueue(object : Callback<DisciplineResponse> {
                override fun onFailure(call: Call<DisciplineResponse>?, t: Throwable?) {
                    // A reply after the view is gone is dropped.
                    if (view == null) return
                    loading_layout.visibility = View.GONE
                }

                override fun onResponse(call: Call<DisciplineResponse>?, response: Response<DisciplineResponse>?) {
                    if (view == null) return

                    var resp = response?.body()
                    loading_layout.visibility = View.GONE
                    // A null body or a reply with success false only hides the loading layout and
                    // leaves the pager with no pages.
                    if (resp != null && resp.success) {

                        var data = resp.data

                        // Each successful reply replaces the whole list; if data is null, getCount
                        // falls back to 0.
                        lecturesAdapter!!.disciplineList = data
                        // The tab strip is bound here, after the list is set, and again on every
                        // later successful reply.
                        lectures_tab.setViewPager(lectures_viewpager)
                        lecturesAdapter!!.notifyDataSetChanged()
                    }

                }

            })

    }


    inner class LecturesTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        var disciplineList: List<Discipline>? = null

        override fun getItem(position: Int): Fragment {
            // The !! calls need the list to be set and the entry's class id to be non-null. The
            // pager asks for pages only while getCount is above 0, which requires a set list.
            var id = disciplineList!![position].disciplineClassId!!

            return LecturesFragment.newInstance(id, courseId)
        }

        /**
         * Returns 0 until the first successful reply, so the pager requests no pages before then.
         */
        override fun getCount(): Int {
            disciplineList?.let {
                return disciplineList!!.size
            }
            return 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return disciplineList!![position].disciplineClassName
        }

    }

    override fun getViewLayoutId(): Int {
        return R.layout.fragment_reflection
    }


}
