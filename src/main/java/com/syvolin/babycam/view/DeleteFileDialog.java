/*
 * Shows a centred confirm dialog with a message, an optional notice and an optional tick box, and
 * reports the user's choice to a ConfirmListener. The text and whether the tick box shows are
 * fixed through the three-argument constructor before the dialog is shown. The views are looked up
 * after inflation in onViewCreated and filled then. Confirm passes the tick box state and cancel
 * calls onCancel, and both close the dialog; tapping the tick box only flips its state and image.
 */
package com.syvolin.babycam.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvolin.babycam.R;
import com.dorvania.yicamera.view.CenterTextView;

public class DeleteFileDialog extends DialogFragment implements View.OnClickListener {
    private String content,notice;
    private TextView tv_confirm;
    private CenterTextView tv_content;
    private TextView tv_cancel;
    private ImageView iv_select;
    /**
     * Starts false and is flipped by each tap on the tick box; it is passed to onConfirm.
     */
    private boolean isSelect;
    private boolean showSelect;
    /**
     * May stay null, and the click handler then just dismisses.
     */
    private ConfirmListener confirmListener;
    private TextView tv_notice;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Leaves the text null and the tick box hidden; the fragment framework uses a no-argument
     * constructor when it recreates the dialog.
     */
    public DeleteFileDialog() {
    }

    public DeleteFileDialog(String content, String notice, boolean showSelect) {
        this.content = content;
        this.notice = notice;
        this.showSelect = showSelect;
    }

    private void initView(View view) {
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_content = (CenterTextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        iv_select = view.findViewById(R.id.iv_select);
        iv_select.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden tick box takes no space.
        iv_select.setVisibility(showSelect? View.VISIBLE:View.GONE);
        tv_notice = view.findViewById(R.id.tv_notice);
        setContent();
    }

    /**
     * A null or empty notice leaves whatever text the layout gives that view.
     */
    private void setContent() {
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        if (!TextUtils.isEmpty(notice)) {
            tv_notice.setText(notice);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm and cancel each notify the listener, if one is set, before closing.
        if (id == R.id.tv_confirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm(isSelect);
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (confirmListener != null) {
                confirmListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.iv_select) {
            isSelect = !isSelect;
            // The image changes only on taps, so the starting image comes from the layout, not
            // from isSelect.
            iv_select.setImageResource(isSelect? R.drawable.alarm_select:R.drawable.alarm_unselect);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the app's dialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_dialog_delete_file, container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A tap outside the dialog closes it without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width is 70% of the screen width in pixels: 1080 px gives 756.
        wl.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.7f);
        window.setAttributes(wl);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public interface ConfirmListener {
        void onConfirm(boolean isSelected);

        void onCancel();
    }
}
