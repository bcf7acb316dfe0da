/*
 * Stand-in for the TNP P2P SDK's packet head (com.tnp.model.TNPHead): 8 bytes, little endian:
 * version, packet type (2 audio/video data, 3 IO control), two reserved bytes, then the size of
 * what follows.
 */
package com.tnp.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TNPHead {
    public static final int SIZE = 8;

    public byte version;
    public byte type;
    public int dataSize;
    public boolean encrypt;

    public TNPHead(byte version, byte type, int dataSize, boolean encrypt) {
        this.version = version;
        this.type = type;
        this.dataSize = dataSize;
        this.encrypt = encrypt;
    }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put(version).put(type).putShort((short) 0).putInt(dataSize).array();
    }
}
