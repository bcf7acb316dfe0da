/*
 * Builds modal dialogs from the emar_dialog_helper layout, one with a single button and one with
 * left and right buttons. Both get the same setup: a centered window sized to its content and made
 * non-cancelable. Each button click is passed to the listener together with the dialog. Nothing
 * here shows or dismisses the dialog, so the caller must call show() on the returned dialog and
 * the listener must dismiss it.
 */
package com.dranero.reward.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranero.reward.R;
import com.dranero.reward.listener.DialogSingleListener;
import com.dranero.reward.listener.DialogTwoBtnListener;

/**
 * 描述: 弹窗小助手
 */

public class DialogHelper {
    //单按钮dialog
    public static Dialog createSingleBtnDialog(Context context, String tips, String btnText, final DialogSingleListener listener) {
        final Dialog dialog = new Dialog(context, R.style.FullTranslateDialog);
        // Inflating with a null parent drops the layout_ attributes of the layout's root view, so
        // the window size is set afterwards through its attributes instead.
        View sourceView = LayoutInflater.from(context).inflate(R.layout.emar_dialog_helper, null);
        TextView tv_emar_dialog_content = sourceView.findViewById(R.id.tv_emar_dialog_content);
        TextView tv_emar_dialog_left = sourceView.findViewById(R.id.tv_emar_dialog_left);
        TextView tv_emar_dialog_right = sourceView.findViewById(R.id.tv_emar_dialog_right);
        View view_eamr_dialog_btn_divide = sourceView.findViewById(R.id.view_eamr_dialog_btn_divide);
        //不显示分割线 隐藏第二个button
        view_eamr_dialog_btn_divide.setVisibility(View.GONE);
        tv_emar_dialog_right.setVisibility(View.GONE);

        tv_emar_dialog_content.setText(tips);
        tv_emar_dialog_left.setText(btnText);
        // Only this single-button form forces the text color; the two-button form keeps the colors
        // from the layout.
        tv_emar_dialog_left.setTextColor(Color.parseColor("#333333"));

        tv_emar_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing, and because the dialog is not
                // cancelable it then stays open until code dismisses it.
                if (null != listener) {
                    listener.onClick(dialog);
                }
            }
        });

        dialog.setContentView(sourceView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The attributes object is edited and then passed back with setAttributes, which is what
        // makes the new width and height take effect.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        // Back presses and touches outside no longer close the dialog, so the buttons are the only
        // way out for the user.
        dialog.setCancelable(false);
        return dialog;
    }

    //两按钮dialog
    public static Dialog createTwoBtnDialog(Context context, String tips, String btnLeft, String btnRigth, final DialogTwoBtnListener listener) {
        final Dialog dialog = new Dialog(context, R.style.FullTranslateDialog);
        View sourceView = LayoutInflater.from(context).inflate(R.layout.emar_dialog_helper, null);
        TextView tv_emar_dialog_content = sourceView.findViewById(R.id.tv_emar_dialog_content);
        TextView tv_emar_dialog_left = sourceView.findViewById(R.id.tv_emar_dialog_left);
        TextView tv_emar_dialog_right = sourceView.findViewById(R.id.tv_emar_dialog_right);

        tv_emar_dialog_content.setText(tips);
        tv_emar_dialog_left.setText(btnLeft);
        // In this form the divider and both buttons stay visible, unlike the single-button form.
        tv_emar_dialog_right.setText(btnRigth);

        tv_emar_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLeft(dialog);
                }
            }
        });

        tv_emar_dialog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRight(dialog);
                }
            }
        });


        dialog.setContentView(sourceView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.setCancelable(false);
        return dialog;
    }
}
