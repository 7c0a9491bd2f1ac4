/*
 * Sets up a video session on a media engine. startVideoStream creates the engine and a connection
 * on local and remote port pairs, opens a camera, and builds a source constrained to 640x360 whose
 * creation also starts capture. It then sends a local track in a stream whose codec bitrate is
 * derived from 640x480, and remote streams with exactly one video track are drawn on the remote
 * renderer. The engine, connection, capturer, source and stream are shared fields used by the
 * camera and resolution controls, and stopVideoStream disposes them. startVideoStream and
 * stopVideoStream are synchronized on the instance, so a start and a stop never run at the same
 * time.
 */
package com.obrito.sipapp.ui.sip;

import android.content.Context;
import android.util.Log;

import com.valdario.media.SMCodec;
import com.valdario.media.SMConnection;
import com.valdario.media.SMMediaEngine;
import com.valdario.media.SMMediaStream;
import com.valdario.media.SMVideoCapturer;
import com.valdario.media.SMVideoRenderer;
import com.valdario.media.SMVideoSource;
import com.valdario.media.SMVideoTrack;
import com.valdario.media.view.SMSurfaceViewRenderer;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;

public class MediaVideoMonitor2 {
    private static final String TAG = "MediaVideoMonitor";
    private static final String TAG2 = "MediaVideoMonitor2";

    /**
     * Id given to the local video track created in getCameraDataAndAddStream.
     */
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private  SMMediaEngine engine;
    private  SMConnection connection;
    private  SMMediaStream mediaStream;
    private SMVideoCapturer videoCapturer;
    private SMVideoSource videoSource;

