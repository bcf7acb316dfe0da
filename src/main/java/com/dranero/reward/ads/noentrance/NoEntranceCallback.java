/*
 * Parses the ad data response for a NoEntranceAD and hands the result to its owner's listener. The
 * first item's click, show and lottery URLs are saved to ShareUtils, and its ad type decides the
 * path. Image results turn every item into a PicInfoBean, while video and dispatch results keep
 * only the first item as owner.mOutADBean for showVideo. Empty or failed responses report error
 * 104, and exceptions report 100.
 */
package com.dranero.reward.ads.noentrance;

import com.dranero.reward.bean.OutADBean;
import com.dranero.reward.bean.OutPutADBean;
import com.dranero.reward.bean.PicInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.http.simple.SimpleCallback;
import com.dranero.reward.http.simple.SimpleResponse;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.JsonUtils;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.UniversalNetUtil;

import java.util.ArrayList;
import java.util.List;

class NoEntranceCallback extends SimpleCallback<String> {

    /**
     * The owner whose package-private fields this callback reads and writes.
     */
    final NoEntranceAD owner;

    NoEntranceCallback(NoEntranceAD owner) {
        this.owner = owner;
    }

    @Override
    public void onException(Exception e) {
        owner.mOutputListener.onError(new EmarAdError(100, "广告信息获取失败"));
    }

    @Override
    public void onResponse(SimpleResponse<String, String> response) {
        if (response.isSucceed() && response.succeed() != null) {
            OutPutADBean outPutADBean = JsonUtils.parseJsonStringToObject(response.succeed(), OutPutADBean.class);
            // A null parse result, null data or an empty list are all treated as no ad.
            if (outPutADBean == null || outPutADBean.getData() == null || outPutADBean.getData().isEmpty()) {
                owner.mOutputListener.onError(new EmarAdError(104, "暂无纯广告"));
                return;
            }
            List<OutADBean> list = outPutADBean.getData();
            // sdkJsonDetail is cleared for every non-empty response before the type is checked.
            ShareUtils.putString("sdkJsonDetail", "");
            ShareUtils.putString("adUrl", list.get(0).getAdClickUrl());
            ShareUtils.putString("adShowUrl", list.get(0).getShowUrl());
            ShareUtils.putString("lotteryUrl", list.get(0).getLotteryUrl());
            // Only the first item's type picks the branch, even when later items have another
            // type.
            switch (list.get(0).getAdType()) {
                case 1:  //图片
                    // Every item becomes a PicInfoBean, and mOutADBean is not changed on this
                    // path.
                    List<PicInfoBean> infos = new ArrayList<>();
                    for (OutADBean bean : list) {
                        PicInfoBean info = new PicInfoBean();
                        info.setMainTitle(bean.getMainTitle());
                        info.setSubTitle(bean.getSubTitle());
                        info.setTaskDescription(bean.getTaskDescription());
                        info.setAdCreativeLogo(bean.getAdCreativeLogo());
                        info.setAdCreativeDetailimg(bean.getAdCreativeDetailimg());
                        info.setAdCreativeThumbimg(bean.getAdCreativeThumbimg());
                        info.setTaskType(bean.getTaskType());
                        info.setAdClickUrl(bean.getAdClickUrl());
                        infos.add(info);

                    }
                    if (owner.mOutputListener != null) owner.mOutputListener.onPicInfoLoad(infos);

                    break;
                case 2:  //视频
                    owner.mOutADBean = list.get(0);
                    // The lottery URL saved above is requested before onVideoLoad fires.
                    UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                    if (owner.mOutputListener != null) owner.mOutputListener.onVideoLoad();
                    break;
                case 3:  //分发
                    owner.mOutADBean = list.get(0);
                    // The third-party video is requested with the flag false, and showVideo
                    // repeats the call with true; other tertiary ids load nothing and send no
                    // callback.
                    if (owner.mOutADBean.getTertiaryId() == 1) {  //优量汇
                        ADManager.getInstance().loadGdtRewardVideo(owner.mActivity, owner.mOutADBean.getThirdpartAdzoneid(), false);
                    } else if (owner.mOutADBean.getTertiaryId() == 2) { //穿山甲
                        ADManager.getInstance().loadCsjRewardVideo(owner.mActivity, owner.mOutADBean.getThirdpartAdzoneid(), false);
                    }
                    break;
            }
        } else {
            owner.mOutputListener.onError(new EmarAdError(104, "暂无纯广告"));
        }
    }
}
