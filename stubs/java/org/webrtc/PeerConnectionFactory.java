/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Java layer (old API): only its
 * Options, the type of the factory options the engine may be created with.
 */
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
    }
}
