/*
 * Full-screen pager over local photos and videos. Their paths arrive in the mediaInfos extra, and
 * the pager opens at index mPos. The adapter inflates one page per path, loading images and video
 * thumbnails through the image loader and launching the player for videos. onPageSelected keeps
 * mPos, the "n/total" title and the share button in step with the visible page. mPos is the shared
 * state read by the share button, the play button and the share panel. Share SDK callbacks go
 * through UIHandler to handleMessage, which hides the progress bar and toasts the result.
 */
package com.dorvania.newui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.util.StatisticHelper;
import com.dorvania.widget.ExtendedViewPager;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.view.TouchImageView;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowLocalMediaActivity extends BaseTitleBarActivity implements Handler.Callback, ViewPager.OnPageChangeListener,
        PlatformActionListener, ShareContentCustomizeCallback {

    private ExtendedViewPager mViewPager;
    /**
     * Images are cached on disc and in memory, so a page rebuilt after paging back can load from
     * the cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisc()
            .cacheInMemory()
            .build();
    private ArrayList<String> mListMedia;
    /**
     * Index of the visible page; it is set from the intent, then updated by onPageSelected.
     */
    private int mPos;
    private MyProgressBar mProgressBar;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private View view;
    private View ivRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_local_media);
        ScreenUtil.makeStatusBarTransparent(this, false);
        mListMedia = getIntent().getStringArrayListExtra("mediaInfos");
        Bundle bundle = getIntent().getExtras();
        // mPos falls back to 0 when the mPos key is absent.
        mPos = bundle.getInt("mPos");
        mViewPager = (ExtendedViewPager) findViewById(R.id.vpShowMedia);
        mViewPager.setAdapter(new TouchImageAdapter(this));
        // The listener is attached after setCurrentItem, so no onPageSelected call reports the
        // start page; the title and share button below are set by hand for it instead.
        mViewPager.setCurrentItem(mPos);
        mViewPager.setOnPageChangeListener(this);
        mProgressBar = new MyProgressBar(this);

        // The int addition happens before concatenation: mPos 0 with 5 items gives "1/5".
        String sTip = mPos + 1 + "/" + mListMedia.size();
        setTitle(sTip);
        setUpLeftBackButton();

        view = findViewById(R.id.include_share);
        ivRight = view.findViewById(R.id.ivRight);
        ivRight.setOnClickListener(mShareListener);
        String path = mListMedia.get(mPos);


        // The share button shows when the path contains "jpg" or ends with "gif", and
        // onPageSelected applies the same check after paging.
        if (path != null && (path.contains("jpg") || path.endsWith("gif"))) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.GONE);
        }
        // When INTENT_KEY_SHOW_ONEKEYSHARE is true, the share panel opens at once for the starting
        // item.
        initShowSharePanel();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        mPos = arg0;
        String sTip = mPos + 1 + "/" + mListMedia.size();
        setTitle(sTip);
        String path = mListMedia.get(mPos);
        if (path != null && (path.contains("jpg") || path.endsWith("gif"))) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress bar that onShare may have shown, once the activity resumes.
        mProgressBar.dismiss();
    }

    /**
     * One page per entry in mListMedia; pages are inflated on demand and removed in destroyItem.
     */
    class TouchImageAdapter extends PagerAdapter {
        private Context context;

        public TouchImageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Loads url into imageView with the shared cache options; all four listener callbacks do
         * nothing.
         */
        public void loadImage(String url, final ImageView imageView) {
            imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        @Override
        public int getCount() {
            return mListMedia.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String path = mListMedia.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.local_media_item, null);
            TouchImageView img = (TouchImageView) view.findViewById(R.id.tiv_photo);
            RelativeLayout rlVideos = (RelativeLayout) view.findViewById(R.id.rlVedio);
            ImageView imgVideo = (ImageView) view.findViewById(R.id.ivVedio);
            ImageView ivIsVideo = (ImageView) view.findViewById(R.id.ivIsVideo);

            if (path.endsWith("jpg") || path.endsWith("gif")) {
                rlVideos.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                loadImage("file://" + path, img);
            } else if (path.endsWith("mp4")) {
                img.setVisibility(View.GONE);
                rlVideos.setVisibility(View.VISIBLE);
                ivIsVideo.setVisibility(View.VISIBLE);
                // The player is given the path at mPos, the page last reported by onPageSelected.
                ivIsVideo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 播放
                        Intent mediaPlayer = new Intent(ShowLocalMediaActivity.this, MPlayerActivity2.class);
                        mediaPlayer.putExtra("filePath", mListMedia.get(mPos));
                        startActivity(mediaPlayer);
                    }
                });

                loadImage("video://" + path, imgVideo);
            }
            // The page view is added to the container and returned as its own key, which
            // isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private View.OnClickListener mShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getHelper().shareImage(mListMedia.get(mPos), ShowLocalMediaActivity.this, ShowLocalMediaActivity.this);
        }
    };

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // For these platform ids the progress bar shows while sharing; handleMessage or onResume
        // hides it again.
        if (platform.getId() == 1 || platform.getId() == 2
                || platform.getId() == 3 || platform.getId() == 9 || platform.getId() == 8) {
            mProgressBar.show();
        }
        StatisticHelper.onShare(ShowLocalMediaActivity.this, platform.getId());
    }

    private void initShowSharePanel() {
        boolean bShowSharePanel = getIntent().getBooleanExtra("INTENT_KEY_SHOW_ONEKEYSHARE", false);
        if (bShowSharePanel) {
            getHelper().shareImage(mListMedia.get(mPos), ShowLocalMediaActivity.this, ShowLocalMediaActivity.this);
        }
    }

    @Override
    public void onCancel(Platform palt, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // onComplete, onError and onCancel each put their code in arg1 (1, 2 or 3), the action in
        // arg2 and the platform in obj, then pass the message to handleMessage through UIHandler
        // with this activity as callback.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every share result hides the progress bar, even when no toast follows.
        mProgressBar.dismiss();
        String text = "";
        Platform plat = (Platform) msg.obj;
        // The name is compared with SinaWeibo.NAME using !=. Otherwise arg1 picks the completed,
        // failed or canceled text appended to the platform name; for example, arg1 2 gives the
        // name followed by share_faild.
        if (plat.getName() != SinaWeibo.NAME) {
            switch (msg.arg1) {
                case 1: { // 成功
                    text = plat.getName() + getString(R.string.share_completed);
                }
                break;
                case 2: { // 失败
                    text = plat.getName() + getString(R.string.share_faild);
                }
                break;
                case 3: { // 取消
                    text = plat.getName() + getString(R.string.share_canceled);
                }
                break;
            }

            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
