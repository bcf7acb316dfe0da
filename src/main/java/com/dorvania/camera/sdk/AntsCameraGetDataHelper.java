/*
 * Wraps camera control commands. Each static method builds a request payload, sends it with a
 * request and response command pair through AntsCamera.getData, and turns the reply bytes into a
 * typed result on one of the nested callback interfaces. Replies come back through an anonymous
 * GetDataCallback, so results reach the caller only through those callbacks, and several commands
 * pass no callback at all. Device information is decoded into DeviceInfo from either of two
 * response structures, and the SD-card query goes through the shared MsgAVIoctrlDeviceInfoRespCtrl
 * instead of a direct request. No mutable state is kept between calls.
 */
package com.dorvania.camera.sdk;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.util.AntsUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.MsgAVIoctrlDeviceInfoRespData;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class AntsCameraGetDataHelper {

    private static final int NONE = -99;

    /**
     * Flattened device status filled from one of two reply structures; sizes stay ints and every
     * other field is narrowed to a byte.
     */
    public static class DeviceInfo {
        public int totalSize;
        public int freeSize;
        public byte lightFlag;
        public byte liveFlag;
        public byte updateState;
        public byte percent;
        public byte updateMode;
        public byte interfaceVersion;
        public byte lossrate;
        public byte tfstat;
        public byte internetLossrate;
        public byte internetVisit;
        public byte checkStat;
        public byte updateWithoutTf;
        public DeviceInfo() {
        }

        /**
         * The (byte) casts keep only the low 8 bits of each source value, so a value of 300 would
         * be stored as 44.
         */
        public DeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data){
            totalSize = data.total;
            freeSize = data.free;
            lightFlag = data.lightmode;
            liveFlag = data.silentmode;
            updateState = (byte) data.update_stat;
            percent = data.update_percent;
            updateMode = data.update_mode;
            interfaceVersion = data.interface_version;
            lossrate = (byte) data.lossrate;
            tfstat = (byte) data.tfstat;
            internetLossrate = data.internet_lossrate;
            internetVisit = data.internet_visit;
            checkStat = data.check_stat;
            updateWithoutTf = (byte) data.update_without_tf;
        }

        /**
         * Fills only the sizes and the first five flag fields; the remaining bytes keep Java's
         * default of 0.
         */
        public DeviceInfo(MsgAVIoctrlDeviceInfoRespData data) {
            totalSize = data.total;
            freeSize = data.free;
            lightFlag = (byte)data.lightmode;
            liveFlag = (byte)data.silentmode;
            updateState = (byte)data.update_stat;
            percent = (byte)data.update_percent;
            updateMode = (byte)data.update_mode;
        }
    }


    public interface GetUpgradeInfoCallback{
        void onData(byte status, byte upgradeProgress);
        void onError(int error);
    }

    public interface GetSDCardInfoCallback {
        void onData(int totalSize, int freeSize);
        void onError(int error);
    }


    public interface DoGetCameraVersionCallback {
        void onResult(String version);
        void onError(int error);
    }

    public interface GetDeviceInfoCallback {
        void onData(DeviceInfo data);
        void onError(int error);
    }

    public interface DoCommmonCallback {
        void onResult(boolean isSuccess);
        void onError(int error);
    }

    /**
     * total comes from the reply header and can be larger than the list, which holds only the
     * records in this one reply.
     */
    public interface GetEventsCallback {
        void onEvents(List<EventInfo> data, int total);
        void onError(int error);
    }

    /**
     * Requests unread events of every type between start and end; when camera is null nothing is
     * sent and the callback is not called.
     */
    public static void getEvents(AntsCamera camera, long start, long end, final GetEventsCallback getEventsCallback) {
        int req = 792;
        int resp = 793;
        byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(0, start,end, EventInfo.EVENT_ALL,
                EventInfo.STATUS_UNREAD);
        if(camera != null) {
            camera.getData(req, resp, content, new GetDataCallback() {
                @Override
                public void onData(int type, byte[] data) {
                    // The first eventSize bytes of the reply are a header slot, and records follow
                    // at multiples of eventSize.
                    int eventSize = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                    if (data == null || data.length < eventSize) {
                        getEventsCallback.onError(-1);
                        return;
                    }
                    ArrayList<EventInfo> event = new ArrayList<EventInfo>();
                    byte[] tmp = new byte[4];
                    // Header layout: bytes 0-3 start time, 4-7 total, then index, end flag, record
                    // count and a sum byte at offsets 8 to 11.
                    System.arraycopy(data, 0, tmp, 0, 4);
                    int startTime = AntsUtil.bytes2int(tmp);
                    System.arraycopy(data, 4, tmp, 0, 4);
                    int total = AntsUtil.bytes2int(tmp);
                    byte index = data[8];
                    byte endflag = data[9];
                    byte count = data[10];
                    byte sum = data[11];
                    // An empty result is reported as success with an empty list before the record
                    // count is checked.
                    if (total == 0) {
                        getEventsCallback.onEvents(event, total);
                        return;
                    }
                    // The header slot is subtracted; with a record size E and a reply of 4E bytes,
                    // realCount is 3, and a header count of 3 is then required.
                    int realCount = data.length / eventSize - 1;
                    // When the record count in the header does not match the payload, the reply is
                    // reported as error -1.
                    if (realCount != count) {
                        getEventsCallback.onError(-1);
                        return;
                    }

                    // Record i starts at i * eventSize: 8 bytes of time-day, a channel byte at +8,
                    // a status byte at +9 and a 2-byte duration at +10.
                    for (int i = 1; i <= count; i++) {
                        try {
                            byte[] arraryEvent = new byte[8];
                            System.arraycopy(data, i * eventSize, arraryEvent, 0, 8);
                            AVIOCTRLDEFs.STimeDay sTimeDay = new AVIOCTRLDEFs.STimeDay(arraryEvent);
                            byte channel = data[i * eventSize + 8];
                            byte status = data[i * eventSize + 9];
                            byte[] duration = new byte[2];
                            System.arraycopy(data, i * eventSize + 10, duration, 0, 2);
                            short timeDur = AntsUtil.bytes2short(duration);
                            EventInfo eventInfo = new EventInfo(sTimeDay, channel, status, timeDur);
                            event.add(eventInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    getEventsCallback.onEvents(event, total);
                }
            });
        }
    }

    /**
     * Forwards only total and free from the shared device-info request; a null response produces
     * no callback.
     */
    public static void getSDCardInfo(AntsCamera antsCamera, final GetSDCardInfoCallback callback) {
        MsgAVIoctrlDeviceInfoRespCtrl.get().requestDeviceInfo(antsCamera, new MsgAVIoctrlDeviceInfoRespCtrl.MsgAVIoctrlDeviceInfoRespDataCallback() {
            @Override
            public void onResponse(MsgAVIoctrlDeviceInfoRespData deviceInfoData) {
                if (deviceInfoData != null) {
                    callback.onData(deviceInfoData.total, deviceInfoData.free);
                }
            }
        });
    }

    /**
     * Any reply counts as success; its contents are not examined.
     */
    public static void doFormatSDCardInfo(AntsCamera antsCamera, final DoCommmonCallback callback) {
        int req = 896;
        int resp = 897;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0);
        if(antsCamera != null) {
            antsCamera.getData(req, resp, data, new GetDataCallback() {
                @Override
                public void onData(int type, byte[] data) {
                    callback.onResult(true);
                }
            });
        }
    }

    /**
     * The reply bytes are turned into a string and trimmed of surrounding whitespace before
     * delivery; a null callback is tolerated.
     */
    public static void doGetCameraVersion(AntsCamera antsCamera, final DoGetCameraVersionCallback callback) {
        int req = 4864;
        int resp = 4865;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlDeviceVersionReq.parseContent();
        if(antsCamera != null) {
            antsCamera.getData(req, resp, data, new GetDataCallback() {
                @Override
                public void onData(int type, byte[] data) {
                    final String version = AntsUtil.byteArrayToString(data).trim();
                    if (callback != null) {
                        callback.onResult(version);
                    }
                }
            });
        }
    }

    public static void doSendUpgradeCommand(AntsCamera antsCamera, final String version, final GetDeviceInfoCallback callback) {
        int req = 4866;
        int resp = 4879;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeDeviceVersionReq.parseContent(version);
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
            }
        });
    }

    /**
     * Open maps to payload 0 and close to payload 1, the same mapping doOpenOrCloseVideo uses.
     */
    public static void doOpenOrCloseLight(AntsCamera antsCamera, boolean isOpen, final DoCommmonCallback callback) {
        int req = 4869;
        int resp = 4877;
        byte[] data = isOpen ? parseContent(0) : parseContent(1);
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
                callback.onResult(true);
            }
        });
    }

    /**
     * Encodes cmd as the first four bytes returned by Packet.intToByteArray_Little, giving a
     * 4-byte command payload.
     */
    public static byte[] parseContent(int cmd) {
        byte[] btFlip = new byte[4];
        System.arraycopy(Packet.intToByteArray_Little(cmd), 0, btFlip, 0, 4);
        return btFlip;
    }

    public static void doOpenOrCloseVideo(AntsCamera antsCamera, boolean isOpen, final DoCommmonCallback callback) {
        int req = 4868;
        int resp = 4876;
        byte[] data = isOpen ? parseContent(0) : parseContent(1);
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
                callback.onResult(true);
            }
        });
    }

    /**
     * The whole reply is parsed as SMsgAVIoctrlDeviceInfoResp and passed on as a DeviceInfo; a
     * null camera means nothing is sent.
     */
    public static void getDeviceInfo(AntsCamera antsCamera, final GetDeviceInfoCallback callback) {
        int req = 816;
        int resp = 817;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        if(antsCamera != null) {
            antsCamera.getData(req, resp, data, new GetDataCallback() {
                @Override
                public void onData(int type, byte[] data) {
                    callback.onData(new DeviceInfo(new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp(data)));
                }
            });
        }
    }

    /**
     * Sends the same request pair and payload as getDeviceInfo and delivers the same DeviceInfo,
     * including the update state and percent fields.
     */
    public static void getUpgradeInfo(AntsCamera antsCamera, final GetDeviceInfoCallback callback) {
        int req = 816;
        int resp = 817;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
                callback.onData(new DeviceInfo(new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp(data)));
            }
        });
    }

    /**
     * Sends an 8-byte all-zero payload with no callback, so the caller gets no result from this
     * method.
     */
    public static void rebootDevice(AntsCamera antsCamera) {
        int req = 4873;
        int resp = 4880;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data, null);
    }

    public static void cancelUpgrade(AntsCamera antsCamera) {
        int req = 4872;
        int resp = 4878;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data, null);
    }

    /**
     * Payload is 8 bytes: resolution in bytes 0-3 and wifiMac in bytes 4-7, each from
     * Packet.intToByteArray_Little.
     */
    public static void setResoution(AntsCamera antsCamera, int resoution, int wifiMac) {
        int req = 4881;
        int resp = 4882;
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(resoution), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(wifiMac), 0, data, 4, 4);
        antsCamera.getData(req, resp, data, null);
    }

    public static void getResoution(AntsCamera antsCamera, final getResoutionCallback callback) {
        final int req = 4883;
        int resp = 4884;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
                // The resolution is read from the first four reply bytes with
                // Packet.byteArrayToInt_Little.
                int resoution = Packet.byteArrayToInt_Little(data, 0);
                callback.onData(resoution);
            }
        });
    }

    public static void restartCheckDevice(AntsCamera antsCamera) {
        int req = 4887;
        int resp = 4888;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data, null);
    }

    public static void formatTfCard(AntsCamera antsCamera) {
        int req = 4885;
        int resp = 4886;
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTfFormate.parseContent();
        antsCamera.getData(req, resp, data, null);
    }


    /**
     * The reply is wrapped in MsgAVIoctrlDeviceInfoRespData and handed to the same callback type
     * that getSDCardInfo's request uses.
     */
    public static void requestCheckState(AntsCamera antsCamera, final MsgAVIoctrlDeviceInfoRespCtrl.MsgAVIoctrlDeviceInfoRespDataCallback callback) {
        int req = 4889;
        int resp = 4890;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data, new GetDataCallback() {
            @Override
            public void onData(int type, byte[] data) {
                callback.onResponse(new MsgAVIoctrlDeviceInfoRespData(data));
            }
        });
    }

    /**
     * Skipped when the camera is null or reports camera type 0; otherwise sends 8 zero bytes with
     * response command 0 and no callback.
     */
    public static void requestJaldezoHeart(AntsCamera antsCamera) {
        if(antsCamera == null || antsCamera.getCameraType() == 0) return;
        int req = 110;
        int resp = 0;
        byte[] data = new byte[8];
        antsCamera.getData(req, resp, data,  null);
    }

    public interface getResoutionCallback {
        void onData(int resoution);
        void onError(int error);
    }


}
