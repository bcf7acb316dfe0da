package com.syvolin.cloud.e911;

import com.syvolin.cloud.e911.bean.AddressDeviceInfo;

import java.util.List;

/**
 * The cameras the server has bound to one emergency address; devices may come back null.
 */
public class AddressDeviceList {
    private int addressId;
    private List<AddressDeviceInfo> devices;

    public int getAddressId() {
        return addressId;
    }

    public List<AddressDeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<AddressDeviceInfo> devices) {
        this.devices = devices;
    }
}
