/*
 * Shows a three-column grid of camera models for manual pairing, plus two views that start a QR
 * scan instead. initData builds two parallel lists, names and tile drawables, which must stay
 * aligned index by index. The adapter reads both lists by position, and the click handler switches
 * on the drawable id. Picking a tile writes the product key and debug flag into static
 * FirmwareUtil fields, reports a statistics event, opens the next pairing screen and finishes this
 * one. A QR scan that returns RESULT_OK also finishes this screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.DialogButtonListener;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.DrawableAlignSpan;
import com.dorvania.yicamera.view.RecyclerViewGridDecoration;
import com.syvolin.base.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeSelectActivity extends CameraConnectionRootActivity {
    /**
     * Device type labels passed to selectDevice and sent as the value of the statistics event for
     * the chosen tile.
     */
    private static final String H18 = "H18";
    private static final String H19 = "H19";
    private static final String H20 = "H20";
    private static final String H21 = "H21";
    private static final String H30 = "H30";
    private static final String M10 = "M10";
    private static final String Y10 = "Y10";
    private static final String Y11 = "Y11";
    private static final String Y19 = "Y19";
    private static final String Y20 = "Y20";
    private BaseRecyclerAdapter adapter;
    private List<String> presetCameraNameList;
    private List<Integer> presetCameraPicList;
    /**
     * Tile images in display order. Index i pairs with entry i of the array_camera_type_preset
     * string array, so that array needs at least as many entries as this one has.
     */
    private int[] presetCameraPic = new int[]{
            R.drawable.choose_camera_type_g1,
            R.drawable.choose_camera_type_g2,
            R.drawable.choose_camera_type_g3,
            R.drawable.choose_camera_type_g5,
            R.drawable.choose_camera_type_g6,
            R.drawable.choose_camera_type_g7,
            R.drawable.choose_camera_type_g8,
            R.drawable.choose_camera_type_g9
    };
    private String[] presetCameraName;
    private RecyclerView rvCameraType;
    /**
     * Drawable id of the tile that gets the last-bound badge, or -1 when no stored type matches.
     */
    private int lastBindDeviceTypeDrawableId;
    public static final int REQUEST_CODE_DEVICE_QR_SCAN = 1;

    private String[] permissionArray = {
            "android.permission.CAMERA"
    };

    /**
     * Runs after camera permission is granted: opens the scanner with INTENT_FROM 2 and request
     * code 1, which onActivityResult checks. A denial does nothing and leaves the user on this
     * screen.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent(CameraTypeSelectActivity.this, AppVersionQRCodeScanActivity.class);
            intent.putExtra("INTENT_FROM", 2);
            startActivityForResult(intent, REQUEST_CODE_DEVICE_QR_SCAN);
            StatisticHelper.reportYiEvent(CameraTypeSelectActivity.this, YiEvent.BindTypeQRCodeScan);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissionList) {
        }
    };

    /**
     * Maps the product key stored under LAST_BIND_CAMERA_TYPE to its tile drawable, using the same
     * strings that selectDevice passes as productKey. An empty or unknown key gives -1, which
     * matches no drawable id, so no tile is badged.
     */
    private int getLastBindDeviceTypeDrawableId() {
        String ytLastBindCameraType = PreferenceHelper.getInstance().getString("LAST_BIND_CAMERA_TYPE");
        if (TextUtils.isEmpty(ytLastBindCameraType)) {
            return -1;
        }
        if (ytLastBindCameraType.equals("yunyi.camera.v1")) {
            return R.drawable.choose_camera_type_g1;
        }
        if (ytLastBindCameraType.equals("yunyi.camera.htwo1")) {
            return R.drawable.choose_camera_type_g2;
        }
        if (ytLastBindCameraType.equals("h19")) {
            return R.drawable.choose_camera_type_g3;
        }
        if (ytLastBindCameraType.equals("h20")) {
            return R.drawable.choose_camera_type_g5;
        }
        if (ytLastBindCameraType.equals("yunyi.camera.y20")) {
            return R.drawable.choose_camera_type_g6;
        }
        if (ytLastBindCameraType.equals("y10")) {
            return R.drawable.choose_camera_type_g7;
        }
        if (ytLastBindCameraType.equals("h30")) {
            return R.drawable.choose_camera_type_g8;
        }
        if (ytLastBindCameraType.equals("y19")) {
            return R.drawable.choose_camera_type_g9;
        }
        return -1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_type_select);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        setTitle(R.string.connection_choose_camera_type_title);
        // initData must run before initView, because the adapter's item count and bindings read
        // the lists it fills.
        initData();
        initView();
    }

    private void initData() {
        presetCameraName = getResources().getStringArray(R.array.array_camera_type_preset);

        presetCameraNameList = new ArrayList<>();
        presetCameraPicList = new ArrayList<>();
        // Copies only the first presetCameraPic.length names, so any extra entries in the string
        // array are ignored.
        for (int i = 0; i < presetCameraPic.length; i++) {
            presetCameraNameList.add(presetCameraName[i]);
            presetCameraPicList.add(presetCameraPic[i]);
        }


        // Outside China the Y10 drawable and its name are both removed by value, so the two lists
        // keep the same length and stay aligned. The (Integer) cast selects remove(Object); a
        // plain int would select remove(int) and remove by index instead.
        if (!RegionConfig.isChinaCountry()) {
            // 如果是非中国区，取消 Y10 本地配网
            presetCameraPicList.remove((Integer) R.drawable.choose_camera_type_g7);
            presetCameraNameList.remove(getString(R.string.my_camera_Y10));
        }
        // Runs after the lists are final, because the badge check compares this id against the
        // drawables left in the list.
        lastBindDeviceTypeDrawableId = getLastBindDeviceTypeDrawableId();
    }

    private void initView() {
        rvCameraType = (RecyclerView) findView(R.id.rvCameraType);
        rvCameraType.setLayoutManager(new GridLayoutManager(this, 3));
        rvCameraType.setHasFixedSize(true);
        rvCameraType.addItemDecoration(new RecyclerViewGridDecoration(this));
        adapter = new BaseRecyclerAdapter(R.layout.item_rv_camera_type) {
            @Override
            public int getItemCount() {
                // The count comes from the name list, which has the same length as the picture
                // list after initData.
                return presetCameraNameList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                holder.getImageView(R.id.ivCameraPic).setImageResource(presetCameraPicList.get(position));
                // For the g2 tile the label is built from presetCameraName with the position
                // appended. A DrawableAlignSpan then covers that last character, so the label
                // image is drawn in its place. For example, a four-character name at position 1
                // gives a five-character string with the span over index 4 to 5.
                if (R.drawable.choose_camera_type_g2 == presetCameraPicList.get(position)) {
                    String curCameraName = presetCameraName[position];
                    SpannableString ss = new SpannableString(curCameraName + position);
                    DrawableAlignSpan alignSpan = new DrawableAlignSpan(CameraTypeSelectActivity.this, R.drawable.choose_camera_type_g2_label, 2);
                    ss.setSpan(alignSpan, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView v = holder.getTextView(R.id.tvCameraName);
                    v.setText(ss);
                } else {
                    holder.getTextView(R.id.tvCameraName).setText(presetCameraNameList.get(position));
                }
                // The badge is shown for the last-bound type and hidden for every other row, since
                // holders are reused.
                if (lastBindDeviceTypeDrawableId == presetCameraPicList.get(position) && RegionConfig.isChinaCountry()) {
                    holder.getImageView(R.id.ivCameraLastBind).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tvCameraLastBind).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.ivCameraLastBind).setVisibility(View.GONE);
                    holder.getTextView(R.id.tvCameraLastBind).setVisibility(View.GONE);
                }
            }
        };
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The manual-bind event is reported for every tap, including a g1 tap that ends in
                // the unsupported dialog.
                StatisticHelper.reportYiEvent(CameraTypeSelectActivity.this, YiEvent.BindTypeManual);
                switch (presetCameraPicList.get(position)) {
                    case R.drawable.choose_camera_type_g1:
                        // The g1 model is allowed outside China, or for users whose type is "1"
                        // (isMiUser). Other users in China get a dialog and stay on this screen.
                        if (!RegionConfig.isChinaCountry() || isMiUser()) {
                            selectDevice(H18, "yunyi.camera.v1", false);
                        } else {
                            getHelper().showDialog(R.string.connection_yi_account_not_support_g1, R.string.ok, (DialogButtonListener) null);
                        }
                        break;
                    case R.drawable.choose_camera_type_g2:
                        selectDevice(H21, "yunyi.camera.htwo1", false);
                        break;
                    case R.drawable.choose_camera_type_g3:
                        selectDevice(H19, "h19", false);
                        break;
                    case R.drawable.choose_camera_type_g5:
                        selectDevice(H20, "h20", false);
                        break;
                    case R.drawable.choose_camera_type_g6:
                        selectDevice(Y20, "yunyi.camera.y20", false);
                        break;
                    case R.drawable.choose_camera_type_g7:
                        selectDevice(Y10, "y10", false);
                        break;
                    case R.drawable.choose_camera_type_g8:
                        selectDevice(H30, "h30", false);
                        break;
                    case R.drawable.choose_camera_type_g9:
                        selectDevice(Y19, "y19", false);
                        break;
                }
            }
        });
        rvCameraType.setAdapter(adapter);
        findView(R.id.ivCameraTypeQrcode).setOnClickListener(this);
        findView(R.id.tvCameraTypeQrScan).setOnClickListener(this);
    }

    private boolean isMiUser() {
        // Compares the current user's type with "1"; this needs getUser() to return a user.
        return UserManager.getInstance().getUser().getUserType().equals("1");
    }

    private void selectDevice(String deviceType, String productKey, boolean debugEnable) {
        // These are static fields, so the chosen key and flag stay set after this activity
        // finishes below.
        FirmwareUtil.productKey = productKey;
        FirmwareUtil.debugEnabled = debugEnable;
        // The event name depends on both region and user type; the device type label is sent as
        // its value.
        if (RegionConfig.isChinaCountry() && isMiUser()) {
            StatisticHelper.reportEventResult(this, "MiSelectCamera", deviceType);
        } else {
            StatisticHelper.reportEventResult(this, "YiSelectCamera", deviceType);
        }
        // Only h30 goes to PreConnectActivity; every other key goes to ChoiceModeActivity.
        if (FirmwareUtil.productKey.equals("h30")) {
            toActivity(PreConnectActivity.class);
        } else {
            toActivity(ChoiceModeActivity.class);
        }
        // Finishing removes this picker from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that returns RESULT_OK also closes this picker; any other result leaves it open.
        if (requestCode == REQUEST_CODE_DEVICE_QR_SCAN && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on this page, using the inherited pageDuration, each time the
        // activity pauses.
        StatisticHelper.reportYiEventDuration(this, YiEvent.PageCameraTypeSelect, pageDuration);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The QR icon and its text start the same flow: camera permission is requested with code
        // 103, and the callback above opens the scanner.
        if (viewId == R.id.tvCameraTypeQrScan || viewId == R.id.ivCameraTypeQrcode) {
            PermissionUtil.newInstance(this).requestPermissions(this, 103,
                    permissionRequestListener, permissionArray);
        }

    }
}
