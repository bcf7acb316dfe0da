/*
 * Three-step guide dialog: each tap on the root advances step from 0 to 1 to 2, then closes the
 * dialog on the next tap. Each step swaps the visible step layout, the arrow indicators and the
 * three explanation texts, and moves the window from top to centre to bottom. onStart reads step
 * to pick the gravity, so a restarted dialog sits where its current step expects. The three
 * switches in the first step are shown turned on.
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
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;

public class CameraAlarmNotifyGuideDialog extends DialogFragment {
    private LabelLayout llMovingDetect;
    private LabelLayout llAlarmPerson;
    private LabelLayout llAbnormalSound;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    /**
     * Current guide step, 0, 1 or 2; it drives both onStart's gravity and the root click handler.
     */
    private int step = 0;
    private ImageView iv_indictor_01;
    private ImageView iv_indictor_02;
    private LinearLayout ll_step_one;
    private LinearLayout ll_step_two;
    private LinearLayout ll_step_three;
    private RelativeLayout rl_root;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new fragment instance starts at the first step.
        step = 0;
        setStyle(STYLE_NO_TITLE, R.style.YiDialogStyle );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alarm_notify_guide, container);
        return view;
    }

    /**
     * Window settings are applied in onStart, once the dialog exists: no cancel by outside touch,
     * placed for the current step (top, centre or bottom), 95% of the screen width.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
        Window dialogWindow = getDialog().getWindow();
        int gravity = step == 1 ? Gravity.CENTER : (step == 2 ? Gravity.BOTTOM : Gravity.TOP);
        dialogWindow.setGravity(gravity);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        float widthFactor = 0.95f;
        params.width = (int) ((float) getActivity().getResources().getDisplayMetrics().widthPixels * widthFactor);
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Each LabelLayout's switch is preset on only when its indicator view is a zjSwitch; any other
     * indicator is left untouched.
     */
    private void initView(View view) {
        llMovingDetect = (LabelLayout) view.findViewById(R.id.llMovingDetect);
        if (llMovingDetect.getIndicatorView() instanceof zjSwitch) {
            zjSwitch llMovingDetectSwith = (zjSwitch) llMovingDetect.getIndicatorView();
            llMovingDetectSwith.setChecked(true);
        }
        llAlarmPerson = (LabelLayout) view.findViewById(R.id.llAlarmPerson);
        if (llAlarmPerson.getIndicatorView() instanceof zjSwitch) {
            zjSwitch llMovingDetectSwith = (com.dorvania.yicamera.view.zjSwitch) llAlarmPerson.getIndicatorView();
            llMovingDetectSwith.setChecked(true);
        }

        llAbnormalSound = (LabelLayout) view.findViewById(R.id.llAbnormalSound);
        if (llAbnormalSound.getIndicatorView() instanceof zjSwitch) {
            zjSwitch llMovingDetectSwith = (com.dorvania.yicamera.view.zjSwitch) llAbnormalSound.getIndicatorView();
            llMovingDetectSwith.setChecked(true);
        }
        tv_01 = (TextView) view.findViewById(R.id.tv_01);
        tv_02 = (TextView) view.findViewById(R.id.tv_02);
        tv_03 = (TextView) view.findViewById(R.id.tv_03);
        iv_indictor_01 = (ImageView) view.findViewById(R.id.iv_indictor_01);
        iv_indictor_02 = (ImageView) view.findViewById(R.id.iv_indictor_02);

        ll_step_one = (LinearLayout) view.findViewById(R.id.ll_step_one);
        ll_step_two = (LinearLayout) view.findViewById(R.id.ll_step_two);
        ll_step_three = (LinearLayout) view.findViewById(R.id.ll_step_three);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        // Each tap applies the next step's content and then updates step. The gravity change goes
        // straight to the live window, because onStart does not run again between steps.
        rl_root.setOnClickListener(view12 -> {
            if (step ==0){
                ll_step_one.setVisibility(View.GONE);
                ll_step_two.setVisibility(View.VISIBLE);
                tv_01.setText("根据设定的音量大小的不同情况进行报警");
                iv_indictor_02.setVisibility(View.INVISIBLE);
                iv_indictor_01.setVisibility(View.VISIBLE);
                tv_02.setText("小到猫叫声，大到呼救警报声");
                tv_03.setText("");
                step =1;
                getDialog().getWindow().setGravity(Gravity.CENTER);

            }else if (step == 1){
                step =2;
                tv_01.setText("报警频率越高，消息越频繁");
                tv_02.setText("");
                tv_03.setText("非设定报警时段内不报警");
                iv_indictor_02.setVisibility(View.VISIBLE);
                iv_indictor_01.setVisibility(View.VISIBLE);
                ll_step_two.setVisibility(View.GONE);
                ll_step_three.setVisibility(View.VISIBLE);
                getDialog().getWindow().setGravity(Gravity.BOTTOM);

            }else {
                // The final tap resets step and the step-one texts and layouts before closing;
                // dismissAllowingStateLoss closes even when the fragment state has already been
                // saved.
                step =0;
                tv_01.setText("移动侦测：开启后物体移动就会发出报警");
                tv_02.setText("检测到移动的幅度越小，需要灵敏度越高");
                tv_03.setText("人形侦测：开启后排除其他环境干扰，仅录制\n如老人散步，宝宝翻身，陌生人出现等情况");
                ll_step_one.setVisibility(View.VISIBLE);
                ll_step_three.setVisibility(View.GONE);
              dismissAllowingStateLoss();

            }
        });

    }
}
