package com.caldalix.sunseducation.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone

/**
 * Base fragment that inflates getViewLayoutId() and calls init() once the view exists, so
 * subclasses can use view and the synthetic view properties there.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getViewLayoutId(): Int

    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getViewLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * 提示信息
     */
    fun showToast(message: String) {
        if (context != null) {
            ToastAlone.showToast(context, message)
        }
    }
}