    /**
     * Ceilings for the constraints in createVideoSource; the frame rate is also passed to every
     * capture and output format call here.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 720;
    private static final int MAX_VIDEO_FPS = 20;
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";

    public void switchCamera() {
        if(videoCapturer != null){
            // No switch handler is passed, so the outcome of the switch is not reported back.
            videoCapturer.switchCamera(null);
        }
    }

    public void onStopVideo(){
        if(videoCapturer != null){
            // Only frames stop; the capturer, source and connection stay alive for onRestartVideo.
            videoCapturer.stopCapture();
        }
    }

    public void onRestartVideo(){
        if(videoCapturer != null){
            // Resumes at 640x360, the same size createVideoSource starts capture with.
            videoCapturer.startCapture(640, 360,MAX_VIDEO_FPS);
        }
    }

    public void onDestroy() {
        stopVideoStream();
    }

    public void onStart(Context context, String remoteHost, int localPort, int remotePort,SMSurfaceViewRenderer localRender,SMSurfaceViewRenderer remoteRender){
        // Forwards to startVideoStream on every call; the context is passed along but never used
        // by the setup.
        startVideoStream(context,remoteHost,localPort,remotePort,localRender,remoteRender);
    }

    public synchronized void startVideoStream(Context context, String remoteHost, int lport, int rport, SMSurfaceViewRenderer localRender, SMSurfaceViewRenderer remoteRender){
        // Order matters: the engine must exist before the connection, source and track are made
        // from it, and the connection before a stream is added to it.
        engine = SMMediaEngine.create();
        connection = engine.createConnection(new SMConnection.ConnectionObserver() {
            @Override
            public void onAddStream(SMMediaStream smMediaStream) {
                // Only a stream with exactly one video track is rendered.
                if (smMediaStream.videoTracks.size() == 1) {
                    SMVideoTrack videoTrack = smMediaStream.videoTracks.get(0);
                    videoTrack.setEnabled(true);
                    videoTrack.addRenderer(new SMVideoRenderer(remoteRender));
                }
            }

            @Override
            public void onRemoveStream(SMMediaStream smMediaStream) {
            }

            @Override
            public SMCodec onReceiveVideoTrack(int format, int payload) {
                // Echoes the payload reported for the received track in the returned codec.
                return  new SMCodec(payload, 1);
            }
        });

        //打印本地连接参数
        Log.d(TAG,"remoteHost :"+remoteHost+" ,lport:"+lport+" ,rport:"+rport);
        // Two consecutive ports on each side, e.g. lport 6000 binds 6000 and 6001, and rport is
        // used the same way.
        connection.bindLocalAddr(null, lport, lport + 1);
        connection.addRemoteAddr(remoteHost, rport, rport + 1);
        getCameraDataAndAddStream(localRender);
    }

    private void getCameraDataAndAddStream(SMSurfaceViewRenderer localRender){
        // Picks the camera at position 1 of the Camera1 enumeration.
        String cameraDevice = Camera1Enumerator.getDeviceName(1);
        // Every handler callback only logs, so camera failures do not end the session.
        videoCapturer = SMVideoCapturer.create(cameraDevice, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription) {
                Log.d(TAG2, "onCameraError");
            }

            @Override
            public void onCameraDisconnected() {
                Log.d(TAG2, "onCameraDisconnected");
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
                Log.d(TAG2, "onCameraFreezed");
            }

            @Override
            public void onCameraOpening(String cameraName) {
                Log.d(TAG2, "onCameraOpening");
            }

            @Override
            public void onFirstFrameAvailable() {
                Log.d(TAG2, "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                Log.d(TAG2, "onCameraClosed");
            }
        },false);

        // On this path no source, track or stream is built, and the connection stays bound with
        // nothing to send.
        if (videoCapturer == null) {
            Log.d(TAG, "Failed to open camera");
            return;
        }
        // For 640x480: 307200 * 25 / 10 = 768000, with a minimum of 75%, 576000.
        int calcBitrate = 640 *480 * 25 / 10;
        int minBitrate = (int)(calcBitrate * 0.75);
        if (videoSource == null) {
            // A new source is constrained to 640x360 at 20 fps and starts capture; when a source
            // already exists, capture is not started here.
            videoSource = createVideoSource(videoCapturer, 640, 360);
        }
        // Output is scaled to 640x480 at 20 fps.
        videoSource.adaptOutputFormat(640, 480, MAX_VIDEO_FPS);
        SMVideoTrack videoTrackLocal = engine.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        videoTrackLocal.setEnabled(true);
        videoTrackLocal.addRenderer(new SMVideoRenderer(localRender));
        mediaStream = engine.createLocalMediaStream("ARDAMS");
        mediaStream.addTrack(videoTrackLocal);
        // The codec gets 20 fps and the bitrate values computed above; no payload number is
        // passed.
        mediaStream.setVideoCodec(new SMCodec(1, MAX_VIDEO_FPS, minBitrate, calcBitrate, calcBitrate, false));
        Log.i("addSendStream","addSendStream .......");
        connection.addSendStream(mediaStream);
        Log.e("addSendStream","addSendStream 0000000");
    }

    /**
     * Pins width, height and frame rate with equal min and max values, each clamped to the MAX_
     * limits, and then starts capture on the capturer. For 640x360 nothing is clamped. If either
     * dimension is zero or negative, only frame rate constraints are added and the raw values go
     * to startCapture.
     */
    private SMVideoSource createVideoSource(SMVideoCapturer capturer, int videoWidth, int videoHeight) {
        MediaConstraints peerConnectionConstraints = new MediaConstraints();
        if (videoWidth > 0 && videoHeight > 0) {
            videoWidth = Math.min(videoWidth, MAX_VIDEO_WIDTH);
            videoHeight = Math.min(videoHeight, MAX_VIDEO_HEIGHT);
            peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_WIDTH_CONSTRAINT, Integer.toString(videoWidth)));
            peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_WIDTH_CONSTRAINT, Integer.toString(videoWidth)));
            peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_HEIGHT_CONSTRAINT, Integer.toString(videoHeight)));
            peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_HEIGHT_CONSTRAINT, Integer.toString(videoHeight)));
        }
        // Both arguments are the same constant, so this is always 20.
        int videoFps = Math.min(MAX_VIDEO_FPS,MAX_VIDEO_FPS);
        peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_FPS_CONSTRAINT, Integer.toString(videoFps)));
        peerConnectionConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_FPS_CONSTRAINT, Integer.toString(videoFps)));
        SMVideoSource smVideoSource = engine.createVideoSource(capturer, peerConnectionConstraints);
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        return smVideoSource;
    }

    /**
     * Releases the connection first and the engine last, after the capturer and source.
     */
    private synchronized void stopVideoStream(){
        if(connection != null){
            connection.dispose();
            connection = null;
        }

        if(videoCapturer != null){
            videoCapturer.stopCapture();
            videoCapturer.dispose();
            videoCapturer = null;
        }

        if(videoSource != null){
            videoSource.dispose();
            videoSource = null;
        }

        if(engine != null){
            engine.dispose();
            engine = null;
        }
    }

    /**
     * Call only while a session is running, since mediaStream and videoSource are used directly.
     * For 640x360 the bitrate is 230400 * 25 / 10 = 576000, with a minimum of 432000.
     */
    public  void setVideoWidthAndHeight(int width,int height){
        int calcBitrate = width * height * 25 / 10;
        int minBitrate = (int)(calcBitrate * 0.75);
        mediaStream.updateVideoCodecParam(minBitrate, calcBitrate, calcBitrate);
        videoSource.adaptOutputFormat(width, height, MAX_VIDEO_FPS);
    }
}
