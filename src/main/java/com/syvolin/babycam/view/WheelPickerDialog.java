/*
 * Shows a bottom sheet dialog holding a PickerView filled with the given strings. Cancel only
 * closes the dialog, while OK passes the picked index to the listener and then closes it. The
 * window spans the full width at a height given in dp.
 */
package com.syvolin.babycam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvolin.babycam.R;
import com.syvolin.base.util.ScreenUtil2;

import java.util.List;

/**
 * A bottom dialog that picks one of the given values on a wheel (PickerView), starting at the
 * given index; OK hands the index of the value chosen to the listener.
 */
public class WheelPickerDialog extends Dialog {

    public interface OnValueSelectedListener {
        void onValueSelected(int position);
    }

    public WheelPickerDialog(Context context, List<String> values, int initIndex,
                             final OnValueSelectedListener listener, int heightDp) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_picker, null);
        final PickerView picker = view.findViewById(R.id.wheelPicker);
        picker.setDataList(values);
        // An index outside the list is ignored, so the wheel starts at its first item.
        if (initIndex >= 0 && initIndex < values.size()) {
            picker.setSelected(initIndex);
        }
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // PickerView sets its minimum to 0, so the wheel's value is the index into values.
            listener.onValueSelected(picker.getValue());
            dismiss();
        });
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, heightDp 300 becomes 300 dp converted to pixels for the current screen.
        params.height = ScreenUtil2.dip2px(heightDp, context);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white);
    }
}
