/*
 * Fragment version of the title bar helpers, finding views inside the fragment's own view, so they
 * work only once getView() returns the created view; the back arrow finishes the hosting activity
 * rather than just this fragment.
 */
package com.dorvania.base;

import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseFragment;

public class BaseTitleBarFragment extends BaseFragment {

    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    public void setDarkTitleBar() {
        getView().findViewById(R.id.titleBar).setBackgroundResource(R.color.title_dark_bg);
    }

    public void setUpLeftBackButton() {
        View ivLeft = getView().findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
