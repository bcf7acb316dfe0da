/*
 * A header LinearLayout for alarm settings that shows the device's usage scene and lets the user
 * toggle a mode in which a three-column grid of user tags appears for selection. loadData stores
 * the tag list and calls setData. setData records the scene name, updates the header through
 * setTagName and rebuilds the grid adapter. Clicks on the modify row or the root row flip
 * editMode, refresh the visible widgets and report to an optional ConfirmListener. The tag last
 * tapped in the grid is kept for getDeviceTagBean.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.bingdevicesuccess.adapter.SelectUseAdapter;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

/**
 * 类说明：设备告警管理Header
 */

public class CameraAlarmNotifyHeaderView extends LinearLayout implements View.OnClickListener {
    private final String TAG = CameraAlarmNotifyHeaderView.class.getSimpleName();
    private ImageView typeIcon;
    private TextView tagNameText;
    private TextView noticeText;
    private TextView noticeZdyText;
    private TextView typeTitle, modifyText;
    private EnableLayout modifyLayout;
    private ImageView editIcon;
    private RecyclerView userRecycler;
    private SelectUseAdapter userAdapter;
    private TextView nameZdyText;
    private String currentTag;
    private ArrayList<String> tagNames = new ArrayList<>();
    private final int[] tagIcons = {R.drawable.icon_user_type_home_select, R.drawable.icon_user_type_baby_select, R.drawable.icon_user_type_pet_select,
            R.drawable.icon_user_type_old_people_select, R.drawable.icon_user_type_shop_select,
            R.drawable.icon_user_type_customize_select
    };
    private LinearLayout rootLayout;
    /**
     * Starts true. In refreshEditState, true is the collapsed state with the edit icon and the
     * modify label; false shows the type title, the grid and the finish label.
     */
    private boolean editMode = true;
    /**
     * Replaced as a whole by loadData. The adapter receives this same list, and grid clicks index
     * into it by position.
     */
    private ArrayList<DeviceTagInfo.DeviceTagBean> userTags = new ArrayList<>();
    private ConfirmListener confirmListener;
    /**
     * Null until a grid item is tapped. It keeps its last value when the adapter is rebuilt.
     */
    private DeviceTagInfo.DeviceTagBean selectedTag;
    /**
     * Written only by setNotClick(false), which stores false, so onConfirm always receives false.
     */
    private boolean jumpFlag;

