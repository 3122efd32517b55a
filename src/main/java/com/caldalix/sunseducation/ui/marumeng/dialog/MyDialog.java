/*
 * Builds a two-button dialog on each Create call. It shows a non-cancelable AlertDialog, swaps in
 * a custom layout, fills the title, content and both button labels, and wires both buttons to one
 * listener given at construction. dissmis closes only the dialog made by the latest Create,
 * because each call overwrites noticeDialog.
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
 * 双按钮弹窗
 */
public class MyDialog {
    /**
     * Both buttons share this listener, so its handler must tell them apart by view id, tv_confirm
     * versus tv_cancle.
     */
    View.OnClickListener onClickListener;
    Dialog noticeDialog;
    Context context;

    public MyDialog(Context context, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    public void Create(String title, String content, String cancelTitle, String sureTitle) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my, null);
        noticeDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        // show() runs before the window's setContentView, so the custom view replaces the content
        // the AlertDialog set up while showing.
        noticeDialog.show();
        noticeDialog.setCancelable(false);
        noticeDialog.getWindow().setContentView(view);
        TextView login_dialog_title = view.findViewById(R.id.tv_title);
        TextView tv_cePing = view.findViewById(R.id.tv_confirm);
        TextView tv_kanShiTi = view.findViewById(R.id.tv_cancle);
        TextView login_dialog_content = view.findViewById(R.id.tv_content);
        //顶部的文字
        login_dialog_title.setText(title);
        tv_kanShiTi.setText(cancelTitle);
        login_dialog_content.setText(content);
        tv_cePing.setText(sureTitle);
        tv_cePing.setOnClickListener(onClickListener);
        tv_kanShiTi.setOnClickListener(onClickListener);
    }

    /**
     * Throws NullPointerException if called before Create, since noticeDialog is only assigned
     * there.
     */
    public void dissmis() {
        noticeDialog.dismiss();
    }
}
