package jay.codec;

/**
 * Speex wrapper.
 */
public class Speex {
    /**
     * Compression level passed to open() by init().
     */
    private static final int DEFAULT_COMPRESSION = 8;

    /**
     * cons.
     */
    public Speex() {
        // Each new instance tries to load the native library; a load failure is printed, not
        // thrown, so later native calls can fail instead.
        load();
    }

    /**
     * init speex codec.
     *
     */
    public void init() {
        // init() must be called before encode or decode, since only open() receives a compression
        // level.
        open(DEFAULT_COMPRESSION);
    }

    /**
     * Load the native speex library.
     */
    public void load() {
        // Throwable is caught because a missing library raises UnsatisfiedLinkError, which is not
        // an Exception.
        try {
            System.loadLibrary("speex_jni");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * encode speex frame.
     *
     * @param in
     *            short[]
     * @param offset
     *            int
     * @param out
     *            byte[]
     * @param length
     *            int
     * @return int
     */
    public native int encode(short[] in, int offset, byte[] out, int length);

    /**
     * decode speex frame.
     *
     * @param in
     *            byte[]
     * @param out
     *            short[]
     * @param length
     *            int
     * @return int
     */
    public native int decode(byte[] in, short[] out, int length);

    /**
     * Open speex framework.
     *
     * @param compression
     *            int
     * @return int
     */
    public native int open(int compression);

    /**
     * Close speex framework.
     */
    public native void close();

    /**
     * speex echocancellationcapturer.
     *
     * @param recframe
     *            short[] The recording frame.
     * @param echoframe
     *            short[] The echoed frame.
     * @return int
     */
    public native int echocapture(short[] recframe, short[] echoframe);

    /**
     * speex echocancellation init.
     *
     * @param frameLength
     *            int
     * @param tailLength
     *            int
     * @return int
     */
    public native int echoinit(int frameLength, int tailLength);

    /**
     * speex echocancellationplayback.
     *
     * @param frame
     *            short[]
     * @return int
     */
    public native int echoplayback(short[] frame);

    /**
     * speex echocancellationclose.
     */
    public native void echoclose();

    /**
     * speex get frame size.
     *
     * @return int
     */
    public native int getFrameSize();
}
