/*
 * Adapts a KsContentPage into ContentAd by forwarding each KsContentPage call straight to the
 * wrapped page, adding only the BaseAd bookkeeping. Type and price are fixed at construction, and
 * the price is hidden unless PositionCache allows returning it. Destroy, title and validity do not
 * consult the page at all.
 */
package com.ad.nativead;

import androidx.fragment.app.Fragment;

import com.ad.api.ContentAd;
import com.ad.loader.PositionCache;
import com.kwad.sdk.api.KsContentPage;

import java.util.List;

public class ContentAdWrapper<T> implements ContentAd {

    /**
     * Target of all the delegating methods; it is never null-checked, so it must be non-null
     * whenever any of them runs.
     */
    public final KsContentPage contentPage;
    /**
     * Returned unchanged by getAdType; nothing in this class switches on it.
     */
    public final int adType;
    public float ecpm;

    /**
     * The ecpm argument is stored in the ecpm field and reported by getEcpm.
     */
    public ContentAdWrapper(KsContentPage contentPage, int adType, float ecpm) {
        this.contentPage = contentPage;
        this.adType = adType;
        this.ecpm = ecpm;
    }

    @Override
    public void addPageLoadListener(KsContentPage.OnPageLoadListener onPageLoadListener) {
        contentPage.addPageLoadListener(onPageLoadListener);
    }


    @Override
    public void addSubItem(List<SubShowItem> list) {
        contentPage.addSubItem(list);
    }

    @Override
    public Fragment getFragment() {
        return contentPage.getFragment();
    }

    @Override
    public int getSubCountInPage() {
        return contentPage.getSubCountInPage();
    }

    @Override
    public void refreshBySchema(String schema) {
        contentPage.refreshBySchema(schema);
    }

    @Override
    public void setAddSubEnable(boolean enable) {
        contentPage.setAddSubEnable(enable);
    }

    @Override
    public void setEcBtnClickListener(KsEcBtnClickListener ksEcBtnClickListener) {
        contentPage.setEcBtnClickListener(ksEcBtnClickListener);
    }

    @Override
    public void setPageListener(PageListener pageListener) {
        contentPage.setPageListener(pageListener);
    }

    @Override
    public void setShareListener(KsShareListener ksShareListener) {
        contentPage.setShareListener(ksShareListener);
    }

    @Override
    public void setVideoBtnClickListener(KsVideoBtnClickListener ksVideoBtnClickListener) {
        contentPage.setVideoBtnClickListener(ksVideoBtnClickListener);
    }

    @Override
    public void setVideoListener(VideoListener videoListener) {
        contentPage.setVideoListener(videoListener);
    }

    @Override
    public void tryToRefresh() {
        contentPage.tryToRefresh();
    }

    /**
     * Does nothing; the wrapped page is not released or cleared here.
     */
    @Override
    public void destroy2() {

    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        // Same rule as the banner wrapper: 0 unless PositionCache allows returning prices.
        return PositionCache.getInstance().isReturnPrice() ? ecpm : 0f;
    }

    @Override
    public String getTitle() {
        // Empty regardless of PositionCache, unlike the wrappers that return an ad id.
        return "";
    }

    @Override
    public boolean isValid2() {
        // Reports false regardless of the page's state or any expiry.
        return false;
    }
}
