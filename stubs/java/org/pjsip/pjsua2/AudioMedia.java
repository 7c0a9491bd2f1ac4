/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an audio port of the conference bridge. A plain stand-in (devices): nothing is
 * connected or audible.
 */
package org.pjsip.pjsua2;

public class AudioMedia extends Media {

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : new AudioMedia();
    }

    public void startTransmit(AudioMedia sink) throws Exception {
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
    }

    public void adjustTxLevel(float level) throws Exception {
    }

    public void adjustRxLevel(float level) throws Exception {
    }
}
