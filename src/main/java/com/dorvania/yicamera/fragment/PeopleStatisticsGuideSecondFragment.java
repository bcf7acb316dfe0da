/*
 * Shows the middle page of the same guide. The back button returns the ViewPager to page 0 and the
 * setting button moves it to page 2, both without a scroll animation. Both actions are skipped
 * until setViewPager has been called, because the pager reference starts out null.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;

public class PeopleStatisticsGuideSecondFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "peopleStatisticsGuideSecondFragment";

    /**
     * Supplied by setViewPager, and both buttons check it for null before they switch pages.
     */
    private ViewPager mViewPager;

    private ImageView btnBack2;
    private Button btnSetting2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_people_statistics_guide2, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack2 = (ImageView) findView(R.id.btnBack2);
        btnSetting2 = (Button) findView(R.id.btnSetting2);
        btnBack2.setOnClickListener(this);
        btnSetting2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The page indices assume a three-page guide, with page 0 before this page and page 2
        // after it.
        switch (v.getId()) {
            case R.id.btnBack2:
                if (null != mViewPager) {
                    mViewPager.setCurrentItem(0,false);
                }
                break;
            case R.id.btnSetting2:
                if (null != mViewPager) {
                    mViewPager.setCurrentItem(2,false);
                }
                break;
            default:
                break;
        }
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }
}
