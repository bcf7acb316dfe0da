/*
 * Custom view that lets the user pick a device tag and one of its sub-tags as the camera name,
 * then binds that choice to a device through the cloud API. The constructor posts loadData, which
 * fetches every tag, parses the tags into DeviceTagBean lists and fills two three-column grids. A
 * failed load reposts itself until it succeeds or the view is detached. Tag clicks, sub-tag clicks
 * and edits to the name box all update the shared tagId, childId, deviceTagBean and childBeans
 * fields, which keeps the name box and the sub-tag highlight in step. saveDevice does nothing
 * until deviceTagBean is set, either by a tag click or by the "看家" default in updata.
 */
package com.dorvania.yicamera.bingdevicesuccess;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.bingdevicesuccess.adapter.SelectNameAdapter;
import com.dorvania.yicamera.bingdevicesuccess.adapter.SelectUseAdapter;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.google.gson.Gson;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingDeviceSuccessView extends LinearLayout implements View.OnClickListener {
    private final String                                 TAG           = "BingDeviceSuccessView";
    private       EditText cameraNameEdit;
    private       RecyclerView userSelectList;
    private       RecyclerView nameSelectList;
    private       SelectUseAdapter                       userAdapter;
    private       SelectNameAdapter                      nameAdapter;
    /**
     * Parsed tag list from the last successful load; it stays null until then, and
     * onAttachedToWindow checks for that null to decide whether to restart loading.
     */
    private       ArrayList<DeviceTagInfo.DeviceTagBean> tagBeans;
    /**
     * Sub-tags of the currently chosen tag; findChildPosition searches only this list.
     */
    private       ArrayList<DeviceTagInfo.DeviceTagBean.DeviceTagChildBean> childBeans;
    /**
     * tagId and childId are the ids that saveDevice sends; childId becomes "" when the name box
     * matches no sub-tag, and stays null if nothing has set it yet.
     */
    private       String                                         tagId;
    private       String                                         childId;
    private       DeviceTagInfo.DeviceTagBean                    deviceTagBean;
    private       FrameLayout                                    fl_zdy;
    private       EditText                                       et_zdy;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * reload runs on that thread.
     */
    private Handler  handler = new Handler();
    /**
     * Set while the view is off the window; the load callbacks check it before reposting a retry.
     */
    private boolean  detached;
    // Retries loading the tag list until it succeeds
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadData();

        }
    };

    public BingDeviceSuccessView(Context context) {
        this(context, null);

    }

    public BingDeviceSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // The first load is posted rather than called, so it runs after the constructor has
        // returned.
        handler.post(runnable);


    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bing_device_success_view, this, true);
        fl_zdy = (FrameLayout) view.findViewById(R.id.fl_zdy);
        et_zdy = (EditText) view.findViewById(R.id.et_zdy);
        TextView tv_zdy = (TextView) view.findViewById(R.id.tv_zdy);
        // The confirm button for the custom name routes through onClick, which matches on
        // R.id.tv_zdy.
        tv_zdy.setOnClickListener(view1 -> onClick( view1));
        cameraNameEdit = (EditText) view.findViewById(R.id.etCameraName);
        userSelectList = (RecyclerView) view.findViewById(R.id.rc_user_select);
        nameSelectList = (RecyclerView) view.findViewById(R.id.rc_name);
        // Both grids use three columns, which SpaceItemDecoration relies on to find the first
        // column.
        userSelectList.addItemDecoration(new SpaceItemDecoration(dpToPx(12)));//item间隔
        nameSelectList.addItemDecoration(new SpaceItemDecoration(dpToPx(12)));//item间隔

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        userSelectList.setLayoutManager(manager);
        nameSelectList.setLayoutManager(new GridLayoutManager(context, 3));
        userAdapter = new SelectUseAdapter(R.layout.bing_device_success_view_selectuser_item);
        userAdapter.setItemClick(BingDeviceSuccessView.this::selectTag);
        userSelectList.setAdapter(userAdapter);

        nameAdapter = new SelectNameAdapter(R.layout.bing_device_success_view_selectname_item);
        nameAdapter.setItemClick(BingDeviceSuccessView.this::selectChildTag);

        cameraNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the name box, including setText calls made by this class, re-finds
                // the sub-tag with exactly that name. No match clears childId and the highlight,
                // and tagId is left as it was.
                int i = findChildPosition(cameraNameEdit.getText().toString());
                if (i == -1) {
                    childId = "";

                } else {
                    childId = childBeans.get(i).getId();
                }
                nameAdapter.setPosition(i);
                AntsLog.e("===", "==id=" + childId);
                AntsLog.e("===", "==tagId=" + tagId);
            }
        });
        nameSelectList.setAdapter(nameAdapter);
    }

    private void selectChildTag(DeviceTagInfo.DeviceTagBean.DeviceTagChildBean deviceTagChildBean, int position) {
        tagId = deviceTagChildBean.getTagId();
        childId = deviceTagChildBean.getId();
        AntsLog.e("===", "==id=" + childId);
        AntsLog.e("===", "==tagId=" + tagId);
        cameraNameEdit.setText(deviceTagChildBean.getSubTagName());
        // This runs after setText, whose watcher has already set the highlight to the first
        // sub-tag with that name, so a duplicate name still highlights the item actually clicked.
        nameAdapter.setPosition(position);


    }

    /**
     * The last tag in the list is treated as the custom one: its edit box is shown, blank while
     * the name is still the default "自定义", otherwise filled with the current name. tagId is set
     * to this tag's id here, so saveDevice sends this tag when no sub-tag has been picked.
     */
    private void selectTag(DeviceTagInfo.DeviceTagBean deviceTagBean_, int position) {
        deviceTagBean = deviceTagBean_;
        tagId = deviceTagBean.getId();
        if ( position == tagBeans.size() - 1) {
            fl_zdy.setVisibility(VISIBLE);
            if (TextUtils.equals(deviceTagBean.getTagName(), "自定义")) {
                et_zdy.setText("");
            } else {
                et_zdy.setText(deviceTagBean.getTagName());
            }
        } else {
            fl_zdy.setVisibility(GONE);
        }
        childBeans = deviceTagBean.getDeviceTagChildBeans();
        // Matching the current name against the new tag's sub-tags keeps a typed name selected
        // when it also exists under this tag; otherwise childId is cleared.
        nameAdapter.setData(childBeans, findChildPosition(cameraNameEdit.getText().toString()));
        int childPosition = findChildPosition(cameraNameEdit.getText().toString());
        if (childPosition == -1) {
            childId = "";
        } else {
            childId = childBeans.get(childPosition).getId();
        }
        AntsLog.e("===", "==id=" + childId);
        AntsLog.e("===", "==tagId=" + tagId);
    }

    /**
     * Returns the index of the first sub-tag whose name equals name exactly, or -1 when no tag is
     * loaded or name is empty. For example, "Door" in ["Hall", "Door", "Door"] gives 1.
     */
    private int findChildPosition(String name) {
        if (childBeans != null && !TextUtils.isEmpty(name)) {
            for (int i = 0; i < childBeans.size(); i++) {
                if (TextUtils.equals(name, childBeans.get(i).getSubTagName())) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Each call builds a client from the current user's token and secret. Any path other than code
     * "20000" with fully parseable data clears pending runs and reposts the runnable with no
     * delay.
     */
    public void loadData() {
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient.getIotTagAll(new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.e(TAG, "=error==" + response);
                handler.removeCallbacks(runnable);
                if (!detached) handler.post(runnable);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e(TAG, "===" + response.toString());
                try {
                    // The code field is compared as a string; only "20000" is treated as success.
                    String code = response.getString("code");
                    if (TextUtils.equals(code, "20000")) {
                        DeviceTagInfo deviceTagInfo = new DeviceTagInfo();
                        ArrayList<DeviceTagInfo.DeviceTagBean> deviceTagBeans = new ArrayList<>();
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            // getString and getInt throw JSONException when a field is missing, so
                            // one bad tag drops the whole response and triggers a retry.
                            JSONObject deviceTagInfoJson = data.getJSONObject(i);
                            DeviceTagInfo.DeviceTagBean deviceTagBean = new DeviceTagInfo.DeviceTagBean();
                            deviceTagBean.setTagOrder(deviceTagInfoJson.getString("tagOrder"));
                            deviceTagBean.setUpdatedBy(deviceTagInfoJson.getString("updatedBy"));
                            deviceTagBean.setHumanFlag(deviceTagInfoJson.getInt("humanFlag"));
                            deviceTagBean.setTagName(deviceTagInfoJson.getString("tagName"));
                            deviceTagBean.setPushType(deviceTagInfoJson.getInt("pushType"));
                            deviceTagBean.setAudioDecibel(deviceTagInfoJson.getInt("audioDecibel"));
                            deviceTagBean.setAudioFlag(deviceTagInfoJson.getInt("audioFlag"));
                            deviceTagBean.setCreatedBy(deviceTagInfoJson.getString("createdBy"));
                            deviceTagBean.setPushSensitivity(deviceTagInfoJson.getInt("pushSensitivity"));
                            deviceTagBean.setId(deviceTagInfoJson.getString("id"));

                            String timePeriods = deviceTagInfoJson.getString("timePeriods");
                            deviceTagBean.setTimePeriods(timePeriods);
                            deviceTagBean.setPushInterval(deviceTagInfoJson.getInt("pushInterval"));
                            deviceTagBean.setMoveFlag(deviceTagInfoJson.getInt("moveFlag"));
                            ArrayList<DeviceTagInfo.DeviceTagBean.DeviceTagChildBean> deviceTagChildBeans = new ArrayList<>();
                            JSONArray childArray = deviceTagInfoJson.getJSONArray("subTagList");
                            for (int j = 0; j < childArray.length(); j++) {

                                // Sub-tags are mapped by Gson field by field, unlike the manual
                                // parsing of the tags above.
                                DeviceTagInfo.DeviceTagBean.DeviceTagChildBean deviceTagChildBean = new Gson().fromJson(childArray.get(j).toString(), DeviceTagInfo.DeviceTagBean.DeviceTagChildBean.class);
                                deviceTagChildBeans.add(deviceTagChildBean);
                            }
                            deviceTagBean.setDeviceTagChildBeans(deviceTagChildBeans);
                            deviceTagBeans.add(deviceTagBean);
                        }
                        deviceTagInfo.setDeviceTagBeans(deviceTagBeans);
                        // tagBeans is set before updata, which reads it.
                        tagBeans = deviceTagInfo.getDeviceTagBeans();
                        updata();
                        // Success removes any queued retry, so loading stops here.
                        handler.removeCallbacks(runnable);
                    } else {

                        handler.removeCallbacks(runnable);
                        if (!detached) handler.post(runnable);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.removeCallbacks(runnable);
                    if (!detached) handler.post(runnable);
                }

            }
        });
    }

    /**
     * Shows all tags in the tag grid. Any tag named "看家" becomes the default deviceTagBean and has
     * its sub-tags listed; if several carry that name, the last one wins. tagId is not set here,
     * so saveDevice falls back to deviceTagBean's id.
     */
    private void updata() {
        userAdapter.setData(tagBeans);
        for (int i = 0; i < tagBeans.size(); i++) {
            if (TextUtils.equals(tagBeans.get(i).getTagName(), "看家")) {
                childBeans = tagBeans.get(i).getDeviceTagChildBeans();
                deviceTagBean = tagBeans.get(i);
                nameAdapter.setData(childBeans, findChildPosition(cameraNameEdit.getText().toString()));
            }
        }
    }


    /**
     * Stores the chosen tag in DevicesManager's tag map under uid, then binds it remotely. The
     * response is only logged, so a failed bind is not reported to the caller.
     */
    public void saveDevice(String uid) {
        if (deviceTagBean == null) {
            return;
        }
        DevicesManager.getInstance().getTagMap().put(uid, deviceTagBean);
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        AntsLog.e("===", "==saveDevice=111=deviceTagBean.getTagName=" + deviceTagBean.getTagName());
        AntsLog.e("===", "==adapter.getZdyNname()=" + userAdapter.getZdyNname());
        // The custom name from the adapter is sent only when the tag name is empty, and ""
        // otherwise. The tag id is tagId, or deviceTagBean's id when tagId is empty, as after the
        // "看家" default.
        cloudApiClient.bindDeviceTag(!TextUtils.isEmpty(deviceTagBean.getTagName()) ? "" : userAdapter.getZdyNname(), uid, TextUtils.isEmpty(tagId) && deviceTagBean != null ? deviceTagBean.getId() : tagId, childId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.e("===", "==saveDevice=response:" + response);

            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e("===", "==saveDevice=" + response.toString());
            }
        });
    }

    /**
     * A blank or all-space name falls back to the box's hint text.
     */
    public String getCameraName() {
        if (!TextUtils.isEmpty(cameraNameEdit.getText().toString().trim())) {
            return cameraNameEdit.getText().toString().trim();
        } else {
            return cameraNameEdit.getHint().toString();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_zdy:
                // A blank custom name reverts to "自定义"; for example, "  " becomes "自定义" and
                // "Garage" stays "Garage". The box is hidden and the tag grid is updated.
                String trim = TextUtils.isEmpty(et_zdy.getText().toString().trim()) ? "自定义" : et_zdy.getText().toString().trim();
                fl_zdy.setVisibility(GONE);
                userAdapter.updateZyiName(trim);
                break;
        }
    }

    /**
     * Gives each cell a left and bottom gap of space pixels, with no left gap for first-column
     * cells.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;


            int position = parent.getChildLayoutPosition(view);
            // With three columns, positions 0, 3, 6 and so on are first-column cells; position 4,
            // for example, keeps its left gap.
            if (position % 3 == 0) {
                outRect.left = 0;
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading restarts only after a real detach with no tags yet loaded; on the first attach,
        // detached is false and the constructor's post is already pending.
        if (detached && tagBeans == null) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Removing every queued post stops the retry loop while the view is off the window.
        handler.removeCallbacksAndMessages(null);
    }
    public void setCameraName(String cameraName) {
        // Setting the text also fires the watcher, which re-selects the matching sub-tag or clears
        // childId.
        if (TextUtils.isEmpty(cameraName)){
            cameraNameEdit.setText("");
        }else
        cameraNameEdit.setText(cameraName);


    }
}
