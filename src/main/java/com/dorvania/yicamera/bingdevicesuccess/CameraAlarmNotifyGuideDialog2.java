/*
 * A full-width guide dialog that shows one of three text panels about alarm settings, picked by
 * the step value. A caller sets the step with setStep and then shows the dialog. onCreate sets the
 * style, and onViewCreated calls initView. initView turns on the switches of the three alarm
 * labels, fills the three text lines and indicator icons for the step, and sets gravity for steps
 * 0 and 1. onStart then sets the width and, for any other step, moves the window to the top.
 * Tapping the root layout is the only shown way to close it.
 */
package com.dorvania.yicamera.bingdevicesuccess;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.log.AntsLog;

public class CameraAlarmNotifyGuideDialog2 extends DialogFragment {
    private LabelLayout llMovingDetect;
    private LabelLayout llAlarmPerson;
    private LabelLayout llAbnormalSound;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private ImageView iv_indictor_01;
    private ImageView iv_indictor_02;
    /**
     * Read when the view is created and again in onStart. 0 and 1 pick the second and third
     * panels, and any other value shows the first. Set it with setStep before the dialog is shown,
     * because changing it later does not rebuild the text.
     */
    private int step = 0;
    private RelativeLayout rl_root;
    private LinearLayout ll_step_one;
    private LinearLayout ll_step_two;
    private LinearLayout ll_step_three;


    public CameraAlarmNotifyGuideDialog2() {
    }


    private void initView(View rootView) {
        llMovingDetect = rootView.findViewById(R.id.llMovingDetect);
        // Each of the three labels shows its switch as on only when its indicator is a zjSwitch;
        // other indicator types are left alone.
        if (llMovingDetect.getIndicatorView() instanceof zjSwitch) {
            ((zjSwitch) llMovingDetect.getIndicatorView()).setChecked(true);
        }
        llAlarmPerson = rootView.findViewById(R.id.llAlarmPerson);
        if (llAlarmPerson.getIndicatorView() instanceof zjSwitch) {
            ((zjSwitch) llAlarmPerson.getIndicatorView()).setChecked(true);
        }
        llAbnormalSound = rootView.findViewById(R.id.llAbnormalSound);
        if (llAbnormalSound.getIndicatorView() instanceof zjSwitch) {
            ((zjSwitch) llAbnormalSound.getIndicatorView()).setChecked(true);
        }
        tv_01 = rootView.findViewById(R.id.tv_01);
        tv_02 = rootView.findViewById(R.id.tv_02);
        tv_03 = rootView.findViewById(R.id.tv_03);
        iv_indictor_01 = rootView.findViewById(R.id.iv_indictor_01);
        iv_indictor_02 = rootView.findViewById(R.id.iv_indictor_02);
        ll_step_one = rootView.findViewById(R.id.ll_step_one);
        ll_step_two = rootView.findViewById(R.id.ll_step_two);
        ll_step_three = rootView.findViewById(R.id.ll_step_three);

        AntsLog.d("CameraAlarmNotifyGuideDialog", "initView step=" + step);
        // Only one branch runs, and each one shows a single step panel. Panels a branch does not
        // touch keep the visibility set in the layout.
        if (step == 0) {
            ll_step_one.setVisibility(View.GONE);
            ll_step_two.setVisibility(View.VISIBLE);
            tv_01.setText("根据设定的音量大小的不同情况进行报警");
            iv_indictor_01.setVisibility(View.VISIBLE);
            iv_indictor_02.setVisibility(View.INVISIBLE);
            tv_02.setText("小到猫叫声，大到呼救警报声");
            tv_03.setText("");
            // This gravity is applied during onViewCreated, before onStart runs; onStart sets TOP
            // only for steps other than 0 and 1, so this value holds.
            getDialog().getWindow().setGravity(Gravity.CENTER);
        } else if (step == 1) {
            tv_01.setText("报警频率越高，消息越频繁");
            tv_02.setText("");
            tv_03.setText("非设定报警时段内不报警");
            iv_indictor_01.setVisibility(View.VISIBLE);
            iv_indictor_02.setVisibility(View.VISIBLE);
            ll_step_two.setVisibility(View.GONE);
            ll_step_three.setVisibility(View.VISIBLE);
            // Step 1 pins the window to the bottom, and onStart leaves this in place because it
            // only changes gravity for steps other than 0 and 1.
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        } else {
            // Any step other than 0 and 1, negative values included, lands here. Gravity is left
            // to onStart, which moves the window to the top.
            tv_01.setText("移动侦测：开启后物体移动就会发出报警");
            tv_02.setText("检测到移动的幅度越小，需要灵敏度越高");
            tv_03.setText("人形侦测：开启后排除其他环境干扰，仅录制\n如老人散步，宝宝翻身，陌生人出现等情况");
            ll_step_one.setVisibility(View.VISIBLE);
            ll_step_three.setVisibility(View.GONE);
        }
        // A tap anywhere on the root layout closes the dialog. This takes the place of
        // outside-touch cancelling, which onStart turns off.
        rl_root = rootView.findViewById(R.id.rl_root);
        rl_root.setOnClickListener(new View.OnClickListener() {// 非氛围内布局
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntsLog.d("CameraAlarmNotifyGuideDialog", "onCreate step=" + step);
        // The style has to be set here, before the dialog is built, so the window has no title bar
        // and uses the app's dialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_alarm_notify_guide, container);


        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (step != 0 && step != 1) {
            window.setGravity(Gravity.TOP);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 95% of the screen width in pixels, cut down to an int; a 1080 px wide
        // screen gives 1026 px. Only the width is changed, and the height keeps whatever the
        // window attributes already hold.
        params.width = (int) (0.95F * getActivity().getResources().getDisplayMetrics().widthPixels);
        window.setAttributes(params);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view lookups and the step text happen here, once each time the view is created.
        initView(view);
    }

    /**
     * Only stores and logs the value. Call it before the dialog is shown, because the step is read
     * when the view is created and when the dialog starts.
     */
    public void setStep(int step) {
        AntsLog.d("CameraAlarmNotifyGuideDialog", "step=" + step);
        this.step = step;
    }
}
