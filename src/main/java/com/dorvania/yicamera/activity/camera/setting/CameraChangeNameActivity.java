/*
 * Lets the user rename a device, either right after binding or from device settings, as told by
 * the CAMERA_SETTING_NAME_FROM extra. The device comes either from a uid lookup in DevicesManager
 * or from a serialized extra; its nickname prefills the edit field, and its shown id can be copied
 * to the clipboard. A three-column grid of preset names fills the field on tap. A text watcher
 * keeps prePos and the highlighted grid item in step with whatever the field holds. Saving sends a
 * changed name to DevicesManager and, on success, returns it as the activity result and finishes.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.event.StatusConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

public class CameraChangeNameActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "CameraChangeNameActivity";
    public static final String DEVICE_INFORMATION = "DEVICE_INFORMATION";
    /**
     * Preset names, loaded in initRecyclerView; a grid item's position indexes this array.
     */
    String[] cameraNamePreset;

    /**
     * 从 添加设备界面  跳转
     */
    public static final int FROM_CAMERA_BIND = 0;

    /**
     * 从  设备设置界面  跳转
     */
    public static final int FROM_CAMERA_SETTING = 1;

    protected EditText edtName;
    private TextView tvCopy;

    public String cameraName;
    public String uid;
    public String deviceId;
    protected TextView tvUID;

    protected DeviceInfo mDevice;

    private Handler mHandler = new Handler();

    private GridLayoutManager mWarpGridLayoutManager;
    private RecyclerView rvCameraNames;
    private BaseRecyclerAdapter adapter;
    /**
     * Grid position of the preset matching the field's text, or -1 when none matches.
     * onBindViewData colors items from it, and the text watcher updates it.
     */
    private int prePos = -1;

    /**
     * Value of the CAMERA_SETTING_NAME_FROM extra, or -1 when absent. It decides how mDevice is
     * found and whether a StatusConfig event is posted after saving.
     */
    private int pageFrom;


    /**
     * findViewByPosition looks up the attached view for an adapter position. Returns without
     * change if that position has no attached view.
     */
    private void changeItemBg(int position, boolean isSelect) {
        View child = rvCameraNames.getLayoutManager().findViewByPosition(position);
        if (child == null) return;

        TextView textView = (TextView) child.findViewById(R.id.tvCameraName);
        // Items off screen are not touched here; they get the right color from prePos when
        // onBindViewData later runs for them.
        textView.setBackgroundResource(R.drawable.bg_rv_item_normal);
        textView.setTextColor(isSelect
                ? getResources().getColor(R.color.color_61ADFD)
                : getResources().getColor(R.color.color_3B3B3B));

    }

    /**
     * Hides the soft keyboard for the field's window. Null arguments return silently, and any
     * exception from the input method service is only printed.
     */
    private void closeKeybord(EditText mEditText, Context mContext) {
        if (mContext == null) return;
        if (mEditText == null) return;
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when mDevice is null. A trimmed name equal to the current nickname closes
     * the screen without a server call and without setting a result.
     */
    private void doSaveDevice() {
        cameraName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(cameraName)) {
            getHelper().showMessage(R.string.camera_name_cant_be_null);
        } else if (mDevice != null) {
            if (cameraName.equals(mDevice.nickName)) {
                finish();
            } else {
		Log.i("TAG", "---"+cameraName);
                updateDeviceToServer(cameraName);
            }
        }
    }

    private void initRecyclerView() {

        cameraNamePreset = getResources().getStringArray(R.array.array_camera_name_preset);

        mWarpGridLayoutManager = new GridLayoutManager(this, 3);

        rvCameraNames.setHasFixedSize(true);
        rvCameraNames.setLayoutManager(mWarpGridLayoutManager);

        adapter = new BaseRecyclerAdapter(R.layout.item_camera_change_name) {
            @Override
            public int getItemCount() {
                return cameraNamePreset.length;
            }

            @Override
            public int getItemViewType(int position) {
                // Each position has its own view type, so a holder is only reused for the same
                // position.
                return position;
            }


            @Override
            public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder holder, final int position) {
                final TextView nameView = holder.getTextView(R.id.tvCameraName);

                nameView.setText(cameraNamePreset[position]);
                nameView.setTextColor(position == prePos
                        ? getResources().getColor(R.color.color_61ADFD)
                        : getResources().getColor(R.color.color_3B3B3B));

                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // setText fires the text watcher synchronously, which already sets prePos
                        // to the last preset equal to this text. The later assignment then pins
                        // prePos to the tapped position, which matters only when presets repeat.
                        edtName.setText(nameView.getText());

                        edtName.setSelection(edtName.getText().length());
                        // notifyDataSetChanged rebinds on the next layout pass, by which time
                        // prePos already holds the tapped position.
                        adapter.notifyDataSetChanged();
                        prePos = position;

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("YiPage_SettingList_camera_demand scenarios_click", "success");
                        // Each preset tap reports a statistics event under the camera_name_click
                        // name.
                        StatisticHelper.reportEvent(CameraChangeNameActivity.this, "YiPage_SettingList_camera_name_click", map);
                    }
                });

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }
        };

        rvCameraNames.setAdapter(adapter);

    }

    /**
     * Shows loading indicator 1 and dismisses it first thing in the callback. On success, both
     * entry paths return RESULT_OK with the name under CAMERA_SETTING_NAME. On failure a message
     * is shown and the screen stays open for another try.
     */
    private void updateDeviceToServer(final String name) {
        showLoading(1);
        DevicesManager.getInstance().setNickName(mDevice, name, new DevicesManager.ResultCallback<Void>() {
            @Override
            public void handleCallBack(boolean isSuccess, int errorCode, Void result) {

                dismissLoading(1);
                if (isSuccess) {
                    StatisticHelper.reportClickEvent(CameraChangeNameActivity.this, StatisticHelper.ClickEvent.RENAME);
                    Log.i("TAG", "-pageFrom--"+pageFrom);
                    if (pageFrom == FROM_CAMERA_BIND) {
                        Intent intent = new Intent();
                        intent.putExtra("CAMERA_SETTING_NAME", name);
                        Log.i("TAG", "pageFrom:" +pageFrom);
                        setResult(RESULT_OK, intent);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("CAMERA_SETTING_NAME", name);
                        setResult(RESULT_OK, intent);
                        Log.i("TAG", "intent1:" +intent);
                        // Only the non-bind path posts StatusConfig on the RxBus, and that path
                        // also covers a missing or unknown pageFrom.
                        RxBus.getInstance().post(new StatusConfig());
                    }
                    finish();
                } else {
                    getHelper().showMessage(R.string.failed_to_update_device);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each case adds its own key to this map and reports it under the shared camera_name_click
        // event.
        HashMap<String, String> map = new HashMap<String, String>();

        switch (v.getId()) {
            case R.id.btnSave:
                map.put("YiPage_SettingList_camera_save_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_camera_name_click", map);
                doSaveDevice();
                break;


            case R.id.cleanImage:
                // Clearing the text runs the text watcher, which removes any preset highlight.
                edtName.setText("");
                map.put("YiPage_SettingList_camera_rename_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_camera_name_click", map);
                break;

            case R.id.tvCopy:

                map.put("YiPage_SettingList_camera_Copy number_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_camera_name_click", map);


                ClipboardManager copy = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);

                // Copies only when a device with a non-empty shown id exists; otherwise the tap
                // only reports the event.
                if (mDevice != null && !TextUtils.isEmpty(mDevice.showDid)) {
                    copy.setText(mDevice.showDid + "");
                    Toast toast = Toast.makeText(CameraChangeNameActivity.this,
                            getResources().getString(R.string.cameraSetting_name_hint_copySuccess),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera_change_name);
        setTitle(R.string.change_device_name);

        edtName = (EditText) findViewById(R.id.edtNickName);
        tvUID = (TextView) findViewById(R.id.tvUID);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        rvCameraNames = (RecyclerView) findView(R.id.rvCameraNames);

        findView(R.id.btnSave).setOnClickListener(this);

        findView(R.id.cleanImage).setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeKeybord(edtName, CameraChangeNameActivity.this);
                }
                return false;
            }
        });

        initRecyclerView();

        Intent intent = getIntent();
        // Values other than FROM_CAMERA_SETTING or FROM_CAMERA_BIND leave mDevice null, so the
        // field starts empty and saving does nothing.
        pageFrom = intent.getIntExtra("CAMERA_SETTING_NAME_FROM", -1);//判断从哪个界面进来的
        //获得mDevice的方式
        if (pageFrom == FROM_CAMERA_SETTING) {
            uid = getIntent().getStringExtra("uid");
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        } else if (pageFrom == FROM_CAMERA_BIND) {
            mDevice = (DeviceInfo) intent.getSerializableExtra(DEVICE_INFORMATION);
        }

        AntsLog.d(TAG, "pageFrom=" + pageFrom + " mDevice=" + mDevice);
        if (mDevice != null) {
            edtName.setText(mDevice.nickName);
            edtName.setSelection(edtName.getText().length());
            // A missing shown id is displayed as an empty string instead of the text null.
            deviceId = TextUtils.isEmpty(mDevice.showDid) ? "" : mDevice.showDid;
            tvUID.setText(getString(R.string.txtUID) + ": " + deviceId);
            AntsLog.d(TAG, "mDevice.UID=" + mDevice.UID + " AntsUtil.showDeviceId(mDevice.UID, true)=" + CameraUtil.getShowDeviceId(mDevice.UID, true));
        }

        // Opens the keyboard for the focused view 200 ms later; onDestroy removes this callback if
        // the screen closes first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager manager = ((InputMethodManager) CameraChangeNameActivity.this.getSystemService("input_method"));
                    manager.showSoftInput(CameraChangeNameActivity.this.getCurrentFocus(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

        // Registered after the nickname is prefilled, so that initial text never highlights a
        // matching preset; every later change does.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String nowName = s.toString().trim();

                // The old highlight is cleared first. The loop then highlights every matching
                // preset but leaves prePos at the last match, and a trimmed comparison means
                // surrounding spaces still match.
                if (prePos != -1) {
                    changeItemBg(prePos, false);
                    prePos = -1;
                }
                for (int i = 0; i < cameraNamePreset.length; i++) {
                    if (nowName.equals(cameraNamePreset[i])) {
                        changeItemBg(i, true);
                        prePos = i;
                    }
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending keyboard runnable so it cannot run after destroy. mHandler is null
        // afterwards, so nothing may post to it later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
