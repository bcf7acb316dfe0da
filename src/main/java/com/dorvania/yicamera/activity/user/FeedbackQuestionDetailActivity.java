/*
 * Shows one feedback ticket as a chat thread and lets the user reply with text or one image or
 * video file, or mark the ticket resolved. onCreate calls initView, which ends with requestData.
 * requestData parses the server reply into a bean, and upDateUI copies its header fields to the
 * screen, stores its state and row list in fields, and refreshes the adapter. A file reply goes
 * through the picker result, a size check, upLoadFile (which returns a target URL), a PUT of the
 * file bytes in uploadFile, and then doAskReplay with that URL. Every server call is keyed by the
 * ticket id read from the intent, and each successful reply triggers a full reload through
 * requestData.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.FeedbackQuestionDetailBean;
import com.dorvania.yicamera.fragment.QuestionResourcePhotoDialogFragment;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.keyboard.KeyboardHeightObserver;
import com.dorvania.yicamera.util.FilePathUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the attach and send buttons, so both taps arrive
 * at the onClick override further down, which first passes the view to the superclass.
 */
public class FeedbackQuestionDetailActivity extends SimpleBarRootActivity {
    private View vKeyboardBg;
    private ImageView iv_select;
    private TextView tv_send;
    private EditText et_content;

    private TextView tv_create_time;
    private TextView tv_feedback_type;
    private TextView tv_question_type;
    private TextView tv_question_number;
    private RecyclerView rc_recycler_view;

    /**
     * Ticket id from the "id" intent extra; it is the key for queryReplayUser, replyAskUser and
     * updateAskState alike.
     */
    private String id;

    /**
     * Rows of the thread, in server order. It starts empty, so the adapter shows nothing until the
     * first load, and upDateUI replaces the whole list rather than appending to it.
     */
    private ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild> list = new ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild>();

    /**
     * Bar shown only while the ticket reads unresolved; the last row's bind, the resolve tap and
     * the resolve response all toggle it.
     */
    private TextView tv_bottom;

    /**
     * Input area; in the shown code it is only ever hidden, either by upDateUI for a resolved
     * state or when the resolve call gets a JSON answer.
     */
    private RelativeLayout rl_edit;

