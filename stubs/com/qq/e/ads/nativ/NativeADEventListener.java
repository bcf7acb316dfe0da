// Stands for the Tencent GDT ad SDK (com.qq.e, not served): an ad service, a plain stand-in with
// only the members the app calls. Events of a bound native ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