    public CameraAlarmNotifyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagNames();
        initViews(context);
    }

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.cameraalarm_notify_heade_view, this, true);
        typeIcon = (ImageView) v.findViewById(R.id.iv_type);
        tagNameText = (TextView) v.findViewById(R.id.tv_name);
        noticeText = (TextView) v.findViewById(R.id.tv_notice);
        noticeZdyText = (TextView) v.findViewById(R.id.tv_notice_zdy);
        modifyText = (TextView) v.findViewById(R.id.tv_modify);
        modifyLayout = (EnableLayout) v.findViewById(R.id.ll_modify);
        modifyLayout.setOnClickListener(this);
        rootLayout = (LinearLayout) v.findViewById(R.id.ll_root1);
        rootLayout.setOnClickListener(this);
        editIcon = (ImageView) v.findViewById(R.id.iv_edit);
        userRecycler = (RecyclerView) v.findViewById(R.id.rc_user_select);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        userRecycler.setLayoutManager(layoutManager);
        // Three vertical columns, with 12 dp gaps converted to pixels for the spacing decoration.
        userRecycler.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtil2.dip2px(12.0F, getContext()), false));
        typeTitle = (TextView) v.findViewById(R.id.tv_type_title);
        nameZdyText = (TextView) v.findViewById(R.id.tv_name_zdy);
    }

    public void setData(String data) {
        applyTag(data, true);
    }


    /**
     * isFirst is only logged, so the result is the same for true and false. The grid adapter is
     * recreated on every call.
     */
    private void applyTag(String data, boolean isFirst) {
        currentTag = data;
        setTagName(data);
        AntsLog.e(TAG, "=isFirst==" + isFirst);
        AntsLog.e(TAG, "=listData==" + userTags.size());
        AntsLog.e(TAG, "=isJump==" + jumpFlag);
        refreshUserList();
    }

    private void initTagNames() {
        tagNames.clear();
        tagNames.add("看家");
        tagNames.add("看宝宝");
        tagNames.add("看宠物");
        tagNames.add("看老人");
        tagNames.add("看店");
        tagNames.add("自定义");
    }

    /**
     * Builds a new adapter on each call instead of reusing userAdapter, sets it on the recycler
     * and then hands it userTags. The click callback checks the position against userTags' size,
     * so an out-of-range position leaves selectedTag unchanged.
     */
    private void refreshUserList() {
        AntsLog.e(TAG, "isFirst ===");
        AntsLog.e(TAG, "isFirst =111==");
        userAdapter = new SelectUseAdapter(R.layout.bing_device_success_view_selectuser_item);
        userAdapter.setItemClick(new SelectUseAdapter.OnUseItemClickListener() {
            @Override
            public void itemClick(DeviceTagInfo.DeviceTagBean deviceTagBean, int position) {
                if (userTags.size() > position) {
                    selectedTag = userTags.get(position);
                }
            }
        });
        userRecycler.setAdapter(userAdapter);
        userAdapter.setData(userTags);
        AntsLog.e(TAG, "isFirst ==222=" + userTags.size());
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called after editMode changes, as onClick does. Besides switching visibility and
     * labels, it also rebuilds the grid through refreshUserList.
     */
    public void refreshEditState() {
        if (editMode) {
            editIcon.setVisibility(VISIBLE);
            modifyText.setText(R.string.system_modify);
            modifyText.setTextColor(Color.parseColor("#434043"));
            typeTitle.setVisibility(GONE);
            userRecycler.setVisibility(GONE);
        } else {
            editIcon.setVisibility(GONE);
            modifyText.setText(R.string.system_finish);
            modifyText.setTextColor(Color.parseColor("#049C8D"));
            typeTitle.setVisibility(VISIBLE);
            userRecycler.setVisibility(VISIBLE);
        }
        refreshUserList();
    }

    public void loadData(String type, ArrayList<DeviceTagInfo.DeviceTagBean> listData) {
        AntsLog.e(TAG, "==requestData=" + listData.size());
        // listData must not be null, because its size is logged above. The list is kept by
        // reference, so later changes to it show in the grid after the next rebuild.
        userTags = listData;
        setData(type);
    }

    public DeviceTagInfo.DeviceTagBean getDeviceTagBean() {
        return selectedTag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_modify:
                editMode = !editMode;
                if (confirmListener != null) {
                    confirmListener.onEditModeChanged(editMode);
                    // The listener is called before refreshEditState, so modifyText still shows
                    // the label from the previous state. Once refreshEditState has run, onConfirm
                    // fires only when that old label is the finish text, that is, when leaving the
                    // grid with editMode turning back to true. The ll_root1 branch refreshes first
                    // and never calls onConfirm.
                    if (TextUtils.equals(modifyText.getText().toString(), getContext().getString(R.string.system_finish))) {
                        confirmListener.onConfirm(editMode, jumpFlag);
                    }
                }
                refreshEditState();
                break;
            case R.id.ll_root1:
                editMode = !editMode;
                refreshEditState();
                if (confirmListener != null) {
                    confirmListener.onEditModeChanged(editMode);
                }
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm(boolean editMode, boolean jumpFlag);

        void onEditModeChanged(boolean editMode);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * An empty, unknown or last name (the custom scene) shows the custom name and notice views.
     * Any other match shows the icon at the same index in tagIcons, plus the name. Only
     * visibility, the icon and the name are set here; the notice texts come from the layout.
     */
    public void setTagName(String tag) {
        int position = -1;
        if (!TextUtils.isEmpty(tag)) {
            position = tagNames.indexOf(tag);
        }

        if (position == tagNames.size() - 1 || position == -1) {
            typeIcon.setVisibility(GONE);
            tagNameText.setVisibility(GONE);
            noticeText.setVisibility(GONE);
            nameZdyText.setVisibility(VISIBLE);
            noticeZdyText.setVisibility(VISIBLE);

        } else {
            nameZdyText.setVisibility(GONE);
            noticeZdyText.setVisibility(GONE);
            typeIcon.setVisibility(VISIBLE);
            tagNameText.setVisibility(VISIBLE);
            noticeText.setVisibility(VISIBLE);
            typeIcon.setImageResource(tagIcons[position]);
            tagNameText.setText(tag);
        }
    }

    /**
     * true hides the modify row and makes the root row unclickable, leaving the header as it is.
     * false stores false in jumpFlag and resets the header with an empty name, which shows the
     * custom-scene views and rebuilds the grid. Passing false does not bring back the modify row
     * or the root row's clickability.
     */
    public void setNotClick(boolean notClick) {
        if (notClick) {
            if (modifyLayout != null) {
                modifyLayout.setVisibility(GONE);
            }
            if (rootLayout != null) {
                rootLayout.setClickable(false);
            }
        } else {
            jumpFlag = notClick;
            setData("");
        }
    }
}