    private void initView() {
        // Read first because requestData at the end of this method sends it.
        id = getIntent().getStringExtra("id");

        rl_edit = findView(R.id.rl_edit);

        tv_question_type = findView(R.id.tv_question_type);
        tv_question_number = findView(R.id.tv_question_number);
        tv_create_time = findView(R.id.tv_create_time);
        tv_feedback_type = findView(R.id.tv_feedback_type);
        rc_recycler_view = findView(R.id.rc_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end anchors the thread to the bottom, so the newest message and the
        // last row's resolve control are in view once the list outgrows the screen.
        layoutManager.setStackFromEnd(true);
        tv_bottom = findView(R.id.tv_bottom);
        rc_recycler_view.setLayoutManager(layoutManager);
        // The adapter is a field initializer, so it already exists when onCreate runs this method.
        rc_recycler_view.setAdapter(adapter);
        iv_select = findView(R.id.iv_select);
        iv_select.setOnClickListener(this);
        tv_send = findView(R.id.tv_send);
        tv_send.setOnClickListener(this);
        vKeyboardBg = findView(R.id.vKeyboardBg);
        et_content = findView(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Non-blank text shows the send button and hides the attach icon, so only one of the
            // two is ever visible. For example, "  " trims to empty and brings the attach icon
            // back.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    iv_select.setVisibility(View.GONE);
                    tv_send.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.VISIBLE);
                    tv_send.setVisibility(View.GONE);
                }
            }
        });
        // Called last because its response writes into the header views and the recycler wired
        // above.
        requestData();
    }

    /**
     * Each row's view type is the row's own type field. Type 1 rows get the left layout and the
     * support label, and every other type gets the right layout and the logged-in user's nickname.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(R.layout.layout_customer_service_left_new) {
        @Override
        public int getItemViewType(int position) {
            return list.get(position).type;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            final FeedbackQuestionDetailBean.FeedbackQuestionDetailChild feedbackQuestionDetailChild = list.get(position);
            // Only the last row carries the resolve control. The else branch hides it again on
            // recycled views that last showed a final row.
            if (position == (list.size() - 1)) {
                holder.itemView.findViewById(R.id.rl_resolve).setVisibility(View.VISIBLE);
                final ImageView ivSolve = holder.itemView.findViewById(R.id.iv_solve);
                final TextView tvSolve = holder.itemView.findViewById(R.id.tv_solve);

                // state is filled in by upDateUI; rows only exist after that call, so it is set
                // whenever a row is bound. The values "2" and "4" are read as resolved here, the
                // same as in upDateUI.
                if (TextUtils.equals(state, "2") || TextUtils.equals(state, "4")) {
                    tvSolve.setText("已解决");
                    tv_bottom.setVisibility(View.GONE);
                    tvSolve.setTextColor(Color.parseColor("#00D7C9"));
                    ivSolve.setImageResource(R.drawable.ic_customer_service_solve);
                } else {
                    tvSolve.setText("未解决");
                    tv_bottom.setVisibility(View.VISIBLE);
                    tvSolve.setTextColor(Color.parseColor("#585B63"));
                    ivSolve.setImageResource(R.drawable.ic_customer_service_no_solve);
                }

                // The click handler is attached only while the row reads unresolved; tapping marks
                // it resolved on screen at once, before the server call answers, and the list is
                // rebound from the current state if that call fails.
                if (TextUtils.equals(tvSolve.getText().toString(), "未解决")) {
                    holder.itemView.findViewById(R.id.rl_resolve).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ivSolve.setImageResource(R.drawable.ic_customer_service_solve);
                            tvSolve.setText("已解决");
                            tv_bottom.setVisibility(View.GONE);
                            tvSolve.setTextColor(Color.parseColor("#00D7C9"));
                            updataSloveState();
                        }
                    });
                } else {
                    // The listener is cleared so that a recycled view that once showed an
                    // unresolved row cannot still fire the resolve call.
                    holder.itemView.findViewById(R.id.rl_resolve).setOnClickListener(null);
                }
            } else {
                holder.itemView.findViewById(R.id.rl_resolve).setVisibility(View.GONE);
            }
            TextView tv_read = holder.itemView.findViewById(R.id.tv_read);
            TextView tv_time = holder.itemView.findViewById(R.id.tv_time);
            String readed = feedbackQuestionDetailChild.readed;
            // Only "1" counts as read; null or any other value shows the unread label.
            if (TextUtils.equals(readed, "1"))
                tv_read.setText("已读");
            else
                tv_read.setText("未读");
            tv_time.setText(feedbackQuestionDetailChild.createTime);

            if (list.get(position).type == 1) {
                TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
                tv_name.setText("客服 小助手");
            } else {
                TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
                tv_name.setText(UserManager.getInstance().getUser().getUserNickName());
            }

            String content = feedbackQuestionDetailChild.content;
            AntsLog.e("content", "content:" + content);
            // For an empty message the text is also reset, so a recycled view does not keep the
            // previous row's text while its sections are hidden.
            if (!TextUtils.isEmpty(content)) {
                holder.itemView.findViewById(R.id.ll_top).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.ll_middle).setVisibility(View.VISIBLE);
                TextView tv_content = holder.itemView.findViewById(R.id.tv_content);
                tv_content.setText(content);
            } else {
                TextView tv_content = holder.itemView.findViewById(R.id.tv_content);
                tv_content.setText("");
                holder.itemView.findViewById(R.id.ll_top).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.ll_middle).setVisibility(View.GONE);
            }

            // This list is never null, because requestData assigns a list to every row even when
            // attachment parsing fails, so the size check below is safe.
            final ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean> fileInfoResChildBeans = feedbackQuestionDetailChild.fileInfoResChildBeans;
            RecyclerView rc_video = holder.itemView.findViewById(R.id.rc_video);
            if (fileInfoResChildBeans.size() > 0) {
                rc_video.setVisibility(View.VISIBLE);
                rc_video.setLayoutManager(new LinearLayoutManager(FeedbackQuestionDetailActivity.this));
                // A new nested adapter is built on each bind. It gets the row's sender type and
                // time, so each attachment row repeats the message's name and time.
                MyBaseRecyclerAdapter myBaseRecyclerAdapter = new MyBaseRecyclerAdapter(feedbackQuestionDetailChild.type, feedbackQuestionDetailChild.readed, feedbackQuestionDetailChild.solveButton, feedbackQuestionDetailChild.createTime);
                rc_video.setAdapter(myBaseRecyclerAdapter);
                myBaseRecyclerAdapter.setReources(fileInfoResChildBeans);
                myBaseRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // This position belongs to the nested attachment list, not to the outer
                        // row.
                        FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean fileInfoResChildBean = fileInfoResChildBeans.get(position);
                        if (fileInfoResChildBean.type == 1) {
                            Bundle bundle = new Bundle();
                            String url = fileInfoResChildBean.url;
                            // A timestamp parameter is appended, using "&" when the URL already
                            // has a query and "?" otherwise, so every open yields a different URL.
                            // For example, "a.jpg" becomes "a.jpg?t=<millis>" and "a.jpg?x=1"
                            // becomes "a.jpg?x=1&t=<millis>".
                            if (url.contains("?"))
                                bundle.putString("photopath", url + "&t=" + System.currentTimeMillis());
                            else
                                bundle.putString("photopath", url + "?t=" + System.currentTimeMillis());
                            QuestionResourcePhotoDialogFragment questionResourcePhotoDialogFragment = new QuestionResourcePhotoDialogFragment();
                            questionResourcePhotoDialogFragment.setArguments(bundle);
                            questionResourcePhotoDialogFragment.show(getSupportFragmentManager());
                        } else {
                            // Any attachment type other than 1 is handed to an outside app as an
                            // mp4 view intent, using the URL exactly as the server sent it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(fileInfoResChildBean.url);
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);
                        }
                    }
                });
                myBaseRecyclerAdapter.notifyDataSetChanged();
            } else {
                rc_video.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type comes from getItemViewType above, so a value of 1 here means a support
            // message.
            if (viewType == 1)
                return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_left_new, parent, false));
            else
                return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_right_new, parent, false));
        }
    };
    /**
     * Ticket state string from the last successful load. The resolve tap changes only the
     * on-screen label, not this field.
     */
    private String state;

    /**
     * 发送回复（文字内容或已上传文件的地址）
     */
    private void doAskReplay(String url, String content) {
        // A text reply passes an empty URL and a file reply passes empty content. On code "20000"
        // the whole thread is fetched again, so the new message appears only after that reload;
        // any other code, and the onResult path, leave the screen unchanged.
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).replyAskUser(id, content, url, "0", "2", new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject json) {
                try {
                    if (TextUtils.equals(json.getString("code"), "20000")) {
                        requestData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(int statusCode, String content) {
            }
        });
    }

    private void requestData() {
        // Nothing on screen changes unless the code is "20000".
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).queryReplayUser(id, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String content) {
                AntsLog.e("===", "=请求失败=" + content);
            }

            @Override
            public void onJsonResult(int code, JSONObject json) {
                AntsLog.e("===", "=请求成功=" + json.toString());
                try {
                    if (TextUtils.equals(json.getString("code"), "20000")) {
                        FeedbackQuestionDetailBean feedbackQuestionDetailBean = new FeedbackQuestionDetailBean();
                        // Any missing required key here or in a row (content, createTime, readed,
                        // type) throws JSONException to the outer catch, so a partly parsed
                        // response is thrown away whole.
                        JSONObject data = json.getJSONObject("data");
                        feedbackQuestionDetailBean.id = data.getString("id");
                        feedbackQuestionDetailBean.question = data.getString("question");
                        feedbackQuestionDetailBean.createTime = data.getString("createTime");
                        feedbackQuestionDetailBean.askTypeName = data.getString("askTypeName");
                        feedbackQuestionDetailBean.state = data.getString("state");
                        ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild> feedbackQuestionDetailChildArrayList = new ArrayList<>();
                        JSONArray array = data.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            FeedbackQuestionDetailBean.FeedbackQuestionDetailChild feedbackQuestionDetailChild = new FeedbackQuestionDetailBean.FeedbackQuestionDetailChild();
                            JSONObject jsonObject = array.getJSONObject(i);
                            feedbackQuestionDetailChild.content = jsonObject.getString("content");
                            feedbackQuestionDetailChild.createTime = jsonObject.getString("createTime");
                            feedbackQuestionDetailChild.readed = jsonObject.getString("readed");
                            // solveButton is optional: when it is absent the field stays null and
                            // parsing carries on.
                            try {
                                feedbackQuestionDetailChild.solveButton = jsonObject.getString("solveButton");
                            } catch (Exception e) {
                                e.toString();
                            }
                            feedbackQuestionDetailChild.type = jsonObject.getInt("type");
                            ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean> fileInfoResChildBeans = new ArrayList<>();
                            // Entries parsed before a failure are kept. For example, if the second
                            // of three entries has no "url", the list holds only the first entry,
                            // and an absent "fileInfoResList" gives an empty list.
                            try {
                                JSONArray fileInfoResList = jsonObject.getJSONArray("fileInfoResList");
                                for (int k = 0; k < fileInfoResList.length(); k++) {
                                    FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean fileInfoResChildBean = new FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean();
                                    JSONObject jsonObject1 = fileInfoResList.getJSONObject(k);
                                    fileInfoResChildBean.type = jsonObject1.getInt("type");
                                    fileInfoResChildBean.url = jsonObject1.getString("url");
                                    fileInfoResChildBeans.add(fileInfoResChildBean);
                                }
                            } catch (Exception e) {
                                AntsLog.e("Exception", "Exception 11:" + e.toString());
                                e.toString();
                            }
                            // Always set, even when empty, because the adapter calls size() on it.
                            feedbackQuestionDetailChild.fileInfoResChildBeans = fileInfoResChildBeans;

                            feedbackQuestionDetailChildArrayList.add(feedbackQuestionDetailChild);
                        }
                        feedbackQuestionDetailBean.feedbackQuestionDetailChildArrayList = feedbackQuestionDetailChildArrayList;
                        upDateUI(feedbackQuestionDetailBean);
                    }
                } catch (JSONException e) {
                    AntsLog.e("Exception", "Exception 22:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the input area for state "2" or "4" but never shows it again for other states. The
     * header texts are then set and the adapter is refreshed.
     */
    private void upDateUI(FeedbackQuestionDetailBean feedbackQuestionDetailBean) {
        AntsLog.e("===", "=upDateUI=" + feedbackQuestionDetailBean.createTime);
        this.state = feedbackQuestionDetailBean.state;
        if (TextUtils.equals(state, "2") || TextUtils.equals(state, "4")) {
            rl_edit.setVisibility(View.GONE);
        }
        AntsLog.e("===", "=upDateUI=" + feedbackQuestionDetailBean.state);
        // The list is replaced by reference. The adapter reads the field on every call, so
        // notifyDataSetChanged below is what makes it show the new rows.
        list = feedbackQuestionDetailBean.feedbackQuestionDetailChildArrayList;

        tv_create_time.setText(feedbackQuestionDetailBean.createTime);
        tv_feedback_type.setText(feedbackQuestionDetailBean.askTypeName);
        tv_question_number.setText(feedbackQuestionDetailBean.id);
        // A null or empty question shows as empty text.
        tv_question_type.setText(TextUtils.isEmpty(feedbackQuestionDetailBean.question) ? "" : feedbackQuestionDetailBean.question);
        adapter.notifyDataSetChanged();
    }

    private void updataSloveState() {
        // A JSON answer hides the input and bottom areas whatever code it carries. The onResult
        // path rebinds the rows, and because state still holds its old value, the last row is
        // drawn from that value again.
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).updateAskState(id, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject json) {
                AntsLog.e("===", "==updataSloveState==" + json.toString());
                rl_edit.setVisibility(View.GONE);
                tv_bottom.setVisibility(View.GONE);
            }

            @Override
            public void onResult(int statusCode, String content) {
                AntsLog.e("===", "==updataSloveState==" + content);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * PUTs the raw file bytes to the URL that upLoadFile returned, with no content type given.
     * Only after the PUT succeeds is that URL posted as a reply. An exception while reading the
     * file is caught below, so nothing is sent in that case.
     */
    private void uploadFile(final String url, final File file) {

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.put(this, url, new ByteArrayEntity(getByte(file)), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    AntsLog.e("===", "uploadFile onSuccess ：" + url);

                    doAskReplay(url, "");

                    if (isFinishing()) {
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AntsLog.e("===", "uploadFile onFailure ：");
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns null for a null file. Otherwise it reads until the buffer is full or read returns
     * -1. For example, a 5000-byte file might arrive as 4096 and then 904 bytes, and the loop
     * stops once offset reaches 5000. Each chunk is copied into the output stream as it arrives.
     */
    public byte[] getByte(File f) throws Exception {
        byte[] bytes = null;
        if (f != null) {
            InputStream is = new FileInputStream(f);
            // The whole file is buffered in memory; the size checks in onActivityResult cap this
            // at 2 MB for images and 8 MB otherwise before an upload starts.
            int length = (int) f.length();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(length);

            if (length > Integer.MAX_VALUE) {   // 当文件的长度超过了int的最大值
                System.out.println("this file is max ");
                return null;
            }
            byte[] buffer = new byte[length];

            int offset = 0;
            int numRead = 0;

            while (offset < buffer.length && (numRead = is.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
                bos.write(buffer, 0, numRead);
            }
            bytes = bos.toByteArray();
            bos.close();
            is.close();
        }
        return bytes;
    }

    /**
     * Matches on the raw, case-sensitive ending with no dot required. For example, "A.JPG" does
     * not match, so it takes the video path and the 8 MB limit.
     */
    private static boolean isImageFile(String path) {
        return path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("png")
                || path.endsWith("gif") || path.endsWith("webp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_VIDEO_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null)
                    return;
                else {
                    String selectFile = FilePathUtil.getPath(FeedbackQuestionDetailActivity.this, data.getData());
                    AntsLog.e("===", "选择完视频图片回来:" + selectFile);
                    if (TextUtils.isEmpty(selectFile))
                        return;
                    final File file = new File(selectFile);
                    try {
                        long avatarFileSize = FileUtils2.getFileLength(file);
                        //判断图片大小不能超过2M

                        if (isImageFile(selectFile)) {
                            // 1024 * 1024 * 2 is 2,097,152 bytes, and a file of exactly that size
                            // still passes. Non-image files are held to 8,388,608 bytes instead.
                            // If reading the size throws, the exception is printed and the upload
                            // still goes ahead.
                            if (avatarFileSize > 1024 * 1024 * 2) {
                                getHelper().showMessage("图片大小不能超过2M");
                                return;
                            }
                        } else {
                            if (avatarFileSize > 1024 * 1024 * 8) {
                                getHelper().showMessage("视频大小不能超过8M");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CloudApiClient2 cloudApiClient2 = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
                    // true is passed for image files, false for every other file, which the size
                    // check above treats as video.
                    boolean type = isImageFile(selectFile);
                    // The server first returns a target URL, and only then is the file itself sent
                    // by uploadFile.
                    cloudApiClient2.upLoadFile(type, "2", new JsonResponseHandler() {
                        public void onJsonResult(int code, JSONObject json) {
                            try {
                                AntsLog.e("===", "上传图片回来：" + json.toString());
                                if (TextUtils.equals(json.getString("code"), "20000")) {
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    // Backslashes are stripped from the returned URL, so "a\/b"
                                    // becomes "a/b".
                                    String url = jsonObject.getString("url").replaceAll("\\\\", "");
                                    uploadFile(url, file);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResult(int statusCode, String content) {
                            AntsLog.e("===", "上传图片失败回来：" + content);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The picker accepts any openable document but offers only image and video MIME types.
        if (i == R.id.iv_select) {
            Intent intent;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(intent, REQUEST_SELECT_VIDEO_IMAGE);

        } else if (i == R.id.tv_send) {
            // The text is sent untrimmed, and the field is cleared at once without waiting for the
            // server. Clearing it fires afterTextChanged, which brings the attach icon back.
            doAskReplay("", et_content.getText().toString());
            et_content.setText("");

        }
    }

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_SELECT_VIDEO_IMAGE = 6004;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_question_detail);
        setTitle(getString(R.string.feedback_content_title));
        initView();
        // Each keyboard height change becomes the bottom margin of the spacer view, which lifts
        // the input bar above the keyboard. The cast requires the spacer's parent to be a
        // LinearLayout.
        new KeyboardHeightObserver(this, new Function2<Boolean, Integer, Unit>(){
            @Override
            public Unit invoke(Boolean change, Integer height) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)vKeyboardBg.getLayoutParams();
                layoutParams.bottomMargin = height;
                vKeyboardBg.setLayoutParams(layoutParams);
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Any exception thrown by the superclass teardown is logged and swallowed here.
        try {
            super.onDestroy();
        } catch (Exception e) {
            AntsLog.e("===", "---------" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Attachment list for a single message. The sender type given to the constructor picks the
     * left or right layouts, and each item's own type picks the image or video layout.
     */
    public class MyBaseRecyclerAdapter extends BaseRecyclerAdapter {
        private int type;
        private String readed;
        private String solveButton;
        private String createTime;

        public MyBaseRecyclerAdapter(int type, String readed, String solveButton, String createTime) {
            this.type = type;
            this.readed = readed;
            this.solveButton = solveButton;
            this.createTime = createTime;
        }

        @Override
        public int getItemViewType(int position) {
            // setReources must run before the first layout pass, because both this method and
            // getItemCount read the list directly. The outer adapter calls it right after
            // setAdapter within the same bind.
            return fileInfoResChildBeans.get(position).type;
        }

        @Override
        public int getItemCount() {
            return fileInfoResChildBeans.size();
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            if (type == 1) {
                TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
                tv_name.setText("客服 小助手");
            } else {
                TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
                tv_name.setText(UserManager.getInstance().getUser().getUserNickName());
            }

            TextView tv_time = holder.itemView.findViewById(R.id.tv_time);
            tv_time.setText(createTime);

            // Backslashes are stripped here before loading, the same way as for the upload URL.
            final String url = fileInfoResChildBeans.get(position).url.replaceAll("\\\\", "");
            if (fileInfoResChildBeans.get(position).type == 1) {
                AntsLog.e("===", "onBindViewData 图片url:" + url);
                ImageView imag_question_resource = holder.itemView.findViewById(R.id.imag_question_resource);
                // Glide is bound to the application context, so the load is not tied to this
                // activity's lifecycle, and the placeholder shows until the image arrives.
                RequestBuilder<Drawable> request = Glide.with(getApplication()).load(url).placeholder(R.drawable.img_camera_pic_def);
                request.into(imag_question_resource);
            } else {
                AntsLog.e("===", "onBindViewData 视频url:" + url);
                ImageView video_question_resource_cover = holder.itemView.findViewById(R.id.video_question_resource_cover);
                RequestBuilder<Drawable> request = Glide.with(getApplication()).load(url).placeholder(R.drawable.img_camera_pic_def);
                request.into(video_question_resource_cover);


            }
        }

        private ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean> fileInfoResChildBeans;

        public void setReources(ArrayList<FeedbackQuestionDetailBean.FeedbackQuestionDetailChild.FileInfoResChildBean> fileInfoResChildBeans) {
            this.fileInfoResChildBeans = fileInfoResChildBeans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A sender type of 1 selects the left layouts; within each side, an item view type of
            // 1 selects the image layout and any other value the video layout.
            if (type == 1) {//客服发过来的消息
                if (viewType == 1)
                    return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_question_resource_jpg_item_left, parent, false));
                else
                    return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_question_resource_video_item_left, parent, false));
            } else {
                if (viewType == 1)
                    return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_question_resource_jpg_item_right, parent, false));
                else
                    return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_service_question_resource_video_item_right, parent, false));
            }
        }
    }
}
