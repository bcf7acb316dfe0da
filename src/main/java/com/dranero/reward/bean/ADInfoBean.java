/*
 * Serializable holder for one ad zone record: private fields with matching get/set pairs, plus a
 * toString for logging. YJFNoEntrance reads zone_url from it and opens a page only when that value
 * is non-empty. Unset ints and doubles read as 0, while unset strings and the tertiary list read
 * as null, so callers must handle nulls.
 */
package com.dranero.reward.bean;

import java.io.Serializable;
import java.util.List;

public final class ADInfoBean implements Serializable {

    private String adzone_id;
    private String adzone_entrance_image;
    /**
     * Integer code that reads 0 when absent; nothing here interprets its values.
     */
    private int adzone_entrance_type;
    private int open_temp;
    private String open_url_type;
    private String open_video_url;
    private int open_skip;
    private int open_dwell_seconds;
    /**
     * Double that reads 0.0 when absent, so any caller that divides by it must guard against zero.
     */
    private double image_scaling_ratio;
    private int icon_location;
    /**
     * The four icon margins are doubles, while the percent fields further down are Strings, so the
     * two groups need different handling.
     */
    private double icon_right_margin;
    private double icon_bottom_margin;
    private double icon_left_margin;
    private double icon_up_margin;
    /**
     * Int rather than boolean; reads 0 when unset.
     */
    private int icon_closed;
    /**
     * Stored as an unparsed String; this class reads nothing inside it.
     */
    private String entrance_type_json;
    private String adzone_show_tag;
    /**
     * Read by YJFNoEntrance.onGetADData; null or empty means no page opens, otherwise the user id
     * and status-bar parameters are appended to it.
     */
    private String zone_url;
    private String watermark_url;
    /**
     * All four percent values are Strings, so numeric use needs parsing and must cope with null.
     */
    private String left_margin_percent;
    private String top_margin_percent;
    private String width_percent;
    private String height_percent;
    private int classifi;//1为自渲染模板，2为原图
    /**
     * Not included in the toString output.
     */
    private String activity_url;

    public String getAdzone_id() {
        return adzone_id;
    }

    public void setAdzone_id(String adzone_id) {
        this.adzone_id = adzone_id;
    }

    public String getAdzone_entrance_image() {
        return adzone_entrance_image;
    }

    public void setAdzone_entrance_image(String adzone_entrance_image) {
        this.adzone_entrance_image = adzone_entrance_image;
    }

    public int getAdzone_entrance_type() {
        return adzone_entrance_type;
    }

    public void setAdzone_entrance_type(int adzone_entrance_type) {
        this.adzone_entrance_type = adzone_entrance_type;
    }

    public int getOpen_temp() {
        return open_temp;
    }

    public void setOpen_temp(int open_temp) {
        this.open_temp = open_temp;
    }

    public String getOpen_url_type() {
        return open_url_type;
    }

    public void setOpen_url_type(String open_url_type) {
        this.open_url_type = open_url_type;
    }

    public String getOpen_video_url() {
        return open_video_url;
    }

    public void setOpen_video_url(String open_video_url) {
        this.open_video_url = open_video_url;
    }

    public int getOpen_skip() {
        return open_skip;
    }

    public void setOpen_skip(int open_skip) {
        this.open_skip = open_skip;
    }

    public int getOpen_dwell_seconds() {
        return open_dwell_seconds;
    }

    public void setOpen_dwell_seconds(int open_dwell_seconds) {
        this.open_dwell_seconds = open_dwell_seconds;
    }

    public double getImage_scaling_ratio() {
        return image_scaling_ratio;
    }

    public void setImage_scaling_ratio(double image_scaling_ratio) {
        this.image_scaling_ratio = image_scaling_ratio;
    }

    public int getIcon_location() {
        return icon_location;
    }

    public void setIcon_location(int icon_location) {
        this.icon_location = icon_location;
    }

    public double getIcon_right_margin() {
        return icon_right_margin;
    }

    public void setIcon_right_margin(double icon_right_margin) {
        this.icon_right_margin = icon_right_margin;
    }

    public double getIcon_bottom_margin() {
        return icon_bottom_margin;
    }

