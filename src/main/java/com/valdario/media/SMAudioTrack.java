/*
 * AudioTrack built from a native track handle, adding no behaviour.
 */
package com.valdario.media;

import org.webrtc.AudioTrack;

public class SMAudioTrack extends AudioTrack {

	public SMAudioTrack(long nativeTrack) {
		super(nativeTrack);
	}
}
