/*
 * Holds display texts, GIF addresses, flags and subscription copy as private fields, each with a
 * getter and setter. The constructors form a chain of growing argument lists. Each takes the
 * previous one's arguments in the same order plus more, so the fields a chosen constructor omits
 * stay null, false or 0 until set.
 */
package com.dorvania.yicamera.bean;

public class SubTitleInfo {
    private String home;
    private String live;//直播按钮名字
    private String diaryGifUrl;
    private String diaryGifUrl2;

    private boolean unAutoRenewal;  //第三方取消自动续费

    private String cloudGifUrl; //云相册gif地址

    /**
     * Both show fields are plain ints; nothing here limits them to 0 and 1 or checks their values.
     */
    private int showAlarmBuy;
    private int showCloudDiamond;
    private String cloudDiamondText;//云服务文案
    private String subText; //订阅所有套餐文案
    private String subTextUrl;  //订阅所有套餐跳转地址

    /**
     * Leaves all eleven fields at null, false or 0; the setters fill them one at a time.
     */
    public SubTitleInfo() {
    }

    /**
     * Argument order is not field order: cloudGifUrl comes fourth, and every longer constructor
     * keeps it there, ahead of diaryGifUrl2. diaryGifUrl2, the flags, the counts and the
     * subscription texts stay unset.
     */
    public SubTitleInfo(String home, String live, String diaryGifUrl, String cloudGifUrl) {
        this.home = home;
        this.live = live;
        this.diaryGifUrl = diaryGifUrl;
        this.cloudGifUrl = cloudGifUrl;
    }

    /**
     * Adds diaryGifUrl2 and unAutoRenewal as the fifth and sixth arguments; showAlarmBuy,
     * showCloudDiamond and the three texts stay 0 or null.
     */
    public SubTitleInfo(String home, String live, String diaryGifUrl, String cloudGifUrl, String diaryGifUrl2, boolean unAutoRenewal) {
        this.home = home;
        this.live = live;
        this.diaryGifUrl = diaryGifUrl;
        this.cloudGifUrl = cloudGifUrl;
        this.diaryGifUrl2 = diaryGifUrl2;
        this.unAutoRenewal = unAutoRenewal;
    }

    /**
     * Adds showAlarmBuy, showCloudDiamond and cloudDiamondText as arguments seven to nine; subText
     * and subTextUrl stay null.
     */
    public SubTitleInfo(String home, String live, String diaryGifUrl, String cloudGifUrl, String diaryGifUrl2, boolean unAutoRenewal, int showAlarmBuy, int showCloudDiamond, String cloudDiamondText) {
        this.home = home;
        this.live = live;
        this.diaryGifUrl = diaryGifUrl;
        this.cloudGifUrl = cloudGifUrl;
        this.diaryGifUrl2 = diaryGifUrl2;
        this.unAutoRenewal = unAutoRenewal;
        this.showAlarmBuy = showAlarmBuy;
        this.showCloudDiamond = showCloudDiamond;
        this.cloudDiamondText = cloudDiamondText;
    }

    /**
     * Adds subText as the tenth argument, leaving only subTextUrl null.
     */
    public SubTitleInfo(String home, String live, String diaryGifUrl, String cloudGifUrl, String diaryGifUrl2, boolean unAutoRenewal, int showAlarmBuy, int showCloudDiamond, String cloudDiamondText, String subText) {
        this.home = home;
        this.live = live;
        this.diaryGifUrl = diaryGifUrl;
        this.cloudGifUrl = cloudGifUrl;
        this.diaryGifUrl2 = diaryGifUrl2;
        this.unAutoRenewal = unAutoRenewal;
        this.showAlarmBuy = showAlarmBuy;
        this.showCloudDiamond = showCloudDiamond;
        this.cloudDiamondText = cloudDiamondText;
        this.subText = subText;
    }

    /**
     * Sets all eleven fields, each argument going to the field of the same name.
     */
    public SubTitleInfo(String home, String live, String diaryGifUrl, String cloudGifUrl, String diaryGifUrl2, boolean unAutoRenewal, int showAlarmBuy, int showCloudDiamond, String cloudDiamondText, String subText, String subTextUrl) {
        this.home = home;
        this.live = live;
        this.diaryGifUrl = diaryGifUrl;
        this.cloudGifUrl = cloudGifUrl;
        this.diaryGifUrl2 = diaryGifUrl2;
        this.unAutoRenewal = unAutoRenewal;
        this.showAlarmBuy = showAlarmBuy;
        this.showCloudDiamond = showCloudDiamond;
        this.cloudDiamondText = cloudDiamondText;
        this.subText = subText;
        this.subTextUrl = subTextUrl;
    }

    public String getHome() {
        return home;
    }

    /**
     * Setters store the given value as is, null included, with no check.
     */
    public void setHome(String home) {
        this.home = home;
    }


    public void setUnAutoRenewal(boolean unAutoRenewal) {
        this.unAutoRenewal = unAutoRenewal;
    }

    public void setShowAlarmBuy(int showAlarmBuy) {
        this.showAlarmBuy = showAlarmBuy;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setShowCloudDiamond(int showCloudDiamond) {
        this.showCloudDiamond = showCloudDiamond;
    }

    public String getDiaryGifUrl() {
        return diaryGifUrl;
    }

    public void setDiaryGifUrl(String diaryGifUrl) {
        this.diaryGifUrl = diaryGifUrl;
    }

    public String getCloudGifUrl() {
        return cloudGifUrl;
    }

    public void setCloudGifUrl(String cloudGifUrl) {
        this.cloudGifUrl = cloudGifUrl;
    }

    public String getDiaryGifUrl2() {
        return diaryGifUrl2;
    }

    public void setDiaryGifUrl2(String diaryGifUrl2) {
        this.diaryGifUrl2 = diaryGifUrl2;
    }

    /**
     * The boolean getter uses the is prefix; the others read their field through get plus the
     * field name.
     */
    public boolean isUnAutoRenewal() {
        return unAutoRenewal;
    }

    public void setCloudDiamondText(String cloudDiamondText) {
        this.cloudDiamondText = cloudDiamondText;
    }

    public int getShowAlarmBuy() {
        return showAlarmBuy;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public int getShowCloudDiamond() {
        return showCloudDiamond;
    }

    public void setSubTextUrl(String subTextUrl) {
        this.subTextUrl = subTextUrl;
    }

    public String getCloudDiamondText() {
        return cloudDiamondText;
    }

    public String getSubText() {
        return subText;
    }

    public String getSubTextUrl() {
        return subTextUrl;
    }

    @Override
    public String toString() {
        // Prints nine fields; subText and subTextUrl are not part of the text, so two instances
        // that differ only there print alike.
        return "SubTitleInfo{" +
                "home='" + home + '\'' +
                ", live='" + live + '\'' +
                ", diaryGifUrl='" + diaryGifUrl + '\'' +
                ", diaryGifUrl2='" + diaryGifUrl2 + '\'' +
                ", unAutoRenewal=" + unAutoRenewal +
                ", cloudGifUrl='" + cloudGifUrl + '\'' +
                ", showAlarmBuy=" + showAlarmBuy +
                ", showCloudDiamond=" + showCloudDiamond +
                ", cloudDiamondText='" + cloudDiamondText + '\'' +
                '}';
    }
}
