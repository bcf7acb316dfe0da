/*
 * Plain holder for a video channel's width, height and frame rate.
 */
package com.dorvania.camera.sdk;

public class VideoInfo {
	public int videoWidth;
	public int videoHeight;
	public int fps;
}
