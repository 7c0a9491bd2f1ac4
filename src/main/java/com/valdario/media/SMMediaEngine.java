/*
 * Reference-counted singleton around a native factory handle: create() builds the factory on first
 * use and counts every call, and dispose() frees it only when the count returns to zero. The
 * static block loads the native libraries when the class initializes, and initializeGlobals sets
 * up camera enumeration and the native Android globals. Factory methods turn native handles into
 * video sources, video tracks, local streams, audio sources, audio tracks and SMConnection
 * objects. New video sources pick up the local EGL context set by setVideoHwAccelerationOptions.
 * Thread fields are filled by static methods that record their calling thread and are read by
 * printStackTraces.
 */
package com.valdario.media;

import android.content.Context;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class SMMediaEngine{
    private static final String TAG = "MediaEngine";

    /**
     * Shared engine; the last dispose resets it to null so the next create builds a new factory.
     */
    private static SMMediaEngine instance = null;

    /**
     * Each is set to whichever thread calls its on...ThreadReady method, cleared by the final
     * dispose, and read only by printStackTraces.
     */
    private static Thread networkThread;
    private static Thread workerThread;
    private static Thread signalingThread;

    /**
     * Number of create calls not yet matched by dispose; changed only through the two synchronized
     * helpers below.
     */
    private int refCount;

    private EglBase localEglbase;
    private EglBase remoteEglbase;
    private final long nativeFactory;

    static {
        // A failure to load any of these throws UnsatisfiedLinkError during class initialization.
        System.loadLibrary("c++_shared");
        System.loadLibrary("boringssl.cr");
        System.loadLibrary("ffmpeg.cr");
        System.loadLibrary("MediaEngine");
    }

    /**
     * Camera1Enumerator.init gets the context before the native globals are set up. The three
     * flags map by position onto initializeAndroidGlobals' initializeAudio, initializeVideo and
     * videoCodecHwAcceleration parameters.
     */
    public static boolean initializeGlobals(Context ctx, boolean videoCodecs, final boolean includeISAC, boolean glVideoCodec)
    {
        Camera1Enumerator.init(ctx);
        return initializeAndroidGlobals(ctx, videoCodecs, includeISAC, glVideoCodec);
    }

    public static native void initializeFieldTrials(String fieldTrialsInitString);

    public static native void initializeInternalTracer();

    public static native void shutdownInternalTracer();

    public static native boolean startInternalTracingCapture(String tracingFilename);

    public static native void stopInternalTracingCapture();

    /**
     * These lock the instance, while create and dispose call them under the class lock as well.
     */
    private synchronized int refIncrease(){ return ++refCount; }

    private synchronized int refDecrease(){ return --refCount; }

    /**
     * A zero handle means the native factory could not be made. The exception propagates out of
     * create before the assignment, so instance stays null.
     */
    private SMMediaEngine(){
        nativeFactory = nativeCreateFactory(null);
        if (nativeFactory == 0) {
            throw new RuntimeException("Failed to initialize PeerConnectionFactory!");
        }
    }

    /**
     * Synchronized on the class. The count rises on every call, including the one that builds the
     * engine, so each create must be paired with one dispose.
     */
    public static synchronized SMMediaEngine create(){
        if (instance == null){
            instance = new SMMediaEngine();
        }
        instance.refIncrease();
        return instance;
    }

    /**
     * Only the call that brings the count to zero frees the factory, clears the thread refs and
     * the singleton, and releases the EGL bases. The next create() then builds a new factory.
     * It holds create()'s class lock, so create() never hands out an engine being freed.
     */
    public void dispose(){
        synchronized (SMMediaEngine.class) {
            if (refDecrease() != 0) {
                return;
            }
            nativeFreeFactory(nativeFactory);
            networkThread = null;
            workerThread = null;
            signalingThread = null;
            instance = null;
            if (localEglbase  != null) localEglbase.release();
            if (remoteEglbase != null) remoteEglbase.release();
        }
    }

    /**
     * Any earlier EGL bases are released before new ones are made from the given contexts, and
     * both contexts are then handed to the native factory. Video sources created after this call
     * get the local context; before it they get null.
     */
    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext){
        if (localEglbase != null) {
            Logging.w(TAG, "Egl context already set.");
            localEglbase.release();
        }
        if (remoteEglbase != null) {
            Logging.w(TAG, "Egl context already set.");
            remoteEglbase.release();
        }

        // Clone object in case of external EglBase.
        localEglbase = EglBase.create(localEglContext);
        remoteEglbase = EglBase.create(remoteEglContext);
        nativeSetVideoHwAccelerationOptions(
                nativeFactory, localEglbase.getEglBaseContext(),
                remoteEglbase.getEglBaseContext());
    }

    /**
     * Logs the stack of each recorded thread; threads not yet recorded, or cleared by dispose, are
     * skipped.
     */
    public static void printStackTraces() {
        printStackTrace(networkThread, "Network thread");
        printStackTrace(workerThread, "Worker thread");
        printStackTrace(signalingThread, "Signaling thread");
    }

    /**
     * Nothing is logged for a null thread or for one with an empty stack, such as a thread that is
     * no longer alive.
     */
    private static void printStackTrace(Thread thread, String threadName) {
        if (thread != null) {
            StackTraceElement[] stackTraces = thread.getStackTrace();
            if (stackTraces.length > 0) {
                Logging.d(TAG, threadName + " stacks trace:");
                for (StackTraceElement stackTrace : stackTraces) {
                    Logging.d(TAG, stackTrace.toString());
                }
            }
        }
    }

    /**
     * Each of these three stores the thread that calls it for later use by printStackTraces.
     */
    private static void onNetworkThreadReady() {
        networkThread = Thread.currentThread();
    }

    private static void onWorkerThreadReady() {
        workerThread = Thread.currentThread();
    }

    private static void onSignalingThreadReady() {
        signalingThread = Thread.currentThread();
    }

    /**
     * The native source is created first so its handle can back both the capturer observer and the
     * returned SMVideoSource. nativeInitializeVideoCapturer then connects the capturer to that
     * source.
     */
    public SMVideoSource createVideoSource( VideoCapturer capturer, MediaConstraints constraints){
        EglBase.Context context = (this.localEglbase == null) ? null : this.localEglbase.getEglBaseContext();
        long nativeVideoSource = nativeCreateVideoSource(this.nativeFactory, context, capturer.isScreencast());
        VideoCapturer.AndroidVideoTrackSourceObserver capturerObserver = new VideoCapturer.AndroidVideoTrackSourceObserver(nativeVideoSource);
        nativeInitializeVideoCapturer(this.nativeFactory, capturer, nativeVideoSource, capturerObserver);
        return new SMVideoSource(nativeVideoSource);
    }

    /**
     * Takes the native handle straight from the VideoSource passed in, so an SMVideoSource from
     * createVideoSource works here.
     */
    public SMVideoTrack createVideoTrack(String id, VideoSource videoSource) {
        long nativeTrack = nativeCreateVideoTrack(this.nativeFactory, id, videoSource.nativeSource);
        return new SMVideoTrack(nativeTrack);
    }

    public SMMediaStream createLocalMediaStream(String label) {
        long nativeStream = nativeCreateLocalMediaStream(this.nativeFactory, label);
        return new SMMediaStream(nativeStream);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        long nativeAudioSource = nativeCreateAudioSource(this.nativeFactory, constraints);
        return new AudioSource(nativeAudioSource);
    }

    public AudioTrack createAudioTrack(String id, AudioSource audioSource) {
        long nativeAudioTrack = nativeCreateAudioTrack(this.nativeFactory, id, audioSource.nativeSource);
        return new AudioTrack(nativeAudioTrack);
    }

    /**
     * Two native objects are built in order: the observer wrapping ob, then the connection bound
     * to it. If either step fails the result is null, and when only the connection fails the
     * observer is freed first. On success the SMConnection owns both handles and frees them in its
     * dispose.
     */
    public SMConnection createConnection(SMConnection.ConnectionObserver ob) {
        long nativeObserver = nativeCreateObserver(ob);
        if(nativeObserver == 0) {
            return null;
        }

        long nativeConnection = nativeCreateConnection(this.nativeFactory, nativeObserver);
        if(nativeConnection == 0) {
            SMConnection.freeObserver(nativeObserver);
            return null;
        }
        return new SMConnection(nativeConnection, nativeObserver);
    }

    /**
     * The enum name is cut after its last underscore, e.g. a constant named VIDEO_CODEC_H264
     * becomes "H264", and that string keys the registration. A name without an underscore is kept
     * whole, because lastIndexOf gives -1 and substring(0) returns the full string.
     */
    public void registerExternalVideoEncoder(MediaCodecVideoEncoder.VideoCodecType codecType, ExternalVideoEncoder.ExternalVideoEncoderInterface encoderInterface) {
        // The constructor already rejects a zero factory, so this holds for any engine returned by
        // create.
        if(this.nativeFactory != 0) {
            String typeName = codecType.name();
            int pos = typeName.lastIndexOf("_");
            typeName = typeName.substring(pos + 1);
            nativeRegisterExternalVideoEncoder(this.nativeFactory, typeName, new ExternalVideoEncoder(encoderInterface));
        }
    }
    private static native boolean initializeAndroidGlobals(
            Object context, boolean initializeAudio, boolean initializeVideo,
            boolean videoCodecHwAcceleration);

    protected static native Context nativeGetContext();

    private static native long nativeCreateFactory(PeerConnectionFactory.Options options);

    private static native void nativeFreeFactory(long factory);

    private static native void nativeSetVideoHwAccelerationOptions(long nativeFactory, Object localEglContext,  Object remoteEglContext);

    private static native long nativeCreateLocalMediaStream(long factory, String label);

    private static native long nativeCreateVideoSource(long factory, EglBase.Context eglContext, boolean is_screencast);

    private static native long nativeCreateVideoTrack(long factory, String id, long nativeVideoSource);

    private static native void nativeInitializeVideoCapturer(long factory, org.webrtc.VideoCapturer j_video_capturer, long native_video_source, org.webrtc.VideoCapturer.CapturerObserver j_frame_observer);

    private static native long nativeCreateAudioSource(long factory, MediaConstraints constraints);

    private static native long nativeCreateAudioTrack(long factory, String id, long nativeSource);

    private static native void nativeRegisterExternalVideoEncoder(long nativeFactory, String videoCodec, ExternalVideoEncoder encoderInterface);

    private static native long nativeCreateObserver( SMConnection.ConnectionObserver obs );

    private static native long nativeCreateConnection(long factory, long nativeObserver);


}
