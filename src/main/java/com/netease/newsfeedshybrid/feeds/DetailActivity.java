/*
 * Shows a single article or an ad page inside the navigation-bar shell. Callers launch it through
 * one of the two start methods, and each writes a type extra that says which payload follows.
 * onCreate builds the layout, parseIntent reads that payload back into fields, and initFragment
 * picks the matching fragment and adds it to the content container.
 */
package com.netease.newsfeedshybrid.feeds;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.base.HybridNavigationBarActivity;
import com.netease.newsfeedshybrid.feeds.callback.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.fragments.AdvertiseFragment;
import com.netease.newsfeedshybrid.feeds.fragments.DetailFragment;

public class DetailActivity extends HybridNavigationBarActivity{
    /**
     * These are the extra keys. The values "newsInfo" and "ad" also act as the two type markers,
     * so NEWSINFO serves both as a key and as a type value.
     */
    private static final String TYPE = "type";
    private static final String NEWSINFO = "newsInfo";
    private static final String AD = "ad";
    private static final String URL = "url";
    private HybridNewsInfo mHybridNewsInfo;
    private String mType;
    private String targetUrl;

    public static void start(Context context, HybridNewsInfo newsInfo) {
        Intent starter = new Intent();
        starter.putExtra(NEWSINFO, newsInfo);
        starter.putExtra(TYPE, NEWSINFO);
        starter.setClass(context, DetailActivity.class);
        context.startActivity(starter);
    }

    public static void start(Context context, String url) {
        Intent starter = new Intent();
        starter.putExtra(URL, url);
        starter.putExtra(TYPE, AD);
        starter.setClass(context, DetailActivity.class);
        context.startActivity(starter);
    }

    /**
     * Fragments are added only on first creation. After recreation the fragment manager restores
     * the earlier fragment, and adding another would stack a second one on top.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (AD.equals(mType)) {
                setTitle("");
                AdvertiseFragment fragment = AdvertiseFragment.newInstance(targetUrl);
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "AdvertiseFragment")
                        .commit();
            } else {
                setTitle(R.string.nfh_detail);
                // A url on the news info wins: the fragment is then built from the url alone, and
                // the rest of the news info is not passed.
                DetailFragment fragment = mHybridNewsInfo.url != null ?
                        DetailFragment.newInstance(mHybridNewsInfo.url) : DetailFragment
                        .newInstance(mHybridNewsInfo);
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "FeedsFragment")
                        .commit();
            }
        }
    }

    private void parseIntent() {
        Intent starter = getIntent();
        mType = starter.getStringExtra(TYPE);
        if (starter != null) {
            // Any type other than the ad marker, including a missing one, is treated as the
            // news-info case.
            if (AD.equals(mType)) {
                targetUrl = starter.getStringExtra(URL);
            } else {
                mHybridNewsInfo = (HybridNewsInfo) starter.getSerializableExtra(NEWSINFO);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setRealContentView(R.layout.nfh_activity_detail);
        setLeftViewVisible(true);
        parseIntent();
        initFragment(savedInstanceState);
    }
}
