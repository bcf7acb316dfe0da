/*
 * Declares an audio encoder configured by type, bit rate and sample rate.
 */
package com.dorvania.camera.sdk;

public interface IAudioEncoder {
    void configure(String encodeType, int bitRate, int sampleRate);

    byte[] encode();

    void release();

}
