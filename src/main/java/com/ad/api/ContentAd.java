package com.ad.api;

import com.kwad.sdk.api.KsContentPage;

/**
 * 内容联盟广告（快手）
 */
public interface ContentAd extends BaseAd, KsContentPage {

}
