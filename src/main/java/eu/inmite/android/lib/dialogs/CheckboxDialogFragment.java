/*
 * Shows a message, OK and cancel buttons and a checkbox for one device. With the box ticked,
 * either button stores true under the device UID through ActivityHelper.saveConfig. OK then also
 * opens CameraUpgradeActivity with the device as the "device" extra. onCreate reads the "message"
 * and "mDevice" arguments, so instances must come from newInstance or another caller that sets
 * them.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvania.bean.DeviceInfo;
import com.dorvania.newui.setting.CameraUpgradeActivity;
import com.dorvania.util.ActivityHelper;
import com.dorvania.yicamera.R;

public class CheckboxDialogFragment extends DialogFragment implements View.OnClickListener {
    private CheckBox checkBox;
    private TextView dialogMessage;
    private ActivityHelper helper;
    private DeviceInfo mDevice;
    private String message;

    /**
     * Both values go into the arguments Bundle, so they are restored when the system recreates the
     * fragment.
     */
    public static CheckboxDialogFragment newInstance(DeviceInfo deviceInfo, String message) {
        CheckboxDialogFragment fragment = new CheckboxDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putSerializable("mDevice", deviceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mDevice = (DeviceInfo) bundle.getSerializable("mDevice");
        message = bundle.getString("message");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promt_fragment, container, false);
        view.findViewById(R.id.okBtn).setOnClickListener(this);
        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
        dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        dialogMessage.setText(message);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // helper and checkBox are assigned only here, so onClick relies on onCreateView having run
        // first.
        helper = new ActivityHelper(getActivity());
        // This runs before the dialog gets its content view, and a window feature can only be
        // requested before that point.
        getDialog().requestWindowFeature(1);
        return view;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                // Both buttons save the same flag when the box is ticked; cancel differs only in
                // not opening the upgrade screen.
                if (checkBox.isChecked()) {
                    helper.saveConfig(mDevice.UID, true);
                }
                Intent intent = new Intent(getActivity(), CameraUpgradeActivity.class);
                // DeviceInfo is put as a Serializable extra, the same way it travels in the
                // arguments.
                intent.putExtra("device", mDevice);
                startActivity(intent);
                dismiss();
                return;
            case R.id.cancelBtn:
                if (checkBox.isChecked()) {
                    helper.saveConfig(mDevice.UID, true);
                }
                dismiss();
                return;
            default:
                return;
        }
    }
}
