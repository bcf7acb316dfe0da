/*
 * Shows a two-column grid of live videos topped by an auto-scrolling banner and a "more" entry.
 * loadData sends two independent requests: operation videos replace bannerList and set
 * bannerCount, and live videos are paged into videoList with duplicate showIds skipped. The
 * adapter places the banner at position 0, the "more" entry at position 1 and videoList items from
 * position 2, with both header rows spanning the full width. Binding position 0 while
 * needsBannerInit is set rebuilds the banner pager, its images and dots, and starts a 5-second
 * handler timer. onPageSelected re-arms that timer to advance to the next page, and onDestroy
 * cancels it.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LivePGCSquareFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemClickAdapter.OnItemClickListener {
    private List<LivePGCVideoInfo> bannerList = new ArrayList<>();
    private List<LivePGCVideoInfo> videoList = new ArrayList<>();
    /**
     * Holds the showId of every entry in videoList so that overlapping pages add each video once.
     * It is cleared together with videoList on a header refresh.
     */
    private List<Integer> loadedIds = new ArrayList<>();
    private ViewPager bannerPager;
    /**
     * Both arrays hold one view per banner page and are rebuilt by setupBannerDots.
     * BannerPagerAdapter and onPageSelected index them by page position.
     */
    private ImageView[] bannerImages;
    private ImageView[] tipDots;
    private LinkedHashMap<Integer, String> titles;
    /**
     * The page autoScrollTask moves to next. It starts at 1 so that the first tick after a banner
     * rebuild moves from page 0 to page 1.
     */
    private int currentBannerIndex = 1;
    /**
     * Number of banner pages. It stays at 2 when the operation list is empty, giving two
     * placeholder pages.
     */
    private int bannerCount = 2;
    private int page = 0;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;
    private RecyclerViewPullToRefresh refreshLayout;
    /**
     * Set on each successful banner load, so that the next bind of position 0 rebuilds the pager
     * with the new data. Cleared once that rebuild is done.
     */
    private boolean needsBannerInit = true;

    /**
     * Uses bannerPager, which is assigned in bindItem before this task is first posted.
     */
    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            bannerPager.setCurrentItem(currentBannerIndex);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pgc_square, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(R.id.ivBack).setOnClickListener(this);
        refreshLayout = findView(R.id.recyclerRefresh);
        refreshLayout.setOnHeaderRefreshListener(new SquareHeaderRefreshListener());
        refreshLayout.setOnFooterRefreshListener(new SquareFooterRefreshListener());
        refreshLayout.setIsFooterLoad(true);
        recyclerView = findView(R.id.recyclerView);
        // This dialog is dismissed by the live-video callback, not by the banner request.
        showLoading();

        setupRecyclerView();
        loadData();
    }

    private class SquareFooterRefreshListener implements RecyclerViewPullToRefresh.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(RecyclerViewPullToRefresh view) {
            loadData();
        }
    }

    private class SquareHeaderRefreshListener implements RecyclerViewPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(RecyclerViewPullToRefresh view) {
            // The reset runs before loadData so that both lists are empty and the adapter only
            // counts the two header rows while the requests are in flight.
            page = 0;
            loadedIds.clear();
            videoList.clear();
            bannerList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    }

    private void loadData() {
        // On failure this callback does nothing. The live-video callback below still ends the
        // refresh animations.
        VideoRepository.loadOperationVideos(new VideoRepository.LoadCallback<List<LivePGCVideoInfo>>() {
            @Override
            public void onResult(boolean success, int allLoadedCount, List<LivePGCVideoInfo> data) {
                if (success) {
                    needsBannerInit = true;
                    // bannerList now refers to the returned list itself, replacing the previous
                    // contents rather than merging into them.
                    bannerList = data;
                    // the banner shows two placeholder pages when there is no data
                    if (bannerList.size() != 0) bannerCount = bannerList.size();
                    else bannerCount = 2;
                    // Notifying the adapter rebinds position 0, which sees needsBannerInit and
                    // rebuilds the pager for the new bannerCount.
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishHeaderRefresh();
                    refreshLayout.finishFooterRefresh();
                    AntsLog.d("LivePGCSquareFragment", "operationList size=" + bannerList.size() + " viewPagerSize=" + bannerCount);
                }
            }
        });

        // The page counter advances only when this request succeeds.
        VideoRepository.loadLiveVideos(null, null, page, 20, 1,
                new VideoRepository.LoadCallback<List<LivePGCVideoInfo>>() {

                    @Override
                    public void onResult(boolean success, int allLoadedCount, List<LivePGCVideoInfo> data) {
                        // On failure the page counter stays put, so the next pull-up retries the
                        // same page.
                        if (success) {
                            page++;
                            // skip videos already shown
                            for (LivePGCVideoInfo item : data) {
                                if (!loadedIds.contains(item.showId)) {
                                    loadedIds.add(item.showId);
                                    videoList.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            AntsLog.d("LivePGCSquareFragment", "live size:" + data.size());
                        }
                        refreshLayout.finishHeaderRefresh();
                        refreshLayout.finishFooterRefresh();
                        // Ends the refresh and dismisses the dialog whatever the outcome, so the
                        // UI never stays in a loading state after this request returns.
                        dismissLoading();
                    }
                });
    }

    /**
     * Creates bannerCount dot views in the tips layout and a matching full-size ImageView for each
     * page, with only the first dot selected. For example, a bannerCount of 3 gives three dots and
     * three page images.
     */
    private void setupBannerDots(LinearLayout linearLayout) {
        bannerImages = new ImageView[bannerCount];
        tipDots = new ImageView[bannerCount];
        for (int id = 0; id < bannerCount; id++) {
            ImageView dot = new ImageView(getActivity());
            dot.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(15), DensityUtil.dp2px(15)));
            dot.setImageResource(R.drawable.guide_point);
            tipDots[id] = dot;
            if (id == 0)
                tipDots[id].setSelected(true);
            else
                tipDots[id].setSelected(false);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A 5 dp margin on each side puts 10 dp between neighbouring dots.
            layoutParams.leftMargin = DensityUtil.dp2px(5);
            layoutParams.rightMargin = DensityUtil.dp2px(5);
            linearLayout.addView(dot, layoutParams);

            // The page images are created without a parent. instantiateItem adds them to the pager
            // and destroyItem removes them.
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerImages[id] = image;
        }
    }

    private void setupRecyclerView() {
        // The grid has two spans. Positions 0 and 1 take both spans, so they fill full rows, and
        // each video takes one span, so videos sit two to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 || position == 1)
                    return 2;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ItemClickAdapter(R.layout.item_pgc_list) {
            @Override
            public void bindItem(ViewHolder holder, int i) {
                // The banner is rebuilt only when needsBannerInit is set. Otherwise rebinding
                // position 0 keeps the current pager, page and timer.
                if (getItemViewType(i) == 1 && needsBannerInit) {
                    currentBannerIndex = 1;
                    // Any pending tick is removed before posting a fresh one, so only one
                    // auto-scroll is queued at a time.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, 5000);
                    bannerPager = (ViewPager) holder.getView(R.id.vpLivePGC);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.tipsGroup);
                    // Old dots are removed before setupBannerDots adds a new set sized to the
                    // current bannerCount.
                    linearLayout.removeAllViews();
                    bannerPager.setAdapter(new BannerPagerAdapter());
                    setupBannerDots(linearLayout);
                    bannerPager.addOnPageChangeListener(LivePGCSquareFragment.this);
                    needsBannerInit = false;
                }
                if (getItemViewType(i) == 3) {
                    holder.getTextView(R.id.albumTitle).setText(titles.get(i));
                }
                if (getItemViewType(i) == 4) {
                    // the first two positions are the banner and the "more" entry
                    holder.getView(R.id.llPGCList).setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.llLiveState);
                    TextView textView = holder.getTextView(R.id.tvLiveState);
                    linearLayout.setBackgroundResource(R.drawable.bg_pgc_live_style);
                    // Video rows start after the two header rows, so adapter position i maps to
                    // videoList index i - 2. For example, position 2 shows videoList.get(0).
                    String state = videoList.get(i - 2).state;
                    if (state.equals("LIVING"))
                        textView.setText(getString(R.string.live_pgc_living));
                    else if (state.equals("PREVUE"))
                        textView.setText(getString(R.string.live_pgc_prevue));
                    else if (state.equals("STOPPED"))
                        textView.setText(getString(R.string.live_pgc_replay));
                    linearLayout.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(2), DensityUtil.dp2px(15), DensityUtil.dp2px(2));
                    // Position 2 is the first cell after the full-width rows, so even positions
                    // fall in the left column and odd positions in the right. The padding pads
                    // each cell's outer edge, for example 6 dp on the left for position 2 and 6 dp
                    // on the right for position 3.
                    if (i % 2 == 0)
                        holder.getView(R.id.llPGCList).setPadding(DensityUtil.dp2px(6), 0, 0, 0);
                    else
                        holder.getView(R.id.llPGCList).setPadding(0, 0, DensityUtil.dp2px(6), 0);
                    holder.getTextView(R.id.tvLiveName).setText(videoList.get(i - 2).name);
                    // startedTime is treated as seconds and multiplied by a long 1000 to give
                    // milliseconds without int overflow.
                    holder.getTextView(R.id.tvLiveTime).setText(TimeUtils.formatDateTime(videoList.get(i - 2).startedTime * 1000L));
                    // Concatenating with "" ensures setText receives a String and not an int
                    // resource id.
                    holder.getTextView(R.id.tvLiveViewCount).setText("" + videoList.get(i - 2).viewCount);
                    Glide.with(LivePGCSquareFragment.this).asDrawable().load(videoList.get(i - 2).coverUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.live_pgc_bg_default).centerCrop()).into(holder.getImageView(R.id.ivLiveBg));
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // View type 1 inflates the banner card, 2 the "more" entry and 3 an album title.
                // Every other type falls back to the base adapter's item_pgc_list layout.
                RecyclerView.ViewHolder holder;
                if (viewType == 1) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pgc_ad_card, parent, false);
                    holder = new ViewHolder(view);
                } else if (viewType == 2) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pgc_more, parent, false);
                    holder = new ViewHolder(view);
                } else if (viewType == 3) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_title, parent, false);
                    holder = new ViewHolder(view);
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }

            @Override
            public int getItemCount() {
                // The two extra rows are the banner and the "more" entry, so they are present even
                // when videoList is empty.
                return videoList.size() + 2;
            }

            @Override
            public int getItemViewType(int position) {
                switch (position) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 4;
                }
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Video rows open the player marked with source 1, and the "more" row opens the full
        // living list. The banner row does nothing here, because each banner image has its own
        // click listener.
        if (adapter.getItemViewType(position) == 4) {
            Intent intent = new Intent(getActivity(), LivePGCPlayerActivity.class);
            intent.putExtra("LIVE_PGC_VIDEO_FROM", 1);
            intent.putExtra("LIVE_VIDEO_INFO", videoList.get(position - 2));
            startActivity(intent);
        } else if (adapter.getItemViewType(position) == 2) {
            startActivity(new Intent(getActivity(), LivePGCLivingListActivity.class));
        }
    }

    /**
     * Pages are the prebuilt bannerImages views, and the page count follows bannerCount.
     */
    private final class BannerPagerAdapter extends PagerAdapter {

        public BannerPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            AntsLog.d("LivePGCSquareFragment", "destroy position=" + position);
            // Removes the same ImageView that instantiateItem added for this position.
            container.removeView(bannerImages[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the comparison is by identity.
            return view == object;
        }

        @Override
        public int getCount() {
            return bannerCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With no banner data, the page gets no click listener and no cover URL.
            String image = "";
            if (bannerList.size() != 0) {
                image = bannerList.get(position).coverUrl;
                // The listener captures this page's position and opens the player for
                // bannerList.get(position).
                bannerImages[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LivePGCPlayerActivity.class);
                        intent.putExtra("LIVE_PGC_VIDEO_FROM", 1);
                        intent.putExtra("LIVE_VIDEO_INFO", bannerList.get(position));
                        startActivity(intent);
                    }
                });
            }
            // Glide binds this load to the fragment's lifecycle and shows the default cover until
            // the image arrives.
            Glide.with(LivePGCSquareFragment.this).asDrawable().load(image)
                    .apply(new RequestOptions().placeholder(R.drawable.live_pgc_bg_default).centerCrop()).into(bannerImages[position]);
            container.addView(bannerImages[position]);
            return bannerImages[position];
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The next auto-scroll target wraps around at the end. For example, with bannerCount 3,
        // selecting page 2 gives (2 + 1) % 3 = 0, so the timer returns to the first page.
        currentBannerIndex = (position + 1) % bannerCount;
        // Every selection, including a manual swipe, restarts the 5-second delay before the next
        // automatic move.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 5000);
        // Only the dot matching the selected page is marked selected, and all others are cleared.
        for (int id = 0; id < bannerCount; id++) {
            if (id == position)
                tipDots[id].setSelected(true);
            else
                tipDots[id].setSelected(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps autoScrollTask from running after the fragment is destroyed.
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().finish();
                break;
        }
    }
}
