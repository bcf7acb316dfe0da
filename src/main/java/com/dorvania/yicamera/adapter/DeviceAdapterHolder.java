package com.dorvania.yicamera.adapter;

import android.view.View;

/**
 * The camera rows of the order center's camera page (`CloudDeviceAdapter`'s list) and who hears
 * their taps.
 */
public class DeviceAdapterHolder {

    /** A camera's row was tapped; the row's tag is its camera (`DeviceInfo`). */
    public interface DeviceItemListener {
        void onItemClick(View v, int position);
    }
}
