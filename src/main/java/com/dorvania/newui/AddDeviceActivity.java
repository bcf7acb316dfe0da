/*
 * Provides a form for a camera's name, location and security code. It opens in add mode from a
 * "searchResult" extra or in modify mode from a "device" extra. onCreate fills the UID label and
 * the fields from those extras. doSaveDevice validates the input and, only in modify mode, sends
 * the update to the server. On status 20000 it copies the new values into mDevice, writes them to
 * the local database, posts the device on the application bus, syncs DevicesManager and closes the
 * screen. In add mode, input that passes validation sends no request.
 */
package com.dorvania.newui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.bean.DeviceSearchResult;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientCallback;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

public class AddDeviceActivity extends BaseTitleBarActivity implements OnClickListener {
	private static final String TAG = "AddDeviceActivity";
	private static final int SCAN_REQUEST = 0;
	private static final int MENU_SAVE = 101;
	
	private EditText edtName, edtLocation, edtSecurityCode;
	private TextView edtUID;
	private Button btnSave;
	private MyProgressBar mProgressBar;
	/**
	 * Holds the full UID from whichever extra was present, or stays null if neither was.
	 */
	private String mUid;
	private DeviceSearchResult searchResult;
	private DeviceInfo mDevice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		setUpLeftBackButton();
		ScreenUtil.makeStatusBarTransparent(this, false);

		edtUID = (TextView) findViewById(R.id.edtUID);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		edtName = (EditText) findViewById(R.id.edtNickName);
		edtLocation=(EditText) findViewById(R.id.edtLocation);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		mProgressBar = new MyProgressBar(this);
		// searchResult is checked first, so when both extras are present the screen is in add
		// mode.
		searchResult=(DeviceSearchResult) getIntent().getSerializableExtra("searchResult");
		mDevice=(DeviceInfo) getIntent().getSerializableExtra("device");
		mUid=null;
		if (searchResult!=null) {
			setTitle(R.string.title_add_device);
			mUid=searchResult.UID;
			
			// Only the first ten characters are shown, so the UID must be at least ten long here.
			// The full value stays in mUid for saving.
			edtUID.setText(getString(R.string.txtUID)+": "+mUid.substring(0, 10));
			edtName.setSelection(edtName.getText().length());
		}else if (mDevice!=null) {
			// When the "isLocation" extra is true, the location field takes focus.
			boolean isLocation=getIntent().getBooleanExtra("isLocation", false);
			setTitle(R.string.title_modify_device);
			findViewById(R.id.cameraIcon).setVisibility(View.GONE);
			mUid=mDevice.UID;
			edtUID.setText(getString(R.string.txtUID)+": "+mUid.substring(0, 10));
			edtName.setText(mDevice.nickName);
			edtLocation.setText(mDevice.description);
			edtName.setSelection(edtName.getText().length());
			edtLocation.setSelection(edtLocation.getText().length());
			if (isLocation) {
				edtLocation.requestFocus();
			}
		}

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Checks run in order, and the first failure shows its message and stops. For example, a valid
	 * 20-character UID with an empty security code shows tips_dev_security_code.
	 */
	private void doSaveDevice() {
		String nickName = edtName.getText().toString().trim();
		String uid=mUid;
		String uid_pwd = edtSecurityCode.getText().toString().trim();
		String description=edtLocation.getText().toString().trim();

		if (nickName.length()==0) {
			getHelper().showMessage(R.string.camera_name_cant_be_null);
		}else if (uid.length()==0) {
			getHelper().showMessage(R.string.tips_dev_uid);
		}else if (uid.length()!=20) {
			getHelper().showMessage(R.string.tips_dev_uid_character);
		}else if (uid_pwd.length()==0) {
			getHelper().showMessage(R.string.tips_dev_security_code);
		} else if (mDevice != null) {

			// The typed security code is only checked for being non-empty. The request sends the
			// device's stored viewPassword, productId and model.
			updateDeviceToServer(uid, nickName, description, mDevice.productId, mDevice.model, mDevice.viewPassword);
		}
	}

	
	private void updateDeviceToServer(final String uid, final String name, final String location, final String productId, final String model,final String viewPassword) {
		getHelper().getConfig("TOKEN");
		getHelper().getConfig("TOKEN_SECRET");
		// The stored user name identifies the account on the update request.
		String userName =getHelper().getConfig("USER_NAME");
		getHelper().getConfig("USER_PASSWORD");
		// A fresh DeviceInfo carries the new values, so mDevice is changed only after the server
		// accepts them.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.UID = uid;
		deviceInfo.productId = productId;
		deviceInfo.model = model;
		deviceInfo.viewPassword = viewPassword;
		deviceInfo.nickName = name;
		deviceInfo.description = location;
		mProgressBar.show();
		HttpClientFactory.getHttpClientApi().updateDevice(userName, deviceInfo, new HttpClientCallback<Boolean>() {
			@Override
			public void onSuccess(int statusCode, Boolean response) {
				mProgressBar.dismiss();
				// Only status 20000 counts as success; any other code shows the failure message
				// and leaves mDevice unchanged.
				if (statusCode == 20000) {
					mDevice.UID = uid;
					mDevice.nickName = name;
					mDevice.description = location;
					updateDevice(mDevice);
					finish();
				} else {
					getHelper().showMessage(R.string.failed_to_update_device);
				}

			}

			@Override
			public void onFailure(int errorCode, Bundle error) {
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.failed_to_update_device);
			}
		});
	}


	/**
	 * Writes every field of mDevice to the database row matching its DBID. It then posts the same
	 * object on the bus, where CameraListActivity refreshes its list.
	 */
	private void updateDevice(DeviceInfo device) {
		DatabaseManager.getInstance().updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID,
				mDevice.nickName, mDevice.description, mDevice.viewAccount, mDevice.viewPassword,
				mDevice.channelIndex, mDevice.isPublic, mDevice.isPrivate, mDevice.isShare, mDevice.isAlarm,
				mDevice.latitude, mDevice.longitude, mDevice.model, mDevice.localIp,
				mDevice.productId, mDevice.mac, mDevice.parentDid, mDevice.parentModel,
				mDevice.isMediaEncrypted, mDevice.isVerifyCode, mDevice.pinCode);

		AntsApplication.bus.post(device);
		DevicesManager.updateMyDeviceInfo(this, device);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			doSaveDevice();
			break;
		}
	}

	
}
