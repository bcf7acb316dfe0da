/*
 * Shows an app recommendation list from the Umeng exchange library inside this screen's layout. A
 * progress bar stays up until the list data arrives.
 */
package com.dorvania;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

public class UmengAppListActivity extends BaseActivity {
    private MyProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_recommend);
		
		setContentView(R.layout.umeng_app_list);
		
		mProgressBar = new MyProgressBar(this);
		
		ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.mainLayout);
		ListView listView = (ListView) findViewById(R.id.list);
		ExchangeDataService exchangeDataService = new ExchangeDataService();
		// Only onReceived acts: it hides the progress bar shown at the end of onCreate, whatever
		// count arrives.
		exchangeDataService.initializeListener = new XpListenersCenter.InitializeListener() {
			@Override
			public void onStartRequestData(int type) {
			}
			
			@Override
			public void onReceived(int count) {
				mProgressBar.dismiss();
			}
		};
		// These ExchangeConstants fields are static, so the settings hold for the whole process
		// and are set before the view manager is built.
		ExchangeConstants.ONLY_CHINESE = false;
	    ExchangeConstants.full_screen = false;//设置列表数据是否充满全屏
	    ExchangeConstants.CONTAINER_AUTOEXPANDED = true;//设置列表是否一开始就呈现充开状态
	    exchangeDataService.autofill = 0;
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this, exchangeDataService);
		exchangeViewManager.addView(fatherLayout , listView);//这是初始化容器数据,传入要放置列表的容器和listview。

		mProgressBar.show();
	}

}
