/*
 * Shows the album's photos in a sticky-header grid. Each ShareInfo's time is its header id, and
 * the list is reloaded from AlbumUtil on resume unless editing. In edit mode a tap toggles an
 * item's shared flag and keeps chooseNum in step, and deletePhoto and getShareUris act on the
 * flagged items. When the grid holds more items than fit on screen, onScroll posts a message that
 * appends a marker entry with time 0; its header shows the photo count and its cell is hidden.
 * After a deletion the marker is dropped again once everything fits.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.bean.ShareInfo;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView;
import com.dorvania.yicamera.sticky.gridview.StickyHeaderIdAdapter;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.bumptech.glide.Glide;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment implements OnScrollListener {

    /**
     * Message codes handled by mHandler: one appends the count marker, the other removes it.
     */
    private static final int PHOTO_ADD_COUNT = 1001;
    private static final int PHOTO_DELETE_COUNT = 1002;
    private static final String TAG = "PhotoFragment";

    private PhotoAdapter adapter;
    private StickyGridHeadersGridView photoGridView;
    private View photoEmptyLayout;
    /**
     * While true, onResume skips reloading and taps toggle selection instead of opening the
     * viewer.
     */
    private boolean isEdit;
    /**
     * Number of selected real photos, excluding the marker. It is kept incrementally by item
     * clicks, photoAllChoose and deletePhoto, so it must be reset with clearChooseNum when the
     * selection is cleared elsewhere.
     */
    private int chooseNum;
    /**
     * True once the time-0 marker has been requested for the end of mList. It is set before the
     * handler appends the marker, so for a moment it can be true while the marker is not yet
     * there.
     */
    private boolean isShowItemCount;
    /**
     * Set by deletePhoto so that onScroll may remove the marker once the remaining items fit on
     * screen.
     */
    private boolean isDeleted;
    /**
     * Shared by the adapter, the click listener and the handler, and replaced as a whole by
     * initPhoto.
     */
    private List<ShareInfo> mList;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHOTO_ADD_COUNT:
                    // A time of 0 gives the marker its own header group, and getView hides its
                    // cell.
                    ShareInfo info = new ShareInfo();
                    info.time = 0;
                    mList.add(info);
                    photoGridView.setShowItemCount(isShowItemCount);
                    break;
                case PHOTO_DELETE_COUNT:
                    // Expects the marker to be the last entry and removes it only if its time is
                    // 0. In that case the deletion and marker flags are cleared too.
                    info = mList.get(mList.size() - 1);
                    if (info.time == 0) {
                        mList.remove(info);
                        isDeleted = false;
                        isShowItemCount = false;
                    }
                    photoGridView.setShowItemCount(isShowItemCount);

                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }

    };

    public PhotoFragment() {
    }

    public void clearChooseNum() {
        chooseNum = 0;
    }

    /**
     * Walks the list from the end so removing index i never shifts entries not yet visited. A
     * selected marker is removed without touching files or chooseNum. Example: [p1 selected, p2,
     * marker selected] leaves [p2], deletes p1's file and decrements chooseNum once.
     */
    public void deletePhoto() {
        isDeleted = true;
        StringBuffer sb = new StringBuffer();
        int i = mList.size()-1;
        for (; i >= 0; i--) {
            ShareInfo info = mList.get(i);
            if (info.shared) {
                if (info.time > 0) {
                    chooseNum--;
                    File file = new File(info.title);
                    file.delete();
                    // Collects each deleted photo's type, comma-separated, for one batch call to
                    // AlbumUtil.
                    sb.append(info.type).append(",");
                    AntsLog.d(TAG, "deletePhoto pos : " + i
                            + ", info.filePath :" + info.title);
                }
                mList.remove(i);
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing comma left by the loop.
            sb.deleteCharAt(sb.length() - 1);
            AlbumUtil.getInstance().deletePhotos(sb.toString());
        }
        // With nothing left, the edit button is hidden, the empty layout is shown and the count
        // marker is turned off.
        if (mList.size() == 0) {
            if (getParentFragment() != null) {
                ((AlbumFragment) getParentFragment()).showEditButton(false);
            }
            if (photoEmptyLayout != null) {
                photoEmptyLayout.setVisibility(View.VISIBLE);
            }
            isShowItemCount = false;
            if (photoGridView != null) {
                photoGridView.setShowItemCount(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects share URIs only for selected real photos; the marker is skipped because its time is
     * 0. The title field is used as the file path.
     */
    public ArrayList<Uri> getShareUris() {
        ArrayList<Uri> imagesUris = new ArrayList<Uri>();
        for (ShareInfo info : mList) {
            if (info.shared && info.time > 0) {
                File f = new File(info.title);
                Uri u = FileUriUtils.getShareUri(getActivity(), f);
                imagesUris.add(u);
                AntsLog.d(TAG, "getShareUris info.filePath :" + info.title);
            }
        }
        return imagesUris;
    }

    public boolean hasData() {
        return mList != null && !mList.isEmpty();
    }

    /**
     * Needs onCreateView to have run, since it uses both views directly. A fresh list from
     * AlbumUtil contains no marker, so both flags are reset to match it. The adapter is created
     * once and afterwards only notified, because it reads the mList field on every call.
     */
    public void initPhoto() {
        isShowItemCount = false;
        isDeleted = false;
        mList = AlbumUtil.getInstance().getPhotosInfo();
        if (mList.size() == 0) {
            photoEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            photoEmptyLayout.setVisibility(View.GONE);
        }

        photoGridView.setShowItemCount(isShowItemCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PhotoAdapter(getActivity());
            photoGridView.setAdapter(adapter);
        }
        ((AlbumActivity) getActivity()).setCanEdit(!mList.isEmpty());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the container the
        // fragment is placed in.
        View view = inflater.inflate(R.layout.fragment_photo, null);
        photoGridView = (StickyGridHeadersGridView) view.findViewById(R.id.photoGridView);
        photoEmptyLayout = view.findViewById(R.id.photoEmptyLayout);
        photoGridView.setOnScrollListener(this);
        photoGridView.setOnItemClickListener(new ItemClickListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AntsLog.d(TAG, "PhotoFragment onResume");
        // Reloading here would discard the shared flags of the current selection, so it is skipped
        // while editing.
        if (!isEdit) {
            initPhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fewer visible items than total means the grid overflows the screen. The flag is set at
        // once so repeated scroll callbacks post only one add message.
        if (visibleItemCount < totalItemCount) {
            if (!isShowItemCount) {
                isShowItemCount = true;
                mHandler.sendEmptyMessage(PHOTO_ADD_COUNT);
            }
        } else {
            // The marker is removed only after a deletion has shrunk the list enough for
            // everything to fit.
            if (isDeleted && isShowItemCount) {
                mHandler.sendEmptyMessage(PHOTO_DELETE_COUNT);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Flags every entry, the marker included. The marker is then left out of the count: 6 entries
     * with the marker present give chooseNum 5.
     */
    public void photoAllChoose(boolean isCheck) {
        for (ShareInfo info : mList) {
            info.shared = isCheck;
        }
        if (isCheck) {
            chooseNum = mList.size();
            if (isShowItemCount) {
                chooseNum--;
            }
        } else {
            chooseNum = 0;
        }
        adapter.notifyDataSetChanged();
        AntsLog.d(TAG, "photoAllChoose size :" + chooseNum);
    }

    /**
     * Leaving edit mode clears every selection flag. This relies on the adapter having been
     * created by initPhoto.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (!isEdit) {
            if (mList != null) {
                for (ShareInfo info : mList) {
                    info.shared = false;
                }
            }
            adapter.notifyDataSetChanged();
            ((AlbumActivity) getActivity()).setCanEdit(mList != null && !mList.isEmpty());
        }
    }

    private final class PhotoAdapter extends BaseAdapter implements
            StickyHeaderIdAdapter {

        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return mList.size();
        }

        /**
         * Entries with equal time values share one sticky header; the marker's 0 forms a group of
         * its own.
         */
        public long getHeaderId(int position) {
            return mList.get(position).time;

        }

        /**
         * Header views are recycled through a HeaderHolder stored in the view's tag.
         */
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            View header;
            if (convertView == null) {
                holder = new HeaderHolder();
                header = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false);
                holder.title = (TextView) header.findViewById(R.id.title);
                header.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
                header = convertView;
            }

            if (mList != null && mList.size() > 0) {
                ShareInfo shareInfo = mList.get(position);

                String time;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.title
                        .getLayoutParams();
                // A real photo's header gets a relative day label built from its url. If that
                // label is empty, a fixed slice of the url is used instead: characters 5 to 10
                // normally, or 0 to 5 when RuntimeFlags.testModeEnabled is set.
                if (shareInfo.time > 0) {

                    time = AppDateUtil.relativeDayLabelFromText(getString(R.string.album_today), getString(R.string.album_yesterday), shareInfo.url);
                    if (TextUtils.isEmpty(time)) {
                        if(!RuntimeFlags.testModeEnabled) {
                            time = shareInfo.url.substring(5, 10);
                        } else {
                            time = shareInfo.url.substring(0, 5);
                        }
                    }
                    holder.title.setGravity(Gravity.CENTER_VERTICAL);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    lp.topMargin = DensityUtil.dpToPx(20);
                    holder.title.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.layout_margin_16dp),0,0,0);
                } else {
                    // The marker header shows the count without the marker itself: 10 entries give
                    // 9.
                    time = String.format(getString(R.string.album_photo_count), mList.size() - 1);
                    holder.title.setGravity(Gravity.CENTER);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    lp.topMargin = DensityUtil.dpToPx(35);
                    holder.title.setPadding(0,0,0,0);
                }
                holder.title.setLayoutParams(lp);


                holder.title.setText(time);

            }

            return header;

        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * An out-of-range position leaves info null, and that cell is hidden just like the
         * marker's cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareInfo info = null;
            if (mList != null && !mList.isEmpty() && position >= 0
                    && position < mList.size()) {
                info = mList.get(position);
            }
            final GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_photo, null);
                holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.selectView = convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            if (info != null && info.time > 0) {
                if (info.shared) {
                    holder.selectView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectView.setVisibility(View.GONE);
                }
                convertView.setVisibility(View.VISIBLE);
                String modelUrl = null;
                // content is preferred as the image source, and title is the fallback when content
                // is empty.
                if (!TextUtils.isEmpty(info.content)) {
                    modelUrl = info.content;
                } else {
                    modelUrl = info.title;
                }

                // A half-size thumbnail is loaded first, with the default camera image shown until
                // then. dontAnimate stops a fade when recycled cells are reloaded.
                Glide.with(PhotoFragment.this).asBitmap().load(modelUrl).thumbnail(0.5f).placeholder(R.drawable.img_camera_pic_def).dontAnimate().into(holder.image);
            } else {
                convertView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private final class ItemClickListener implements OnItemClickListener {

        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            // Ignores positions outside the current list, which can be replaced by initPhoto at
            // any time.
            if (position < 0 || mList == null || position >= mList.size()) {
                return;
            }
            ShareInfo info = mList.get(position);
            if (isEdit) {
                info.shared = !info.shared;
                if (info.shared) {
                    chooseNum++;
                } else {
                    chooseNum--;
                }
                // The marker's flag follows whether every real photo is selected. With 4 photos
                // plus the marker, num is 4, so chooseNum 4 selects the marker and the next
                // deletePhoto removes it too.
                if (isShowItemCount) {
                    int num = mList.size() - 1;
                    ShareInfo lastInfo = mList.get(num);
                    if (chooseNum == num) {
                        lastInfo.shared = true;
                    } else {
                        lastInfo.shared = false;
                    }
                }

                ((AlbumActivity) getActivity()).selectedData(chooseNum,
                        chooseNum == (AlbumUtil.getInstance().photoSize));
                adapter.notifyDataSetChanged();

            } else {
                // The viewer gets the tapped position and whether a marker sits at the end of the
                // list.
                Intent intent = new Intent(getActivity(),
                        PhotoViewerActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("isShowItemCount", isShowItemCount);
                startActivity(intent);
            }
        }
    }

    /**
     * Cached child views of a recycled grid cell, stored in the cell's tag.
     */
    private final class GridItemHolder {

        public View selectView;
        public ImageView image;
    }

    /**
     * Cached title view of a recycled header, stored in the header's tag.
     */
    private final class HeaderHolder {
        public TextView title;


    }

}
