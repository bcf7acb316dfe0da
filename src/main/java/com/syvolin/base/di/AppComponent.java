package com.syvolin.base.di;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IPageTracker;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.UserManager;
import com.syvolin.base.http.ServerInfo;

/**
 * What the app hands the modules: its data sources, managers and settings. AntsApplication sets up
 * the app's implementation on BaseApplication.appComponent.
 */
public interface AppComponent {
    IDeviceDataSource getDeviceDataSource();

    IUserDataSource getUserDataSource();

    DeviceManager getDeviceManager();

    UserManager getUserManager();

    IYiStatistic getYiStatistic();

    IPageTracker getPageTracker();

    HttpEngine getHttpEngine();

    AppParams getAppParams();

    ServerInfo getServerInfo();

    /** The app's platform name that the server knows it by. */
    String getPlatform();

    /** The build flavor, e.g. "neutral". */
    String getFlavor();

    AppConfig appConfig();
}
