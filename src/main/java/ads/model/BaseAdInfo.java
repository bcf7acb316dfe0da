/*
 * Holds one ad as Gson reads it from JSON. Annotated fields take the key named in @SerializedName,
 * and fields without one are matched by their own name. Nested Serializable types carry the asset
 * list, button texts and layout hints, SDK switches, the DSP weight schedule and video template
 * styling. Most getters return the raw field. Getters that reach into a nested object guard
 * against it being null and fall back to null, false or an empty string. Asset lookups pick
 * entries by their materialType code. getDspWeightArray turns the DSP weights into an org.json
 * array once and caches it in a transient field.
 */
package ads.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syvolin.log.AntsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本广告结构
 */
public class BaseAdInfo implements Serializable {
    /**
     * Log tag, used only by the JSONException handler in getDspWeightArray.
     */
    private static final String BASE_AD_INFO_TAG = "BaseAdInfo";

    /**
     * Values for targetType; isTargetTypeTwo compares against the second one.
     */
    public static final int TARGET_TYPE_ONE = 1;
    public static final int TARGET_TYPE_TWO = 2;

    /**
     * Matched case-sensitively against parameters.orientation in isNotHorizontalOrientation, so
     * "Horizontal" does not count as horizontal.
     */
    public static final String ORIENTATION_HORIZONTAL = "horizontal";

    /**
     * Stays 0 when the JSON has no "id" key, because the implicit no-arg constructor lets the
     * initializer run before Gson fills fields.
     */
    @SerializedName("id")
    private long adId = 0;  //广告基础信息id
    /**
     * Each entry's materialType decides which getter sees it: getAssetUrls and getPrimaryAssetUrl
     * take code 1, hasThreeTypeAsset looks for code 3, and getFirstAssetUrl ignores the code.
     */
    @SerializedName("assets")
    private List<Asset> assets; //主素材

    private String adCreativeName;

    @SerializedName("adMark")
    private String adMark;//素材的广告标识

    @SerializedName("adStyle")
    private int adStyle;

    @SerializedName("targetType")
    private int targetType;

    /**
     * Ad-level type code, separate from each Asset's materialType; isMaterialTypeThree tests this
     * field and not the assets.
     */
    @SerializedName("materialType")
    private int materialType;

    @SerializedName("cpdPrice")
    private int cpdPrice;

    @SerializedName("upId")
    private String upId;  //该素材投放位置的标识id

    @SerializedName("title")
    private String title;  //文字标题

    @SerializedName("summary")
    private String summary;  //文字描述

    @SerializedName("brand")
    private String brand;  //品牌

    @SerializedName("buttonName")
    private String buttonName; //按钮名称

    @SerializedName("deeplink")
    private String deeplink;

    @SerializedName("appChannel")
    private String appChannel;

    @SerializedName("appRef")
    private String appRef;

    @SerializedName("appClientId")
    private String appClientId;

    @SerializedName("appSignature")
    private String appSignature;

    @SerializedName("rewardType")
    private String rewardType; //激励类型

    @SerializedName("nonce")
    private String nonce;

    @SerializedName("landingPageUrl")
    private String landingPageUrl;  //落地页的地址

    @SerializedName("actionUrl")
    private String actionUrl; //跳转地址

    @SerializedName("iconUrl")
    private String iconUrl;  //广告icon的图片地址

    @SerializedName("videoUrl")
    private String videoUrl; //广告视频的地址

    @SerializedName("packageName")
    private String packageName;  //包名

    @SerializedName("totalDownloadNum")
    private String totalDownloadNum; //下载量

    /**
     * When null, the three button-text getters return "", getTemplateType returns null and
     * isNotHorizontalOrientation returns true.
     */
    @SerializedName("parameters")
    private AdParameters parameters;

    /**
     * Source for getH5Template, getSdkValidationInfo, getVideoTemplate, isAaEnabled and
     * isRewardVideoH5AutoSkip, each of which handles a null value.
     */
    @SerializedName("sdkAdDetail")
    private SdkAdDetail sdkAdDetail;

    /**
     * Its dspWeights list is what getDspWeightArray converts to JSON.
     */
    @SerializedName("adControl")
    private AdControl adControl;

