/*
 * Accepts a camera shared through a scanned QR code. The scanned text arrives under SCAN_RESULT
 * and is parsed as a URI for its "share_token" and "nickname" query parameters. The owner's name
 * is shown, and the accept button sends the token with the current user's account. A 20000 reply
 * returns to MainActivity. Known error codes map to specific messages that the invalid-QR screen
 * shows, and a network failure leaves this screen open for another try.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;

import org.json.JSONObject;

public class DeviceShareAcceptActivity extends SimpleBarRootActivity {

    /**
     * Intent extra key under which callers place the raw scanned QR text.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TAG = "DeviceShareAcceptActivity";

    private String shareToken;
    private String ownerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the share theme is already in effect when the window and
        // views are created.
        setTheme(R.style.CameraShareTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.ic_camera_connection_back);
        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_device_share_accept);

        // Must run after setContentView because it writes into tv_accept_from.
        parseScanResult();

        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptDeviceShare();
            }
        });

    }

    private void parseScanResult() {
        String scanResult = getIntent().getStringExtra(SCAN_RESULT);

        Uri uri = Uri.parse(scanResult);

        this.shareToken = uri.getQueryParameter("share_token");
        this.ownerName = uri.getQueryParameter("nickname");

        TextView tv = (TextView) findViewById(R.id.tv_accept_from);
        // The owner's nickname is placed into the resource string, and the result is parsed as
        // HTML, so markup in the resource is rendered rather than shown as text.
        tv.setText(Html.fromHtml(String.format(getString(R.string.devshare_accept_from), ownerName)));
    }

    private void acceptDeviceShare() {
        showLoading();
        User user = UserManager.getInstance().getUser();
        HttpClientV4 httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());
        String userid = user.getUserAccount();
        httpClient.acceptDeviceShare(userid, shareToken, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                // A missing "code" becomes -1, which falls to the default branch and reports the
                // QR code as invalid.
                int code = response.optInt("code", -1);
                dismissLoading();
                if (code == 20000) {
                    showSuccess();
                } else {
                    String msg = null;

                    // 41401 means expired, 41402 means the share limit was exceeded, 41403 means
                    // the device was already added; any other non-20000 code is treated as an
                    // invalid QR code.
                    switch (code) {
                        case 41401:
                            msg = getString(R.string.devshare_accept_qrcode_expired);
                            break;
                        case 41402:
                            msg = getString(R.string.devshare_accept_max_count_exceed);
                            break;
                        case 41403:
                            msg = getString(R.string.devshare_accept_device_existed);
                            break;
                        default:
                            msg = getString(R.string.devshare_accept_qrcode_invalid);
                            break;
                    }

                    showFailure(msg);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String errorResponse) {
                dismissLoading();
                // This screen stays open, so the accept button can be pressed again with the same
                // token.
                getHelper().showMessage(R.string.devshare_network_error);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showSuccess() {
        getHelper().showMessage(getString(R.string.devshare_accept_add_success));

        Intent intent = new Intent(this, MainActivity.class);
        // Together these bring an existing MainActivity to the front and drop the activities above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    private void showFailure(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        // The failure screen receives the chosen text in the "msg" extra, and this screen then
        // closes, so back does not return to it.
        intent.setClass(DeviceShareAcceptActivity.this, DeviceShareQRCodeInvalidActivity.class);
        startActivity(intent);

        finish();
    }
}
