// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. Events of a native ad's video, under the short names
// the app implements.
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void a();

    void b();

    void c();

    void d();

    void e();
}
