/*
 * Runs a video session on a media engine. startVideoStream creates the engine and a connection
 * bound to local and remote port pairs. It then opens a camera, wraps it in a video source and a
 * local track shown on the local renderer, and sends that track in a stream whose bitrate is
 * derived from 640x480. Remote streams that arrive through the connection observer are drawn on
 * the remote renderer. The engine, connection, capturer, source and stream are shared fields: the
 * camera and resolution controls act on them while a session exists, and stopVideoStream releases
 * them and clears the isStart flag that onStart checks.
 */
package com.obrito.sipapp.ui.sip;

import android.content.Context;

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

public class MediaVideoMonitor {
    private static final String TAG = "MediaVideoMonitor";
    private static final String TAG2 = "MediaVideoMonitor";

    /**
     * Id given to the local video track created in getCameraDataAndAddStream.
     */
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private SMMediaEngine engine;
    private SMConnection connection;
    private SMMediaStream mediaStream;
    private SMVideoCapturer videoCapturer;
    private SMVideoSource videoSource;

    /**
     * Capture size requested by startVideoStream and the ceiling applied in createVideoSource; the
     * frame rate below is also passed to every startCapture and adaptOutputFormat call here.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 720;
    private static final int MAX_VIDEO_FPS = 20;
    /**
     * Keys of the mandatory MediaConstraints entries built in createVideoSource.
     */
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";

    //video
    public void switchCamera() {
        if(videoCapturer != null){
            // No switch handler is passed, so the outcome of the switch is not reported back here.
            videoCapturer.switchCamera(null);
        }
    }

    public void onStopVideo(){
        if(videoCapturer != null){
            // Only frames stop; the capturer, source and connection stay alive so onRestartVideo
            // can resume on the same objects.
            videoCapturer.stopCapture();
        }
    }

    public void onRestartVideo(){
        if(videoCapturer != null){
            // Resumes at 640x360, not at the 1280x720 that startVideoStream requests.
            videoCapturer.startCapture(640, 360,MAX_VIDEO_FPS);
        }
    }

    private void setUpdateVideoCodecParam(int w, int h ) {
        int calcBitrate = w * h * 25 / 10;
        int minBitrate = (int)(calcBitrate * 0.75);
        if(mediaStream != null){
            mediaStream.updateVideoCodecParam(minBitrate, calcBitrate, calcBitrate);
        }
    }

    public void onDestroy() {
        stopVideoStream();
    }
    /**
     * Set by startVideoStream and cleared by stopVideoStream; while it is true, onStart returns
     * early so a running session is not rebuilt.
     */
    boolean  isStart ;
    private Context mContext;
    /**
     * Payload number put into the outgoing SMCodec in getCameraDataAndAddStream.
     */
    int payload;
    public void onStart(Context context, String remoteHost, int localPort, int remotePort, int payload,SMSurfaceViewRenderer localRender,SMSurfaceViewRenderer remoteRender){
        mContext = context;
        // The payload is stored before the guard, so a repeated onStart during a session changes
        // the field but not the codec already set on the running stream.
        this.payload = payload;
        if(isStart){
            return;
        }
        startVideoStream(context,remoteHost,localPort,remotePort,localRender,remoteRender);
    }

