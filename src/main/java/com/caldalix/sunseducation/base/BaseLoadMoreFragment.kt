/*
 * Caches the inflated content view so a fragment builds its layout and listeners once and reuses
 * them each time its view is recreated. Subclasses call setContentView inside initView, then
 * setListener runs, and getViewById finds children in the cached view. Helper methods wrap
 * fragment replace transactions on the parent or child fragment manager.
 */
package com.caldalix.sunseducation.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone

abstract class BaseLoadMoreFragment : Fragment() {

    abstract fun init()
    protected var mContentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On the first call, initView must call setContentView, or mContentView stays null and
        // this method returns null.
        if (null == mContentView) {
            initView(savedInstanceState)
            // Runs after initView, so listeners can bind to views already inflated.
            setListener()
        } else {
            // Detach the cached view from its previous parent before reusing it
            val parent = mContentView!!.parent as ViewGroup?
            parent?.removeView(mContentView)
        }
        return mContentView
    }

    /**
     * 提前初始化
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 必须要完成对UI的初始化声明
     */
    protected fun setContentView(layoutResID: Int) {
        // Inflated with no parent, so onCreateView can hand it to whatever container asks for it.
        mContentView = LayoutInflater.from(context).inflate(layoutResID, null)
    }

    protected abstract fun setListener()

    /**
     * 提示信息
     * @param message
     */
    fun showToast(message: String) {
        if (context != null) {
            ToastAlone.showToast(context, message)
        }
    }

    protected fun <VT : View> getViewById(id: Int): VT {
        // The cast is unchecked, so the caller's expected type picks VT; the call throws if no
        // content view has been set yet.
        return mContentView!!.findViewById<View>(id) as VT
    }

    fun replaceChildFragment(resId: Int, fragment: Fragment) {
        val fm = childFragmentManager
        // Child replacements never go on the back stack.
        replaceFragment(fm, resId, fragment, false)
    }

    @JvmOverloads
    fun replaceFragment(resId: Int, fragment: Fragment, isBackStack: Boolean = false) {
        // Throws if the fragment is not attached to a fragment manager.
        val fm = fragmentManager!!
        replaceFragment(fm, resId, fragment, isBackStack)
    }

    fun replaceFragment(fragmentManager: FragmentManager, resId: Int, fragment: Fragment, isBackStack: Boolean) {
        val ft = fragmentManager.beginTransaction()
        ft.replace(resId, fragment)
        if (isBackStack) {
            ft.addToBackStack(null)
        }
        ft.commit()
    }

}
