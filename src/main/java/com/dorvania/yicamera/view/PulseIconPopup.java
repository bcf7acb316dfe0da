/*
 * A popup window whose `ivIcon` view pulses, growing from scale 1 to 1.5 on both axes and back,
 * each half taking 500 ms, without end. `showAtLocation` shows the popup and starts the pulse
 * after a delay; `dismiss` cancels it.
 */
package com.dorvania.yicamera.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.syvolin.yiplayer.R;

public class PulseIconPopup extends PopupWindow {

    private Animator pulseAnimator;

    public PulseIconPopup(View contentView, int width, int height) {
        super(contentView, width, height);

        // The content view must contain a view with id `ivIcon`, because that view is the only one
        // the pulse animates.
        View popIcon = contentView.findViewById(R.id.ivIcon);
        pulseAnimator = createPulseAnimator(popIcon);
    }

    private ObjectAnimator createPulseAnimator(View view) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f);

        // One animator drives both scale properties, so the two axes stay in step.
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderY);

        pulse.setDuration(500);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        // `REVERSE` with `INFINITE` repeats makes one full grow-and-shrink cycle take 1000 ms.
        pulse.setRepeatMode(ObjectAnimator.REVERSE);

        return pulse;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // An infinite animator would otherwise keep running after the popup is gone.
        pulseAnimator.cancel();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown first, so the delayed `isShowing()` check is false only if it was
        // dismissed in between; `new Handler()` needs the calling thread to have a looper.
        super.showAtLocation(parent, gravity, x, y);

        // The pulse starts 500 ms after showing, unless the popup was dismissed within that delay.
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            pulseAnimator.start();
                        }
                    }
                }, 500);
    }

}
