/*
 * Computes SHA-1 digests of byte arrays and returns them as raw 20-byte arrays or lowercase hex.
 * digest runs updateDigest, which resets the chaining state, pads the message, loads each 64-byte
 * block into the schedule and calls processBlock; the final state words are then written out
 * big-endian. The state and schedule arrays are instance fields reused by every call, so one
 * instance must not hash two messages at once.
 */
package com.dorvania.yicamera.util;

public class Sha1Digest {
    /**
     * The five standard SHA-1 starting words, copied into state at the start of each digest.
     */
    private final int[] INITIAL_HASH = {1732584193, -271733879, -1732584194, 271733878,
            -1009589776};

    /**
     * The byte is sign-extended when shifted, so masking with 0xF keeps only the high nibble; for
     * example -1 (0xFF) gives "ff" and 10 gives "0a".
     */
    private static String toHex(byte b) {
        final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] toConvert = {
                digits[(b >>> 4) & 0xF],
                digits[b & 0xF]
        };
        return new String(toConvert);
    }


    private int[] state = new int[5];
    /**
     * Eighty-word schedule: words 0 to 15 come from the current block and the rest are expanded by
     * processBlock.
     */
    private int[] messageSchedule = new int[80];


    private int rotateLeft(int i, int distance) {
        return (i >>> (32 - distance)) | (i << distance);
    }


    private int choose(int x, int y, int z) {
        return (x & y) | ((~x) & z);
    }


    /**
     * Runs the 80 rounds on the block already loaded into messageSchedule[0..15]. Each group of 20
     * rounds uses its own function and constant. The working copy s is added back into state only
     * after all rounds, so state holds the chained result for the next block.
     */
    private void processBlock() {
        for (int i = 16; i <= 79; i++) {
            messageSchedule[i] = rotateLeft(messageSchedule[i - 3]
                    ^ messageSchedule[i - 8]
                    ^ messageSchedule[i - 14]
                    ^ messageSchedule[i - 16], 1);
        }

        int[] s = new int[5];
        for (int i = 0; i < 5; i++) {
            s[i] = state[i];
        }
        for (int i = 0; i <= 19; i++) {
            int temp = rotateLeft(s[0], 5) + choose(s[1], s[2], s[3]) + s[4]
                    + messageSchedule[i] + 1518500249;
            s[4] = s[3];
            s[3] = s[2];
            s[2] = rotateLeft(s[1], 30);
            s[1] = s[0];
            s[0] = temp;
        }

        for (int i = 20; i <= 39; i++) {
            int temp = rotateLeft(s[0], 5) + parity(s[1], s[2], s[3]) + s[4]
                    + messageSchedule[i] + 1859775393;
            s[4] = s[3];
            s[3] = s[2];
            s[2] = rotateLeft(s[1], 30);
            s[1] = s[0];
            s[0] = temp;
        }

        for (int i = 40; i <= 59; i++) {
            int temp = rotateLeft(s[0], 5) + majority(s[1], s[2], s[3]) + s[4]
                    + messageSchedule[i] - 1894007588;
            s[4] = s[3];
            s[3] = s[2];
            s[2] = rotateLeft(s[1], 30);
            s[1] = s[0];
            s[0] = temp;
        }

        for (int i = 60; i <= 79; i++) {
            int temp = rotateLeft(s[0], 5) + parity(s[1], s[2], s[3]) + s[4]
                    + messageSchedule[i] - 899497514;
            s[4] = s[3];
            s[3] = s[2];
            s[2] = rotateLeft(s[1], 30);
            s[1] = s[0];
            s[0] = temp;
        }

        for (int i = 0; i < 5; i++) {
            state[i] += s[i];
        }
        // Zeroes the schedule after each block; updateDigest loads the next block's sixteen words
        // before the next call.
        for (int i = 0; i < messageSchedule.length; i++)
            messageSchedule[i] = 0;
    }


    private int majority(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    /**
     * Appends 0x80, then zeros, then the 64-bit big-endian bit length, so the result is a multiple
     * of 64 bytes with the length in its last 8 bytes. For a 1-byte message r is 1, k is 54 and
     * the result is 64 bytes. For a 56-byte message r is 56, the length no longer fits in that
     * block, and the result is 128 bytes with zeros through index 119.
     */
    private byte[] padMessage(byte[] M) {
        int r = M.length % 64;
        int k, new_len;
        if (r < 56) {
            k = 55 - r;
            new_len = M.length - r + 64;
        } else if (r == 56) {
            k = 55 + 8;
            new_len = M.length + 8 + 64;
        } else {
            k = 64 + 55 - r;
            new_len = M.length - r + 64 + 64;
        }
        byte[] new_byte = new byte[new_len];
        for (int p = 0; p < M.length; p++)
            new_byte[p] = M[p];

        int bytepad = 0x80;
        new_byte[M.length] = (byte) bytepad;
        for (int p = M.length + 1; p < k + M.length + 1; p++)
            new_byte[p] = 0x00;

        // Multiplying by 8L keeps the bit count in long arithmetic so large lengths do not
        // overflow int.
        long msgLenBits = M.length * 8L;
        byte lastByte = (byte) (msgLenBits & 0x00ff);
        byte nextToLastByte = (byte) ((msgLenBits >> 8) & 0x00ff);
        new_byte[new_byte.length - 1] = lastByte;
        new_byte[new_byte.length - 2] = nextToLastByte;
        new_byte[new_byte.length - 3] = (byte) ((msgLenBits >> 16) & 0x00ff);
        new_byte[new_byte.length - 4] = (byte) ((msgLenBits >> 24) & 0x00ff);
        new_byte[new_byte.length - 5] = (byte) ((msgLenBits >> 32) & 0x00ff);
        new_byte[new_byte.length - 6] = (byte) ((msgLenBits >> 40) & 0x00ff);
        new_byte[new_byte.length - 7] = (byte) ((msgLenBits >> 48) & 0x00ff);
        new_byte[new_byte.length - 8] = (byte) ((msgLenBits >> 56) & 0x00ff);

        return new_byte;
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }


    private int readWordBe(byte[] block, int offset) {
        int ret = (block[offset] & 0xFF) << 24
                | (block[offset + 1] & 0xFF) << 16
                | (block[offset + 2] & 0xFF) << 8
                | (block[offset + 3] & 0xFF);
        return ret;
    }


    private int updateDigest(byte[] message) {
        System.arraycopy(INITIAL_HASH, 0, state, 0, INITIAL_HASH.length);

        message = padMessage(message);
        for (int blockOffset = 0;
             blockOffset < (message.length / 64);
             blockOffset++) {
            for (int i = 0; i < 16; i++) {
                messageSchedule[i] = readWordBe(message, blockOffset * 64 + i * 4);
            }
            processBlock();
        }
        // Returns the digest length in bytes, always 20.
        return state.length * 4;
    }

    private static String toHexString(byte[] bytes) {
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            ret += toHex(bytes[i]);
        }
        return ret;
    }


    private void writeWordBe(int i, byte[] block, int offset) {
        block[offset] = (byte) (i >>> 24);
        block[offset + 1] = (byte) (i >>> 16);
        block[offset + 2] = (byte) (i >>> 8);
        block[offset + 3] = (byte) i;
    }

    public byte[] digest(byte[] message) {
        int length = updateDigest(message);

        byte[] retval = new byte[length];
        for (int i = 0; i < state.length; i++) {
            writeWordBe(state[i], retval, i * 4);
        }
        return retval;
    }

    public String digestHex(byte[] message) {
        return toHexString(digest(message));
    }

    public static void main(String[] args) {
        System.out.println("1");
        Sha1Digest d = new Sha1Digest();
        String s = d.digestHex("1".getBytes());
        System.out.println(s);
    }
}
