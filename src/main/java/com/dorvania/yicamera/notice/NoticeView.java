/*
 * Shows a cloud-service tip banner built from a NearlysevendayBean, and routes taps on it to the
 * new-customer or renew page. setData decides whether the banner shows at all, and which of the
 * renew button or icon it shows. It also records the new-user flag that onClick later reads. The
 * close area only hides the banner and tells the registered listener. Each tap on the banner also
 * reports a statistics event before the page opens.
 */
package com.dorvania.yicamera.notice;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

public class NoticeView extends LinearLayout implements View.OnClickListener{

    private FrameLayout rootLayout;
    private TextView contentView;
    private FrameLayout closeLayout;
    private TextView renewView;
    private Activity activity;
    private NoticeCloseListener closeListener;
    private boolean autoRenewal = false;
    private boolean newUser = false;
    private ImageView iconView;

    public interface NoticeCloseListener{
        void onClose();
    }

    public NoticeView(Context context) {
        this(context,null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The cast requires the inflating context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity)context;
        View view = LayoutInflater.from(context).inflate(R.layout.notice_view, this, true);
        rootLayout = view.findViewById(R.id.fl_root);
        // The banner and the renew button share one click branch, so tapping anywhere on the
        // banner acts like tapping renew.
        rootLayout.setOnClickListener(this::onClick);
        contentView = view.findViewById(R.id.tv_content);
        closeLayout = view.findViewById(R.id.fl_close);
        closeLayout.setOnClickListener(this::onClick);
        renewView = view.findViewById(R.id.tv_renew);
        renewView.setOnClickListener(this);
        iconView = view.findViewById(R.id.iv_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_close:
                rootLayout.setVisibility(GONE);
                // The listener is optional; hiding happens whether or not one is set.
                if (closeListener != null)
                    closeListener.onClose();
                break;
            case R.id.fl_root:
            case R.id.tv_renew:
                // newUser comes from the last setData call that passed a non-empty bean; before
                // any such call it is false and the renew path runs.
                if(newUser){
                    CloudManager.getInstance().openNewCustomerPage("B2");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("enter", "homepage");
                    StatisticHelper.reportEvent(getContext(),"NewCustomerPage_Click",map);

                }else {

                    HashMap<String,String> map = new HashMap<>();
                    map.put("Tip1", "success");
                    // The event name depends on the bean currently held by CloudManager, not the
                    // one given to setData. If that bean is missing or autoRenewal is false, the
                    // event is cloudChannel_renewPage.
                    StatisticHelper.reportEvent(getContext(), (CloudManager.getInstance().getNearlySevenDayBean() != null && CloudManager.getInstance().getNearlySevenDayBean().getAutoRenewal())?"cloudChannel_expire" : "cloudChannel_renewPage", map);

                    CloudManager.getInstance().openRenewPage();
                }

                break;

        }
    }

    public void setCloseNoticeListener(NoticeCloseListener listener){
        this.closeListener = listener;
    }

    public void setData(NearlysevendayBean bean){
        // A null bean or empty tips hides the banner and returns, leaving newUser and autoRenewal
        // as they were from the previous call.
        if(bean == null || TextUtils.isEmpty(bean.getIndexTips())){
            rootLayout.setVisibility(GONE);
            return;
        }
        AntsLog.e("===","==bean=="+bean.toString());
        rootLayout.setVisibility(VISIBLE);
        autoRenewal = bean.getAutoRenewal();
        // Only a flag of exactly 1 counts as a new user; 0, 2 or any other value is treated as an
        // existing user.
        newUser = bean.getNewUserFlag() == 1 ? true : false;
        // Only existing users get the renew button or the icon, depending on whether the service has expired
        if(!newUser){
            if(!bean.getIsoverdue()){
                renewView.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
            }else{
                renewView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
            }
        }else{
            renewView.setVisibility(GONE);
            iconView.setVisibility(GONE);
        }

        // Backslashes are stripped before HTML parsing, so escaped markup such as <b class=\"x\">
        // becomes <b class="x"> and renders as a tag rather than text.
        contentView.setText(Html.fromHtml(bean.getIndexTips().replace("\\","")));
    }

}
