/*
 * Wraps a native connection handle and its native observer handle, both made by
 * SMMediaEngine.createConnection, and keeps a Java list of the send streams that the native side
 * accepted. A stream joins through addSendStream, which also points the stream back at this
 * connection, so a later codec bitrate change can be pushed through updateSendStream. removeStream
 * and dispose take streams out again. Address, volume and recording calls forward to native
 * methods, with null strings sent as empty ones. dispose closes the connection, removes and
 * disposes each tracked stream, and then frees both handles, which stay set in their final fields.
 */
package com.valdario.media;

import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SMConnection{

    /**
     * When built by SMMediaEngine.createConnection this is never zero, because a zero handle makes
     * that method return null.
     */
    private final long nativeConnection;

    private final long nativeObserver;

    /**
     * Holds streams whose native add succeeded; dispose walks this list to remove and dispose each
     * one.
     */
    private final List<SMMediaStream> localStreams;

    /**
     * An implementation is passed to nativeCreateObserver in SMMediaEngine.createConnection, which
     * wraps it in the native observer handle.
     */
    public static interface ConnectionObserver{
        public void onRemoveStream(SMMediaStream stream);

        public void onAddStream(SMMediaStream stream);

        public SMCodec onReceiveVideoTrack(int format, int payload);
    }

    SMConnection(long nativeConnection, long nativeObserver){
        this.nativeConnection = nativeConnection;
        this.nativeObserver = nativeObserver;
        localStreams = new LinkedList<>();
    }

    /**
     * setConnection runs before the native add, so a rejected stream still points here and its
     * later updateVideoCodecParam calls reach updateSendStream. A null codec is sent as handle 0.
     * The stream is recorded in localStreams only when the native add returns true.
     */
    public boolean addSendStream(SMMediaStream stream){
        SMCodec codec = stream.getVideoCodec();
        stream.setConnection(this);
        boolean ret = nativeAddSendStream(stream.getNativeStream(), codec == null ? 0: codec.getNativeCodec());
        Log.e("playload","codec:" + (codec == null ? "null" : codec.payload  + "  " + codec.getNativeCodec()) + "  ret:" +ret);
        if(!ret){
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    /**
     * Called from SMMediaStream.updateVideoCodecParam after the codec's bitrates change; the
     * native boolean result is dropped.
     */
    protected void updateSendStream(SMMediaStream stream){
        SMCodec codec = stream.getVideoCodec();
        nativeUpdateSendStream(stream.getNativeStream(), codec == null ? 0: codec.getNativeCodec());
    }

    public void setOutputVolume(double gain){
        nativeSetOutputVolume( gain );
    }

    /**
     * List.remove drops only the first equal entry and does nothing if the stream was never added.
     */
    public void removeStream(SMMediaStream stream){
        nativeRemoveSendStream(stream.getNativeStream());
        localStreams.remove(stream);
    }

    /**
     * A null url goes to native as an empty string, and the native result is returned unchanged.
     */
    public boolean bindLocalAddr(String url, int port, int rtcpPort){
        return nativeBindLocalAddr(url == null ? "" : url, port, rtcpPort);
    }

    public long createIntercomEnv(String url, int port, int rtcpPort)
    {
        return nativeCreateIntercomEnv(url == null ? "" : url, port, rtcpPort);
    }

    /**
     * Unlike bindLocalAddr, a null url is refused here with false; otherwise true is returned
     * whatever the native call does.
     */
    public boolean addRemoteAddr(String url, int port, int rtcpPort){
        if(url == null) return false;
        nativeAddRemoteAddr(url, port, rtcpPort);
        return true;
    }

    /**
     * One trailing slash is trimmed, e.g. "/sdcard/rec/" becomes "/sdcard/rec", and the directory
     * is created if absent, with a mkdirs failure ignored. A null path goes to native as an empty
     * string.
     */
    public void enableVideoRecord(boolean mono, boolean video, String path){
        if(path != null) {
            if(path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            File file = new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }
        }else {
            path = "";
        }
        nativeEnableVideoRecord( mono, video, path );
    }

    /**
     * close runs first, then each tracked stream is removed natively and disposed, and the list is
     * cleared before the connection and observer handles are freed.
     */
    public void dispose() {
        this.close();
        for (SMMediaStream stream : this.localStreams){
            this.nativeRemoveSendStream(stream.getNativeStream());
            stream.dispose();
        }
        this.localStreams.clear();
        freeConnection(nativeConnection);
        freeObserver(nativeObserver);
    }

    private native boolean nativeAddSendStream(long nativeStream, long videoCodec);

    private native boolean nativeSetVideoCodec(long nativeCodec);

    private native void nativeAddRemoteAddr(String url, int port, int rtcpPort);

    private native boolean nativeUpdateSendStream(long nativeStream, long nativeCodec);

    private native void nativeRemoveSendStream( long nativeStream);

    private native void nativeSetOutputVolume(double gain );

    private native boolean nativeBindLocalAddr( String url, int port, int rtcpPort);

    private native long nativeCreateIntercomEnv( String url, int port, int rtcpPort);

    private native void nativeEnableVideoRecord( boolean mono, boolean video, String path);

    private native void close();

    static native void freeObserver(long nativeObserver);

    private static native void freeConnection(long nativeConnection);

}
