package com.dorvania.yicamera.bean;

/**
 * One row of the home device list: its view type and the object it shows (a device, an
 * invitation, a banner, ...). The section header rows also carry whether the camera and hotspot
 * sections are folded and whether the list is shown as a grid.
 */
public class RecyclerItem {
    private final int type;
    private final Object data;
    public int headerType;
    private boolean deviceFolded;
    private boolean spotFolded;
    private boolean gridMode;

    public RecyclerItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public RecyclerItem(int headerType, Object data, boolean deviceFolded, boolean spotFolded, boolean gridMode) {
        this(headerType, data);
        this.headerType = headerType;
        this.deviceFolded = deviceFolded;
        this.spotFolded = spotFolded;
        this.gridMode = gridMode;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public boolean isDeviceExpanded() {
        return !deviceFolded;
    }

    public boolean isSpotExpanded() {
        return !spotFolded;
    }

    public boolean isGridMode() {
        return gridMode;
    }
}
