/*
 * Lists the user's submitted questions from the server in pages of ten, with pull-to-refresh and
 * load-more on scroll, and lets the user open one or check several to delete. recordArrayList is
 * the one list that the loader fills, the adapter renders, and the selection and delete code read;
 * each change to it is followed by notifyDataSetChanged. Edit mode (isShow) decides whether a tap
 * toggles a record's check flag or opens the detail screen, and allIsSelected tracks whether every
 * record is checked. Deletes go out as one request per checked id, and the list reloads from page
 * one after the last one answers.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.FeedbackQuestionBeans;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.google.gson.Gson;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestionActivity extends SimpleBarRootActivity {

    private ImageView iv_select;
    private boolean allIsSelected;//是否全选
    private RelativeLayout rl_bottom;
    private TextView tv_delete;
    private SwipeRefreshLayout sr_refresh;
    private TextView tv_empty;
    private RecyclerView rlRecyclerView;
    /**
     * Page size sent to the server; a page that returns exactly this many records is taken to mean
     * more may follow.
     */
    private final int limit = 10;
    private int pages;
    /**
     * 1-based page number of the last page requested; the scroll listener raises it before a
     * load-more and onLoadFailed steps it back on failure.
     */
    private int page = 1;
    private MyAdapter myAdapter;
    /**
     * True only after a page came back full, so load-more stays off after a short page until the
     * next refresh.
     */
    private boolean mCanFetchMore = false;
    /**
     * Edit mode flag: true shows the bottom select/delete bar and per-row check icons.
     */
    private boolean isShow;
    /**
     * Set while a page request is in flight and cleared on every response path, so the scroll
     * listener doesn't stack requests.
     */
    private boolean mIsFetching = false;

    ArrayList<FeedbackQuestionBeans.Record> recordArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_question);
        setTitle(getString(R.string.my_question));
        addTextMenu(R.id.edit, R.string.video_clip_title, 14.0F, R.color.color_242424);
        // initView must run first, because initData touches iv_select, sr_refresh, tv_empty and
        // the adapter that initView creates.
        initView();
        initData(true);
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        if (view.getId() == R.id.edit) {
            // isShow toggles edit mode. Leaving edit mode clears every record's check flag and the
            // select-all state, so re-entering starts with nothing selected.
            isShow = !isShow;
            rl_bottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isShow) {
                allIsSelected = false;
                iv_select.setImageResource(R.drawable.alarm_unselect);
                if (recordArrayList != null) {
                    for (FeedbackQuestionBeans.Record record : recordArrayList) {
                        record.setCheck(false);
                    }
                }
                if (view instanceof TextView)
                    ((TextView) view).setText(R.string.video_clip_title);
            } else {
                if (view instanceof TextView)
                    ((TextView) view).setText(R.string.system_cancel);
            }
            // Rebinds every row so each swaps between its arrow icon and its check icon.
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isRefush true replaces the list from page 1; false appends the page currently held in page.
     * It also resets the delete counter, so a load during a batch delete restarts that
     * count.
     */
    private void initData(boolean isRefush) {
        count = 0;
        if (isRefush) {
            allIsSelected = false;
            AntsLog.e("===", "==" + allIsSelected);
            iv_select.setImageResource(allIsSelected ? R.drawable.alarm_select : R.drawable.alarm_unselect);
            page = 1;
        }

        // The pull-to-refresh spinner is hidden as soon as the request is sent, not when it
        // answers.
        sr_refresh.setRefreshing(false);
        mIsFetching = true;
        // Captured so the failure path knows which page this request was for.
        final int requestPage = page;

        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient2.queryAskUserList(limit, page, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                mIsFetching = false;
                try {
                    // Only code "20000" loads records. Any other code, a null response or a
                    // non-JSON failure through onResult reports the error and keeps the list.
                    if (response != null && TextUtils.equals("20000", response.getString("code"))) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        pages = jsonObject.getInt("pages");
                        // The server's current page replaces the local counter, so the next
                        // load-more asks for the page after the one actually returned.
                        page = jsonObject.getInt("current");

                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        ArrayList<FeedbackQuestionBeans.Record> pageRecords = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FeedbackQuestionBeans.Record record = new Gson().fromJson(jsonArray.get(i).toString(), FeedbackQuestionBeans.Record.class);
                            // In select-all mode, a page appended by load-more arrives already
                            // checked; a refresh has cleared allIsSelected above, so its records
                            // start unchecked.
                            if (allIsSelected)
                                record.setCheck(true);
                            pageRecords.add(record);
                        }
                        if (isRefush) {
                            recordArrayList.clear();
                            recordArrayList.addAll(pageRecords);
                        } else {
                            recordArrayList.addAll(pageRecords);
                        }
                        // With limit 10, a page of 10 records keeps load-more on and a page of 4
                        // turns it off.
                        mCanFetchMore = (pageRecords.size() == limit);

                        if (recordArrayList.size() == 0) {
                            tv_empty.setVisibility(View.VISIBLE);
                        } else
                            tv_empty.setVisibility(View.GONE);

                        myAdapter.notifyDataSetChanged();
                    } else
                        onLoadFailed(isRefush, requestPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed(isRefush, requestPage);
                }
            }

            @Override
            public void onResult(int code, String content) {
                // Non-JSON or transport failures arrive here and are handled like a bad code.
                onLoadFailed(isRefush, requestPage);
            }
        });

    }

    /**
     * Rolls back the page counter only for load-more: the scroll listener raised it before the
     * call, so failing on page 3 leaves page at 2 and the next scroll asks for page 3 again. The
     * empty label appears only when nothing was loaded before, so a failed refresh keeps the old
     * rows on screen.
     */
    private void onLoadFailed(boolean isRefush, int requestPage) {
        mIsFetching = false;
        if (!isRefush)
            page = requestPage - 1;
        if (recordArrayList.size() == 0)
            tv_empty.setVisibility(View.VISIBLE);
        getHelper().showToast("加载失败");
    }

    /**
     * Called once per delete response, with total as the batch size. With 3 ids selected, the
     * third callback makes count 3 and reloads page one, which also resets count to 0.
     */
    private void onDeleteDone(int total) {
        count++;
        if (count == total)
            initData(true);
    }

    private void initView() {
        rl_bottom = findView(R.id.rl_bottom);
        iv_select = findView(R.id.iv_select);
        iv_select.setOnClickListener(this);
        tv_delete = findView(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_empty = findView(R.id.tv_empty);

        sr_refresh = findViewById(R.id.sr_refresh);
        sr_refresh.setOnRefreshListener(() -> {
            initData(true);
        });

        rlRecyclerView = findView(R.id.rlRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rlRecyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(R.layout.item_feed_back_question);
        rlRecyclerView.setAdapter(myAdapter);
        rlRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on every scroll state change while the last item is visible; mIsFetching
                // keeps a single page request in flight at a time.
                if (mCanFetchMore && !mIsFetching) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // isFooter is true when the last visible position is the final record, so a
                    // page is fetched once the end of the list is on screen.
                    if (myAdapter.isFooter(lastVisibleItem)) {
                        // Raised before the call because initData sends the current value of page.
                        page++;
                        initData(false);
                    }
                }
            }
        });
        myAdapter.setItemClickListener((v, position) -> {
            // In edit mode a tap flips the row's check flag and recomputes the select-all icon;
            // otherwise it opens the detail screen with the record id under the extra key "id".
            if (isShow) {
                boolean check = recordArrayList.get(position).isCheck();
                recordArrayList.get(position).setCheck(!check);
                myAdapter.notifyDataSetChanged();
                upDataAllSelect();
            } else {
                //点击到详情页
                Intent intent = new Intent(this, FeedbackQuestionDetailActivity.class);
                intent.putExtra("id", recordArrayList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    //更新是否全选
    private void upDataAllSelect() {
        // Stops at the first unchecked record; if none is found, including when the list is empty,
        // select-all turns on.
        for (int i = 0; i < recordArrayList.size(); i++) {
            if (!recordArrayList.get(i).isCheck()) {
                allIsSelected = false;
                iv_select.setImageResource(R.drawable.alarm_unselect);
                return;
            }
        }
        allIsSelected = true;
        iv_select.setImageResource(R.drawable.alarm_select);
    }

    //刷新列表全选状态
    private void updateListState() {
        // Pushes the select-all state onto every record, checking or unchecking them all at once
        // and overriding single-row choices.
        for (int i = 0; i < recordArrayList.size(); i++) {
            recordArrayList.get(i).setCheck(allIsSelected);
        }
        if (recordArrayList.size() == 0)
            tv_empty.setVisibility(View.VISIBLE);
        else
            tv_empty.setVisibility(View.GONE);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_select:
                allIsSelected = !allIsSelected;
                AntsLog.e("===", "==" + allIsSelected);
                iv_select.setImageResource(allIsSelected ? R.drawable.alarm_select : R.drawable.alarm_unselect);
                updateListState();
                break;
            case R.id.tv_delete:
                deleteQuestion();
                break;
        }
    }

    /**
     * Counts finished delete requests in the current batch, successful or not. It reaches
     * selectQuestionList.size() once every request has finished.
     */
    private int count = 0;

    //删除问题
    private void deleteQuestion() {
        // Collects the ids of checked records only; an empty result shows a prompt and sends no
        // request.
        ArrayList<String> selectQuestionList = new ArrayList<>();
        for (int i = 0; i < recordArrayList.size(); i++) {
            if (recordArrayList.get(i).isCheck())
                selectQuestionList.add(recordArrayList.get(i).getId());
        }
        if (selectQuestionList.size() == 0) {
            getHelper().showToast("请选择要删除的问题");
        } else {
            // Sends one delete request per selected id, all at once. The list reloads once every
            // request has finished, whether or not it succeeded.
            for (int i = 0; i < selectQuestionList.size(); i++) {
                CloudApiClient2 cloudApiClient2 = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
                cloudApiClient2.deleteAskUser(selectQuestionList.get(i), new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int code, JSONObject response) {
                        AntsLog.e("==", "删除问题成功:" + response);
                        try {
                            // A code other than 20000 is only logged, and the response still
                            // counts toward the batch below.
                            if (!TextUtils.equals(response.getString("code"), "20000")) {
                                AntsLog.e("==", "删除问题失败:" + response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onDeleteDone(selectQuestionList.size());
                    }

                    @Override
                    public void onResult(int code, String content) {
                        AntsLog.e("==", "删除问题失败:" + content);
                        onDeleteDone(selectQuestionList.size());
                    }
                });
            }
        }
    }

    /**
     * Reads recordArrayList directly rather than a copy, so its item count and rows follow the
     * activity's list.
     */
    public class MyAdapter extends BaseRecyclerAdapter {

        public MyAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        public int getItemCount() {
            return recordArrayList.size();
        }


        @Override
        public void onBindViewData(AntsViewHolder antsViewHolder, int position) {

            FeedbackQuestionBeans.Record record = recordArrayList.get(position);
            TextView tv_createTime = antsViewHolder.itemView.findViewById(R.id.tv_createTime);
            TextView tv_content = antsViewHolder.itemView.findViewById(R.id.tv_content);
            tv_createTime.setText(record.getCreateTime());
            tv_content.setText(record.getAsk());

            String state = record.getState();
            TextView tv_result = antsViewHolder.itemView.findViewById(R.id.tv_result);
            tv_result.setText(record.getStateName());
            // State "1" gets orange text with the second background; any other state, null
            // included, gets blue text with the first.
            if (TextUtils.equals(state, "1")) {
                tv_result.setTextColor(Color.parseColor("#FF921F"));
                tv_result.setBackgroundResource(R.drawable.bg_feedback_question_solved_state2);
            } else {
                tv_result.setTextColor(Color.parseColor("#4286FE"));
                tv_result.setBackgroundResource(R.drawable.bg_feedback_question_solved_state);
            }

            ImageView iv_select = antsViewHolder.itemView.findViewById(R.id.iv_select);
            // Outside edit mode each row shows an arrow instead of a check icon.
            if (isShow) {
                iv_select.setImageResource(record.isCheck() ? R.drawable.alarm_select : R.drawable.alarm_unselect);
            } else
                iv_select.setImageResource(R.drawable.arrow_grey);

        }

        public boolean isFooter(int position) {
            return (position == (recordArrayList.size() - 1));
        }
    }

}
