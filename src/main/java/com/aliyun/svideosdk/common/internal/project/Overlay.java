/*
 * Holds an overlay's placement and content: a label, a float position and size, a z order and a
 * list of effect items. Setters store values as given with no range checks, and each getter
 * returns the stored field.
 */
package com.aliyun.svideosdk.common.internal.project;

import com.aliyun.svideosdk.common.struct.effect.EffectItem;

import java.util.ArrayList;

public class Overlay {

    /**
     * 标签
     */
    private String label;

    /**
     * 显示的高度
     */
    private float height;

    /**
     * 显示的宽度
     */
    private float width;

    /**
     * 显示的X坐标
     */
    private float posX;

    /**
     * 显示的Y坐标
     */
    private float posY;

    /**
     * UI显示图层
     */
    private int zOrder;

    /**
     * UI显示图层
     */
    public int getZOrder() {
        return zOrder;
    }

    /**
     * Public, non-final and created empty, so callers change the list directly, since no method
     * here wraps it.
     */
    public ArrayList<EffectItem> effects =new ArrayList<>();

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getPosY() {
        return posY;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

}
