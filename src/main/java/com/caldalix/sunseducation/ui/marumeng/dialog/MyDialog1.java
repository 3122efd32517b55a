/*
 * A single-button version of the same pattern. Each Create shows a new non-cancelable AlertDialog
 * with a custom layout, puts the message in the content view and the label on the one button, and
 * sends its clicks to the listener given at construction. dissmis closes the latest dialog.
 */
package com.caldalix.sunseducation.ui.marumeng.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldalix.sunseducation.R;

/**
 * 单按钮弹窗
 */
public class MyDialog1 {
    View.OnClickListener onClickListener;
    Dialog noticeDialog;
    Context context;

    public MyDialog1(Context context, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * The title argument fills the content view, not a title view. The button's id is queding, and
     * callers' listeners match on that id.
     */
    public void Create(String title, String queding) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my1, null);
        noticeDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        noticeDialog.show();
        noticeDialog.setCancelable(false);
        noticeDialog.getWindow().setContentView(view);
        TextView tv_cePing = view.findViewById(R.id.queding);
        TextView login_dialog_content = view.findViewById(R.id.tv_content);
        //内容文字
        login_dialog_content.setText(title);
        tv_cePing.setText(queding);
        tv_cePing.setOnClickListener(onClickListener);
    }

    /**
     * Needs a prior Create, otherwise noticeDialog is null.
     */
    public void dissmis() {
        noticeDialog.dismiss();
    }
}
