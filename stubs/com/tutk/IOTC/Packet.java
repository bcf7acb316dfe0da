package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's Packet: byte-order helpers for the IOCTRL payloads that pass
 * between the app and the camera.
 */
public class Packet {

    /** Four bytes at pos as an int; bigEndian false reads them least significant first. */
    public static int byteArrayToInt(byte[] data, int pos, boolean bigEndian) {
        if (bigEndian) {
            return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
                    | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
        }
        return byteArrayToInt_Little(data, pos);
    }

    public static int byteArrayToInt_Little(byte[] data, int pos) {
        return (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8)
                | ((data[pos + 2] & 0xff) << 16) | ((data[pos + 3] & 0xff) << 24);
    }

    public static byte[] intToByteArray(int value, boolean bigEndian) {
        if (bigEndian) {
            return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
        }
        return intToByteArray_Little(value);
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** The first len bytes as text, ending early at a zero byte. */
    public static String byteArrayToString(byte[] data, int len) {
        int end = 0;
        int max = Math.min(len, data.length);
        while (end < max && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end);
    }

    /** Prints the first len bytes in hex, for debugging. */
    public static void printByteArray(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(len, data.length); i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        System.out.println(sb.toString().trim());
    }
}
