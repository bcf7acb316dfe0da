/*
 * Registers a new account from a form of email, nickname, password, repeated password and a code
 * field. Tapping the register button runs passVaildCheck, which checks the fields in a fixed order
 * and shows the message for the first check that fails. Only when every check passes does
 * registerUser send the trimmed email, the nickname and the trimmed password through the shared
 * HttpClient. The server's numeric code then decides the outcome, and success closes the screen
 * with RESULT_OK. A separate path fetches a verification image URL and an authid, hiding the image
 * behind a spinner while it loads.
 */
package com.dorvania.newui.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegsiterActivity extends BaseTitleBarActivity implements
		View.OnClickListener {
	/**
	 * Created once in onCreate and used for both the verification request and the registration
	 * request.
	 */
	private HttpClient mHttpClient;
	private AutoCompleteTextView mEdtRegUserName;
	private EditText mEdtNickName, mEdtRegPassword, mEdtRegRePassword,mEdtValidCode;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private ImageView mImgValidCode;
	private ProgressBar mImgProgressBar;
	private MyProgressBar mProgressBar;

	/**
	 * Set from the authid field returned together with the verification image URL.
	 */
	protected String mAuthid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regisiter);
		setTitle(R.string.text_register);
		setUpLeftBackButton();
		Button regButton = (Button) findViewById(R.id.regButton);
		regButton.setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory, and the default code drawable is shown for an empty URL or
		// a failed load.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.showImageForEmptyUri(R.drawable.get_valid_code)
				.showImageOnFail(R.drawable.get_valid_code).build();
		mImgValidCode = (ImageView) findViewById(R.id.imgValidCode);
		mImgValidCode.setOnClickListener(this);
		mImgProgressBar = (ProgressBar) findViewById(R.id.imgProgressBar);
		mEdtRegUserName = (AutoCompleteTextView) findViewById(R.id.reg_username);
		mEdtRegPassword = (EditText) findViewById(R.id.reg_password);
		mEdtRegRePassword = (EditText) findViewById(R.id.reg_repassword);
		mEdtValidCode = (EditText) findViewById(R.id.edtValidCode);
		mEdtNickName=(EditText)findViewById(R.id.edtNickName);
		getHelper().bindEmailSuffixesAutoComplete(mEdtRegUserName, null);
		mProgressBar = new MyProgressBar(this);
		mHttpClient = new HttpClient();
	}

	@Override
	public void onClick(View v) {

		// Only the register button is acted on; the verification image also sends its clicks here
		// but falls into the default branch.
		switch (v.getId()) {
		case R.id.regButton:
			startDoRegister();
			break;
		default:
			break;
		}
	}

	private void startDoRegister() {
		if (passVaildCheck()) {
			registerUser();
		}

	}

	// 验证账号合法性方法
	private boolean passVaildCheck() {
		boolean canReg = false;
		String accountString = this.mEdtRegUserName.getText().toString();
		String nickname=this.mEdtNickName.getText().toString();
		String passString = this.mEdtRegPassword.getText().toString();
		String rePassString = this.mEdtRegRePassword.getText().toString();
		String validCode = this.mEdtValidCode.getText().toString();
		if (accountString != null && !accountString.equals("")) {
			if(TextUtils.isEmpty(nickname)){
				getHelper().showMessage(R.string.nickname_cant_be_null);
			}
			else if (accountString.length() <= 40) {
				if (validateEmail(accountString)) {
					if (isNormalEmail(accountString)) {
						if (passString != null && !passString.equals("")) {
							// Password must be 6 to 24 characters inclusive, measured after
							// trimming.
							if (passString.trim().length() >= 6
									&& passString.trim().length() <= 24) {
								if (rePassString != null
										&& !rePassString.equals("")) {
									// Compares the untrimmed strings, so 'secret1 ' and 'secret1'
									// are rejected here even though the length check above trimmed
									// them.
									if (passString.equals(rePassString)) {
										canReg = true;
									} else {
										getHelper()
												.showMessage(R.string.repasserr);
									}
								} else {
									getHelper().showMessage(R.string.repass_null);
								}

							} else {
								getHelper().showMessage(
										R.string.password_format_err);
							}
						} else {
							getHelper().showMessage(R.string.pass_null);
						}

					} else {
						getHelper().showMessage(R.string.email_cant_have_dont);
					}

				} else {
					getHelper().showMessage(R.string.account_format_err);
				}
			} else {
				getHelper().showMessage(R.string.account_length_err);
			}

		} else {
			getHelper().showMessage(R.string.account_null);
		}

		return canReg;
	}

	private boolean isNormalEmail(String accountString) {
		String[] strs = accountString.split("@");
		if (strs.length > 1) {
			int dotIndex = strs[0].indexOf(".");
			if (dotIndex == -1) {
				return true;
			}
		}
		return false;
	}

	private void getVerificationURL() {
		// Shows the small spinner in place of the image until one of the loader callbacks swaps
		// them back.
		mImgProgressBar.setVisibility(View.VISIBLE);
		mImgValidCode.setVisibility(View.GONE);
		mHttpClient.getVerificationURL(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String url = response.optString("url");
				mAuthid = response.optString("authid");
				Log.d("url", url);
				// Failure, completion and cancellation all restore the image view; on failure it
				// shows the fallback drawable set in mOptions.
				mImageLoader.displayImage(url, mImgValidCode, mOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mImgProgressBar.setVisibility(View.GONE);
								mImgValidCode.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mImgProgressBar.setVisibility(View.GONE);
								mImgValidCode.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								mImgProgressBar.setVisibility(View.GONE);
								mImgValidCode.setVisibility(View.VISIBLE);
							}
						});
			}
		});
	}

	protected void registerUser() {
		// The dialog is dismissed in every callback below, so each outcome removes it.
		mProgressBar.show();
		// Email and password are trimmed before sending, while the nickname is sent as typed. The
		// email is final so the success callback can store it.
		final String email = mEdtRegUserName.getText().toString().trim();
		String password = mEdtRegPassword.getText().toString().trim();
		String validCode = mEdtValidCode.getText().toString().trim();
		String nickname=this.mEdtNickName.getText().toString();
		mHttpClient.registerUser(email, nickname,password, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mProgressBar.dismiss();
					Log.d("response", response.toString());
					int code = response.optInt("code", -1);
					// 20000 means registered and 20254 means the account already exists. Any other
					// value, including the -1 default when code is absent, reports a generic
					// failure.
					if (code == 20000) {
						// Stored under LAST_USER_NAME before RESULT_OK tells the launching
						// activity that registration succeeded.
						getHelper().saveConfig("LAST_USER_NAME", email);
						getHelper().showMessage(R.string.success_to_register);
						setResult(RESULT_OK);
						finish();
					} else if (code == 20254) {
						getHelper().showMessage(
								R.string.this_account_is_existed);
					} else {
						getHelper().showMessage(R.string.fail_to_register);
					}
				
			}

			// Both failure overloads behave the same, covering JSON and plain-text error bodies.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.fail_to_register);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.fail_to_register);
			}
		});
	}

	private boolean validateEmail(String mail) {

		boolean canEmail = false;
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		if (TextUtils.isEmpty(mail)) {

		} else {
			if (b == false) {
				String regex = "^[_a-zA-Z0-9]+(\\.[_a-zA-Z0-9]+)*@[a-zA-Z0-9_-]+(\\.[a-z0-9A-Z-_]+)+$";
				p = Pattern.compile(regex);
			}

			m = p.matcher(mail);
			b = m.matches();
			canEmail = b;
		}
		return canEmail;
	}

}
