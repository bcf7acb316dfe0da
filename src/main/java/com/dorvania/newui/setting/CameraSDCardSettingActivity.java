/*
 * Shows a camera's SD card status, total size and free size in MB, and lets the user format the
 * card. onCreate connects to the camera passed in the "device" extra and starts a query. The query
 * callback turns the reported sizes into a state held in mSDCardState, and into the texts and
 * format button shown. A format is confirmed by a dialog, and then the card is queried again every
 * 3 seconds in format mode until it reports a positive free size. One delayed runnable drives both
 * the first query after a format and each retry, and onDestroy removes it from the handler.
 */
package com.dorvania.newui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;

public class CameraSDCardSettingActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private static final int MENU_REFRESH = 0;

	// 获取Camera中FreeSize中的错误消息
	private static final int FAILED_TO_GET_INFO_MESSAGE = -999;

	//---------------------------
	// SdCard 状态
	protected static final int STATE_NO_FOUND   = -1;   //没有找到SdCard
	protected static final int STATE_ERROR      = -2;   // SdCard错误
    protected static final int STATE_INIT       = 0;    //初始状态
	protected static final int STATE_FOUND      = 1;    //找到SdCard
    protected static final int STATE_FORMAT     = 2;    // 正在格式化SdCard
	/**
	 * Current card state, one of the STATE_ constants; the callbacks read it to tell a plain load
	 * (INIT) from polling after a format (FORMAT).
	 */
	private int mSDCardState = STATE_INIT;
	//---------------------------

	private DeviceInfo mDevice;
	private MyProgressBar mProgressBar;
	private TextView tvSDCardState, tvSDCardTotalSize, tvSDCardFreeSize;
	private Button btnSDCardFormat;
	private AntsCamera mAntsCamera;
	
	/**
	 * Created on the UI thread, so the delayed runnable posted here runs on that thread and may
	 * touch the views.
	 */
	private Handler handler = new Handler(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_sdcard);
        setTitle(R.string.txtSdCard);
        setUpLeftBackButton();
		ScreenUtil.makeStatusBarTransparent(this, false);

		// 初始化界面控件
		tvSDCardState = (TextView) findViewById(R.id.tvSDCardState);
		tvSDCardTotalSize = (TextView) findViewById(R.id.tvSDCardTotalSize);
		tvSDCardFreeSize = (TextView) findViewById(R.id.tvSDCardFreeSize);
		btnSDCardFormat = (Button) findViewById(R.id.btnSDCardFormat);
		btnSDCardFormat.setOnClickListener(this);
		
		mProgressBar = new MyProgressBar(this);

		// 获取设备信息
		mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
		
		mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
		mAntsCamera.connectToCamera();
		
		// 加载摄像机SDCard内容
		startLoadingSDCardInfo();
	}
	
	private void startLoadingSDCardInfo(){
		startLoadingSDCardInfo(false);
	}
	
	/**
	 * Choosing FORMAT keeps the query callback in polling mode; INIT is used for the first load
	 * from onCreate.
	 */
	private void startLoadingSDCardInfo(boolean isFormat){
		if(isFormat){
			mSDCardState = STATE_FORMAT;
		}else{
			mSDCardState = STATE_INIT;
		}
		
        mProgressBar.show();
        getSDCardInfo();
    }
	
	// 查询SDCard具体内容
	private void getSDCardInfo() {
		AntsCameraGetDataHelper.getSDCardInfo(mAntsCamera, new AntsCameraGetDataHelper.GetSDCardInfoCallback() {

			@Override
			public void onError(int errorCode) {
				// Only the first load replaces the texts with a failure message; during polling
				// after a format the state stays FORMAT and only the connection message is shown.
				if(mSDCardState == STATE_INIT){
					mProgressBar.dismiss();
					mSDCardState = STATE_ERROR;
					tvSDCardState.setText(R.string.data_load_failed);
					tvSDCardFreeSize.setText(R.string.data_load_failed);
					tvSDCardTotalSize.setText(R.string.data_load_failed);
				}
				getHelper().showMessage(R.string.failed_to_connect_camera);
			}

			@Override
			public void onData(int totalSize, int freeSize) {
				// Right after a format the camera may still report no free space, so any value of
				// 0 or less retries in 3 s instead of being shown; for example freeSize 0 while
				// formatting schedules another query in FORMAT mode.
				if(freeSize <= 0 && mSDCardState == STATE_FORMAT){
					handler.postDelayed(loadSDCardStateAfterFormatRunnable, 3000);
				} else {
				mProgressBar.dismiss();
				switch(freeSize){
		        // A free size of -1 is shown as a card error, and the format button stays visible
		        // so the card can be formatted.
		        case -1:
		        	btnSDCardFormat.setVisibility(View.VISIBLE);
					mSDCardState = STATE_ERROR;
					tvSDCardState.setText(R.string.sdcard_state_error);
					tvSDCardFreeSize.setText("0 MB");
					tvSDCardTotalSize.setText(totalSize + " MB");
					break;
		        // With no free space the total decides the result: total 0 hides the button and
		        // shows no card, total -1 shows an error and displays 0 MB, and any other total
		        // (say 500) shows no card with the button visible.
		        case 0:
					if(totalSize == 0){
						btnSDCardFormat.setVisibility(View.GONE);
					} else {
						btnSDCardFormat.setVisibility(View.VISIBLE);
					}
					if(totalSize == -1){
						mSDCardState = STATE_ERROR;
					    tvSDCardState.setText(R.string.sdcard_state_error);
					} else {
						mSDCardState = STATE_NO_FOUND;
						tvSDCardState.setText(R.string.sdcard_state_nofound);
					}
					tvSDCardFreeSize.setText("0 MB");
					totalSize = (totalSize==-1 ? 0 : totalSize);
					tvSDCardTotalSize.setText(totalSize + " MB");
					break;
		        default:
		        	// In FORMAT state only a positive free size gets here, so this ends the
		        	// polling and reports the format as done.
		        	if(mSDCardState == STATE_FORMAT){getHelper().showMessage(R.string.format_success);}
		        	btnSDCardFormat.setVisibility(View.VISIBLE);
					mSDCardState = STATE_FOUND;
					tvSDCardState.setText(R.string.sdcard_state_normal);
					tvSDCardFreeSize.setText(freeSize + " MB");
					tvSDCardTotalSize.setText(totalSize + " MB");
					break;
				}
			}
			}
		});
	}
	
    Runnable loadSDCardStateAfterFormatRunnable = new Runnable() {
		@Override
		public void run() {
			startLoadingSDCardInfo(true);
		}
	};

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed query so none runs after the activity is destroyed.
		handler.removeCallbacks(loadSDCardStateAfterFormatRunnable);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSDCardFormat: {
			doFormatSDCard();
			break;
		}
		}
	}

	private void doFormatSDCard() {
        getHelper().showCustomDialog(getSupportFragmentManager(), getString(R.string.prompt), getString(R.string.sure_to_format_sdcard), new CustomDialogCallback() {

            @Override
            public void onPositiveButtonClicked(int requestCode) {
                mProgressBar.show();
                // The reload is scheduled whatever the result flag says; the delay gives the
                // camera time before it is queried again.
                AntsCameraGetDataHelper.doFormatSDCardInfo(mAntsCamera, new AntsCameraGetDataHelper.DoCommmonCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        handler.postDelayed(loadSDCardStateAfterFormatRunnable, 3000);
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                });
            }
        });
	}
	
}
