/*
 * Shows a fixed notice whose title, message, hint and button text all depend on the integer "type"
 * extra, and closes when the reset row is tapped.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * 相机设置时与其他账号绑定
 */
public class NetworkConfigurationActivity extends SimpleBarRootActivity {

    private int type;
    private TextView tv_content;
    private TextView tv_notice;
    private TextView tv_next;
    private RelativeLayout rl_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_configuration);
        // A missing extra reads as 0, which selects the device-already-bound texts; every nonzero
        // value selects the scan-result texts instead.
        type = getIntent().getIntExtra("type", 0);
        tv_content = findView(R.id.tv_content);
        tv_notice = findView(R.id.tv_notice);
        tv_next = findView(R.id.tv_next);
        setTitle(type==0?"网络配置":"扫码结果");
        tv_content.setText(type==0?"该设备已被其他账号绑定":"该设备不支持扫码绑定");
        tv_notice.setText(type==0?"请使用原来的账号删除摄像机，再重新联网":"请返回上一页进行绑定");
        tv_next.setText(type==0?"重新联网":"确定");
        rl_reset = findView(R.id.rl_reset);
        // The row only closes the screen and starts nothing else.
        rl_reset.setOnClickListener(view -> finish() );
    }
}
