package com.syvolin.cloud.newCloud.bean;

/**
 * One cloud plan on sale: its id and title, its price now and in full (activePrice in cents), and
 * three lines that describe it.
 */
public class CloudServiceSku {
    private int skuId;
    private String title;
    private int activePrice;
    private String fullPrice;
    private String type1;
    private String type2;
    private String type3;

    public int getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public int getActivePrice() {
        return activePrice;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public String getType1() {
        return type1;
    }

    public String getType2() {
        return type2;
    }

    public String getType3() {
        return type3;
    }
}
