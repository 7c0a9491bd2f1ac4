/*
 * VideoSource subclass that wraps a native source handle made by SMMediaEngine.
 */
package com.valdario.media;

import org.webrtc.VideoSource;

public class SMVideoSource extends VideoSource {
    public SMVideoSource(long nativeSource) {
        super(nativeSource);
    }
}
