/*
 * Computes SHA-1 in plain Java. digest resets the five-word state, pads the input to whole 64-byte
 * blocks, loads each block's sixteen big-endian words into the schedule, and runs transformBlock
 * to mix the block into the state. The state and schedule are instance fields reused by every
 * call, so one instance must not digest on two threads at once. Sequential calls are independent
 * because each one restarts from the initial state.
 */
package com.syvolin.base.http.digest;

public class Sha1Digest {

    /**
     * Writes big-endian, most significant byte first: 0x67452301 becomes 67 45 23 01.
     */
    private static void writeInt(int value, byte[] stream, int offset) {
        stream[offset] = (byte) (value >>> 24);
        stream[offset + 1] = (byte) (value >>> 16);
        stream[offset + 2] = (byte) (value >>> 8);
        stream[offset + 3] = (byte) (value);
    }

    /**
     * Prints a marker line, then the 40-character hex digest of the single byte "1".
     */
    public static void main(String[] args) {
        System.out.println("1");
        String s = new Sha1Digest().hexDigest("1".getBytes());
        System.out.println(s);
    }

    /**
     * Copied into state at the start of every digest and never modified itself.
     */
    private final int initialState[] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };
    private int[] state = new int[5];
    /**
     * Holds the 80 expanded words for one block; slots 0–15 are reloaded and 16–79 recomputed for
     * each block.
     */
    private int[] schedule = new int[80];

    private int rotateLeft(int x, int n) {
        // The unsigned >>> keeps sign bits from leaking into the rotation; callers use only n = 1,
        // 5 or 30.
        return (x << n) | (x >>> (32 - n));
    }

    private int parity(int x, int y, int z) {
        return (x ^ y ^ z);
    }

    private int choose(int b, int c, int d) {
        // Each result bit comes from c where b has a 1, and from d where b has a 0.
        return ((b & c) | (~b & d));
    }

    private int majority(int b, int c, int d) {
        // A result bit is set when at least two of the three inputs have it set.
        return (b & c) | (b & d) | (c & d);
    }

    private int bytesToInt(byte[] value, int offset) {
        // Masking each byte before shifting avoids sign extension: bytes 80 00 00 00 give
        // 0x80000000.
        return ((value[offset] & 0xff) << 24)
                | ((value[offset + 1] & 0xff) << 16)
                | ((value[offset + 2] & 0xff) << 8)
                | (value[offset + 3] & 0xff);
    }

    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result += byteToHex(bytes[i]);
        }
        return result;
    }

    private static String byteToHex(byte b) {
        char[] hexByteMap = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        // The shift and 0x0f mask pick one nibble even for negative bytes: byte -1 gives "ff", and
        // byte 10 gives "0a".
        char[] array = { hexByteMap[(b >>> 4) & 0x0f], hexByteMap[b & 0x0f] };
        return new String(array);
    }

    private int updateState(byte[] input) {
        System.arraycopy(initialState, 0, state, 0, initialState.length);
        byte[] msg = padMessage(input);

        int blocks = msg.length / 64;

        for (int block = 0; block < blocks; block++) {
            for (int b = 0; b < 16; b++) {
                schedule[b] = bytesToInt(msg, block * 64 + b * 4);
            }
            transformBlock();
        }
        // digest ignores this return value.
        return 5 * 4;
    }

    private byte[] padMessage(byte[] input) {
        int length = input.length;
        int padLength;
        int totalLength;
        // Padded length = input + 0x80 byte + zero bytes + 8 length bytes. For 3 bytes: remainder
        // 3, padLength 52, total 64 (3+1+52+8). For 60 bytes: padLength 59, total 128.
        int remainder = length % 64;

        if (remainder < 56) {
            padLength = 55 - remainder;
            totalLength = length - remainder + 64;
        } else if (remainder == 56) {
            padLength = 63;
            totalLength = length + 8 + 64;
        } else {
            padLength = 63 - remainder + 56;
            totalLength = length + 64 - remainder + 64;
        }

        byte[] dst = new byte[totalLength];

        System.arraycopy(input, 0, dst, 0, length);
        int index = length;

        dst[index++] = (byte) 0x80;

        for (int i = 0; i < padLength; i++) {
            dst[index++] = 0;
        }

        // Multiplying in long keeps inputs of 2^28 bytes or more from overflowing an int bit
        // count.
        long bit_length = (1L * length) * 8;

        byte bit_length_17_24 = (byte) (bit_length & 0xff);
        byte bit_length_25_32 = (byte) ((bit_length >> 8) & 0xff);
        // The bit length is stored big-endian over eight bytes; the last two come from the locals
        // above, still in big-endian order. A 3-byte input ends with 0x18 (24 bits).
        dst[index++] = (byte) (bit_length >> 56);
        dst[index++] = (byte) ((bit_length >> 48) & 0xff);
        dst[index++] = (byte) ((bit_length >> 40) & 0xff);
        dst[index++] = (byte) ((bit_length >> 32) & 0xff);
        dst[index++] = (byte) ((bit_length >> 24) & 0xff);
        dst[index++] = (byte) ((bit_length >> 16) & 0xff);
        dst[index++] = bit_length_25_32;
        dst[index++] = bit_length_17_24;
        return dst;

    }

    private void transformBlock() {
        for (int i = 16; i <= 79; i++) {
            // Each expanded word is the XOR of four earlier words rotated left by 1.
            schedule[i] = rotateLeft(schedule[i - 3] ^
                    schedule[i - 8] ^
                    schedule[i - 14] ^
                    schedule[i - 16], 1);
        }

        // Rounds run on a copy, so state changes only through the additions after all 80 rounds.
        int[] work = new int[5];
        for (int i = 0; i < 5; i++) {
            work[i] = state[i];
        }

        for (int i = 0; i <= 19; i++) {
            // The four stages of 20 rounds use choose, parity, majority and parity, each with its
            // own constant; int addition wraps modulo 2^32, which these sums rely on.
            int temp = rotateLeft(work[0], 5) + choose(work[1], work[2], work[3]) + work[4] + schedule[i] + 0x5a827999;
            work[4] = work[3];
            work[3] = work[2];
            work[2] = rotateLeft(work[1], 30);
            work[1] = work[0];
            work[0] = temp;
        }

        for (int i = 20; i <= 39; i++) {
            int temp = rotateLeft(work[0], 5) + parity(work[1], work[2], work[3]) + work[4] + schedule[i] + 0x6ed9eba1;
            work[4] = work[3];
            work[3] = work[2];
            work[2] = rotateLeft(work[1], 30);
            work[1] = work[0];
            work[0] = temp;
        }

        for (int i = 40; i <= 59; i++) {
            int temp = rotateLeft(work[0], 5) + majority(work[1], work[2], work[3]) + work[4] + schedule[i] + 0x8f1bbcdc;
            work[4] = work[3];
            work[3] = work[2];
            work[2] = rotateLeft(work[1], 30);
            work[1] = work[0];
            work[0] = temp;
        }

        for (int i = 60; i <= 79; i++) {
            int temp = rotateLeft(work[0], 5) + parity(work[1], work[2], work[3]) + work[4] + schedule[i] + 0xca62c1d6;
            work[4] = work[3];
            work[3] = work[2];
            work[2] = rotateLeft(work[1], 30);
            work[1] = work[0];
            work[0] = temp;
        }

        for (int i = 0; i < 5; i++) {
            // Adds the block result to the running state, also with 32-bit wraparound.
            state[i] += work[i];
        }

        // Clearing has no effect on the next block's result, because the next block overwrites
        // every slot before reading it.
        for (int i = 0; i < schedule.length; i++)
            schedule[i] = 0;
    }

    public byte[] digest(byte[] input) {
        updateState(input);
        byte[] result = new byte[20];
        // The five state words are written in order as 20 big-endian bytes.
        for (int i = 0; i < state.length; i++)
            writeInt(state[i], result, i * 4);

        return result;
    }

    public String hexDigest(byte[] input) {
        // Gives 40 lowercase hex characters, two per digest byte.
        return bytesToHex(digest(input));
    }
}
