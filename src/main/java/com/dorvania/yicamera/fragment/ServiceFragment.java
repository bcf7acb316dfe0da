package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.yicamera.R;
import com.netease.newsfeedshybrid.feeds.NNFHybridSDK;

/**
 * Hosts a hybrid news feed fragment supplied by NNFHybridSDK inside this fragment's container.
 */
public class ServiceFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        loadHybridFeeds();
        return view;
    }


    private void loadHybridFeeds() {
        // Runs in onCreateView before the view is returned; the transaction runs once the view is
        // attached, into its still empty container.
        replaceFragment(this,R.id.fragment_container, NNFHybridSDK.createHybridFeedsFragment());
    }
}
