/*
 * Shows a camera's pan-tilt presets as a four-column grid of snapshot thumbnails and handles two
 * actions on them. Tapping a preset moves the camera to it; in edit mode, presets are picked and
 * then deleted on the device. Preset indices come from the camera's cached device info, and each
 * thumbnail path is stored in preferences under uid + "PRESET_IMAGE_URL" + index. mList holds the
 * grid items and chooseItems holds the picked ones, which are the same objects. Deletion sends one
 * command at a time, starting the next from each success callback. After a tap, a handler polls
 * until the live frame shows the camera resting at a preset, then snaps the video and replaces
 * that thumbnail.
 */
package com.dorvania.yicamera.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.PresetFile;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.bumptech.glide.Glide;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresetManageFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "PresetManageFragment";
    private RecyclerView presetRecyclerView;
    private View rootView;
    private ImageView imageEdit;
    private RelativeLayout rlTitlePreset;
    private RelativeLayout rlTitlePresetEdit;
    private TextView cancelTv, chooseTv;
    private TextView imageDelete;
    private RelativeLayout rlPresetEmpty,rlDelete;
    /**
     * Replaced by a new list on each updatePresets call, so references to old items go stale after
     * a refresh.
     */
    private List<PresetFile> mList = new ArrayList<>();
    /**
     * Assigned by reference from the camera's device info, not copied.
     */
    private List<Integer> presets = new ArrayList<>();
    private DeviceInfo mDeviceInfo;
    private AntsCamera mAntsCamera;
    private CameraCommandHelper mCommandHelper;
    private boolean isEditMode;
    private BaseRecyclerAdapter photoAdapter;
    /**
     * Index into chooseItems of the preset being deleted; the chain ends when it reaches
     * chooseItems.size().
     */
    private int deleteStartPosition;
    private String uid;
    /**
     * Counts presetUpdateRunnable runs since the last resetPresets. With MAX_TIME 20, checks run 3
     * s after a tap and then every second, 20 runs in all, the last about 22 s after the tap.
     */
    private int time = 0;
    private int MAX_TIME = 20;
    private Handler mHandler = new Handler();
    private List<PresetFile> chooseItems = new ArrayList<>();
    /**
     * The last tapped item; the polling runnable refreshes the thumbnail of this one.
     */
    private PresetFile presetPhotoInfo;
    /**
     * Marks a delete that would leave fewer than two presets while cruising in mode 0.
     */
    private boolean isPresetMini;

    /**
     * The uid is read back in onCreateView; an empty uid leaves the camera fields null.
     */
    public static PresetManageFragment newInstance(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        PresetManageFragment fragment = new PresetManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preset_manage, null);
        uid = getArguments().getString("uid");
        initViews(rootView);
        // With an empty uid, mAntsCamera and mCommandHelper stay null, and updatePresets then
        // returns early.
        if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
            // The camera is opened through the proxy from the device's P2P description; its
            // command helper sends the call and delete preset commands.
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
            mCommandHelper = mAntsCamera.getCommandHelper();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        imageEdit = rootView.findViewById(R.id.image_edit);
        rlTitlePreset = rootView.findViewById(R.id.rlTitlePreset);
        rlTitlePresetEdit = rootView.findViewById(R.id.rlTitlePresetEdit);
        rlPresetEmpty = rootView.findViewById(R.id.rlPresetEmpty);
        cancelTv = rootView.findViewById(R.id.cancelTv);
        chooseTv = rootView.findViewById(R.id.choosTv);
        imageDelete = rootView.findViewById(R.id.imageDelete);
        rlDelete = rootView.findViewById(R.id.rlDelete);
        presetRecyclerView = rootView.findViewById(R.id.presetRecyclerView);
        presetRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        photoAdapter = new BaseRecyclerAdapter(R.layout.preset_grid_item_photo) {
            @Override
            public int getItemCount() {
                return mList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, final int position) {
                PresetFile info = mList.get(position);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getImageView(R.id.ivImage).getLayoutParams();
                // Thumbnail height is a quarter of the screen width at 16:9, using integer
                // division: for a width of 1080, 1080/4 = 270, 270*9 = 2430, 2430/16 = 151.
                params.height = DensityUtil.screenWidth / 4 * 9 / 16;
                holder.getView(R.id.ivImage).setLayoutParams(params);
                // The select overlay shows only in edit mode, and the iv_yh_preset selected state
                // mirrors the item's isDelete flag.
                if (isEditMode) {
                    holder.getView(R.id.select).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.select).setVisibility(View.GONE);
                }
                if (info.isDelete) {
                    holder.getView(R.id.iv_yh_preset).setSelected(true);
                } else {
                    holder.getView(R.id.iv_yh_preset).setSelected(false);
                }
                AntsLog.d(TAG, "info.filePath : " + info.filePath);
                // Glide loads the stored file path into the image; the placeholder is shown until
                // the load finishes.
                Glide.with(PresetManageFragment.this)
                        .asBitmap()
                        .load(info.filePath)
                        .thumbnail(0.5F)
                        .placeholder(R.drawable.img_camera_pic_def)
                        .dontAnimate()
                        .into(holder.getImageView(R.id.ivImage));
            }
        };
        presetRecyclerView.setAdapter(photoAdapter);
        chooseTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        imageEdit.setOnClickListener(this);
        imageDelete.setOnClickListener(this);
        photoAdapter.setItemClickListener(this);
    }

    /**
     * Public refresh entry that does nothing in edit mode, so a pending selection is not wiped.
     */
    public void addPreset() {
        if (isEditMode) {
            return;
        }
        updatePresets();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                // exitDeleteMode clears chooseItems, and cancelChooseAll then clears each item's
                // isDelete flag; the notify redraws the grid without the overlays.
                exitDeleteMode();
                cancelChooseAll();
                photoAdapter.notifyDataSetChanged();
                break;
            case R.id.choosTv:
                chooseAllOrNone();
                break;
            case R.id.imageDelete:
                // With nothing chosen, the delete button is disabled and no dialog is shown.
                if (chooseItems.size() < 1) {
                    imageDelete.setEnabled(false);
                    return;
                }
                // The PTZ info is needed for the cruise check below; without it the tap does
                // nothing.
                AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = mAntsCamera.getCameraInfo().deviceInfo.pizInfo;
                if (pizInfo == null) {
                    return;
                }
                String message = "";
                // One chosen item gets the singular message; more than one gets the plural with
                // the count.
                if (chooseItems.size() == 1) {
                    message = getString(R.string.delete_preset);
                } else if (chooseItems.size() > 1) {
                    message = String.format(getString(R.string.delete_presets), chooseItems.size());
                }
                // Cruising between presets needs at least two of them left
                isPresetMini = false;
                // Example: 3 presets with 2 chosen leaves 1, which is below 2. With curiseState 1
                // and cruiseMode 0, the warning message replaces the normal one and the flag is
                // set.
                if ((mList.size() - chooseItems.size()) < 2 && pizInfo.curiseState == 1
                        && pizInfo.cruiseMode == 0) {
                    // This is set afresh on each delete tap and read only after the last
                    // successful deletion, where it is also cleared.
                    isPresetMini = true;
                    message = String.format(getString(R.string.preset_less_two), chooseItems.size());
                }
                getHelper().showConfirmDialog(
                        message,
                        getString(R.string.cancel),
                        getString(R.string.delete),
                        new DialogButtonListener() {
                            @Override
                            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                                // The chain starts at the first chosen item, and the loading view
                                // stays up until the chain ends or fails.
                                deleteStartPosition = 0;
                                ((BaseActivity) getActivity()).showLoading();
                                deletePtzPreset(chooseItems.get(deleteStartPosition));
                            }

                            @Override
                            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                            }
                        });
                break;
            case R.id.image_edit:
                // Entering edit mode hides the parent's radio group and swaps the title bars;
                // delete stays disabled until an item is chosen.
                isEditMode = true;
                ((CameraPlayerBottomFragment)getParentFragment()).hideOrShowRadioGroup();
                rlTitlePresetEdit.setVisibility(View.VISIBLE);
                rlDelete.setVisibility(View.VISIBLE);
                rlTitlePreset.setVisibility(View.INVISIBLE);
                imageDelete.setEnabled(false);
                photoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    // Deletes the chosen presets one after another, starting at deleteStartPosition
    private void deletePtzPreset(final PresetFile presetFile) {
        // The second argument is true only for the last chosen item. Each success deletes the
        // thumbnail file and its preference key, using the index echoed in the response, then
        // moves on to the next item.
        mCommandHelper.delUserPtzPreset(presetFile.preset,deleteStartPosition == chooseItems.size()-1,new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp result) {
                AntsLog.d(TAG, "delete success : " + deleteStartPosition);
                FileUtils2.delete(new File(presetFile.filePath));
                PreferenceHelper.getInstance().remove(uid + "PRESET_IMAGE_URL" + (int) result.presetIndex);
                deleteStartPosition++;
                // The next delete is sent only after this one succeeds, so the commands never
                // overlap.
                if (deleteStartPosition < chooseItems.size()) {
                    deletePtzPreset(chooseItems.get(deleteStartPosition));
                } else {
                    // Edit mode has to end before updatePresets runs, because updatePresets
                    // returns at once while isEditMode is true.
                    exitDeleteMode();
                    cancelChooseAll();
                    ((BaseActivity) getActivity()).dismissLoading();
                    updatePresets();
                    // Tells the parent that cruising has stopped and the cruise mode is now 1,
                    // then clears the flag.
                    if (isPresetMini) {
                        CameraPlayerBottomFragment fragment = (CameraPlayerBottomFragment) getParentFragment();
                        fragment.onCruiseStatusChange(false);
                        fragment.onCruiseModeChange((byte) 1);
                        isPresetMini = false;
                    }
                }
            }

            @Override
            public void onError(int error) {
                AntsLog.d("delete", "failure : " + error);
                exitDeleteMode();
                cancelChooseAll();
                ((BaseActivity) getActivity()).dismissLoading();
                updatePresets();
            }
        });
    }

    /**
     * Clears chooseItems but not the items' isDelete flags, so callers pair it with
     * cancelChooseAll. The parent's radio group call is made both here and on entering edit mode.
     */
    private void exitDeleteMode() {
        isEditMode = false;
        chooseItems.clear();
        rlTitlePresetEdit.setVisibility(View.INVISIBLE);
        rlDelete.setVisibility(View.GONE);
        rlTitlePreset.setVisibility(View.VISIBLE);
        ((CameraPlayerBottomFragment)getParentFragment()).hideOrShowRadioGroup();
    }

    /**
     * The chooseTv label acts as the state: if it reads "all choose", every item is chosen;
     * otherwise all are cleared.
     */
    private void chooseAllOrNone() {
        if (chooseTv.getText().toString().equals(getString(R.string.alert_all_choose))) {
            // Cleared first so items already chosen are not added twice.
            chooseItems.clear();
            chooseTv.setText(R.string.alert_no_choose);
            for (int i=0;i<mList.size();i++) {
                mList.get(i).isDelete = true;
                chooseItems.add(mList.get(i));
            }
            imageDelete.setEnabled(true);
        } else {
            cancelChooseAll();
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; each caller redraws itself, directly or through updatePresets.
     */
    private void cancelChooseAll() {
        chooseItems.clear();
        chooseTv.setText(R.string.alert_all_choose);
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isDelete = false;
        }
        imageDelete.setEnabled(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes mList, which the adapter also binds from.
        presetPhotoInfo = mList.get(position);
        AntsLog.d(TAG, "onItemClick, position:" + position + ", presetPhotoInfo:" + presetPhotoInfo.toString());
        if (isEditMode) {
            // Toggling adds the item or removes the first element of chooseItems equal to it.
            presetPhotoInfo.isDelete = !presetPhotoInfo.isDelete;
            if (presetPhotoInfo.isDelete) {
                chooseItems.add(presetPhotoInfo);
            } else {
                chooseItems.remove(presetPhotoInfo);
            }
            // The label switches to "none" only when every item is chosen.
            if (chooseItems.size() == mList.size()) {
                chooseTv.setText(R.string.alert_no_choose);
            } else {
                chooseTv.setText(R.string.alert_all_choose);
            }
            // Delete is enabled exactly when at least one item is chosen.
            imageDelete.setEnabled(!(chooseItems.size()<=0));
            photoAdapter.notifyDataSetChanged();
        }else{
            // Outside edit mode, a tap moves the camera to the preset and restarts polling: any
            // pending run is dropped, the counter is zeroed, and the first check comes after 3 s.
            mCommandHelper.callUserPtzPreset(presetPhotoInfo.preset);
            resetPresets();
            mHandler.removeCallbacks(presetUpdateRunnable);
            mHandler.postDelayed(presetUpdateRunnable, 3000);
        }
    }

    private void updatePresets() {
        // Skipped in edit mode so a refresh cannot drop the current selection.
        if (isEditMode) {
            return;
        }
        if (mAntsCamera == null || mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
            return;
        }

        presets = mAntsCamera.getCameraInfo().deviceInfo.presets;
        // Only a non-null empty list shows the empty panel and disables edit; a null list leaves
        // the panel hidden and the grid empty.
        if (presets != null && presets.isEmpty()) {
            AntsLog.d(TAG, "presets size : 0");
            rlPresetEmpty.setVisibility(View.VISIBLE);
            imageEdit.setEnabled(false);
        } else {
            rlPresetEmpty.setVisibility(View.GONE);
            imageEdit.setEnabled(true);
        }
        // Cleared because new PresetFile objects replace the old ones below.
        chooseItems.clear();
        List<PresetFile> presetList = new ArrayList();
        if (presets != null) {
            for (int i = 0; i < presets.size(); ++i) {
                PresetFile info = new PresetFile();
                AntsLog.d(TAG, "addpreset get key : " + (uid + "PRESET_IMAGE_URL" + String.valueOf(presets.get(i))));
                // For uid "abc" and preset 3, the key is "abcPRESET_IMAGE_URL3".
                info.filePath = PreferenceHelper.getInstance().getString(uid + "PRESET_IMAGE_URL" + String.valueOf(presets.get(i)));
                info.preset = presets.get(i);
                presetList.add(info);
            }
            // Sorted by PresetFile's natural ordering.
            Collections.sort(presetList);
        }
        mList = presetList;
        photoAdapter.notifyDataSetChanged();
    }

    // Checks once a second, up to MAX_TIME times, whether the camera has reached the preset
    private Runnable presetUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter is raised before the check, so the run that takes time to MAX_TIME is
            // the last one posted.
            ++time;
            AntsLog.D("check update preset photo time : " + time);
            updatePresetPhoto(presetPhotoInfo);
            if (time < MAX_TIME) {
                mHandler.postDelayed(presetUpdateRunnable, 1000);
            }
        }
    };

    /**
     * Cancels any pending poll and zeroes the counter; the snapshot callbacks call it to stop
     * polling once a result is in.
     */
    private void resetPresets() {
        mHandler.removeCallbacks(presetUpdateRunnable);
        time = 0;
    }

    private void updatePresetPhoto(final PresetFile presetFile) {
        // Snaps only when the last frame has a pan state that is not moving and is in the preset
        // state; otherwise this poll does nothing.
        if (mAntsCamera.getLastAvFrame() != null && mAntsCamera.getLastAvFrame().panState != null
                && !mAntsCamera.getLastAvFrame().panState.isPanMoving() && mAntsCamera.getLastAvFrame().panState.isPresetState()) {
            AntsLog.d(TAG, "update preset photo check");
            try {
                ((CameraPlayerV2Activity)getActivity()).getVideoPlayer().snap(new PhotoView.PhotoSnapCallback() {
                    @Override
                    public void onSnap(Bitmap bitmap) {
                        // A null bitmap stops polling without touching the stored thumbnail.
                        if (bitmap == null) {
                            resetPresets();
                            return;
                        }
                        AntsLog.D("update preset photo");
                        FileUtils2.savePresetAsync(bitmap, false,getActivity(), new FileUtils2.SaveCallback() {
                            @Override
                            public void onSaveCompleted(String filePath) {
                                // The old thumbnail file is deleted before its key is pointed at
                                // the new path, so each preset keeps one file.
                                FileUtils2.delete(new File(PreferenceHelper.getInstance().getString(uid + "PRESET_IMAGE_URL" + presetFile.preset)));
                                PreferenceHelper.getInstance().putString(uid + "PRESET_IMAGE_URL" + presetFile.preset, filePath);
                                resetPresets();
                                // Refreshes the grid so the new thumbnail shows; this does nothing
                                // if edit mode was entered in the meantime.
                                updatePresets();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                resetPresets();
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the selection along with the view; items keep their isDelete flags until the next
        // refresh replaces them.
        chooseItems.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so the runnable does not touch the camera or activity after
        // destruction.
        mHandler.removeCallbacks(presetUpdateRunnable);
    }
}
