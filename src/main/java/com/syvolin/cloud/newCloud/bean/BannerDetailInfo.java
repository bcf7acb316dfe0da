/*
 * Holds banner configuration in four placement lists, bottom banner, screen, top banner and
 * window, each a list of BannerDetailBean entries. The outer class only stores and returns those
 * lists. Each nested bean is a flat record of one banner's platform, targeting, schedule, image,
 * link and status fields. No method validates, filters or sorts entries, so readers get them
 * exactly as they were set.
 */
package com.syvolin.cloud.newCloud.bean;

import java.io.Serializable;
import java.util.List;

public class BannerDetailInfo {
        /**
         * All four lists start as null and stay null until their setter runs, so a reader must
         * handle a missing placement as well as an empty one.
         */
        private List<BannerDetailBean> bottomBanner;
        private List<BannerDetailBean> screen;
        private List<BannerDetailBean> topBanner;
        private List<BannerDetailBean> window;


        /**
         * Stores the caller's list reference without copying, so later changes to that list show
         * through getBottomBanner; the other three setters behave the same way.
         */
        public void setBottomBanner(List<BannerDetailBean> bottomBanner) {
            this.bottomBanner = bottomBanner;
        }

        public void setScreen(List<BannerDetailBean> screen) {
            this.screen = screen;
        }

        public void setTopBanner(List<BannerDetailBean> topBanner) {
            this.topBanner = topBanner;
        }

        public void setWindow(List<BannerDetailBean> window) {
            this.window = window;
        }


        /**
         * Returns the stored list itself, so a caller that adds or removes entries changes this
         * object's contents.
         */
        public List<BannerDetailBean> getBottomBanner() {
            return bottomBanner;
        }

        public List<BannerDetailBean> getScreen() {
            return screen;
        }

        public List<BannerDetailBean> getTopBanner() {
            return topBanner;
        }

        /**
         * Null until setWindow is called.
         */
        public List<BannerDetailBean> getWindow() {
            return window;
        }

    /**
     * Implements Serializable, so every field must stay serializable; the Object-typed fields pass
     * only if the value set at runtime is serializable too.
     */
    public static class BannerDetailBean implements Serializable {

        /**
         * Int codes default to 0 when never set, which cannot be told apart from an explicit 0.
         */
        private int appPlatform;
        private int appSystem;
        private int authority;
        private int bannerGrade;
        private int bannerType;
        private int category;
        private String country;
        /**
         * Hour fields are ints kept beside the long start and end timestamps; no method here links
         * them or checks their range.
         */
        private int endHour;
        private long endTime;
        private int id;
        private String img;
        /**
         * Typed as Object, so any value set is kept as-is and callers must check its runtime type
         * before casting; priority, remarks and userIds work the same way.
         */
        private Object intervalTime;
        /**
         * Kept as an int code rather than a boolean, so any int value is stored unchanged.
         */
        private int isStop;
        private String name;
        private int position;
        private Object priority;
        private int rate;
        private String region;
        private Object remarks;
        private int startHour;
        private long startTime;
        private int status;
        /**
         * updatedTime is a long here, unlike the string timestamps in AppUpgradeInfoBean.
         */
        private long updatedTime;
        /**
         * url and img are plain strings with no format check.
         */
        private String url;
        private Object userIds;

        public int getAppPlatform() {
            return appPlatform;
        }

        public int getAppSystem() {
            return appSystem;
        }

        public int getAuthority() {
            return authority;
        }

        public int getBannerGrade() {
            return bannerGrade;
        }

        public int getBannerType() {
            return bannerType;
        }

        public int getCategory() {
            return category;
        }

        public String getCountry() {
            return country;
        }

        public int getEndHour() {
            return endHour;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public Object getIntervalTime() {
            return intervalTime;
        }

        public int getIsStop() {
            return isStop;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public Object getPriority() {
            return priority;
        }

        public int getRate() {
            return rate;
        }

        public String getRegion() {
            return region;
        }

        public Object getRemarks() {
            return remarks;
        }

        public int getStartHour() {
            return startHour;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public String getUrl() {
            return url;
        }

        public Object getUserIds() {
            return userIds;
        }

        /**
         * Setters overwrite the field with no checks, so setting a field twice keeps only the last
         * value.
         */
        public void setAppPlatform(int appPlatform) {
            this.appPlatform = appPlatform;
        }

        public void setAppSystem(int appSystem) {
            this.appSystem = appSystem;
        }

        public void setAuthority(int authority) {
            this.authority = authority;
        }

        public void setBannerGrade(int bannerGrade) {
            this.bannerGrade = bannerGrade;
        }

        public void setBannerType(int bannerType) {
            this.bannerType = bannerType;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIntervalTime(Object intervalTime) {
            this.intervalTime = intervalTime;
        }

        public void setIsStop(int isStop) {
            this.isStop = isStop;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPriority(Object priority) {
            this.priority = priority;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setRemarks(Object remarks) {
            this.remarks = remarks;
        }

        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUserIds(Object userIds) {
            this.userIds = userIds;
        }
    }
}
