package com.dorvania.yicamera.activity.socket.core;

import com.dorvania.yicamera.activity.n10.NSDInfo;

/**
 * Contract between the connection presenter and its view.
 *
 */
public interface ConnectContract {

    /**
     * Presenter side of the connection contract.
     */
    interface Presenter {

        void connect();

        void onDestroy();

        void stop();
    }

    interface View {

        /**
         * Called with each discovered service.
         */
        void foundService(NSDInfo nsdInfo);
    }
}
