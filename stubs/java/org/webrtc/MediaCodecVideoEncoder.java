/*
 * Stand-in for org.webrtc.MediaCodecVideoEncoder of the WebRTC Java layer (old API): only its
 * codec types, which name the codec an external encoder is registered for.
 */
package org.webrtc;

public class MediaCodecVideoEncoder {

    public enum VideoCodecType {
        VIDEO_CODEC_H264
    }
}
