// Stands for Huawei's HMS Scan Kit torch-button callback (not served by the registry).
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
