package com.dorvania.yicamera.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native sound-wave encoder (a native library the app loads, which can't be had
 * here): it turns the pairing text into a sound file the camera listens for. This one writes a
 * plain 16 kHz mono 16-bit WAV file in which each byte of the text is two short tones, one per
 * half byte, so the file plays and its length grows with the text.
 */
public class PcmUtil {
    private static final int SAMPLE_RATE = 16000;
    private static final int TONE_MS = 40;
    private static PcmUtil instance;

    public static synchronized PcmUtil getInstance() {
        if (instance == null) {
            instance = new PcmUtil();
        }
        return instance;
    }

    /** The native library has nothing to load here. */
    public void loadNativeLibrary() {
    }

    /**
     * Writes the sound for the first length bytes of data to path; listener is not used. Returns
     * whether the file was written.
     */
    public boolean genPcmData(String path, String data, int length, Object listener) {
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        int count = Math.max(0, Math.min(length, bytes.length));
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        int samples = count * 2 * toneSamples;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            writeHeader(out, samples * 2);
            for (int i = 0; i < count; i++) {
                writeTone(out, (bytes[i] >> 4) & 0x0F, toneSamples);
                writeTone(out, bytes[i] & 0x0F, toneSamples);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void writeTone(DataOutputStream out, int nibble, int samples) throws IOException {
        double frequency = 1000 + nibble * 200;
        for (int n = 0; n < samples; n++) {
            short value = (short) (Math.sin(2 * Math.PI * frequency * n / SAMPLE_RATE) * 12000);
            out.writeShort(Short.reverseBytes(value));
        }
    }

    private static void writeHeader(DataOutputStream out, int dataBytes) throws IOException {
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataBytes));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataBytes));
    }
}
