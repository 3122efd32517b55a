/*
 * Lazily creates one IssLoadingDialog per instance, shows it unless the owning Activity is
 * finishing, and dismisses it on request. Later calls reuse the same dialog.
 */
package com.caldalix.sunseducation.ui.marumeng.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 对外加载对话框接口，用于显示模态加载对话框
 *
 */
public class LoadingDialogShow {
    private Context context;
    private IssLoadingDialog issLoadingDialog = null;

    /**
     * @param context 上下文对象，用于加载对话框
     */
    public LoadingDialogShow(Context context) {
        this.context = context;
    }

    /**
     * 显示加载对话框
     */
    public void LogindShow() {
        if (context == null) {
            return;
        }

        if (issLoadingDialog == null) {
            issLoadingDialog = new IssLoadingDialog(context);
            // Overrides the non-cancelable setting made in the IssLoadingDialog constructor, so
            // this loading dialog can be cancelled.
            issLoadingDialog.setCancelable(true);
        }
        try {
            // The context must be an Activity. Otherwise the cast throws ClassCastException, which
            // is caught here, and the dialog is not shown.
            if (!((Activity) context).isFinishing()) {
                issLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void LoginDimiss() {
        try {
            // Dismissing before any show does nothing.
            if (issLoadingDialog != null) {
                issLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
