/*
 * Shows a cloud notice for the time-lapse setting, read from the bean CloudManager currently
 * holds, and opens the renew page when tapped. refresh runs once during setup and can be called
 * again to follow changes in that bean. The notice appears only when a bean exists, the China
 * server is in use and the user is not new. The icon follows the overdue flag, and the text is the
 * bean's HTML tips. The close area hides the notice and tells an optional listener.
 */
package com.dorvania.yicamera.notice;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;

public class TimelapsedSettingNoticeView extends LinearLayout implements View.OnClickListener{

    private FrameLayout closeLayout;
    private TextView contentView;
    private RelativeLayout rootLayout;
    private TimelapsedCloseListener closeListener;
    private ImageView iconView;
    private boolean isShown;

    public interface TimelapsedCloseListener{
        void onClose();
    }

    public TimelapsedSettingNoticeView(Context context) {
        this(context,null);
    }

    public TimelapsedSettingNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_lapsed_notice_view,this,true);
        closeLayout = view.findViewById(R.id.fl_close);
        closeLayout.setOnClickListener(this::onClick);
        rootLayout = view.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this::onClick);
        iconView = view.findViewById(R.id.iv_notice);
        contentView = view.findViewById(R.id.tv_content);
        refresh();
    }

    public void refresh(){
        // The bean is read from CloudManager each time rather than passed in, so calling refresh
        // after the bean changes updates the notice.
        NearlysevendayBean bean = CloudManager.getInstance().getNearlySevenDayBean();
        if(bean == null || !RegionConfig.isChinaServer()){
            rootLayout.setVisibility(GONE);
            return;
        }
        if(bean == null
                || bean.getNewUserFlag() == 1){
            rootLayout.setVisibility(GONE);
            return;
        }
        boolean isOutDated = bean.getIsoverdue();
        rootLayout.setVisibility(VISIBLE);
        // An overdue service gets icon_old_user_notice; one that is not overdue gets
        // icon_invalidate_notice.
        iconView.setImageResource(isOutDated ? R.drawable.icon_old_user_notice : R.drawable.icon_invalidate_notice);
        contentView.setText(Html.fromHtml(bean.getDirectBroadcastTips()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_close:
                // Hiding happens whether or not a listener is set, and the notice stays hidden
                // until refresh shows it again.
                rootLayout.setVisibility(GONE);
                if (closeListener != null)
                    closeListener.onClose();
                break;
            case R.id.rl_root:
                CloudManager.getInstance().openRenewPage();
                break;

        }
    }

    public void setCloseNoticeListener(TimelapsedCloseListener listener){
        this.closeListener = listener;
    }

}
