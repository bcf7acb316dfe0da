package com.syvolin.babycam.diary;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.syvolin.babycam.AppComponentHolder;
import com.syvolin.babycam.BabyReportFragment;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.DateUtil2;

/**
 * Shows the baby's diary or report page, chosen by the "baby_show_fragment" extra; the page gets
 * the intent's extras ("baby_id", "baby_info") as its arguments.
 */
public class BabyDiaryActivity extends BaseActivity {
    public static final int showDiary = 0;
    public static final int showReport = 1;

    BabyInfoManager babyInfoManager;
    IDeviceDataSource devicesManager;

    public static int fragmentDiary() {
        return showDiary;
    }

    public static int fragmentReport() {
        return showReport;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectBabyDiaryActivity(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        setContentView(container);
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra("baby_show_fragment", showDiary) == showReport
                    ? new BabyReportFragment() : new BabyDiaryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }

    /**
     * The diary page reports the day of the group at its top; it is shown as the title.
     */
    public void setDiaryTime(long time) {
        setTitle(DateUtil2.formatDateDmyOrYmd(time));
    }
}
