/*
 * Encrypts and decrypts face-tag data with AES in ECB mode without padding, so the plaintext is
 * zero-filled to a multiple of 16 bytes before it reaches the cipher. Encrypted output is a 4-byte
 * length header followed by the cipher blocks, and the decrypt methods read that header back to
 * drop the zero fill. encryptFile pairs with decryptStream for stream-to-stream work, while
 * encryptToBytes and decryptToBytes build the result in memory. createEncryptingStream only wraps
 * the zero fill and cipher around an input and leaves the header to the caller.
 */
package com.dorvania.yicamera.facetag;

import android.util.Log;

import com.tutk.IOTC.Packet;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class FaceTagCipher {
    private static final String TAG = "FaceTagUtils";
    private static final String ALGORITHM = "AES";
    /**
     * With NoPadding the cipher accepts only whole 16-byte blocks, which is why every encrypt path
     * feeds it through a zero-filling wrapper stream.
     */
    private static String TRANSFORMATION = "AES/ECB/NoPadding";
    private static final int BLOCK_SIZE = 16;

    /**
     * Writes the length header and the encrypted blocks to outputStream, then closes outputStream,
     * the cipher stream and inputStream, so the caller must not reuse either stream. An empty key
     * or a null stream only logs and returns with nothing written. The key's ASCII bytes are used
     * directly as the AES key, so they must be 16, 24 or 32 bytes or cipher init throws
     * InvalidKeyException.
     */
    public static void encryptFile(String key, final FileInputStream inputStream, FileOutputStream outputStream)
            throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        if (isEmpty(key)) {
            Log.e(TAG, "AesEncrypt: key cannot be empty");
            return;
        }
        if (inputStream == null || outputStream == null) {
            Log.e(TAG, "AesEncrypt: file input stream or file output stream cannot be null");
            return;
        }
        InputStream specialInputStream = null;
        try {
            // Pads the input with zeros up to the next full block
            specialInputStream = new InputStream() {
                // limit is fixed from available() when the wrapper is built and rounds up to the
                // next multiple of 16, adding a whole zero block when the length is already
                // aligned: 20 bytes gives (1+1)*16 = 32, and 32 bytes gives (2+1)*16 = 48.
                int limit = (inputStream.available() / BLOCK_SIZE + 1) * BLOCK_SIZE;
                int count = 0;

                @Override
                public int read() throws IOException {
                    int c = inputStream.read();
                    count++;
                    // count includes real bytes, so while it is at most limit an end-of-input -1
                    // becomes 0, and the first read past limit returns -1 to end the stream; with
                    // 20 data bytes, reads 21 to 32 yield zeros and read 33 yields -1.
                    if (c == -1 && count <= limit) {
                        c = 0;
                    }
                    return c;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first four bytes hold the original data length
            outputStream.write(Packet.intToByteArray(inputStream.available(), false), 0, 4);

            Key secretKey = new SecretKeySpec(key.getBytes("ASCII"), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            CipherInputStream cis = new CipherInputStream(specialInputStream, cipher);
            byte[] bytes = new byte[BLOCK_SIZE];
            // Each successful read writes a full 16-byte block, and the loop stops when the cipher
            // stream reports end of data.
            while (cis.read(bytes, 0, bytes.length) > 0) {
                outputStream.write(bytes, 0, bytes.length);
            }
            outputStream.flush();
            outputStream.close();
            cis.close();
            inputStream.close();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reverses encryptFile by reading the 4-byte length, decrypting the rest block by block and
     * writing only that many plaintext bytes, so the zero fill is dropped. On success it closes
     * outputStream, the cipher stream and inputStream. An empty key or null stream logs and
     * returns without touching either stream.
     */
    public static void decryptStream(String key, InputStream inputStream, FileOutputStream outputStream)
            throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidAlgorithmParameterException {
        if (isEmpty(key)) {
            Log.e(TAG, "AesDecrypt: key cannot be empty");
            return;
        }
        if (inputStream == null || outputStream == null) {
            Log.e(TAG, "AesDecrypt: file input stream or file output stream cannot be null");
            return;
        }
        Key secretKey = new SecretKeySpec(key.getBytes("ASCII"), ALGORITHM);
        try {
            //头四个字节是原始数据长度，在解密时去掉这部分数据

            byte[] dataBytes = new byte[4];
            // The header must be consumed before the cipher stream wraps inputStream, because
            // decryption has to start at the first cipher block; this assumes the single read
            // returns all four bytes.
            inputStream.read(dataBytes, 0, 4);
            int dataLen = Packet.byteArrayToInt(dataBytes, 0, false);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            System.out.println(cipher.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            CipherInputStream cis = new CipherInputStream(inputStream, cipher);
            byte[] bytes = new byte[BLOCK_SIZE];
            int i = 0;
            while ((i = cis.read(bytes, 0, bytes.length)) > 0) {
                // Once fewer than 16 real bytes remain, only that many are written. With a stored
                // length of 20, the first block writes 16 leaving 4, the second writes 4 leaving
                // 0, and the extra zero block that aligned input carries writes 0 bytes.
                if (dataLen < BLOCK_SIZE) {
                    i = dataLen;
                }
                outputStream.write(bytes, 0, i);
                dataLen -= i;
            }
            outputStream.flush();
            outputStream.close();
            cis.close();
            inputStream.close();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * True for null or zero length; used to reject keys before a key spec is built.
     */
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Same zero-fill wrapper and header as encryptFile, but collects the header and blocks in
     * memory and returns them; it still closes inputStream. Returns null after logging for an
     * empty key or null stream.
     */
    public static byte[] encryptToBytes(String key, final FileInputStream inputStream) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        if (isEmpty(key)) {
            Log.e(TAG, "AesEncrypt: key cannot be empty");
            return null;
        }
        if (inputStream == null) {
            Log.e(TAG, "AesEncrypt: file input stream cannot be null");
            return null;
        }
        Key secretKey = new SecretKeySpec(key.getBytes("ASCII"), ALGORITHM);

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Pads the input with zeros up to the next full block
            InputStream specialInputStream = new InputStream() {
                int limit = (inputStream.available() / BLOCK_SIZE + 1) * BLOCK_SIZE;
                int count = 0;

                @Override
                public int read() throws IOException {
                    int c = inputStream.read();
                    count++;
                    if (c == -1 && count <= limit) {
                        c = 0;
                    }
                    return c;
                }
            };
            CipherInputStream cis = new CipherInputStream(specialInputStream, cipher);

            AntsLog.d(TAG, "cis.available() = " + cis.available());
            AntsLog.d(TAG, "fileInputStream.available() = " + inputStream.available());
            AntsLog.d(TAG, "specialInputStream.available() = " + specialInputStream.available());

            byte[] bytes = new byte[BLOCK_SIZE];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The header goes in before the blocks so the byte layout matches encryptFile and
            // decryptToBytes can read it back.
            outputStream.write(Packet.intToByteArray(inputStream.available(), false), 0, 4);

            while (cis.read(bytes, 0, bytes.length) > 0) {
                outputStream.write(bytes, 0, bytes.length);
            }
            outputStream.flush();
            outputStream.close();
            cis.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns a stream that yields the zero-filled input encrypted block by block, with no length
     * header; the caller owns and must close it, and must keep the original length elsewhere if
     * the padding is to be trimmed later. Nothing here checks the key or stream, so a null key
     * fails at getBytes.
     */
    public static CipherInputStream createEncryptingStream(String key, final FileInputStream inputStream) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {

        Key secretKey = new SecretKeySpec(key.getBytes("ASCII"), ALGORITHM);
        InputStream specialInputStream = null;
        try {
            // Pads the input with zeros up to the next full block
            specialInputStream = new InputStream() {
                int limit = (inputStream.available() / BLOCK_SIZE + 1) * BLOCK_SIZE;
                int count = 0;

                @Override
                public int read() throws IOException {
                    int c = inputStream.read();
                    count++;
                    if (c == -1 && count <= limit) {
                        c = 0;
                    }
                    return c;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return new CipherInputStream(specialInputStream, cipher);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * In-memory counterpart of decryptStream: strips the 4-byte header, decrypts, trims to the
     * stored length, closes inputStream and returns the plaintext, or returns null after logging
     * for an empty key or null stream.
     */
    public static byte[] decryptToBytes(String key, FileInputStream inputStream)
            throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidAlgorithmParameterException {
        if (isEmpty(key)) {
            Log.e(TAG, "AesDecrypt: key cannot be empty");
            return null;
        }
        if (inputStream == null) {
            Log.e(TAG, "AesDecrypt: file input stream cannot be null");
            return null;
        }
        Key secretKey = new SecretKeySpec(key.getBytes("ASCII"), ALGORITHM);
        try {
            //头四个字节是原始数据长度，在解密时去掉这部分数据

            byte[] dataBytes = new byte[4];
            inputStream.read(dataBytes, 0, 4);
            int dataLen = Packet.byteArrayToInt(dataBytes, 0, false);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            CipherInputStream cis = new CipherInputStream(inputStream, cipher);
            byte[] bytes = new byte[BLOCK_SIZE];
            int i = 0;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((i = cis.read(bytes, 0, bytes.length)) > 0) {
                // Same trimming rule as decryptStream, so zero fill past the stored length never
                // reaches the returned array.
                if (dataLen < BLOCK_SIZE) {
                    i = dataLen;
                }
                outputStream.write(bytes, 0, i);
                dataLen -= i;
            }
            outputStream.flush();
            outputStream.close();
            cis.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw e;
        }

    }

}
