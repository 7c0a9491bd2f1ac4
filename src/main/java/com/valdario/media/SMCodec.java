/*
 * Holds codec settings: payload type, a codec type matching the H264, VP8 or VP9 constants, a
 * bitrate range with a start value, frame rate and a screencast flag. Plain getters and setters
 * expose the fields, and a native method returns a codec handle.
 */
package com.valdario.media;

public class SMCodec {
	protected int payload;
	protected int codecType;
	protected int minBitrate;
	protected int maxBitrate;
	protected int startBitrate;
	protected int framerate;
	protected boolean screencast;
	
	public final static int CODEC_H264 = 1;
	public final static int CODEC_VP8 = 2;
	public final static int CODEC_VP9 = 3;

	
	public SMCodec(){
		
	}
	
	/**
	 * Defaults the payload type to 102.
	 */
	public SMCodec(int codecType, int framerate, int min, int max, int desired, boolean screencast){
		this(102, codecType, framerate, min, max, desired, screencast);
	}
	
	/**
	 * desired becomes startBitrate, while min and max bound the bitrate range.
	 */
	public SMCodec(int payload, int codecType, int framerate, int min, int max, int desired, boolean screencast){
		this.payload = payload;
		this.codecType = codecType;
		minBitrate = min;
		maxBitrate = max;
		startBitrate = desired;
		this.framerate = framerate;
		this.screencast = screencast;
	}	
	
	/**
	 * The bitrates, frame rate and screencast flag stay at 0 and false.
	 */
	public SMCodec(int payload, int codecType) {
		this.payload = payload;
		this.codecType = codecType;
	}

	public int getCodecType() {
		return codecType;
	}

	public void setCodecType(int codecType) {
		this.codecType = codecType;
	}

	public int getMinBitrate() {
		return minBitrate;
	}

	public void setMinBitrate(int minBitrate) {
		this.minBitrate = minBitrate;
	}

	public int getMaxBitrate() {
		return maxBitrate;
	}

	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	public int getStartBitrate() {
		return startBitrate;
	}

	public void setStartBitrate(int startBitrate) {
		this.startBitrate = startBitrate;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public boolean isScreencast() {
		return screencast;
	}

	public void setScreencast(boolean screencast) {
		this.screencast = screencast;
	}

	protected native long getNativeCodec();
}
