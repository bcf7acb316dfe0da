/*
 * A welcome view whose next button sends the stored uid to the cloud interests request, signed
 * with the logged-in user's token and secret. The handler gets the response asynchronously. Only a
 * success code in the JSON body calls the OnConfirmListener; errors are just logged.
 */
package com.dorvania.yicamera.bingdevicesuccess;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.syvolin.log.AntsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudWelcomeNewView extends LinearLayout {

    private TextView tvNext;
    private OnConfirmListener confirmListener;
    /**
     * This is the value passed to the request. Set it with setUid before the next button is
     * tapped.
     */
    private String uid;

    public CloudWelcomeNewView(Context context) {
        this(context, null);
    }

    public CloudWelcomeNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bing_device_cloud_welcome_new_view, this, true);
        tvNext = view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(v -> onNextClick(v));
    }

    private void onNextClick(View v) {
        submitUid(uid);

    }

    private void submitUid(String uid) {
        // Credentials are read from the current user on each tap, so every request gets a new
        // client.
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        cloudApiClient.getInterests(uid, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String error) {
                AntsLog.e("===", "==error==" + error);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.e("===", "==response==" + response.toString());
                AntsLog.e("===", "==code==" + code);
                try {
                    // Only a body whose code field is the string 20000 counts as success. A
                    // missing code makes getString throw JSONException, which is printed, and the
                    // listener is skipped in that case too.
                    if (TextUtils.equals("20000", response.getString("code"))) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
