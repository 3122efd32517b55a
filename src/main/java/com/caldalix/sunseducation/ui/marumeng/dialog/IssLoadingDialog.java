/*
 * A full-screen, non-cancelable dialog showing the loading layout, whose show() catches any
 * exception and prints it instead of letting it propagate.
 */
package com.caldalix.sunseducation.ui.marumeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.caldalix.sunseducation.R;

/**
 * 模态对话框
 *
 */
public class IssLoadingDialog extends Dialog {
    private Context mActivity;

    public IssLoadingDialog(Context context) {
        super(context, R.style.dialog_normal);
        mActivity = context;
        setContentView(R.layout.m_issloading);
        setProperty();
        setCancelable(false);
    }


    @Override
    public void show() {
        // Any exception thrown while showing is printed and otherwise ignored, so callers never
        // see a failed show.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProperty() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        // A factor of 1 makes the window exactly the display's height, and the next line does the
        // same for its width.
        lp.height = (int) (1 * d.getHeight()); // 高度设置为屏幕高度
        lp.width = (int) (1 * d.getWidth()); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(lp);
    }

}
