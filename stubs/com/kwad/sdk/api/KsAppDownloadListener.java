// Stands for the Kuaishou ad SDK (com.kwad.sdk.api, not served): an ad service, a plain stand-in
// with only the members the app calls. Download progress of an app an ad promotes.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