    @SerializedName("viewMonitorUrls")
    private List<String> viewMonitorUrls; //广告可视监测
    @SerializedName("clickMonitorUrls")
    private List<String> clickMonitorUrls; //发生点击时，访问地址
    @SerializedName("customMonitorUrls")
    private List<String> customMonitorUrls; //自定义发生点击时，访问地址
    @SerializedName("skipMonitorUrls")
    private List<String> skipMonitorUrls; //跳过事件上报

    @SerializedName("startDownloadMonitorUrls")
    private List<String> startDownloadMonitorUrls;
    @SerializedName("finishDownloadMonitorUrls")
    private List<String> finishDownloadMonitorUrls;
    @SerializedName("startInstallMonitorUrls")
    private List<String> startInstallMonitorUrls;
    @SerializedName("finishInstallMonitorUrls")
    private List<String> finishInstallMonitorUrls;


    @SerializedName("playMonitorUrls")
    private List<String> playMonitorUrls; //从点播发生开始时，访问地址
    @SerializedName("stopMonitorUrls")
    private List<String> stopMonitorUrls;
    @SerializedName("finishMonitorUrls")
    private List<String> finishMonitorUrls;

    @SerializedName("jumpTargetType")
    private String jumpTargetType;

    @SerializedName("floatCardData")
    private String floatCardData;

    private int sourceType;

    private long expireTime;  //过期时间

    @SerializedName("ex")
    private String extra;  //扩展信息

    private String adDesc;  //广告描述

    private String adCategory;  //广告分类

    /**
     * Lazily built cache for getDspWeightArray. Java serialization skips transient fields and Gson
     * skips them by default, so it is null after either kind of deserialization and is rebuilt on
     * the next call. Once built, it is not refreshed if setAdControl later replaces adControl.
     */
    private transient JSONArray dspWeightArray;

    public String getFloatCardData() {
        return floatCardData;
    }

