/*
 * Converts between primitive values and byte arrays. Except for readIntAt, every multi-byte
 * conversion puts the least significant byte at the lowest index; readIntAt can read either order.
 * Nothing checks lengths beyond array indexing, so a too-short buffer throws
 * ArrayIndexOutOfBoundsException.
 */
package com.aliyun.common.utils;

/**
 * ByteUtils
 * 字节数组的读写
 */
public class ByteUtils {

    /**
     * With lowFirst true the byte at offset is most significant, so bytes 01 02 03 04 give
     * 0x01020304; with false they give 0x04030201.
     */
    public static int readIntAt(byte[] buffer, int offset, boolean lowFirst) {
        int byte1 = buffer[offset] & 0xFF;
        int byte2 = buffer[offset + 1] & 0xFF;
        int byte3 = buffer[offset + 2] & 0xFF;
        int byte4 = buffer[offset + 3] & 0xFF;
        if (lowFirst) {
            return (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
        } else {
            return (byte4 << 24) | (byte3 << 16) | (byte2 << 8) | byte1;
        }
    }

    public static short readShortAt(byte[] buffer, int offset) {
        // The high byte is left unmasked because the short cast keeps only the low 16 bits: bytes
        // 0x00, 0xFF read as 0xFF00, which is -256.
        int byte1 = buffer[offset + 1] << 8;
        int byte2 = buffer[offset] & 0xFF;
        return (short) (byte1 | byte2);
    }

    public static void writeShortAt(byte[] buffer, short length, int index) {
        // Writes the low byte at index and the high byte at index+1, mirroring readShortAt.
        buffer[index + 1] = (byte) (length >> 8);
        buffer[index] = (byte) (length);
    }

    public static byte[] intToBytes(int val) {
        byte[] byteArray = new byte[4];
        // Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}; longToBytes does the same
        // over eight bytes.
        byteArray[0] = (byte) (val & 0x000000FF);
        byteArray[1] = (byte) ((val >> 8) & 0x000000FF);
        byteArray[2] = (byte) ((val >> 16) & 0x000000FF);
        byteArray[3] = (byte) ((val >> 24) & 0x000000FF);
        return byteArray;
    }

    public static byte[] longToBytes(long val) {
        byte[] byteArray = new byte[8];
        byteArray[0] = (byte) (val & 0x000000FF);
        byteArray[1] = (byte) ((val >> 8) & 0x000000FF);
        byteArray[2] = (byte) ((val >> 16) & 0x000000FF);
        byteArray[3] = (byte) ((val >> 24) & 0x000000FF);
        byteArray[4] = (byte) ((val >> 32) & 0x000000FF);
        byteArray[5] = (byte) ((val >> 40) & 0x000000FF);
        byteArray[6] = (byte) ((val >> 48) & 0x000000FF);
        byteArray[7] = (byte) ((val >> 56) & 0x000000FF);
        return byteArray;
    }

    /**
     * A null argument throws NullPointerException when unboxed.
     */
    public static byte[] doubleToBytes(Double val) {
        return longToBytes(Double.doubleToLongBits(val));
    }

    public static byte[] floatToBytes(Float val) {
        return intToBytes(Float.floatToIntBits(val));
    }

    public static byte[] shortToBytes(short val) {
        byte[] byteArray = new byte[2];
        byteArray[0] = (byte) (val & 0xFF);
        byteArray[1] = (byte) (val >>> 8 & 0xFF);
        return byteArray;
    }


    /**
     * short array to byte array
     */
    public static byte[] shortsToBytes(short[] data) {
        byte[] byteArray = new byte[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            writeShortAt(byteArray, data[i], i * 2);
        }
        return byteArray;
    }

    public static short[] bytesToShorts(byte[] data) {
        // An odd-length array drops its last byte, so five bytes yield two shorts.
        short[] shorts = new short[data.length / 2];
        for (int i = 0; i < shorts.length; ++i) {
            shorts[i] = readShortAt(data, i * 2);
        }
        return shorts;
    }

    public static int readUnsignedShort(byte[] bytes) {
        int byte1 = bytes[0] & 0xFF;
        int byte2 = bytes[1] & 0xFF;
        // Gives an unsigned result from 0 to 65535: bytes 0xFF, 0xFF give 65535, whereas readShort
        // gives -1 for the same bytes.
        return (byte2 <<8 )| byte1;
    }

    public static short readShort(byte[] buffer) {
        short byte1 = (short) (buffer[0]&0xFF);
        short byte2 = (short) (buffer[1]&0xFF);
        return (short) ((byte2 <<8 )| byte1);
    }

    public static long readUnsignedInt(byte[] lenBuf) {
        byte[] targets = new byte[4];
        int index = 0;
        //小头在前，大头在后
        for (int i = 0; i < 4; i++) {
            targets[index] = lenBuf[i];
            index++;
        }
        int i = 0;
        long r = 0;
        for (int shift = 0; shift < 4 * 8; shift += 8) {
            // Building in a long keeps the result unsigned, so four 0xFF bytes give 4294967295
            // instead of -1.
            r |= (long) (targets[i] & 0xff) << shift;
            i++;
        }
        return r;
    }

    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Each byte becomes one char through a sign-extending cast: 0x41 gives 'A', while a
            // negative byte such as 0x80 gives U+FF80.
            sb.append((char) b);
        }
        return sb.toString();
    }

}
