/*
 * Holds one call's settings: the remote URI, whether video is used, and the local and remote video
 * ports. The protected constructor limits creation to this package and subclasses.
 */
package cn.valdario.phone.sipAPI;

public class CallParam {
    public String remoteURI;
    public boolean withVideo;
    public int localVideoPort;
    public int remoteVideoPort;

    protected CallParam(String remoteURI, boolean withVideo, int localVideoPort, int remoteVideoPort) {
        this.remoteURI = remoteURI;
        this.withVideo = withVideo;
        this.localVideoPort = localVideoPort;
        this.remoteVideoPort = remoteVideoPort;
    }
}