    public void startVideoStream(Context context,String remoteHost,int lport,int rport,SMSurfaceViewRenderer localRender,SMSurfaceViewRenderer remoteRender){
        LogUtils.i(TAG,"SMMediaEngine.create()");
        // Raised before any setup step, so it stays true even when the camera cannot be opened
        // further down.
        isStart = true;
        engine = SMMediaEngine.create();
        connection = engine.createConnection(new SMConnection.ConnectionObserver() {
            @Override
            public void onAddStream(SMMediaStream smMediaStream) {
                // Only a stream with exactly one video track is rendered; a stream with no video
                // track or with several is left undrawn.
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
                LogUtils.e("playload","playload:"+payload);
                // This payload parameter is the one reported for the received track and shadows
                // the field; it is echoed back in the returned codec.
                return new SMCodec(payload, 1);
            }
        });

        LogUtils.e("SMMediaEngine.create()  bindAddr","lport:"+lport+" ,rport:"+rport+" ,remoteHost:"+remoteHost);

        // Two consecutive local ports are bound, e.g. lport 5000 gives 5000 and 5001; the remote
        // side is addressed the same way with rport and rport + 1.
        connection.bindLocalAddr(null, lport, lport + 1);
        connection.addRemoteAddr(remoteHost, rport, rport + 1);


        // getCameraDataAndAddStream leaves videoCapturer null when the camera cannot be opened, so
        // capture is only started when it exists, and only after the track has been added to the
        // send stream.
        getCameraDataAndAddStream(localRender);
        if(videoCapturer != null){
            videoCapturer.startCapture(MAX_VIDEO_WIDTH, MAX_VIDEO_HEIGHT, MAX_VIDEO_FPS);
        }

        LogUtils.i(TAG,"SMMediaEngine.create() complete");
    }

    private void getCameraDataAndAddStream(SMSurfaceViewRenderer localRender){
        // Picks the camera at position 1 of the Camera1 enumeration; switchCamera can change it
        // later.
        String cameraDevice = Camera1Enumerator.getDeviceName(1);
        LogUtils.e("MediaVideoMonitor","SMMediaEngine.create() 2");

        // Every handler callback only logs, so camera errors, freezes and disconnects do not stop
        // or tear down the session.
        videoCapturer = SMVideoCapturer.create(cameraDevice, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription) {
                LogUtils.d(TAG, "onCameraError");
            }

            @Override
            public void onCameraDisconnected() {
                LogUtils.d(TAG, "onCameraDisconnected");
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
                LogUtils.d(TAG, "onCameraFreezed");
            }

            @Override
            public void onCameraOpening(String cameraName) {
                LogUtils.d(TAG, "onCameraOpening");
            }

            @Override
            public void onFirstFrameAvailable() {
                LogUtils.d(TAG, "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                LogUtils.d(TAG, "onCameraClosed");
            }
        },false);

        LogUtils.i(TAG,"SMMediaEngine.create() 3");

        // On this path no source, track or send stream is built, and the connection stays bound
        // with nothing to send.
        if (videoCapturer == null) {
            LogUtils.d(TAG, "Failed to open camera");
            return;
        }

        //640*480

        LogUtils.i(TAG,"SMMediaEngine.create() 4");

        // Bitrate is width * height * 2.5 for 640x480: 307200 * 25 / 10 = 768000. The minimum is
        // 75% of that, 576000.
        int calcBitrate = 640 * 480 * 25 / 10;
        int minBitrate = (int)(calcBitrate * 0.75);
        LogUtils.i(TAG,"camera switch witch:"+640+"*"+480);
        if (videoSource == null) {
            // An existing source is reused instead of rebuilt; a new one is constrained to
            // 1280x720 at 20 fps.
            videoSource = createVideoSource(videoCapturer, MAX_VIDEO_WIDTH, MAX_VIDEO_HEIGHT);
        }

        LogUtils.i(TAG,"SMMediaEngine.create() 5");
        // Output is scaled to 640x480 at 20 fps, which matches the size the bitrate above was
        // computed for.
        videoSource.adaptOutputFormat(640, 480, MAX_VIDEO_FPS);
        LogUtils.i(TAG,"SMMediaEngine.create() 6");
        SMVideoTrack videoTrackLocal = engine.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        LogUtils.i(TAG,"SMMediaEngine.create() 7");
        videoTrackLocal.setEnabled(true);
        LogUtils.i(TAG,"SMMediaEngine.create() 8");
        videoTrackLocal.addRenderer(new SMVideoRenderer(localRender));
        LogUtils.i(TAG,"SMMediaEngine.create() 9");

        // The local stream carries both the track and the codec, and it is the object the
        // connection sends.
        mediaStream = engine.createLocalMediaStream("ARDAMS");

        LogUtils.i(TAG,"SMMediaEngine.create() 10");
        mediaStream.addTrack(videoTrackLocal);

        LogUtils.i(TAG,"SMMediaEngine.create() 11");

