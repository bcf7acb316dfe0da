/*
 * Shares text to other apps and signs in through ShareSDK. A lazily created singleton holds a
 * Context that setContext must supply before share, shareToTargetApp, findTargetActivity or
 * isAppInstalled run; shareWithChooser and the static authorize take their context as an argument
 * instead. Sharing builds plain-text ACTION_SEND intents, sent either through the system chooser
 * or to the first listed activity whose class name contains a given fragment.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AuthorizeInfo;
import com.dorvania.yicamera.bean.ShareItem;
import com.dorvania.yicamera.listener.ShareAuthListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareManager {
    public static final String TAG = "ShareManager";
    /**
     * Created on the first getInstance call; the private constructor leaves context unset.
     */
    private static ShareManager instance = null;
    private static List<ShareItem> shareItems = new ArrayList<>();
    private Context context;
    private static int[] shareIcons = new int[]{R.drawable.ic_share_wechat, R.drawable.ic_share_moment, R.drawable.ic_share_weibo, R.drawable.ic_share_qq, R.drawable.ic_share_qzone, R.drawable.ic_share_more};

    public enum ShareChooser {
        Wechat,
        WechatMoments,
        SinaWeibo,
        QQ,
        QZone,
        More
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
    }

    /**
     * Writes bmp as a JPEG at quality 90. The file is opened, and so created or truncated, before
     * bmp is checked, which means a null bitmap leaves an empty file. Exceptions and
     * OutOfMemoryError are swallowed after the stream is closed; any other Throwable is rethrown.
     */
    private void saveBitmap(File path, Bitmap bmp) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            if (bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
                // Flushed only when compress reports success.
                fOut.flush();
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        } catch (OutOfMemoryError e) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable throwable) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
            throw throwable;
        }
    }

    /**
     * Signs in with the chooser's platform (ShareSDK names it as the chooser is named) and tells the
     * listener the account it gave; an error or a cancel fails.
     */
    public static void authorize(Context context, ShareChooser chooser, final ShareAuthListener listener) {
        ShareSDK.initSDK(context);
        final Platform platform = ShareSDK.getPlatform(context, chooser.name());
        // Registered before the bind call below, so the outcome of that call reaches listener.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                // Success passes on the platform's stored account data together with an
                // AuthorizeInfo built from it.
                listener.onAuthorizeSuccess(p.getDb(), AuthorizeInfo.fromPlatformDb(p.getDb()));
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                listener.onAuthorizeFailed(p.getDb(), throwable);
            }

            @Override
            public void onCancel(Platform p, int action) {
                // A cancel is reported as a failure with a fixed exception, so a listener needs
                // only the success and failure callbacks.
                listener.onAuthorizeFailed(p.getDb(), new Exception("authorization cancelled"));
            }
        });
        OauthByShareSDKManager.bindPlatformAccount(context, platform);
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * Sends the title as subject and the description as text through the system chooser, without
     * the url. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public void shareWithChooser(ShareContent shareContent, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getDescription());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_select_app)));
    }

    /**
     * Logs the content, then acts only for More; every other chooser returns without sharing. It
     * uses the stored context, so setContext must have been called.
     */
    public void share(ShareContent entity, ShareChooser shareChooser) {
        Log.w(TAG, entity.toString());
        switch (shareChooser) {
            case More:
                shareWithChooser(entity, this.context);
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing when no matching activity is found. The text joins description and url with a
     * newline, and a null part appears as the word null.
     */
    public void shareToTargetApp(String[] packageFlags, ShareManager.ShareContent content) {
        Intent shareIntent = findTargetActivity(packageFlags, Intent.ACTION_SEND);
        if (shareIntent != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, content.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content.getDescription() + "\n" + content.getUrl());
            this.context.startActivity(shareIntent);
        }
    }

    /**
     * Queries activities that accept plain text for action and returns an explicit intent for the
     * first match, in the package manager's order; it returns null when nothing matches. A
     * fragment matches anywhere in the activity's class name, not its package name. The intent
     * carries FLAG_ACTIVITY_NEW_TASK and a read-URI grant.
     */
    Intent findTargetActivity(String[] packageFlags, String action) {
        Intent newIntent = new Intent();
        newIntent.setAction(action).setType("text/plain");
        List<ResolveInfo> resInfos = this.context.getPackageManager().queryIntentActivities(newIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                for (String packageFlag : packageFlags) {
                    if (resInfo.activityInfo.name.contains(packageFlag)) {
                        Intent targetIntent = new Intent(action);
                        targetIntent.setType("text/plain");
                        targetIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        return targetIntent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A NameNotFoundException means the package is not installed, and the method returns false.
     */
    public boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * Holds what is shared. Only title, description and url reach the intents, while toString
     * feeds the log line in share.
     */
    public static class ShareContent {
        private String description;
        private String thumbUrl;
        private Bitmap thumb;
        private String title;
        private String url;

        public String getTitle() {
            return this.title;
        }

        public void setThumb(Bitmap thumb) {
            this.thumb = thumb;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Bitmap getThumb() {
            return this.thumb;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getThumbUrl() {
            return this.thumbUrl;
        }

        @Override
        public String toString() {
            return "ShareEntity{title='" + this.title + '\'' + ", description='" + this.description + '\'' + ", url='" + this.url + '\'' + ", thumb=" + this.thumb + ", thumbUrl='" + this.thumbUrl + '\'' + '}';
        }
    }
}
