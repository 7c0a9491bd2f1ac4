/*
 * Extends MediaStream with a video codec and a link back to the SMConnection it was sent on, so
 * bitrate changes made here reach the native send stream.
 */
package com.valdario.media;

import org.webrtc.MediaStream;

public class SMMediaStream extends MediaStream{

    private SMCodec codec;

    private SMConnection connection;
    /**
     * Constructor for internal use.
     *
     * @param nativeStream
     */
    public SMMediaStream(long nativeStream) {
        super(nativeStream);
    }

    public void setVideoCodec(SMCodec codec) {
        this.codec = codec;
    }

    /**
     * setVideoCodec must have been called first, since codec is used without a check. With no
     * connection set, the new bitrates stay only in the codec.
     */
    public void updateVideoCodecParam(int minBit, int maxBit, int startBit){
        codec.setMaxBitrate(maxBit);
        codec.setMinBitrate(minBit);
        codec.setStartBitrate(startBit);
        if (this.connection != null) this.connection.updateSendStream(this);
    }

    protected SMCodec getVideoCodec() {
        return this.codec;
    }

    protected void setConnection(SMConnection connection) {
        this.connection = connection;
    }

    protected long getNativeStream() {
        return this.nativeStream;
    }
}
