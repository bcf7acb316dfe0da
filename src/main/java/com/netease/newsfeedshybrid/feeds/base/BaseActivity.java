/*
 * Base activity that swallows the menu key and lets subclasses inflate their layout into a content
 * container that they supply.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.os.Bundle;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.newsfeedshybrid.feeds.util.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Both containers start null. A subclass must assign them before setRealContentView is used,
     * and HybridNavigationBarActivity does so in onCreate.
     */
    protected ViewGroup mRootView;
    protected ViewGroup mContentView;

    protected LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
    }

    /**
     * 屏蔽menu键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so no options menu opens. Every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置真正的ContentView
     *
     * @param layoutResID layout id
     */
    public void setRealContentView(@LayoutRes int layoutResID) {
        // The layout is inflated and attached to mContentView, so this must run after that
        // container has been assigned.
        getLayoutInflater().inflate(layoutResID, mContentView);
    }

    /**
     * 设置状态栏颜色
     *
     * @param colorResID color id
     */
    public void setStatueBarColor(@ColorRes int colorResID) {
        StatusBarUtil.setStatusBarColor(this, colorResID);
    }

}
