/*
 * Shows the shop page at the host from AppUrls plus "/h5/shop" in a WebView with JavaScript
 * enabled. Navigation stays inside the view, and a progress bar shows while pages load.
 */
package com.dorvania.newui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppUrls;

public class BuyActivity extends BaseTitleBarActivity {
	/**
	 * Built once when the class loads, from the host returned at that time.
	 */
	private static final String BUY_URL = AppUrls.getHost() + "/h5/shop";
    private WebView mWebView;
    private MyProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		setTitle(R.string.menu_buy);
		setUpLeftBackButton();

        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = new MyProgressBar(this);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (mProgressBar != null && url.startsWith("http")) {
            		mProgressBar.show();
				}
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// Automatic image loading is switched on after each page finishes.
            	view.getSettings().setLoadsImagesAutomatically(true);
            	if (mProgressBar != null) {
            		mProgressBar.hide();
				}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	if (mProgressBar != null) {
            		mProgressBar.show();
				}
            }
        });

        mWebView.loadUrl(BUY_URL);
        // Shown right away for the first page; onPageStarted shows it again when loading begins.
        mProgressBar.show();
    }

}
