package com.dorvania.yicamera.listener;

import androidx.fragment.app.Fragment;

//Fragment逻辑加载
public interface FragmentSwitchListener {
    //当前切换Fragment,
    void onFragmentSwitch(Fragment fragment);

}
