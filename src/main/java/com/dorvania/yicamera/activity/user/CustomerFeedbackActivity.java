/*
 * Hosts a web customer-support chat in a WebView under a custom toolbar, and connects the page's
 * file inputs to the system file picker. onCreate builds the chat URL from the app version name
 * and the current user's account, configures the WebView and loads it. When the page asks for a
 * file, the chrome client stores the page's callback in uploadMessage or uploadMessageAboveL and
 * starts a chooser with FILE_CHOOSER_RESULT_CODE. onActivityResult then hands the picked URIs, or
 * null, to whichever callback is set and clears it. The back key steps back through the WebView
 * history before it leaves the activity.
 */
package com.dorvania.yicamera.activity.user;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvania.yicamera.R;
import com.syvolin.base.util.KeyBoardListener;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.util.ScreenUtil2;

public class CustomerFeedbackActivity extends AppCompatActivity {
    protected Toolbar titleBar;
    /**
     * Request code shared by both chooser intents, so onActivityResult can pick out their results.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private ImageView ivNavigation;
    private LinearLayout llMenu;
    private View baseLine;
    private WebView webView;
    private EditText et_url;


    /**
     * Single-URI callback set by the openFileChooser variants; it receives a result only when
     * uploadMessageAboveL is null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI callback set by onShowFileChooser; it is checked first when a result arrives.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private KeyBoardListener keyBoardListener;

    private String targetUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_feedback);
        setTitle("在线客服");
        titleBar = findViewById(R.id.barTitle);
        ivNavigation = titleBar.findViewById(R.id.ivNavigation);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationIconClick(view);
            }
        });
        tvTitle = titleBar.findViewById(R.id.tvTitle);
        tvTitle.setText("在线客服");
        tvSubTitle = titleBar.findViewById(R.id.tvSubTitle);
        llMenu = titleBar.findViewById(R.id.llMenu);
        baseLine =  findViewById(R.id.baseLine);

        // setStatusBarColor exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        }
        // On devices ScreenUtil2 matches, the toolbar gets a 40 dp top margin, set directly on its
        // existing layout params.
        if (ScreenUtil2.isSamsungG97()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(40.0F);
        }
        // The custom toolbar becomes the action bar, so setTitle and menus act on it.
        setSupportActionBar(titleBar);

        User user = UserManager.getInstance().getUser();
        // Needs a signed-in user, because getUser()'s result is dereferenced to append the
        // account. The version name is appended as is, e.g. version 2.1.0 gives
        // fromUrl=Android_2.1.0.
        String url = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&language=ZHCN&fromUrl=Android_"
        +getAppVersionName(this)
        +"&urlTitle=acmecam&clientID=acmecam"+user.getUserAccount();

        //设置Web
        webView = findViewById(R.id.webview);
        // Settings are applied before loadUrl, so the first page load already runs with JavaScript
        // enabled.
        setWebconfig();
        loadUrl(url);
    }

    /**
     * Falls back to an empty version name if the package lookup fails, so the chat URL can still
     * be built.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void startWeb(View view) {
    }


    private void loadUrl(String url) {
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();

            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {

                uploadMessageAboveL = uploadMsg;
                // Any type is allowed when the page gives none. Only the first accept type is
                // used, e.g. ["image/png", "image/jpeg"] gives image/png.
                String type = "*/*";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                        type = acceptTypes[0];
                    }
                }
                openFileChoose(type);
                // Returning true tells the WebView this callback will be answered;
                // onActivityResult answers with null when nothing is picked.
                return true;

            }

        });

        webView.loadUrl(url);
        // Exposes the JsCallback object to page scripts under the name appBridge. Only methods
        // marked @JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(new JsCallback() {
            @Override
            @JavascriptInterface
            public void onJsCallback() {
                System.out.println("JavaScript调用Android啦");
            }
        }, "appBridge");
    }


    /**
     * Builds the URI array for the multi-URI callback. A non-OK result or missing data delivers
     * null, which the WebView treats as a cancelled choice. For example, three clip items with no
     * data string give three URIs, and a data string alone gives one.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }

        // A single data URI takes precedence over the clip data items
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after one delivery, so a later result cannot reach a callback that was already
        // answered.
        uploadMessageAboveL = null;
    }

    /**
     * Opens a chooser for openable content of the given MIME type, with the same request code as
     * the image chooser.
     */
    private void openFileChoose(String type) {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);

    }

    private void openImageChooserActivity() {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);

    }


    private void setWebconfig() {

        // Wide viewport with overview mode fits the page to the screen width. Pinch zoom is
        // allowed while the zoom buttons stay hidden. LOAD_CACHE_ELSE_NETWORK serves cached copies
        // even when expired and goes to the network only on a cache miss.
        WebSettings webSettings = webView.getSettings();

        //支持javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false); //不允许访问本地文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

    }

    /**
     * Contract for the object exposed as appBridge; the anonymous implementation only prints a
     * line when the page calls it.
     */
    public interface JsCallback {
        void onJsCallback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {

            // A result is handed to only one callback: the multi-URI one if it is set, otherwise
            // the single-URI one.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // Single-URI value: null when the pick was cancelled or returned no data.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history. Only when there is no earlier page does it
        // fall through to the default, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            webView.goBack();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * The toolbar's navigation icon closes the chat at once and skips the WebView history.
     */
    public void onNavigationIconClick(View view) {
       finish();
    }


}
