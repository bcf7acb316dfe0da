// Stands for the Kuaishou ad SDK's content page (com.kwad.sdk.api, not served): an ad service, a
// plain stand-in with only the members the app calls. A page of short videos with its listeners.
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

import java.util.List;

public interface KsContentPage {
    void addPageLoadListener(OnPageLoadListener listener);

    void addSubItem(List<SubShowItem> items);

    Fragment getFragment();

    int getSubCountInPage();

    void refreshBySchema(String schema);

    void setAddSubEnable(boolean enable);

    void setEcBtnClickListener(KsEcBtnClickListener listener);

    void setPageListener(PageListener listener);

    void setShareListener(KsShareListener listener);

    void setVideoBtnClickListener(KsVideoBtnClickListener listener);

    void setVideoListener(VideoListener listener);

    void tryToRefresh();

    interface OnPageLoadListener {
    }

    interface SubShowItem {
    }

    interface PageListener {
    }

    interface KsEcBtnClickListener {
    }

    interface KsShareListener {
    }

    interface KsVideoBtnClickListener {
    }

    interface VideoListener {
    }
}
