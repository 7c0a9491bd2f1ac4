/*
 * Stand-in for org.webrtc.MediaStream of the WebRTC Java layer (old API, as the media engine's
 * build has it: its video tracks are the engine's SMVideoTrack). Plain Java, no media.
 */
package org.webrtc;

import com.valdario.media.SMVideoTrack;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<SMVideoTrack> videoTracks = new LinkedList<>();
    public final long nativeStream;

    public MediaStream(long nativeStream) {
        this.nativeStream = nativeStream;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(SMVideoTrack track) {
        return videoTracks.add(track);
    }

    /**
     * Disposes the tracks with the stream, as the engine frees a stream with its tracks.
     */
    public void dispose() {
        while (!audioTracks.isEmpty()) {
            audioTracks.removeFirst().dispose();
        }
        while (!videoTracks.isEmpty()) {
            videoTracks.removeFirst().dispose();
        }
    }
}
