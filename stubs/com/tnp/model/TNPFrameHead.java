/*
 * Stand-in for the TNP P2P SDK's media frame head (com.tnp.model.TNPFrameHead): 24 bytes, little
 * endian: codec id (short), flags, camera index, number of viewers, three reserved bytes, the
 * time stamp (int), then reserved bytes.
 */
package com.tnp.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TNPFrameHead {
    public static final int SIZE = 24;

    public short codecId;
    public byte flags;
    public byte camIndex;
    public byte onlineNum;
    public int timestamp;
    public boolean encrypt;

    public TNPFrameHead(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp, boolean encrypt) {
        this.codecId = codecId;
        this.flags = flags;
        this.camIndex = camIndex;
        this.onlineNum = onlineNum;
        this.timestamp = timestamp;
        this.encrypt = encrypt;
    }

    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(codecId).put(flags).put(camIndex).put(onlineNum).put(new byte[3]).putInt(timestamp);
        return buffer.array();
    }
}
