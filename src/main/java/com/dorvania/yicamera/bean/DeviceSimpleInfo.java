/*
 * A plain record of a device's id, name, uid, signal, battery and online state.
 */
package com.dorvania.yicamera.bean;

public class DeviceSimpleInfo {
    public String did;
    public String name;
    public String uid;

    public String signal_quality;
    //电池信息
    public String battery;

    //是否在线
    public boolean online;

    /**
     * Prints every field in the form {name:…,uid:…,…}; null fields print as "null".
     */
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("{");
        ret.append("name:").append(name).append(",");
        ret.append("uid:").append(uid).append(",");
        ret.append("did:").append(did).append(",");
        ret.append("signal_quality:").append(signal_quality).append(",");
        ret.append("battery:").append(battery).append(",");
        ret.append("online:").append(online);
        ret.append("}");
        return ret.toString();
    }
}
