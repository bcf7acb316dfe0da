/*
 * Asks why the user is deleting their account, with five reason rows that act as a single choice,
 * and on Next reports the chosen reason number through StatisticHelper and moves on to
 * UserAccountDeletePasswordActivity. deleteReason holds the choice as 1 to 5; onSelectItem both
 * stores it and updates the row icons, and onCreate calls it with 1 so a reason is chosen before
 * the user taps anything.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.log.AntsLog;

public class UserAccountDeleteFeedbackActivity extends SimpleBarRootActivity {
    private static final String TAG = "UserAccountDeleteFeedbackActivity";
    LabelLayout llDeleteReason1;
    LabelLayout llDeleteReason2;
    LabelLayout llDeleteReason3;
    LabelLayout llDeleteReason4;
    LabelLayout llDeleteReason5;

    User user;
    /**
     * Reason number 1 to 5, matching rows llDeleteReason1 to llDeleteReason5; it is the value sent
     * in the report.
     */
    int deleteReason = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_feedback);
        setTitle(R.string.yi_user_current_account_delete);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        llDeleteReason1 = (LabelLayout) findView(R.id.llDeleteReason1);
        llDeleteReason2 = (LabelLayout) findView(R.id.llDeleteReason2);
        llDeleteReason3 = (LabelLayout) findView(R.id.llDeleteReason3);
        llDeleteReason4 = (LabelLayout) findView(R.id.llDeleteReason4);
        llDeleteReason5 = (LabelLayout) findView(R.id.llDeleteReason5);
        btnNext = (Button) findView(R.id.btnNext);

        btnNext.setOnClickListener(this);
        llDeleteReason1.setOnClickListener(this);
        llDeleteReason2.setOnClickListener(this);
        llDeleteReason3.setOnClickListener(this);
        llDeleteReason4.setOnClickListener(this);
        llDeleteReason5.setOnClickListener(this);

        // Selects reason 1 up front so the icons match deleteReason's starting value.
        onSelectItem(1);
        user = UserManager.getInstance().getUser();
    }

    Button btnNext;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each row maps to its own reason number; Next sends the report first and then opens
            // the password step, so the report is sent even if the user leaves that next screen.
            case R.id.llDeleteReason1:
                onSelectItem(1);
                break;
            case R.id.llDeleteReason2:
                onSelectItem(2);
                break;
            case R.id.llDeleteReason3:
                onSelectItem(3);
                break;
            case R.id.llDeleteReason4:
                onSelectItem(4);
                break;
            case R.id.llDeleteReason5:
                onSelectItem(5);
                break;
            case R.id.btnNext:
                sendFeedback();
                toActivity(UserAccountDeletePasswordActivity.class);
                break;
        }
    }

    /**
     * Marks the chosen row by disabling its icon view and enabling the other four, so the disabled
     * state is the selected look. A number outside 1 to 5 is still stored in deleteReason but
     * leaves the icons unchanged.
     */
    private void onSelectItem(int reason) {
        deleteReason = reason;
        switch (reason) {
            case 1:
                llDeleteReason1.getIconView().setEnabled(false);
                llDeleteReason2.getIconView().setEnabled(true);
                llDeleteReason3.getIconView().setEnabled(true);
                llDeleteReason4.getIconView().setEnabled(true);
                llDeleteReason5.getIconView().setEnabled(true);
                break;
            case 2:
                llDeleteReason1.getIconView().setEnabled(true);
                llDeleteReason2.getIconView().setEnabled(false);
                llDeleteReason3.getIconView().setEnabled(true);
                llDeleteReason4.getIconView().setEnabled(true);
                llDeleteReason5.getIconView().setEnabled(true);
                break;
            case 3:
                llDeleteReason1.getIconView().setEnabled(true);
                llDeleteReason2.getIconView().setEnabled(true);
                llDeleteReason3.getIconView().setEnabled(false);
                llDeleteReason4.getIconView().setEnabled(true);
                llDeleteReason5.getIconView().setEnabled(true);
                break;
            case 4:
                llDeleteReason1.getIconView().setEnabled(true);
                llDeleteReason2.getIconView().setEnabled(true);
                llDeleteReason3.getIconView().setEnabled(true);
                llDeleteReason4.getIconView().setEnabled(false);
                llDeleteReason5.getIconView().setEnabled(true);
                break;
            case 5:
                llDeleteReason1.getIconView().setEnabled(true);
                llDeleteReason2.getIconView().setEnabled(true);
                llDeleteReason3.getIconView().setEnabled(true);
                llDeleteReason4.getIconView().setEnabled(true);
                llDeleteReason5.getIconView().setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Logs and reports the current deleteReason; if no row was tapped this is 1, set by onCreate.
     */
    private void sendFeedback() {
        AntsLog.d(TAG, "sendFeedback deleteReason=" + deleteReason);
        StatisticHelper.reportDeleteAccount(this, deleteReason);
    }
}
