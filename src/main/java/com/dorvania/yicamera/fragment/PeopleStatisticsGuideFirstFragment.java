/*
 * Shows the first page of a people-statistics guide held in a ViewPager and wires its two buttons.
 * The back button finishes the hosting activity, and the setting button jumps straight to page 1.
 * Page switching works only after setViewPager has supplied the pager.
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

public class PeopleStatisticsGuideFirstFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "peopleStatisticsGuideFirstFragment";

    /**
     * Stays null until setViewPager is called, and until then the setting button does nothing.
     */
    private ViewPager mViewPager;

    private ImageView btnBack1;
    private Button btnSetting1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_people_statistics_guide1, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack1 = (ImageView) findView(R.id.btnBack1);
        btnSetting1 = (Button) findView(R.id.btnSetting1);

        btnBack1.setOnClickListener(this);
        btnSetting1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack1:
                // getActivity returns null once the fragment is detached, so this check keeps a
                // late click from crashing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.btnSetting1:
                if (null != mViewPager) {
                    // Passing false switches to the second guide page at once instead of
                    // smooth-scrolling to it.
                    mViewPager.setCurrentItem(1,false);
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
