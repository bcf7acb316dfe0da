/*
 * Shows the binding-result screen and plays the frame animation on the ivBind image while the
 * screen exists. The animation starts in initView and stops in onDestroy.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class DevicesBindResultActivity extends SimpleBarRootActivity {

    private ImageView ivBind;
    AnimationDrawable anim;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_bind_result);
        setTitle(R.string.pairting_step_bindingResults);

        initView();
    }

    private void initView() {
        ivBind=findViewById(R.id.ivBind);
        // Casts the image's drawable, so the ivBind view in this layout must hold an
        // AnimationDrawable or the cast throws.
        anim = (AnimationDrawable) ivBind.getDrawable();// 获取AnimationDrawable对象
        if (!anim.isRunning()){
            anim.start();// 启动帧动画
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the frame animation when the screen is destroyed.
        if (null != anim) {
            anim.stop();
        }
    }
}
