/*
 * Stand-in for the TNP P2P SDK's IO-control head (com.tnp.model.TNPIOCtrlHead): 40 bytes, little
 * endian: command type, command number, extra head size, data size (shorts), user (16 bytes),
 * password (12 bytes), then the device's authentication result (0 accepted).
 */
package com.tnp.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class TNPIOCtrlHead {
    public static final int SIZE = 40;

    public short commandType;
    public short commandNumber;
    public short exHeaderSize;
    public short dataSize;
    public String user;
    public String pwd;
    public int authResult;
    public boolean encrypt;

    public TNPIOCtrlHead(short commandType, short commandNumber, short dataSize, String user, String pwd,
                         int authResult, boolean encrypt) {
        this.commandType = commandType;
        this.commandNumber = commandNumber;
        this.dataSize = dataSize;
        this.user = user == null ? "" : user;
        this.pwd = pwd == null ? "" : pwd;
        this.authResult = authResult;
        this.encrypt = encrypt;
    }

    public static TNPIOCtrlHead parse(byte[] data, boolean encrypt) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, SIZE).order(ByteOrder.LITTLE_ENDIAN);
        short type = buffer.getShort();
        short number = buffer.getShort();
        short exSize = buffer.getShort();
        short size = buffer.getShort();
        byte[] user = new byte[16];
        byte[] pwd = new byte[12];
        buffer.get(user).get(pwd);
        TNPIOCtrlHead head = new TNPIOCtrlHead(type, number, size, text(user), text(pwd), buffer.getInt(), encrypt);
        head.exHeaderSize = exSize;
        return head;
    }

    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    private static byte[] fixed(String s, int length) {
        byte[] out = new byte[length];
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(in, 0, out, 0, Math.min(in.length, length));
        return out;
    }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(commandType).putShort(commandNumber).putShort(exHeaderSize).putShort(dataSize)
                .put(fixed(user, 16)).put(fixed(pwd, 12)).putInt(authResult).array();
    }
}