    /**
     * Returns null when sdkAdDetail is missing, and also when the JSON had no h5Template.
     */
    public String getH5Template() {
        if (sdkAdDetail != null) {
            return sdkAdDetail.h5Template;
        }
        return null;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getAdId() {
        return adId;
    }

    /**
     * Builds a new list on every call, so it is never null and changes to it do not affect assets.
     * For example, assets with codes [3, 1, 1] yield the two code-1 urls in list order, null urls
     * included.
     */
    public List<String> getAssetUrls() {
        List<String> list = new ArrayList<>();
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                // ASSET_TYPE_PRIMARY is a static constant declared further down, which Java allows
                // regardless of its position in the class.
                if (asset.materialType == ASSET_TYPE_PRIMARY) {
                    list.add(asset.url);
                }
            }
        }
        return list;
    }

    public String getAdCreativeName() {
        return adCreativeName;
    }

    public String getJumpTargetType() {
        return jumpTargetType;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPackageName() {
        return packageName;
    }

    public AdParameters getParameters() {
        return parameters;
    }

    public List<String> getPlayMonitorUrls() {
        return playMonitorUrls;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getRewardType() {
        return rewardType;
    }

    public List<String> getSkipMonitorUrls() {
        return skipMonitorUrls;
    }

    public List<String> getStartDownloadMonitorUrls() {
        return startDownloadMonitorUrls;
    }

    public List<String> getStartInstallMonitorUrls() {
        return startInstallMonitorUrls;
    }

    public List<String> getStopMonitorUrls() {
        return stopMonitorUrls;
    }

    public String getSummary() {
        return summary;
    }

    public int getTargetType() {
        return targetType;
    }

    /**
     * Reads templateType from parameters, or returns null when parameters is absent.
     */
    public String getTemplateType() {
        if (parameters != null) {
            return parameters.templateType;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalDownloadNum() {
        return totalDownloadNum;
    }

    public String getUpId() {
        return upId;
    }

    /**
     * Returns null when either sdkAdDetail or its validationInfo is null, otherwise the string
     * unchanged.
     */
    public String getSdkValidationInfo() {
        if (sdkAdDetail != null && sdkAdDetail.validationInfo != null) {
            return sdkAdDetail.validationInfo;
        }
        return null;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public void setAdControl(AdControl adControl) {
        this.adControl = adControl;
    }

    public void setParameters(AdParameters parameters) {
        this.parameters = parameters;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public String getAdCategory() {
        return adCategory;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * One creative file. materialType uses the codes in ASSET_TYPE_PRIMARY, ASSET_TYPE_SECONDARY
     * and ASSET_TYPE_TERTIARY.
     */
    public static class Asset implements Serializable {
        @SerializedName("materialType")
        public int materialType;//素材类型
        @SerializedName("url")
        public String url;//素材的url地址
        @SerializedName("digest")
        public String digest;//url素材地址的摘要
    }

    /**
     * Has an implicit no-arg constructor, so the default button texts below survive when the JSON
     * omits those keys; keys that are present replace them.
     */
    public static class AdParameters implements Serializable {
        @SerializedName("orientation")
        public String orientation;//横竖屏
        /**
         * Kept as the raw JSON string; nothing in this class parses it into a boolean.
         */
        @SerializedName("isGDT")
        public String gdtFlag;//是否广点通广告
        @SerializedName("dspname")
        public String dspName;//dsp名称
        @SerializedName("templateType")
        public String templateType;//模板类型
        /**
         * Default text for the button before the download.
         */
        @SerializedName("uninstall")
        public String uninstallText = "立即下载";//广告下载前的按钮文案
        /**
         * Default text for the button after the download.
         */
        @SerializedName("install")
        public String installText = "立刻查看";//广告下载后的按钮文案
        /**
         * Default text for the details button; returned by getDetailText.
         */
        @SerializedName("detail")
        public String detailText = "查看详情";
    }

    /**
     * SDK-side switches. isAaEnabled treats only aaStatus == 1 as on, and a missing object reads
     * as false for both flags.
     */
    public static class SdkAdDetail implements Serializable {
        @SerializedName("isAA")
        public int aaStatus;
        @SerializedName("validationInfo")
        public String validationInfo;
        @SerializedName("rewardVideoH5AutoSkip")
        public boolean rewardVideoH5AutoSkip;//激励视频类型的h5是否自动跳过，true：自动跳过，false：需要自己点击跳过
        @SerializedName("h5Template")
        public String h5Template;//h5模板
        @SerializedName("videoTemplate")
        public VideoTemplateStyle videoTemplate;
    }

    /**
     * Delivery control. Its start and end times come from keys ending in "InMills", and dspWeights
     * feeds getDspWeightArray.
     */
    public static class AdControl implements Serializable {
        @SerializedName("dspWeight")
        public List<DspWeight> dspWeights;
        @SerializedName("startTimeInMills")
        public long startTimeMillis;
        @SerializedName("endTimeInMills")
        public long endTimeMillis;
        @SerializedName("duration")
        public long duration;
    }

    /**
     * One weighted DSP entry. getDspWeightArray writes it back out under the same key names: dsp,
     * weight and placementId.
     */
    public static class DspWeight implements Serializable {
        @SerializedName("dsp")
        public String dspName;
        @SerializedName("weight")
        public int weight;
        @SerializedName("placementId")
        public String placementId;
    }

    /**
     * Layout settings for the video template. Sizes, margins and flags are boxed Double and
     * Integer, so a key missing from the JSON stays null instead of becoming 0, and callers can
     * tell "not set" from zero.
     */
    public static class VideoTemplateStyle implements Serializable {

        @SerializedName("ctime")
        public long ctime;
        @SerializedName("mtime")
        public long mtime;
        @SerializedName("id")
        public long templateId;
        @SerializedName("upid")
        public String upId;
        @SerializedName("defaultTemplateId")
        public int defaultTemplateId;
        @SerializedName("titleFontsize")
        public Double titleFontSize;
        @SerializedName("titleFontcolor")
        public String titleFontColor;
        @SerializedName("titleMarginTop")
        public Double titleMarginTop;
        @SerializedName("titleMarginBottom")
        public Double titleMarginBottom;
        @SerializedName("titleMarginLeft")
        public Double titleMarginLeft;
        @SerializedName("titleMarginRight")
        public Double titleMarginRight;
        @SerializedName("descFontsize")
        public Double descFontSize;
        @SerializedName("descFontcolor")
        public String descFontColor;
        @SerializedName("descMarginTop")
        public Double descMarginTop;
        @SerializedName("descMarginBottom")
        public Double descMarginBottom;
        @SerializedName("descMarginLeft")
        public Double descMarginLeft;
        @SerializedName("descMarginRight")
        public Double descMarginRight;
        @SerializedName("imgMarginTop")
        public Double imgMarginTop;
        @SerializedName("imgMarginBottom")
        public Double imgMarginBottom;
        @SerializedName("imgMarginLeft")
        public Double imgMarginLeft;
        @SerializedName("imgMarginRight")
        public Double imgMarginRight;
        @SerializedName("bgColor")
        public String bgColor;
        @SerializedName("hasButton")
        public Integer hasButton;
        @SerializedName("hasCloseButton")
        public Integer hasCloseButton;
        @SerializedName("btnTextcolor")
        public String btnTextColor;
        @SerializedName("btnColor")
        public String btnColor;
        @SerializedName("btnMarginTop")
        public Double btnMarginTop;
        @SerializedName("btnMarginBottom")
        public Double btnMarginBottom;
        @SerializedName("btnMarginLeft")
        public Double btnMarginLeft;
        @SerializedName("btnMarginRight")
        public Double btnMarginRight;
    }

    //下载 安装 查看
    public String getUninstallText() {
        // An empty string, not null, when parameters is missing, which differs from
        // getTemplateType's null fallback.
        if (parameters != null) {
            return parameters.uninstallText;
        } else {
            return "";
        }
    }

    public String getInstallText() {
        // Same fallback as getUninstallText: "" when parameters is null.
        if (parameters != null) {
            return parameters.installText;
        } else {
            return "";
        }
    }

    public String getDetailText() {
        // Same fallback as getUninstallText: "" when parameters is null.
        if (parameters != null) {
            return parameters.detailText;
        } else {
            return "";
        }
    }

    public AdControl getAdControl() {
        return adControl;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAdMark(String adMark) {
        this.adMark = adMark;
    }

    public void setClickMonitorUrls(List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    public VideoTemplateStyle getVideoTemplate() {
        // Null when sdkAdDetail is missing or the JSON had no videoTemplate.
        if (sdkAdDetail != null) {
            return sdkAdDetail.videoTemplate;
        }
        return null;
    }

    public String getAdMark() {
        return adMark;
    }

    public void setCpdPrice(int cpdPrice) {
        this.cpdPrice = cpdPrice;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setCustomMonitorUrls(List<String> customMonitorUrls) {
        this.customMonitorUrls = customMonitorUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setFinishDownloadMonitorUrls(List<String> finishDownloadMonitorUrls) {
        this.finishDownloadMonitorUrls = finishDownloadMonitorUrls;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAppRef(String appRef) {
        this.appRef = appRef;
    }

    public void setFinishInstallMonitorUrls(List<String> finishInstallMonitorUrls) {
        this.finishInstallMonitorUrls = finishInstallMonitorUrls;
    }

    /**
     * Stops at the first asset with code 3. A null or empty list gives false, and so does a list
     * without that code.
     */
    public boolean hasThreeTypeAsset() {
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                if (asset.materialType == ASSET_TYPE_TERTIARY) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void setSkipMonitorUrls(List<String> skipMonitorUrls) {
        this.skipMonitorUrls = skipMonitorUrls;
    }

    public boolean isAaEnabled() {
        // Only the exact value 1 counts. For example, 0, 2 or a missing sdkAdDetail all give
        // false.
        return sdkAdDetail != null && sdkAdDetail.aaStatus == 1;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setStartDownloadMonitorUrls(List<String> startDownloadMonitorUrls) {
        this.startDownloadMonitorUrls = startDownloadMonitorUrls;
    }

    public boolean isTargetTypeTwo() {
        // True only for targetType 2; any other value, including the default 0, gives false.
        return targetType == TARGET_TYPE_TWO;
    }

    public String getAppRef() {
        return appRef;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setStartInstallMonitorUrls(List<String> startInstallMonitorUrls) {
        this.startInstallMonitorUrls = startInstallMonitorUrls;
    }

    public boolean isNotHorizontalOrientation() {
        // TextUtils.equals accepts nulls, so a null orientation also gives true. For example,
        // "vertical" gives true, "horizontal" gives false and "Horizontal" gives true.
        return parameters == null || !TextUtils.equals(parameters.orientation, ORIENTATION_HORIZONTAL);
    }

    public String getAppSignature() {
        return appSignature;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setViewMonitorUrls(List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    public boolean isMaterialTypeThree() {
        // Compares the ad-level materialType, not the codes inside assets.
        return materialType == 3;
    }

    /**
     * Codes compared with Asset.materialType by the asset getters above and below.
     */
    private static final int ASSET_TYPE_PRIMARY = 1;
    private static final int ASSET_TYPE_SECONDARY = 2;
    private static final int ASSET_TYPE_TERTIARY = 3;

    /**
     * Returns the url of the first code-1 asset, which is the same as the first element of
     * getAssetUrls when that list is non-empty. Returns null when there are no assets or none has
     * code 1.
     */
    public String getPrimaryAssetUrl() {
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                if (asset.materialType == ASSET_TYPE_PRIMARY) {
                    return asset.url;
                }
            }
        }
        return null;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public boolean isRewardVideoH5AutoSkip() {
        // False when sdkAdDetail is missing, since the boolean field defaults to false.
        return sdkAdDetail != null && sdkAdDetail.rewardVideoH5AutoSkip;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAdCreativeName(String adCreativeName) {
        this.adCreativeName = adCreativeName;
    }

    public void setJumpTargetType(String jumpTargetType) {
        this.jumpTargetType = jumpTargetType;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public String getBrand() {
        return brand;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCpdPrice() {
        return cpdPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getCustomMonitorUrls() {
        return customMonitorUrls;
    }

    public void setTotalDownloadNum(String totalDownloadNum) {
        this.totalDownloadNum = totalDownloadNum;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    /**
     * Returns the cached array if one exists. Otherwise, when adControl has at least one weight,
     * it builds a JSON object per weight, caches the array and returns it. For example, weights
     * [(a, 5, p1), (b, 3, p2)] become [{"dsp":"a","weight":5,"placementId":"p1"},
     * {"dsp":"b","weight":3,"placementId":"p2"}]. A null, empty or absent list returns null
     * without caching, so later calls check again.
     */
    public JSONArray getDspWeightArray() {
        if (dspWeightArray != null) {
            return dspWeightArray;
        }
        if (adControl != null && adControl.dspWeights != null && adControl.dspWeights.size() > 0) {
            dspWeightArray = new JSONArray();
            for (int i = 0; i < adControl.dspWeights.size(); i++) {
                DspWeight dspWeight = adControl.dspWeights.get(i);
                JSONObject dspWeightObject = new JSONObject();
                // org.json's put with a null value removes the key rather than storing it. A null
                // dspName or placementId therefore leaves that key out of the entry.
                try {
                    dspWeightObject.put("dsp", dspWeight.dspName);
                    dspWeightObject.put("weight", dspWeight.weight);
                    dspWeightObject.put("placementId", dspWeight.placementId);
                    // Writes at index i, so each entry keeps its position from dspWeights.
                    dspWeightArray.put(i, dspWeightObject);
                } catch (JSONException e) {
                    // A failure is logged and the loop moves on to the next weight rather than
                    // aborting the whole array.
                    AntsLog.e(BASE_AD_INFO_TAG, "getDspWeight:", e);
                }
            }
            // Callers get the same cached instance each time, so any change a caller makes to it
            // shows up in later calls.
            return dspWeightArray;
        }
        return null;
    }

    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    public List<String> getFinishDownloadMonitorUrls() {
        return finishDownloadMonitorUrls;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<String> getFinishInstallMonitorUrls() {
        return finishInstallMonitorUrls;
    }

    public List<String> getFinishMonitorUrls() {
        return finishMonitorUrls;
    }

    /**
     * 获取第一个素材的地址
     */
    public String getFirstAssetUrl() {
        // Ignores materialType. For example, with codes [3, 1] this returns the code-3 url, while
        // getPrimaryAssetUrl returns the code-1 url.
        if (assets != null && assets.size() > 0) {
            return assets.get(0).url;
        }
        return null;
    }

}
