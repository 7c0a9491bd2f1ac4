/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a WAV recorder port. A plain stand-in (devices): it records no audio.
 */
package org.pjsip.pjsua2;

public class AudioMediaRecorder extends AudioMedia {

    public static AudioMediaRecorder typecastFromAudioMedia(AudioMedia media) {
        return media instanceof AudioMediaRecorder ? (AudioMediaRecorder) media : new AudioMediaRecorder();
    }

    public void createRecorder(String fileName, long encType) throws Exception {
    }

    public void delete() {
    }
}
