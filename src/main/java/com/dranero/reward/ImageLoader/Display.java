/*
 * Describes one image request: the URL, an optional target view and an optional requested size.
 * The view is held weakly, so a pending load does not keep it alive, and `getView` returns null
 * once it has been collected. The shorter constructors leave the width and height at 0.
 */
package com.dranero.reward.ImageLoader;

import android.view.View;

import com.dranero.reward.util.SecurityUtils;

import java.lang.ref.WeakReference;

/**
 * @Description: 描述显示的内容, 图片, gif, 或者其它控件
 */
public class Display {
    private WeakReference<View> viewRef;
    private String imageUrl;
    private String diskKey;

    private int width;
    private int height;

    public Display(String imageUrl){
        this(null, imageUrl, 0, 0);
    }

    public Display(View view, String imageUrl){
        this(view, imageUrl, 0, 0);
    }

    public Display(View view, String imageUrl, int width, int height){
        this.viewRef = new WeakReference<View>(view);
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    /**
     * Computed once, on first call, as the MD5 of the URL. Later calls return the stored value, so
     * the disk cache key stays the same for the life of the object.
     */
    public String getDiskKey(){
        if(diskKey == null){
            diskKey = SecurityUtils.MD5(imageUrl);
        }
        return diskKey;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public View getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public int getWidth() {
        return width;
    }
}
