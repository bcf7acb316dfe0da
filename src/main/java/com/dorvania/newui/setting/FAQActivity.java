/*
 * Shows a web page in a WebView under a custom header whose title follows the page's own title.
 * launch passes a title and a URL as extras, and init reads only the URL; with no URL, nothing is
 * loaded and no clients are set. Both the system back key and the header's left icon step back
 * through the page history before closing the screen. When the page tries to open one fixed URL,
 * the screen closes instead.
 */
package com.dorvania.newui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.widget.LoadingWebView;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

public class FAQActivity extends Activity implements View.OnClickListener {
	private ImageView ivLeft;
	private LoadingWebView mLoadingWebViewFAQ = null;
	private TextView tvTitle;
	private String webViewTitle;

	public static void launch(Activity activity, String webLoadTitle, String webLoadUrl) {
		Intent intent = new Intent(activity, FAQActivity.class);
		intent.putExtra("INTENT_KEY_WEBLOAD_TITLE", webLoadTitle);
		intent.putExtra("INTENT_KEY_WEBLOAD_URL", webLoadUrl);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq);
		ScreenUtil.makeStatusBarTransparent(this, false);
		init();
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded so the web view stops and restarts its work along with
		// the activity.
		mLoadingWebViewFAQ.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mLoadingWebViewFAQ.onResume();
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Walks back through the page history first, and leaves the screen only when no history is
		// left.
		if (mLoadingWebViewFAQ != null && mLoadingWebViewFAQ.canGoBack()) {
			mLoadingWebViewFAQ.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void init() {
		mLoadingWebViewFAQ = (LoadingWebView) findViewById(R.id.webviewFaq);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(this);
		String strUrl = getIntent().getStringExtra("INTENT_KEY_WEBLOAD_URL");
		if (strUrl != null) {
            mLoadingWebViewFAQ.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    webViewTitle = title;
                    tvTitle.setText(webViewTitle);
                }
            });
			mLoadingWebViewFAQ.setTitle(tvTitle);
			mLoadingWebViewFAQ.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // this address closes the page instead of loading it
                    if (url.compareToIgnoreCase("http://203.0.113.25:8686/cctv-1") == 0) {
                        // Calls Activity's own back handling and skips this class's override, so
                        // the screen closes at once instead of stepping back through history;
                        // returning true keeps the WebView from loading the URL.
                        FAQActivity.super.onBackPressed();
                        return true;
                    }
                    // Other URLs fall through to the default handling, which lets the WebView load
                    // them itself.
                    return super.shouldOverrideUrlLoading(view, url);// 默认通知系统显示
                }
            });
			mLoadingWebViewFAQ.loadUrl(strUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			// canGoBack means the current index is at least 1, so the entry at index minus 1 below
			// exists; the list is copied before goBack so it still describes the page being left.
			if (mLoadingWebViewFAQ.canGoBack()) {
				WebBackForwardList backList = mLoadingWebViewFAQ.copyBackForwardList();
				mLoadingWebViewFAQ.goBack();
				// The title is refreshed at once from the previous history entry because going
				// back to a page may not fire onReceivedTitle again.
				tvTitle.setText(backList.getItemAtIndex(backList.getCurrentIndex() - 1).getTitle());
			} else {
				finish();
			}

			break;

		default:
			break;
		}
	}
}
