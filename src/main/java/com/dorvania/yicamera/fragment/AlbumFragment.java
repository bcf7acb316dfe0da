/*
 * Hosts a two-page album, photos at pager index 0 and videos at index 1, with an edit mode for
 * selecting, sharing and deleting items. Most actions check the pager's current index and call the
 * matching child fragment. The radio group and the pager keep each other in step: checking a
 * button moves the pager, and a page change checks the button at the same index. showAlbumEdit
 * enters edit mode by attaching a share/delete bar to the host activity's layout and locking
 * paging; hiddenAlbumEdit undoes this and clears the selection. setShow and setVideo must be
 * called before onCreateView, which reads the flags they set.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;

public class AlbumFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup albumRadioGroup;
    private ScrollableViewPager albumViewPager;
    /**
     * Page 0 of the pager; photoFragment and videoFragment are the only targets of select-all,
     * delete, share and edit-mode calls.
     */
    private PhotoFragment photoFragment;
    private VideoFragment videoFragment;
    /**
     * Container in the host activity that receives the bottom bar; it stays null if the host is
     * neither MainActivity nor AlbumActivity.
     */
    private ViewGroup mainRelative;
    private ImageView imageEdit, imageBack;
    private TextView albumShare, albumDelete, albumTitle, albumAllChoose;
    /**
     * Select-all toggle state; flipped by the select-all button, set by selectedData when every
     * item is selected, and cleared by hiddenAlbumEdit.
     */
    private boolean isAllChoosed;
    /**
     * albumDeleteView is not part of this fragment's view tree; it lives only while attached to
     * mainRelative during edit mode.
     */
    private View albumDeleteView, titleLayoutShow, titleLayoutEdit;
    private boolean isBack, isVideo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null);
        // 创建Fragment并且给它的ViewPager设置适配器
        photoFragment = new PhotoFragment();
        videoFragment = new VideoFragment();

        // The array order fixes the page indices, so every getCurrentItem() == 0 check below means
        // the photo page.
        Fragment[] fragments = new Fragment[]{photoFragment, videoFragment};
        if (getActivity() instanceof MainActivity) {
            mainRelative = mActivity.findViewById(R.id.mainRelative);
        } else if (getActivity() instanceof AlbumActivity) {
            mainRelative = mActivity.findViewById(R.id.albumLayout);
        }
        // Inflated with no parent so it can be added to and removed from mainRelative repeatedly.
        albumDeleteView = LayoutInflater.from(getActivity()).inflate(R.layout.album_delete, null);
        albumTitle = view.findViewById(R.id.albumTitle);
        albumAllChoose = view.findViewById(R.id.albumAllChoose);
        imageEdit = view.findViewById(R.id.imageEdit);
        imageBack = view.findViewById(R.id.imageBack);

        titleLayoutShow = view.findViewById(com.syvolin.babycam.R.id.titleLayoutShow);
        titleLayoutEdit = view.findViewById(com.syvolin.babycam.R.id.titleLayoutEdit);

        albumShare = albumDeleteView.findViewById(R.id.albumShare);
        albumDelete = albumDeleteView.findViewById(R.id.albumDelete);
        // The back button is only forced visible here; otherwise the layout's own visibility
        // applies.
        if (isBack) {
            imageBack.setVisibility(View.VISIBLE);
        }
        albumRadioGroup = (RadioGroup) view.findViewById(R.id.albumRadioGroup);
        albumRadioGroup.setOnCheckedChangeListener(this);
        albumViewPager = view.findViewById(R.id.albumViewPager);
        albumViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // Keeps the radio group in step with swipes, which relies on the group's child order
        // matching the page order.
        albumViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                RadioButton button = (RadioButton) albumRadioGroup.getChildAt(position);
                button.setChecked(true);
            }
        });
        // The checked-change listener is already registered, so checking the initial tab also runs
        // onCheckedChanged, which moves the pager and sets the edit button's visibility.
        RadioButton radioButton = null;
        if (isVideo) {
            radioButton = (RadioButton) view.findViewById(R.id.albumVideo);
        } else {
            radioButton = (RadioButton) view.findViewById(R.id.albumPicture);
        }
        radioButton.setChecked(true);

        // Share and delete stay disabled until selectedData reports at least one selected item.
        albumShare.setEnabled(false);
        albumDelete.setEnabled(false);

        imageEdit.setOnClickListener(this);
        imageBack.setOnClickListener(this);

        albumShare.setOnClickListener(this);
        albumDelete.setOnClickListener(this);
        // The bar's touch listener consumes every touch, so taps on the bar's empty area do not
        // reach views underneath.
        albumDeleteView.setOnTouchListener(this);
        albumAllChoose.setOnClickListener(this);
        view.findViewById(R.id.albumDel).setOnClickListener(this);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageEdit:
                //编辑
                showAlbumEdit();
                break;
            case R.id.imageBack:
                //结束本身的activity
                getActivity().finish();
                break;
            case R.id.albumDelete:
                //删除
                deleteData();
                break;
            case R.id.albumShare:
                //分享
                shareData();
                break;
            case R.id.albumDel:
                // 隐藏编辑
                hiddenAlbumEdit();
                break;
            case R.id.albumAllChoose:
                // 全选
                isAllChoosed = !isAllChoosed;
                albumAllChoose();
                break;
        }
    }

    /**
     * Applies isAllChoosed to the labels, both action buttons and only the current page's child;
     * the other page is untouched.
     */
    private void albumAllChoose() {
        if (isAllChoosed) {
            albumAllChoose.setText(R.string.alert_no_choose);
            albumTitle.setText(R.string.alert_choosed_all);
        } else {
            albumAllChoose.setText(R.string.alert_all_choose);
            albumTitle.setText(R.string.album_choose);
        }
        albumShare.setEnabled(isAllChoosed);
        albumDelete.setEnabled(isAllChoosed);
        if (albumViewPager.getCurrentItem() == 0) {
            photoFragment.photoAllChoose(isAllChoosed);
        } else {
            videoFragment.videoAllChoose(isAllChoosed);
        }
    }

    /**
     * Picks the confirmation text by page; on confirm it deletes the current child's selection,
     * leaves edit mode, then resets the title and buttons through selectedData(0).
     */
    private void deleteData() {
        String deleteStr = getString(R.string.album_delete_photo);
        if (albumViewPager.getCurrentItem() == 1) {
            deleteStr = getString(R.string.album_delete_video);
        }
        getHelper().showConfirmDialog(deleteStr, new DialogButtonListener() {

            @Override
            public void onCancelClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onConfirmClick(SimpleDialogFragment dialogFragment) {
                // 确定删除
                if (albumViewPager.getCurrentItem() == 0) {
                    photoFragment.deletePhoto();
                } else {
                    videoFragment.deleteVideo();
                }
                getHelper().showMessage(R.string.delete_success);
                // 删除成功后隐藏编辑状态
                hiddenAlbumEdit();
                // 计算底部数据
                selectedData(0);
            }

        });
    }

    /**
     * Collects the current child's selected URIs and, if there are any, sends them with
     * ACTION_SEND_MULTIPLE and a wildcard MIME type for that media.
     */
    private void shareData() {
        ArrayList<Uri> shareUris = null;
        String type = "";
        if (albumViewPager.getCurrentItem() == 0) {
            shareUris = photoFragment.getShareUris();
            type = "image/*";
        } else {
            shareUris = videoFragment.getShareUris();
            type = "video/*";
        }
        if (shareUris.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            intent.setType(type);
            // Request code 3002 is matched in onActivityResult to leave edit mode once the share
            // screen returns.
            startActivityForResult(intent, 3002);
        } else {
            // 分享失败
            int shareStr = R.string.album_delete_no_photo;
            if (albumViewPager.getCurrentItem() == 1) {
                shareStr = R.string.album_delete_no_video;
            }
            getHelper().showMessage(shareStr);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaves edit mode for any result code, so cancelling the share also clears the selection.
        if (requestCode == 3002) {
            hiddenAlbumEdit();
        }
    }

    /**
     * Reloads both children; it does not touch the pager position or edit mode.
     */
    public void initAlbum() {
        photoFragment.initPhoto();
        videoFragment.initVideo();
    }

    /**
     * The edit button is shown only when AlbumUtil reports items of that type; for example, with
     * zero videos, the video tab hides it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.albumPicture:
                showEditButton(AlbumUtil.getInstance().getPhotoSize() > 0);
                albumViewPager.setCurrentItem(0);
                break;
            case R.id.albumVideo:
                showEditButton(AlbumUtil.getInstance().getVideoSize() > 0);
                albumViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are read again on every resume, so the edit button matches the album's current
        // contents.
        childFragmentShowEditButton();
    }

    public void childFragmentShowEditButton() {
        if (albumViewPager.getCurrentItem() == 0) {
            showEditButton(AlbumUtil.getInstance().getPhotoSize() > 0);
        } else {
            showEditButton(AlbumUtil.getInstance().getVideoSize() > 0);
        }
    }

    /**
     * 选中数据
     *
     * @param selectedNum 选中数据
     */
    public void selectedData(int selectedNum) {
        //当前选中条数
        selectedNum = selectedNum < 0 ? 0 : selectedNum;
        // Example on the photo page with photoSize 5: selectedNum 5 gives the all-chosen title and
        // sets isAllChoosed; 3 shows the formatted count and resets the toggle label; -2 is
        // clamped to 0, giving the default title and disabled buttons.
        String str = getString(R.string.album_choose);
        int size = 0;
        if (selectedNum > 0) {
            // 如果是照片
            if (albumViewPager.getCurrentItem() == 0) {
                size = AlbumUtil.getInstance().photoSize;
                str = String.format(getString(R.string.album_choose_photo_num), selectedNum);
            } else {
                // 视频
                size = AlbumUtil.getInstance().videoSize;
                str = String.format(getString(R.string.album_choose_video_num), selectedNum);
            }
        }
        // 计算分享按钮是否可用
        albumShare.setEnabled(selectedNum > 0);
        // 计算删除按钮是否可用
        albumDelete.setEnabled(selectedNum > 0);

        // size stays 0 when nothing is selected, so the selectedNum > 0 test keeps 0 == 0 from
        // counting as all chosen.
        if (selectedNum > 0 && selectedNum == size) {
            albumTitle.setText(R.string.alert_choosed_all);
            albumAllChoose.setText(R.string.alert_no_choose);
            isAllChoosed = true;
        } else {
            // The toggle label is restored only if select-all was on, so one deselection after
            // select-all turns it back to "all choose".
            if (isAllChoosed) {
                isAllChoosed = false;
                albumAllChoose.setText(R.string.alert_all_choose);
            }
            albumTitle.setText(str);
        }
    }

    /**
     * 显示编辑状态
     */
    private void showAlbumEdit() {
        // Disabling the edit button stops a second entry, which would try to add albumDeleteView
        // while it already has a parent.
        imageEdit.setEnabled(false);
        albumAllChoose.setEnabled(true);

        // Swaps the normal title bar for the edit title bar, then animates the edit bar to
        // translationY 0 over 500 ms with a strong deceleration.
        titleLayoutShow.setVisibility(View.GONE);
        titleLayoutEdit.setVisibility(View.VISIBLE);
        //动画
        titleLayoutEdit.animate().setStartDelay(0).translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.0F)).setDuration(500).start();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is pinned to the bottom of mainRelative, full width and as tall as its content.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainRelative.addView(albumDeleteView, params);
        if (albumViewPager.getCurrentItem() == 0) {
            photoFragment.setEdit(true);
        } else {
            videoFragment.setEdit(true);
        }
        // Paging is locked because hiddenAlbumEdit resets only the child on the current page; a
        // page change in edit mode would leave the other child in edit state.
        albumViewPager.setScrollable(false);
    }

    /**
     * 判断是否是删除
     */
    public boolean getDelete() {
        // Edit mode is detected from the edit title bar's visibility; before the view exists this
        // returns false.
        if (titleLayoutEdit != null) {
            return titleLayoutEdit.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    // 显示或隐藏编辑按钮
    public void showEditButton(boolean status) {
        if (status) {
            imageEdit.setVisibility(View.VISIBLE);
        } else {
            imageEdit.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏编辑
     */
    public void hiddenAlbumEdit() {
        // Also runs after a share or delete; removeView ignores a view that is not a child, so the
        // bar removal does no harm when it is already detached.
        isAllChoosed = false;
        albumTitle.setText(R.string.album_choose);
        albumAllChoose.setText(R.string.alert_all_choose);
        imageEdit.setEnabled(true);
        albumAllChoose.setEnabled(false);

        albumShare.setEnabled(false);
        albumDelete.setEnabled(false);

        titleLayoutShow.setVisibility(View.VISIBLE);
        titleLayoutEdit.setVisibility(View.GONE);
        mainRelative.removeView(albumDeleteView);
        // Only the current page's child leaves edit mode and clears its count, which stays correct
        // because paging was locked on entry.
        if (albumViewPager.getCurrentItem() == 0) {
            photoFragment.setEdit(false);
            photoFragment.clearChooseNum();
        } else {
            videoFragment.setEdit(false);
            videoFragment.clearChooseNum();
        }
        // Swiping between the photo and video pages is allowed again only once edit mode has
        // ended.
        albumViewPager.setScrollable(true);
    }

    /**
     * Read only in onCreateView, so a later call does not change the back button.
     */
    public void setShow(boolean isBack) {
        this.isBack = isBack;
    }

    /**
     * Picks the tab checked when the view is created; a later call has no effect on an existing
     * view.
     */
    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * Registered only on albumDeleteView; returning true marks every touch on it as handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 自己消化此事件
        return true;
    }

}
