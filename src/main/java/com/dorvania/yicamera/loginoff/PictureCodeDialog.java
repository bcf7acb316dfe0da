/*
 * Shows a picture verification code at the bottom of the screen in two steps. It first asks the
 * cloud API, without user credentials, for a validation code id, then downloads the image for that
 * id and decodes it into the image view. A failure at either step shows an error image instead.
 * Every finished load clears the text field, and tapping the image runs the whole sequence again.
 */
package com.dorvania.yicamera.loginoff;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.CameraUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class PictureCodeDialog extends DialogFragment implements View.OnClickListener {

    private ImageView ivCode;
    private ProgressBar pbLoading;
    private EditText etCode;
    private TextView tv_confirm;
    /**
     * Holds the id from the latest refresh; it is overwritten each time a new id arrives.
     */
    private String validationCodeId;



    private void initView(View view) {
        ivCode = view.findViewById(R.id.ivCode);
        ivCode.setOnClickListener(this);
        pbLoading = view.findViewById(R.id.pbLoading);
        etCode = view.findViewById(R.id.et_code);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(this);

        // The first load starts as soon as the views are bound; initView runs from onViewCreated,
        // so the views exist by then.
        refreshCode();
    }

    private void refreshCode() {
        // The spinner shown here is hidden on every completion path of both requests.
        pbLoading.setVisibility(View.VISIBLE);
        new CloudApiClient(null, null).getValidationCodeId(new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                if (response != null) {
                    // optString does not throw on a missing key, so any non-null body goes on to
                    // the image request.
                    validationCodeId = response.optString("validationCodeId");
                    refreshCodeImg(validationCodeId);
                } else {
                    pbLoading.setVisibility(View.INVISIBLE);
                    ivCode.setImageResource(R.drawable.ic_code_error);
                    etCode.setText("");
                }
            }

            @Override
            public void onResult(int statusCode, String response) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.setText("");
            }
        });
    }

    private void refreshCodeImg(String validationCodeId) {
        new CloudApiClient(null, null).getValidationCodeById(validationCodeId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pbLoading.setVisibility(View.INVISIBLE);
                // A null drawable means the bytes could not be decoded, which falls back to the
                // error image.
                Drawable drawable = CameraUtil.decodeDrawable(ivCode.getResources(), responseBody);
                if (drawable != null) {
                    ivCode.setImageDrawable(drawable);
                } else {
                    ivCode.setImageResource(R.drawable.ic_code_error);
                }
                // The field is cleared after every load, success or failure, so no text typed
                // against an earlier image remains.
                etCode.setText("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The image is the only click handled here; tapping it fetches a new id and a new image.
        if (v.getId() == R.id.ivCode) {
            refreshCode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the app's dialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_picture_code, container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touching outside the dialog cancels it, and the window is anchored to the bottom of the
        // screen.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        getActivity().getResources().getDisplayMetrics();
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

}
