package com.dorvania.yicamera.activity.user;

import android.app.Activity;
import android.os.Bundle;

import com.dorvania.yicamera.util.ThirdPartySdkHelper;

/**
 * The camera store (route "/device/store"): the store's WeChat mini program, opened at the page
 * given as "path" (a banner's "wx_xcx" link, the web pages' weiRouter) or at its first page.
 */
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPartySdkHelper.launchMiniProgram(getIntent().getStringExtra("path"), this);
        finish();
    }
}
