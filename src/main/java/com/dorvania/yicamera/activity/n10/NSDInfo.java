/*
 * Holds one discovered device, built either from a resolved NSD service record or from a Parcel
 * when passed between activities. The service name gives a two-character region prefix and an
 * encoded DID, and identity (equals and hashCode) is the DID alone. The bound user fields drive
 * isBound and allBound. The static helpers work on lists of these entries.
 */
package com.dorvania.yicamera.activity.n10;

import android.net.nsd.NsdServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.log.AntsLog;

import java.util.List;

public class NSDInfo implements Parcelable {
    public String serviceName;
    public String did;
    public String ip;
    public int port;
    public String prefix;

    public String boundUserId;
    public String boundUserEmail;

    /**
     * Screen selection state; updateFrom leaves it unchanged, but it is written to the Parcel.
     */
    public boolean isSelected;

    public NSDInfo() {
    }

    // The service name is a two-character prefix followed by the encoded DID
    public NSDInfo(NsdServiceInfo serviceInfo) {
        // The prefix is the first two characters of the service name. The remainder goes to
        // CameraUtil.decodeXor, and its result is stored as did.
        try {
            this.serviceName = serviceInfo.getServiceName();
            this.prefix = serviceName.substring(0, 2);
            did = CameraUtil.decodeXor(serviceName.substring(2, serviceName.length()));
            this.ip = serviceInfo.getHost().getHostAddress();
            this.port = serviceInfo.getPort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same parsing as the NSD constructor, without the try, so a short name throws to the caller.
     */
    public NSDInfo(String ServiceName, String ip, int port) {
        this.serviceName = ServiceName;
        this.did = CameraUtil.decodeXor(ServiceName.substring(2, ServiceName.length()));
        this.prefix = serviceName.substring(0, 2);
        this.ip = ip;
        this.port = port;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; both must change together.
     */
    protected NSDInfo(Parcel in) {
        serviceName = in.readString();
        did = in.readString();
        ip = in.readString();
        port = in.readInt();
        prefix = in.readString();
        boundUserId = in.readString();
        boundUserEmail = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<NSDInfo> CREATOR = new Creator<NSDInfo>() {
        @Override
        public NSDInfo createFromParcel(Parcel in) {
            return new NSDInfo(in);
        }

        @Override
        public NSDInfo[] newArray(int size) {
            return new NSDInfo[size];
        }
    };

    /**
     * Counts bound entries against the list size, so an empty list returns true (0 == 0).
     */
    public static boolean allBound(List<NSDInfo> nsdInfoList) {
        int boundNum = 0;
        for (NSDInfo nsdInfo : nsdInfoList) {
            if (nsdInfo.isBound()) {
                boundNum++;
            }
        }
        return boundNum == nsdInfoList.size();
    }


    /**
     * Bound when either a bound user id or a bound email is non-empty.
     */
    public boolean isBound() {
        AntsLog.D("-----NSDInfo:prefix=" + prefix);
        AntsLog.D("-----NSDInfo:boundUserId=" + boundUserId);
        AntsLog.D("-----NSDInfo:boundUserEmail=" + boundUserEmail);
        return !TextUtils.isEmpty(boundUserId) || !TextUtils.isEmpty(boundUserEmail);
    }

    /**
     * Only the literal "00" is invalid; a null prefix passes.
     */
    public boolean hasValidPrefix() {
        return !"00".equals(prefix);
    }

    /**
     * Matches on service name rather than DID, unlike equals; a null or empty list gives false.
     */
    public static boolean containsService(List<NSDInfo> nsdInfoList, NsdServiceInfo nsdServiceInfo) {
        if (nsdInfoList != null && !nsdInfoList.isEmpty()) {
            for (NSDInfo nsdInfo : nsdInfoList) {
                if (nsdServiceInfo.getServiceName().equals(nsdInfo.serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every field except isSelected; a null argument is ignored.
     */
    public void updateFrom(NSDInfo updated) {
        if (updated != null) {
            this.did = updated.did;
            this.serviceName = updated.serviceName;
            this.ip = updated.ip;
            this.port = updated.port;
            this.prefix = updated.prefix;
            this.boundUserId = updated.boundUserId;
            this.boundUserEmail = updated.boundUserEmail;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NSDInfo NSDInfo = (NSDInfo) o;
        return did != null ? did.equals(NSDInfo.did) : NSDInfo.did == null;
    }

    @Override
    public int hashCode() {
        return did != null ? did.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NSDInfo{" +
                "serviceName='" + serviceName + '\'' +
                ", did='" + did + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", prefix='" + prefix + '\'' +
                ", boundUserId='" + boundUserId + '\'' +
                ", boundUserEmail='" + boundUserEmail + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * The order written here defines what NSDInfo(Parcel) must read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(did);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(prefix);
        dest.writeString(boundUserId);
        dest.writeString(boundUserEmail);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