    public void setIcon_bottom_margin(double icon_bottom_margin) {
        this.icon_bottom_margin = icon_bottom_margin;
    }

    public double getIcon_left_margin() {
        return icon_left_margin;
    }

    public void setIcon_left_margin(double icon_left_margin) {
        this.icon_left_margin = icon_left_margin;
    }

    public double getIcon_up_margin() {
        return icon_up_margin;
    }

    public void setIcon_up_margin(double icon_up_margin) {
        this.icon_up_margin = icon_up_margin;
    }

    public int getIcon_closed() {
        return icon_closed;
    }

    public void setIcon_closed(int icon_closed) {
        this.icon_closed = icon_closed;
    }

    public String getEntrance_type_json() {
        return entrance_type_json;
    }

    public void setEntrance_type_json(String entrance_type_json) {
        this.entrance_type_json = entrance_type_json;
    }

    public String getAdzone_show_tag() {
        return adzone_show_tag;
    }

    public void setAdzone_show_tag(String adzone_show_tag) {
        this.adzone_show_tag = adzone_show_tag;
    }

    public String getZone_url() {
        return zone_url;
    }

    /**
     * No validation here; an empty value set through this makes YJFNoEntrance log an error instead
     * of opening a page.
     */
    public void setZone_url(String zone_url) {
        this.zone_url = zone_url;
    }

    public String getWatermark_url() {
        return watermark_url;
    }

    public void setWatermark_url(String watermark_url) {
        this.watermark_url = watermark_url;
    }

    public String getLeft_margin_percent() {
        return left_margin_percent;
    }

    public void setLeft_margin_percent(String left_margin_percent) {
        this.left_margin_percent = left_margin_percent;
    }

    public String getTop_margin_percent() {
        return top_margin_percent;
    }

    public void setTop_margin_percent(String top_margin_percent) {
        this.top_margin_percent = top_margin_percent;
    }

    public String getWidth_percent() {
        return width_percent;
    }

    public void setWidth_percent(String width_percent) {
        this.width_percent = width_percent;
    }

    public String getHeight_percent() {
        return height_percent;
    }

    public void setHeight_percent(String height_percent) {
        this.height_percent = height_percent;
    }

    public int getClassifi() {
        return classifi;
    }

    public void setClassifi(int classifi) {
        this.classifi = classifi;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this bean.
     */
    public List<TertiaryBean> getTertiary() {
        return tertiary;
    }

    public void setTertiary(List<TertiaryBean> tertiary) {
        this.tertiary = tertiary;
    }

    /**
     * Declared after the accessors but behaves like the other fields; toString prints it between
     * icon_closed and entrance_type_json.
     */
    private List<TertiaryBean> tertiary;
    @Override
    public String toString() {
        // Strings are wrapped in single quotes except the four percent fields, and classifi and
        // activity_url are left out, so logs never show those two.
        return "ADInfoBean{" +
                "adzone_id='" + adzone_id + '\'' +
                ", adzone_entrance_image='" + adzone_entrance_image + '\'' +
                ", adzone_entrance_type=" + adzone_entrance_type +
                ", open_temp=" + open_temp +
                ", open_url_type='" + open_url_type + '\'' +
                ", open_video_url='" + open_video_url + '\'' +
                ", open_skip=" + open_skip +
                ", open_dwell_seconds=" + open_dwell_seconds +
                ", image_scaling_ratio=" + image_scaling_ratio +
                ", icon_location=" + icon_location +
                ", icon_right_margin=" + icon_right_margin +
                ", icon_bottom_margin=" + icon_bottom_margin +
                ", icon_left_margin=" + icon_left_margin +
                ", icon_up_margin=" + icon_up_margin +
                ", icon_closed=" + icon_closed +
                ", tertiary=" + tertiary +
                ", entrance_type_json='" + entrance_type_json + '\'' +
                ", adzone_show_tag='" + adzone_show_tag + '\'' +
                ", zone_url='" + zone_url + '\'' +
                ", watermark_url='" + watermark_url + '\'' +
                ", left_margin_percent=" + left_margin_percent +
                ", top_margin_percent=" + top_margin_percent +
                ", width_percent=" + width_percent +
                ", height_percent=" + height_percent +
                '}';
    }
}
