/*
 * Gives a VideoTrack one frame observer: registering wraps the Java callback in a native observer
 * and attaches it to the track, freeing any earlier one, and dispose frees it before the base
 * track is disposed.
 */
package com.valdario.media;

import org.webrtc.VideoTrack;

public class SMVideoTrack extends VideoTrack{
    /**
     * Zero means no observer is registered; after a replacement it holds the new handle.
     */
    long nativeObserver;

    public SMVideoTrack(long nativeTrack) {
        super(nativeTrack);
        this.nativeObserver = 0;
    }

    /**
     * An earlier observer is freed first. The native observer handle is kept so that dispose can
     * free it.
     */
    public void registFrameObserver(FrameObserver observer){
        if(this.nativeObserver != 0) nativeFreeFrameObserver(this.nativeTrack, this.nativeObserver);
        this.nativeObserver = nativeCreateFrameObserver( observer );
        nativeRegistFrameObserver(this.nativeTrack, this.nativeObserver);
    }

    @Override
    public void dispose() {
        // Freed before super.dispose, while the track handle is still valid.
        if(this.nativeObserver != 0) nativeFreeFrameObserver(this.nativeTrack, this.nativeObserver);
        super.dispose();
    }

    private static native long nativeCreateFrameObserver(FrameObserver observer);

    private static native void nativeRegistFrameObserver(long nativeTrack, long nativeObserver);

    private static native void nativeFreeFrameObserver(long nativeTrack, long nativeObserver);

    public interface FrameObserver
    {
        void onFirstFrameReady();
    }


}
