/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an audio port of the conference bridge. A plain stand-in (devices): connections and levels are
 * kept, nothing is audible.
 */
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    private final java.util.Set<AudioMedia> sinks = new java.util.HashSet<>();
    private float txLevel = 1.0f;
    private float rxLevel = 1.0f;

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : new AudioMedia();
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        synchronized (sinks) {
            sinks.add(sink);
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        synchronized (sinks) {
            sinks.remove(sink);
        }
    }

    public void adjustTxLevel(float level) throws Exception {
        txLevel = level;
    }

    public void adjustRxLevel(float level) throws Exception {
        rxLevel = level;
    }
}
