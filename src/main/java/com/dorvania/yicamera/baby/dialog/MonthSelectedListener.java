/*
 * Adapts a picker's select callback to a static handler on ScrollDatePickerDialog: the constructor
 * captures the dialog and six ints, and onSelect passes them unchanged and in the same order to
 * lambda$addListener$0, together with the picked view and text.
 */
package com.dorvania.yicamera.baby.dialog;

import android.view.View;

import com.syvolin.babycam.view.PickerView;

public final class MonthSelectedListener implements PickerView.OnSelectListener {
    public final ScrollDatePickerDialog f$0;
    public final int f$1;
    public final int f$2;
    public final int f$3;
    public final int f$4;
    public final int f$5;
    public final int f$6;

    public MonthSelectedListener(ScrollDatePickerDialog scrollDatePickerDialog, int i, int i2, int i3, int i4, int i5, int i6) {
        this.f$0 = scrollDatePickerDialog;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = i3;
        this.f$4 = i4;
        this.f$5 = i5;
        this.f$6 = i6;
    }

    @Override
    public final void onSelect(View view, String str) {
        // Runs on every selection with the same captured values, since they are final and set once
        // in the constructor.
        ScrollDatePickerDialog.lambda$addListener$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view, str);
    }
}
