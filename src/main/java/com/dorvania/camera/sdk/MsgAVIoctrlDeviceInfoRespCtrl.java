/*
 * Caches device-info replies per camera UID in one lazily created shared instance.
 * requestDeviceInfo answers from the cache when it holds an entry for the camera's UID. Otherwise
 * it sends the info request through AntsCamera.getData, parses and stores the reply, then hands it
 * to the caller. clearDeviceInfoData drops an entry, so the next request asks the camera again.
 */
package com.dorvania.camera.sdk;

import com.syvolin.camera.sdk.AntsCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.MsgAVIoctrlDeviceInfoRespData;

import java.util.HashMap;
import java.util.Map;

public class MsgAVIoctrlDeviceInfoRespCtrl {

    public interface MsgAVIoctrlDeviceInfoRespDataCallback {
        void onResponse(MsgAVIoctrlDeviceInfoRespData msgAVIoctrlDeviceInfoRespData);
    }

    private static MsgAVIoctrlDeviceInfoRespCtrl s_instance = null;

    /**
     * Keyed by UID; an entry stays until clearDeviceInfoData removes it.
     */
    private Map<String, MsgAVIoctrlDeviceInfoRespData> mMapMsgAVIoctrlDeviceInfoRespData = new HashMap<>();

    public static MsgAVIoctrlDeviceInfoRespCtrl get() {
        if(s_instance == null) {
            s_instance = new MsgAVIoctrlDeviceInfoRespCtrl();
        }

        return s_instance;
    }

    public void requestDeviceInfo(final AntsCamera antsCamera, final MsgAVIoctrlDeviceInfoRespDataCallback callback) {
        // With a null camera or callback nothing is sent and the callback is never called.
        if(antsCamera == null || callback == null) {
            return;
        }

        final String strUID = antsCamera.getUID();
        MsgAVIoctrlDeviceInfoRespData msgAVIoctrlDeviceInfoRespData = mMapMsgAVIoctrlDeviceInfoRespData.get(strUID);
        // While a first request is still pending, a second call sends another request. That
        // replaces the first callback in JaldezoCamera, so the first caller may never get a
        // response.
        if(msgAVIoctrlDeviceInfoRespData == null) {
            // 816 is the request type and 817 the reply type the answer is matched on.
            int reqType = 816;
            int respType = 817;
            byte[] input = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();

            antsCamera.getData(reqType, respType, input, new GetDataCallback(){
                @Override
                public void onData(int type, byte[] data) {
                    // The reply is cached before the callback runs, so requestDeviceInfoDirectly
                    // inside the callback already sees it. With JaldezoCamera this runs on the
                    // main thread.
                    MsgAVIoctrlDeviceInfoRespData newMsgAVIoctrlDeviceInfoRespData = new MsgAVIoctrlDeviceInfoRespData(data);
                    mMapMsgAVIoctrlDeviceInfoRespData.put(strUID, newMsgAVIoctrlDeviceInfoRespData);
                    callback.onResponse(newMsgAVIoctrlDeviceInfoRespData);
                }
            });
        }
        else {
            callback.onResponse(msgAVIoctrlDeviceInfoRespData);
        }
    }

    /**
     * Reads the cache only and never sends a request; returns null until a reply for that UID has
     * arrived.
     */
    public MsgAVIoctrlDeviceInfoRespData requestDeviceInfoDirectly(final String strUID) {
        MsgAVIoctrlDeviceInfoRespData msgAVIoctrlDeviceInfoRespData = mMapMsgAVIoctrlDeviceInfoRespData.get(strUID);
        return msgAVIoctrlDeviceInfoRespData;
    }

    // 清除数据
    public void clearDeviceInfoData(String strUID){
        mMapMsgAVIoctrlDeviceInfoRespData.remove(strUID);
    }
}
