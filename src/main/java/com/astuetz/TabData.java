/*
 * Plain data holder: a tab's title, the fragment class to start, and its arguments Bundle.
 */
package com.astuetz;

import android.os.Bundle;

/**
 * 分别保存每个tab的信息，包括title，fragment的classname, bundle等
 *
 */
public class TabData {

    public String title;
    public Class<?> fragmentClass; // 这个tab之前要启动的fragment的classname
    public Bundle bundle; // 启动fragment要传的参数

}
