/*
 * Declares what such a view must support: recording and mute state, seeking to a time, showing,
 * hiding and refreshing, index-based RadioButton selection, and a PhotoSnapCallback.
 */
package com.syvolin.base.listener;

import android.widget.RadioButton;

public interface CameraView {
    int indexOf(long position);

    void setSnapCallback(PhotoSnapCallback callback);

    void setRecording(boolean mIsRecording);

    void setMuted(boolean mIsMuted);

    void seekTo(long timeMs);

    void refresh();

    boolean isActive();

    void hide();

    void show();

    void setSelected(int index);

    void clear();

    int getCount();

    RadioButton getRadioButton(int index);

    void update();
}
