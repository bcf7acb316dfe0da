package com.dorvania.yicamera.activity.ap;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001:\u0002\u0002\u0003\u00a8\u0006\u0004", d2 = {"Lcom/dorvania/yicamera/activity/ap/ConnectContract;",
        "", "Presenter", "View", "app_yihomeRelease"}, xi = 48)
public interface ConnectContract {
    @Metadata(k = 1, mv = {1, 6, 0}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00032\u0006\u0010\u0007\u001a\u00020\bH&\u00a8\u0006\t", d2 = {"Lcom/dorvania/yicamera/activity/ap/ConnectContract$View;",
            "", "connectFailed", "", "code", "", "connectSuccess", "did", "", "app_yihomeRelease"}, xi = 48)
    public interface View {
        void connectFailed(int code);

        void connectSuccess(String did);
    }

    @Metadata(k = 1, mv = {1, 6, 0}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0003H&\u00a8\u0006\u0005", d2 = {"Lcom/dorvania/yicamera/activity/ap/ConnectContract$Presenter;",
            "", "onDestory", "", "start", "app_yihomeRelease"}, xi = 48)
    public interface Presenter {
        void onDestory();

        void start();
    }
}
