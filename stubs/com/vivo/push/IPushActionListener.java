// Stands for the vivo push SDK's answer to a push switch request (a push SDK, not served).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