        // The codec gets the stored payload, 20 fps and the bitrate values computed above.
        mediaStream.setVideoCodec(new SMCodec(payload, 1, MAX_VIDEO_FPS, minBitrate, calcBitrate, calcBitrate, false));

        LogUtils.i(TAG,"SMMediaEngine.create() 12");

        try{
            // Blocks the calling thread for half a second before the stream is handed to the
            // connection; an interrupt is only printed, and the stream is still added.
            Thread.sleep(500);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        connection.addSendStream(mediaStream);

        LogUtils.i(TAG,"SMMediaEngine.create() 13");
    }

    /**
     * Builds mandatory constraints that pin width, height and frame rate to single values, each
     * clamped to the MAX_ limits, so 1920x1080 would become 1280x720. If either dimension is zero
     * or negative, only the frame rate constraints are added. engine must already exist.
     */
    private SMVideoSource createVideoSource(SMVideoCapturer capturer, int videoWidth, int videoHeight) {
        MediaConstraints peerConnectionConstraints = new MediaConstraints();

        if (videoWidth > 0 && videoHeight > 0) {
            videoWidth = Math.min(videoWidth, MAX_VIDEO_WIDTH);
            videoHeight = Math.min(videoHeight, MAX_VIDEO_HEIGHT);
            peerConnectionConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(MIN_VIDEO_WIDTH_CONSTRAINT, Integer.toString(videoWidth)));
            peerConnectionConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(MAX_VIDEO_WIDTH_CONSTRAINT, Integer.toString(videoWidth)));
            peerConnectionConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(MIN_VIDEO_HEIGHT_CONSTRAINT, Integer.toString(videoHeight)));
            peerConnectionConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(MAX_VIDEO_HEIGHT_CONSTRAINT, Integer.toString(videoHeight)));
        }
        // Both arguments are the same constant, so this is always 20.
        int videoFps = Math.min(MAX_VIDEO_FPS,MAX_VIDEO_FPS);
        peerConnectionConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(MIN_VIDEO_FPS_CONSTRAINT, Integer.toString(videoFps)));
        peerConnectionConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(MAX_VIDEO_FPS_CONSTRAINT, Integer.toString(videoFps)));
        return engine.createVideoSource(capturer, peerConnectionConstraints);
    }

    private void stopVideoStream(){
        LogUtils.w("MediaVideoMonitor","connection:"+connection+" ,videoCapture:"+videoCapturer);
        // Cleared first, so a later onStart will build a new session.
        isStart = false;
        if(connection != null){
            LogUtils.w("MediaVideoMonitor","CameraCapture ...connection...");
            connection.dispose();
            connection = null;
            // The connection disposed the stream it sent.
            mediaStream = null;

        }
        if(videoCapturer != null){
            LogUtils.w("MediaVideoMonitor","CameraCapture ...stopCapture...");
            videoCapturer.stopCapture();
            videoCapturer.dispose();
            videoCapturer = null;
        }

        if(videoSource != null){
            videoSource.dispose();
            videoSource = null;
        }

        // The engine is released last, after the connection, capturer and source.
        if(engine != null){
            engine.dispose();
            engine = null;
        }
    }

    /**
     * Call only while a session is running, since mediaStream and videoSource are used directly.
     * For 1280x720 the bitrate is 921600 * 25 / 10 = 2304000, with a minimum of 1728000. width *
     * height * 25 overflows int above about 85.9 million pixels.
     */
    public  void setVideoWidthAndHeight(int width,int height){
        int calcBitrate = width * height * 25 / 10;
        int minBitrate = (int)(calcBitrate * 0.75);
        mediaStream.updateVideoCodecParam(minBitrate, calcBitrate, calcBitrate);
        videoSource.adaptOutputFormat(width, height, MAX_VIDEO_FPS);
    }

    public void recordVideo(boolean isEnableRecord1,boolean isEnableRecord2,String fileName){
        // Does nothing when there is no connection; the two flags and the file name are passed on
        // unchanged.
        if(connection != null) {
            connection.enableVideoRecord(isEnableRecord1,isEnableRecord2,fileName);
        }
    }
}
