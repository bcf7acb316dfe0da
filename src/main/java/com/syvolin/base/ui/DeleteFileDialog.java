/*
 * Confirmation dialog, centred at 70% of the screen width, showing a content text, an optional
 * notice and a tappable select icon. Confirm passes the icon's on/off state to the listener and
 * cancel calls onCancel; both then dismiss. Texts come only through the constructor, so an
 * instance built with the no-argument constructor keeps the layout's own texts.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvolin.base.R;

public class DeleteFileDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_notice;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private ImageView iv_select;
    private String content;
    private String notice;
    /**
     * Starts false and flips on each tap of the select icon.
     */
    private boolean isSelect;
    private ConfirmListener confirmListener;

    public DeleteFileDialog() {
    }

    public DeleteFileDialog(String content, String notice) {
        this.content = content;
        this.notice = notice;
    }

    private TextView tv_content;

    /**
     * Runs from onViewCreated, so every view lookup happens after inflation.
     */
    private void initView(View view) {
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        iv_select = view.findViewById(R.id.iv_select);
        iv_select.setOnClickListener(this);
        tv_notice = view.findViewById(R.id.tv_notice);
        setContent();
    }

    private void setContent() {
        // TextUtils.isEmpty covers both null and "", so either case leaves the layout's text in
        // place.
        if(!TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }
        if(!TextUtils.isEmpty(notice)){
            tv_notice.setText(notice);
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, and a missing listener still lets the dialog
        // close.
        if (R.id.tv_confirm == v.getId()) {
            if (null != confirmListener) {
                confirmListener.onConfirm(isSelect);
            }
            dismiss();
        } else if (R.id.tv_cancel == v.getId()) {
            if (null != confirmListener) {
                confirmListener.onCancel();
            }
            dismiss();
        } else if (R.id.iv_select == v.getId()) {
            // For example, the first tap turns false to true and shows alarm_select; a second tap
            // shows alarm_unselect again.
            isSelect = !isSelect;
            iv_select.setImageResource(isSelect ? R.drawable.alarm_select : R.drawable.alarm_unselect);
        }
    }

    public interface ConfirmListener{
        void onConfirm(boolean isSelect);
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_file, container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closing by an outside touch does not call the listener's onCancel; only the cancel
        // button does.
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        DisplayMetrics dm = getActivity().getResources()
                .getDisplayMetrics();
        //设置对话框宽度、高度；（这里设置为屏幕宽度的0.7倍，高度因为控件的高度由其内部的子控件来决定）
        int screenWidth = dm.widthPixels;
        // For example, a screen 1080 px wide gives a dialog 756 px wide; the height stays as the
        // window's attributes have it.
        params.width = (int) (screenWidth * 0.7F);

        // Changed window attributes take effect only once they are set back on the window.
        win.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
