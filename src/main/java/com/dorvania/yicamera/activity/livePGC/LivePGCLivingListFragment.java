/*
 * Shows a vertical, paged list of live videos from VideoRepository. Pull-down reloads from the
 * first page and pull-up appends the next. onViewCreated wires the refresh layout, list, divider
 * and adapter, then starts the first load. loadVideos appends each successful page to
 * livingVideos, skipping any showId already in loadedIds, and the adapter reads livingVideos
 * directly for its count and bindings. Tapping a row opens LivePGCPlayerActivity with that row's
 * video info, and the back button finishes the host activity.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.VideoRepository;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.fragment.BaseFragment;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class LivePGCLivingListFragment extends BaseFragment implements View.OnClickListener, ItemClickAdapter.OnItemClickListener {
    /**
     * Backing list of the adapter: row position N binds livingVideos.get(N). Rows are only ever
     * appended or cleared all at once.
     */
    private List<LivePGCVideoInfo> livingVideos = new ArrayList<>();
    /**
     * Holds the showId of every entry in livingVideos so that a video returned on two overlapping
     * pages is shown once. It is cleared together with livingVideos on a header refresh.
     */
    private List<Integer> loadedIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;
    private RecyclerViewPullToRefresh refreshLayout;
    /**
     * Index of the next page to request; loadVideos uses it and increments it only once that page
     * has loaded, so a failed page is requested again.
     */
    private int page = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog shown here is dismissed in the first load callback, whether or not
        // that load succeeds.
        showLoading();

        findView(R.id.ivBack).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.recyclerRefresh);
        refreshLayout.setOnHeaderRefreshListener(new LivingHeaderRefreshListener());
        refreshLayout.setOnFooterRefreshListener(new LivingFooterRefreshListener());
        refreshLayout.setIsFooterLoad(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not force it to re-measure.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // Adapter positions map one-to-one onto livingVideos because getItemCount returns its size
        // and there are no header rows.
        adapter = new ItemClickAdapter(R.layout.item_pgc_living_list) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.llLiveState);
                linearLayout.setBackgroundResource(R.drawable.bg_pgc_live_style);
                TextView textView = holder.getTextView(R.id.tvLiveState);
                String state = livingVideos.get(position).state;
                // Only the three known states set a label. Any other state string leaves the label
                // text unchanged.
                if (state.equals("LIVING"))
                    textView.setText(getString(R.string.live_pgc_living));
                else if (state.equals("PREVUE"))
                    textView.setText(getString(R.string.live_pgc_prevue));
                else if (state.equals("STOPPED"))
                    textView.setText(getString(R.string.live_pgc_replay));
                linearLayout.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(2), DensityUtil.dp2px(15), DensityUtil.dp2px(2));
                holder.getTextView(R.id.tvLiveName).setText(livingVideos.get(position).name);
                // startedTime is treated as seconds and multiplied by a long 1000 before
                // formatting. For example, 1600000000 s becomes 1600000000000 ms, which is
                // computed in long arithmetic without int overflow.
                holder.getTextView(R.id.tvLiveTime).setText(TimeUtils.formatDateTime(livingVideos.get(position).startedTime * 1000L));
                // Concatenating with "" makes a String, so setText(CharSequence) is called rather
                // than setText(int), which would look the number up as a string resource id.
                holder.getTextView(R.id.tvLiveViewCount).setText("" + livingVideos.get(position).viewCount);
                // Glide requests are bound to this fragment's lifecycle. The placeholder shows
                // until each image arrives.
                Glide.with(LivePGCLivingListFragment.this).asDrawable().load(livingVideos.get(position).authorAvatar)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_user_def).centerCrop()).into(holder.getImageView(R.id.civAvatar));
                Glide.with(LivePGCLivingListFragment.this).asDrawable().load(livingVideos.get(position).coverUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.live_pgc_bg_default).centerCrop()).into(holder.getImageView(R.id.ivLiveBg));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemCount() {
                return livingVideos.size();
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadVideos();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pgc_living_list, container, false);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), LivePGCPlayerActivity.class);
        // The extra is taken from livingVideos by the clicked position, which matches the
        // adapter's one-to-one mapping.
        intent.putExtra("LIVE_VIDEO_INFO", livingVideos.get(position));
        startActivity(intent);
    }

    private class LivingHeaderRefreshListener implements RecyclerViewPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(RecyclerViewPullToRefresh view) {
            // The reset is posted with a 100 ms delay, so it runs on the UI thread after the
            // gesture callback has returned.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 0;
                    livingVideos.clear();
                    loadedIds.clear();
                    // The adapter is notified right after clearing, so it never binds a position
                    // past the end of the now-empty list while the new page loads.
                    adapter.notifyDataSetChanged();
                    loadVideos();
                }
            }, 100);
        }
    }

    private class LivingFooterRefreshListener implements RecyclerViewPullToRefresh.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(RecyclerViewPullToRefresh view) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideos();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().finish();
                break;
        }
    }

    private void loadVideos() {
        // The page counter advances only when the request succeeds, so a failed page is requested
        // again by the next pull-up.
        VideoRepository.loadLiveVideos(null, null, page, 10, 0,
                new VideoRepository.LoadCallback<List<LivePGCVideoInfo>>() {

                    @Override
                    public void onResult(boolean success, int allLoadedCount, List<LivePGCVideoInfo> data) {
                        // Whatever the outcome the loading dialog is dismissed and the header and
                        // footer are told the refresh finished.
                        dismissLoading();
                        if (success) {
                            // The page is advanced before merging, so the next pull-up asks for
                            // the following page even if every item here was a duplicate.
                            page++;
                            // skip videos already shown
                            for (LivePGCVideoInfo item : data) {
                                // This is a linear search of loadedIds. For example, showId 7
                                // arriving on page 0 and again on page 1 is added only the first
                                // time.
                                if (!loadedIds.contains(item.showId)) {
                                    loadedIds.add(item.showId);
                                    livingVideos.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishHeaderRefresh();
                        refreshLayout.finishFooterRefresh();
                    }
                });
    }

    /**
     * Leaves a gap of 8 dp below every row and fills it with the black10 colour, producing a thick
     * divider.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = DensityUtil.dp2px(8);
        private Paint paint;

        private SpacingItemDecoration() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.black10));
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so the first row has no gap above it and the last row
            // still has one below it.
            outRect.set(0, 0, 0, spacing);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawDividers(c, parent);
        }

        private void drawDividers(Canvas canvas, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            // Dividers span the parent's width inside its left and right padding.
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bottom margin is added so the rectangle fills exactly the gap reserved by
                // getItemOffsets. For example, with a child bottom of 300 px, no margin and an 8
                // dp spacing of 24 px, the rectangle runs from 300 to 324.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + spacing;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
