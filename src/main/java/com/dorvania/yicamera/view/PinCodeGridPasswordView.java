package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jungly.gridpasswordview.GridPasswordView;

/**
 * The PIN code field of the camera's PIN code screen: a {@link GridPasswordView} that can be
 * cleared and locked against input while too many wrong codes keep it frozen.
 */
public class PinCodeGridPasswordView extends GridPasswordView {

    public PinCodeGridPasswordView(Context context) {
        super(context);
    }

    public PinCodeGridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearInput() {
        clearPassword();
    }

    public void setTouchDisabled(boolean disabled) {
        input.setEnabled(!disabled);
    }
}
