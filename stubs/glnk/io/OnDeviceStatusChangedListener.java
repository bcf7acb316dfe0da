/*
 * Stand-in for the glnk P2P SDK's device status listener (the SDK's core is not in the tree and not
 * served): what GlnkService hands on from its native layer, each message as GlnkService splits it.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {
    void onChanged(String devId, int status);

    void onDevFunInfo(String devId, String devFunInfo);

    void onDevStVersion(String version, int arg);

    void onPushSvrInfo(String devId, String pushServerIp, int pushServerPort);

    void onDevNewLbs(String devId, int isNewLbs);

    void onDevVersion(String devId, String version);

    void onDevLbsSvrTimeStamp(String devId, int lbsSvrTimeStamp);

    void onDevDoorDellWebDomain(String devId, String webDomain, int isOn);
}
