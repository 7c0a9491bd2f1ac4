/*
 * Stand-in for org.webrtc.MediaConstraints of the WebRTC Java layer (old API): the key/value
 * constraints handed to the engine with a source.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new LinkedList<>();

    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }
}
