/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): the sound device manager. A plain stand-in (devices): capture and playback are silent ports.
 */
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackDevMedia;
    }
}
