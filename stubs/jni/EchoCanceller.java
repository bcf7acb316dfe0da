package jni;

/**
 * Stand-in for the native acoustic echo canceller behind AudioEngine. Here it cancels nothing:
 * the microphone data passes on as it was captured, and it has no processed output or status of
 * its own.
 */
public class EchoCanceller {
    /** One 20 ms chunk of 8 kHz 16-bit mono. */
    public static int minRunBytes() {
        return 320;
    }

    /** Samples in one canceller frame. */
    public static int frameSize() {
        return 160;
    }

    public int configure(int sampleRate, int channels, int grade) {
        return 0;
    }

    public int process(byte[] capture, int captureOffset, byte[] farEnd, int farEndOffset, int len) {
        return 0;
    }

    public int takeProcessed(byte[] buf, int offset, int len) {
        return 0;
    }

    public int fetchStatus(byte[] buf, int offset, int len) {
        return 0;
    }

    public void restart() {
    }

    public void release() {
    }
}
