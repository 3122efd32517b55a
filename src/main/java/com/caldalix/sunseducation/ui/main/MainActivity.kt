/*
 * Hosts the app's five-tab main screen: a ViewPager whose pages come from MainTabPagerAdapter,
 * kept in step with the rg_tab radio group by two listeners that each move the other. Setup in
 * init registers with EventBus, asks the server about an app update, requests missing runtime
 * permissions, prompts for notifications and sends the push registration id to the server.
 * EventBus messages then switch tabs, open the reflection screen or close the activity. A points
 * dialog (MyDialog1) is shown either on resume, from a static flag set by ZhiBoVideoActivity, or
 * from an activity result with request code 10000.
 */
package com.caldalix.sunseducation.ui.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.Discipline
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.DisciplineResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.http.VersionResponse
import com.caldalix.sunseducation.ui.marumeng.CourseListFrament
import com.caldalix.sunseducation.ui.marumeng.LearningPlazaFrament
import com.caldalix.sunseducation.ui.marumeng.TiWenFragment
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.ui.reflection.ReflectionActivity
import com.caldalix.sunseducation.ui.schedule.ScheduleFragment
import com.caldalix.sunseducation.ui.user.UserMainFragment
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.NotificationsUtils
import util.UpdateAppUtils
import com.caldalix.sunseducation.utils.Utils
import com.caldalix.sunseducation.view.ViewPagerSlide

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity() {
    /**
     * Set in init and used as the context for UpdateAppUtils inside the asynchronous version
     * callback.
     */
    lateinit var activity: MainActivity
    private var adapter: MainTabPagerAdapter? = null
    /**
     * Shared by onResume, onActivityResult and dailogceping; each new dialog replaces the
     * reference, so the listener always dismisses the most recently created one.
     */
    var myDialog1: MyDialog1? = null

    /**
     * Its size sets the page count in getCount, so there are five pages; the index order matches
     * the positions used by the adapter and both listeners.
     */
    private val titles = arrayOf("班级", "直播", "学习广场", "提问", "我的")

    override fun getViewLayoutId(): Int
        = R.layout.activity_main

    /**
     * The static flag is cleared before the dialog is built, so one flag setting yields one
     * dialog. The version check here runs on every resume, in addition to the call in init.
     */
    override fun onResume() {
        super.onResume()
        val issuccess = ZhiBoVideoActivity.isadd_ok
        if (issuccess == true) {
            ZhiBoVideoActivity.isadd_ok = false
            myDialog1 = MyDialog1(context, dailogceping)
            myDialog1!!.Create(ZhiBoVideoActivity.zhibo_jifen, "确定")

        }
        getUserVersion()

    }


    /**
     * activity and instance are assigned first because later steps and async callbacks read them.
     */
    override fun init() {
        activity = this
        instance = context

        val manager = supportFragmentManager
        adapter = MainTabPagerAdapter(manager)
        main_viewpager.adapter = adapter
        main_viewpager.setIsScroll(false)
        //ViewPager页面改变监听
        main_viewpager.addOnPageChangeListener(PageListener())
        //tab改变监听
        rg_tab.setOnCheckedChangeListener(CheckChangeListener())
        //注册
        EventBusUtil.register(this)
        //检查版本更新
        getUserVersion()
        // Only requests what is missing; a denial is handled in onRequestPermissionsResult by
        // closing the activity.
        checkPermission()
        //检查是否提示允许推送的权限
        checkPushPermission()
        changeLogin()

        sharedUser!!.cancleLogin=false



        val s="是否锁屏=="+Utils.isScreenLock(context)
        println(s)
    }

    fun changeLogin()
    {
        // Both callbacks are empty, so the outcome of this request, success or failure, has no
        // effect on the screen.
        MyUserService.getInstance().changeLogin(1,JPushInterface.getRegistrationID(context)).enqueue(object : Callback<BaseResponse>{
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {

            }

        })
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise this activity's own
     * permission request.
     */
    val PERMISSION_REQUEST = 2

    /**
     * Collects only the permissions among these four that are not yet granted. For example, if
     * only CAMERA is missing, the request array holds one entry; when all four are granted, no
     * request is made.
     */
    fun checkPermission() {

        val mPermissionList = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CAMERA)
        }


        if (!mPermissionList.isEmpty()){
            ActivityCompat.requestPermissions(this, mPermissionList.toTypedArray(),PERMISSION_REQUEST)
        }
    }


    /**
     * Back on any tab other than 0 returns to tab 0; back on tab 0 finishes the activity. For
     * back, super is not called and false is returned, so the default back handling does not start
     * from this method.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (main_viewpager.currentItem != 0) {
                main_viewpager.currentItem = 0
            } else {
                finish()
            }
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pairs with the register call in init so this activity stops receiving events once destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Any single denied entry shows a toast and finishes the activity; for example, results
     * [granted, denied] finish on the second entry. An empty result array, as from an interrupted
     * request, leaves the activity open.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.size > 0) {
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "拒绝权限将无法使用", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread because the branches change the pager and start activities.
     * Unmatched event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        val type = event.type
        if (type == MessageEvent.MSG_ERROE_BOOK) {
            startActivity(Intent(context, ReflectionActivity().javaClass))
        } else if (type == MessageEvent.MSG_SCHEDULE_VIDEO_MORE) {
            main_viewpager.currentItem = 2

        } else if (type == MessageEvent.MSG_PUSH_LIVE) {
            main_viewpager.currentItem = 1
        } else if (type == MessageEvent.MSG_EXIT) {
            finish()
        } else if (type == MessageEvent.MSG_MY) {
            main_viewpager.currentItem = 4
        }

    }

    /**
     * Sends the installed versionName to the server. An update is offered only when the response
     * is successful and carries a non-empty url. The server version is passed as the local
     * versionCode plus one (for example 7 becomes 8), so the update decision rests on the server
     * returning a url, not on a version comparison.
     */
    fun getUserVersion() {
        val info = packageManager.getPackageInfo(packageName, 0)
        MyUserService.getInstance().getUserVersion(1, info.versionName).enqueue(object : Callback<VersionResponse> {
            override fun onResponse(call: Call<VersionResponse>?, response: Response<VersionResponse>?) {
                val body = response?.body()
                if (body != null && body.success) {
                    if (!TextUtils.isEmpty(body.data!!.url)) {
                        UpdateAppUtils
                                .from(activity)
                                .checkBy(1002)
                                //更新的服务器版本
                                .serverVersionCode(info.versionCode + 1)
                                .apkPath(body.data!!.url)
                                .isForce(body.data!!.isForce)
                                .update()
                    }
                }
            }

            override fun onFailure(call: Call<VersionResponse>?, t: Throwable?) {

            }
        })
    }

    /**
     * 检查通知权限
     */
    fun checkPushPermission() {
        // The dialog only appears when notifications are disabled. show() is called before
        // setContentView so the dialog's window already exists when its content is replaced with
        // the custom layout.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.show()
            val view = View.inflate(this, R.layout.dialog_push_setting_notice, null)
            dialog.setContentView(view)


            val tvSure = view.findViewById<TextView>(R.id.tv_sure)
            tvSure.text = "确定"
            tvSure.setOnClickListener {
                dialog.cancel()
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The two conditions together cover every API level, so one branch always sets the
                // intent. Newer systems open the app-details settings screen through a package
                // URI; FROYO and below address the settings component directly by class name.
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD -> {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", packageName, null)
                    }
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO -> {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                        intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                    }
                }
                startActivity(intent)
            }

            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
            tvCancel.setOnClickListener {
                dialog.cancel()
            }

        }
    }

    /**
     * 获取错题本学科列表
     */
    fun getReflDiscipline() {
        // The loading view is hidden only in the response path. The returned subjects are stored
        // in subjectList, and the reflection screen opens only when that list is non-empty; an
        // unsuccessful, null or empty result shows the empty-book toast instead.
        ReflectionService.getInstance().getReflDiscipline().enqueue(object : Callback<DisciplineResponse> {
            override fun onResponse(call: Call<DisciplineResponse>?, response: Response<DisciplineResponse>?) {
                loading_layout.visibility = View.GONE
                val body = response?.body()
                if (body != null && body.success) {
                    subjectList = body.data
                    if (subjectList != null && subjectList!!.size > 0) {
                        startActivity(Intent(context, ReflectionActivity().javaClass))
                    } else {
                        showToast(errorBookEmptyText)
                    }

                } else {
                    showToast(errorBookEmptyText)
                }
            }

            override fun onFailure(call: Call<DisciplineResponse>?, t: Throwable?) {
                showToast("加载失败")
            }
        })
    }

    /**
     * 页面滚动监听
     */
    inner class PageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Checks the radio button matching the new page. These programmatic checks also fire
         * CheckChangeListener, which ignores them because the button is not pressed, so the two
         * listeners do not loop.
         */
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> { //班级

                    rg_tab.check(R.id.rb_one)

                }
                1 -> { //直播
                    rg_tab.check(R.id.rb_zhibo)

                }
                2 -> {
                    //测评
                    rg_tab.check(R.id.rb_rating)

                }
                3 -> {
                    //提问
                    rg_tab.check(R.id.rb_three)

                }
                4 -> {
                    //我
                    rg_tab.check(R.id.rb_four)
                }


            }
        }

    }

    /**
     * tab改变监听
     */
    inner class CheckChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val button = findViewById<RadioButton>(checkedId)
            // Only a user tap passes this guard. Without it, each page change would call
            // setCurrentItem again through the check made in PageListener.
            if (!button.isPressed) { //不是人为点击的不执行
                return
            }
            // Tab ids map to pages 0 to 4 in the titles order (rb_rating is page 2, rb_three is
            // page 3). Passing false switches pages without the smooth-scroll animation.
            when (checkedId) {

                R.id.rb_one -> //班级
                    main_viewpager.setCurrentItem(0, false)
                R.id.rb_three -> //提问
                    main_viewpager.setCurrentItem(3, false)
                R.id.rb_four ->      //我
                    main_viewpager.setCurrentItem(4, false)
                R.id.rb_rating ->   //测评
                    main_viewpager.setCurrentItem(2, false)
                R.id.rb_zhibo ->  //直播页面
                    main_viewpager.setCurrentItem(1, false)


            }
        }
    }

    /**
     * getItem builds a new fragment for each position; any position outside 0 to 4 falls back to
     * ScheduleFragment.
     */
    inner class MainTabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            when (position) {

                0 -> return ScheduleFragment()
                1 -> return CourseListFrament()
                2 -> return LearningPlazaFrament()
                3 -> return TiWenFragment()
                4 -> return UserMainFragment()
            }

            return ScheduleFragment()
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
        /**
         * Only page 4 is passed to the default destroyItem. Fragments for pages 0 to 3 therefore
         * stay attached once created, while page 4 is released when the pager drops it and is
         * fetched or rebuilt when shown again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (position == 4) {
                super.destroyItem(container, position, `object`)
            }
        }


    }

    /**
     * A result with code 10000 and RESULT_OK reads the "jifen" extra and shows it in a new points
     * dialog, the same dialog that onResume shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10000 -> {
                    var jifen = data!!.getStringExtra("jifen") //这里得到的是Activity传过来的数据
                    myDialog1 = MyDialog1(context, dailogceping)
                    myDialog1!!.Create(jifen, "确定")
                }
            }
        }
    }

    companion object {
        /**
         * Assigned in init, so this static reference is null until the main screen has been set
         * up.
         */
        var instance: Context? = null
    }

    /**
     * 反思学科列表
     */
    var subjectList: List<Discipline>? = null
    /**
     * Toast text shown by getReflDiscipline when the subject list is empty or the request is
     * unsuccessful.
     */
    val errorBookEmptyText = "快去答题吧，这里还没有题目呢！"





    /**
     * Attached to every MyDialog1 built here; a click on queding dismisses the current dialog, and
     * clicks on other views are ignored.
     */
    private val dailogceping=View.OnClickListener {v ->
        when(v.id)
        {
            R.id.queding->{
                myDialog1!!.dissmis()

            }
        }
    }
}
