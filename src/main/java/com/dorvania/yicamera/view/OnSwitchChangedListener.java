package com.dorvania.yicamera.view;

/**
 * Told when the user turns a {@link zjSwitch} on or off.
 */
public interface OnSwitchChangedListener {
    void onSwitchChanged(zjSwitch switchView, boolean isChecked);
}
