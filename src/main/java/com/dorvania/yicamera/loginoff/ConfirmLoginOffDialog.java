/*
 * Shows the confirmation step before account deletion and reports which variant was shown. When
 * the user still has visible devices, it first shows a device-unbind prompt with only an OK
 * button. Pressing OK then switches the same views into the account-confirm state. When there are
 * no visible devices, it opens directly in that account-confirm state. The cancel button's
 * visibility serves as the state flag, and OK in the confirm state calls the registered
 * OnConfirmListener and dismisses.
 */
package com.dorvania.yicamera.loginoff;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;

import java.util.HashMap;

public class ConfirmLoginOffDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Called only from the confirm state; if it is null, pressing OK there neither confirms nor
     * dismisses.
     */
    private OnConfirmListener confirmListener;

    private TextView tvCancel;
    private TextView tvOK;
    private View vLineVertical;
    private TextView tvMsg;
    private TextView tvTitle;
    /**
     * The current user's mobile number, or null when no user is logged in; it decides whether the
     * masked number line is shown.
     */
    private String phone;
    private TextView tvNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the no-title style and
        // theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_login_off, container);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The dialog closes only through its buttons or the back key, not by tapping outside.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Width is 75% of the screen width, e.g. 1080 px wide gives 810 px; the height keeps the
        // layout's value.
        params.width = (int) (dm.widthPixels * 0.75f);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        tvTitle=view.findViewById(R.id.tvTitle);
        tvNumber=view.findViewById(R.id.tvNumber);
        // This id comes from the com.syvolin.babycam R class rather than this app's R, and the
        // onClick case must use the same class to match.
        tvCancel = view.findViewById(com.syvolin.babycam.R.id.tvCancel);
        tvMsg=view.findViewById(R.id.tvMsg);
        tvCancel.setOnClickListener(this);
        vLineVertical = view.findViewById(R.id.vLineVertical);
        tvOK = view.findViewById(R.id.tvOK);
        tvOK.setOnClickListener(this);
        User user= UserManager.getInstance().getUser();
        if (user!=null){
            phone=user.getUserMobile();
        }

        // Picks the starting state: any visible device starts in the unbind prompt, otherwise the
        // dialog starts in the account-confirm state.
        if (DevicesManager.getInstance().getVisibleDevices().size()>0){   // 有绑定的设备将弹出设备解绑弹窗
            tvMsg.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvTitle.setText(getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_device));
            StatisticHelper.reportEvent(getActivity(),"profile_delete_pop_confirm_unbind_device",new HashMap<String,String>());
        }else {
            tvMsg.setVisibility(View.VISIBLE);
            vLineVertical.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(phone)){
                tvTitle.setText(getActivity().getResources().getString(R.string.profile_delete_account_confirm_title));
            }else {
                tvNumber.setVisibility(View.VISIBLE);
                // Masks the middle four digits of each 3+4+4 digit run, e.g. 13812345678 becomes
                // 138****5678; a number without such a run is shown unchanged.
                tvNumber.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // The confirm-account title and its event are used only when a phone number
                // exists; otherwise a generic confirm title is shown without an event.
                tvTitle.setText(getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_account_confirm));
                StatisticHelper.reportEvent(getActivity(),"profile_delete_pop_confirm_unbind_account",new HashMap<String,String>());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.syvolin.babycam.R.id.tvCancel:
                dismissAllowingStateLoss();
                break;
            case R.id.tvOK:
                // A hidden cancel button means the unbind prompt is showing, so the first OK only
                // switches to the account-confirm state.
                if (tvCancel.getVisibility()==View.GONE){
                    tvCancel.setVisibility(View.VISIBLE);
                    vLineVertical.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(phone)){
                        tvNumber.setVisibility(View.VISIBLE);
                        tvNumber.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                    }
                    // The title is replaced here as well, so the second OK press reaches the
                    // confirm branch below.
                    tvTitle.setText(getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_account_confirm));
                }else {
                    if (confirmListener!= null){
                        confirmListener.confirm();
                        dismissAllowingStateLoss();
                    }
                }
                break;
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void confirm();
    }
}
