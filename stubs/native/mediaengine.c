/*
 * Stand-in for the media engine's native library (libMediaEngine.so, a WebRTC-based engine) and
 * its JNI layer for com.valdario.media and com.valdario.intercom. It carries no media: it hands
 * out distinct non-zero handles from a counter, answers success, holds the Java observers it is
 * given as global references until their free calls, and keeps the little state the Java code
 * reads back (the application context, each intercom's user, talk group and speaker, its
 * recording flag). It calls Java only where the engine is expected to: it initializes a capturer
 * for its video source, and hands a registered external encoder its encode-complete callback.
 * No threads. The build compiles it with gcc; c++_shared, boringssl.cr, ffmpeg.cr, openh264 and
 * pjsua2 are empty libraries of those names.
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong last_handle;
static jobject app_context;

static jlong new_handle(void) {
    return __atomic_add_fetch(&last_handle, 1, __ATOMIC_SEQ_CST);
}

/* Java objects held for the engine: observers and registered encoders. */
#define MAX_REFS 256
static struct held {
    jlong handle;
    jlong owner; /* factory an encoder was registered with, else 0 */
    jobject ref;
} refs[MAX_REFS];

static jlong hold(JNIEnv *env, jobject obj, jlong owner) {
    jlong handle = 0;
    if (obj == NULL) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_REFS; i++) {
        if (refs[i].handle == 0) {
            refs[i].handle = handle = new_handle();
            refs[i].owner = owner;
            refs[i].ref = (*env)->NewGlobalRef(env, obj);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

/* Drops the reference with that handle, or (handle 0) every reference owned by owner. */
static void drop(JNIEnv *env, jlong handle, jlong owner) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_REFS; i++) {
        if (refs[i].handle != 0
                && ((handle != 0 && refs[i].handle == handle) || (handle == 0 && refs[i].owner == owner))) {
            (*env)->DeleteGlobalRef(env, refs[i].ref);
            refs[i].handle = 0;
            refs[i].owner = 0;
            refs[i].ref = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Intercom environments, made by a connection, read by SMIntercom through its nativeIntercom. */
#define MAX_INTERCOMS 16
static struct intercom {
    jlong handle;
    jlong connection;
    jlong observer;
    jlong user;
    jlong group;
    jlong speaker;
    jlong speaker_group;
    jboolean recording;
} intercoms[MAX_INTERCOMS];

/* The intercom of an SMIntercom object, or NULL before bind. Called with lock held. */
static struct intercom *intercom_of(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "nativeIntercom", "J");
    jlong handle = (*env)->GetLongField(env, thiz, fid);
    for (int i = 0; handle != 0 && i < MAX_INTERCOMS; i++) {
        if (intercoms[i].handle == handle) {
            return &intercoms[i];
        }
    }
    return NULL;
}

/* ---- com.valdario.media.SMMediaEngine ---- */

JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_initializeFieldTrials(JNIEnv *env, jclass cls,
        jstring trials) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_initializeInternalTracer(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_shutdownInternalTracer(JNIEnv *env, jclass cls) {
}

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMMediaEngine_startInternalTracingCapture(JNIEnv *env,
        jclass cls, jstring filename) {
    return filename != NULL;
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_stopInternalTracingCapture(JNIEnv *env, jclass cls) {
}

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMMediaEngine_initializeAndroidGlobals(JNIEnv *env, jclass cls,
        jobject context, jboolean audio, jboolean video, jboolean hwAcceleration) {
    pthread_mutex_lock(&lock);
    if (app_context != NULL) {
        (*env)->DeleteGlobalRef(env, app_context);
    }
    app_context = context == NULL ? NULL : (*env)->NewGlobalRef(env, context);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_valdario_media_SMMediaEngine_nativeGetContext(JNIEnv *env, jclass cls) {
    jobject context;
    pthread_mutex_lock(&lock);
    context = app_context == NULL ? NULL : (*env)->NewLocalRef(env, app_context);
    pthread_mutex_unlock(&lock);
    return context;
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateFactory(JNIEnv *env, jclass cls,
        jobject options) {
    return new_handle();
}

/* Lets go of the encoders registered with the factory. */
JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_nativeFreeFactory(JNIEnv *env, jclass cls,
        jlong factory) {
    if (factory != 0) {
        drop(env, 0, factory);
    }
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_nativeSetVideoHwAccelerationOptions(JNIEnv *env,
        jclass cls, jlong factory, jobject localEglContext, jobject remoteEglContext) {
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateLocalMediaStream(JNIEnv *env, jclass cls,
        jlong factory, jstring label) {
    return new_handle();
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateVideoSource(JNIEnv *env, jclass cls,
        jlong factory, jobject eglContext, jboolean screencast) {
    return new_handle();
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateVideoTrack(JNIEnv *env, jclass cls,
        jlong factory, jstring id, jlong source) {
    return new_handle();
}

/*
 * Initializes the capturer for the source, as the engine does: a SurfaceTextureHelper to preview
 * into, the application context given to initializeAndroidGlobals, and the source's observer.
 */
JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_nativeInitializeVideoCapturer(JNIEnv *env, jclass cls,
        jlong factory, jobject capturer, jlong source, jobject observer) {
    jclass helper_cls = (*env)->FindClass(env, "org/webrtc/SurfaceTextureHelper");
    if (helper_cls == NULL) {
        return;
    }
    jmethodID create = (*env)->GetStaticMethodID(env, helper_cls, "create",
            "(Ljava/lang/String;Lorg/webrtc/EglBase$Context;)Lorg/webrtc/SurfaceTextureHelper;");
    if (create == NULL) {
        return;
    }
    jobject helper = (*env)->CallStaticObjectMethod(env, helper_cls, create,
            (*env)->NewStringUTF(env, "VideoCapturerThread"), NULL);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass capturer_cls = (*env)->FindClass(env, "org/webrtc/VideoCapturer");
    if (capturer_cls == NULL) {
        return;
    }
    jmethodID initialize = (*env)->GetMethodID(env, capturer_cls, "initialize",
            "(Lorg/webrtc/SurfaceTextureHelper;Landroid/content/Context;Lorg/webrtc/VideoCapturer$CapturerObserver;)V");
    if (initialize == NULL) {
        return;
    }
    jobject context = Java_com_valdario_media_SMMediaEngine_nativeGetContext(env, cls);
    (*env)->CallVoidMethod(env, capturer, initialize, helper, context, observer);
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateAudioSource(JNIEnv *env, jclass cls,
        jlong factory, jobject constraints) {
    return new_handle();
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateAudioTrack(JNIEnv *env, jclass cls,
        jlong factory, jstring id, jlong source) {
    return new_handle();
}

/*
 * Keeps the encoder for the factory and hands it its encode-complete callback
 * (ExternalVideoEncoder.onCreateNativeCallback) under a new handle.
 */
JNIEXPORT void JNICALL Java_com_valdario_media_SMMediaEngine_nativeRegisterExternalVideoEncoder(JNIEnv *env,
        jclass cls, jlong factory, jstring codec, jobject encoder) {
    jlong callback = hold(env, encoder, factory);
    if (callback == 0) {
        return;
    }
    jclass encoder_cls = (*env)->GetObjectClass(env, encoder);
    jmethodID created = (*env)->GetMethodID(env, encoder_cls, "onCreateNativeCallback", "(J)V");
    if (created == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, encoder, created, callback);
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateObserver(JNIEnv *env, jclass cls,
        jobject observer) {
    return hold(env, observer, 0);
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMMediaEngine_nativeCreateConnection(JNIEnv *env, jclass cls,
        jlong factory, jlong observer) {
    return factory != 0 && observer != 0 ? new_handle() : 0;
}

/* ---- com.valdario.media.SMConnection ---- */

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMConnection_nativeAddSendStream(JNIEnv *env, jobject thiz,
        jlong stream, jlong codec) {
    return stream != 0;
}

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMConnection_nativeSetVideoCodec(JNIEnv *env, jobject thiz,
        jlong codec) {
    return codec != 0;
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_nativeAddRemoteAddr(JNIEnv *env, jobject thiz,
        jstring url, jint port, jint rtcpPort) {
}

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMConnection_nativeUpdateSendStream(JNIEnv *env, jobject thiz,
        jlong stream, jlong codec) {
    return stream != 0;
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_nativeRemoveSendStream(JNIEnv *env, jobject thiz,
        jlong stream) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_nativeSetOutputVolume(JNIEnv *env, jobject thiz,
        jdouble gain) {
}

JNIEXPORT jboolean JNICALL Java_com_valdario_media_SMConnection_nativeBindLocalAddr(JNIEnv *env, jobject thiz,
        jstring url, jint port, jint rtcpPort) {
    return port > 0 && port < 65536;
}

/* A new intercom environment belonging to this connection. */
JNIEXPORT jlong JNICALL Java_com_valdario_media_SMConnection_nativeCreateIntercomEnv(JNIEnv *env, jobject thiz,
        jstring url, jint port, jint rtcpPort) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jlong connection = (*env)->GetLongField(env, thiz, (*env)->GetFieldID(env, cls, "nativeConnection", "J"));
    jlong handle = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_INTERCOMS; i++) {
        if (intercoms[i].handle == 0) {
            intercoms[i] = (struct intercom) { .handle = handle = new_handle(), .connection = connection };
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_nativeEnableVideoRecord(JNIEnv *env, jobject thiz,
        jboolean mono, jboolean video, jstring path) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_close(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_freeObserver(JNIEnv *env, jclass cls, jlong observer) {
    if (observer != 0) {
        drop(env, observer, 0);
    }
}

/* Ends the connection's intercom environments with it. */
JNIEXPORT void JNICALL Java_com_valdario_media_SMConnection_freeConnection(JNIEnv *env, jclass cls,
        jlong connection) {
    pthread_mutex_lock(&lock);
    for (int i = 0; connection != 0 && i < MAX_INTERCOMS; i++) {
        if (intercoms[i].connection == connection) {
            intercoms[i] = (struct intercom) { 0 };
        }
    }
    pthread_mutex_unlock(&lock);
}

/* ---- com.valdario.media.SMCodec, SMVideoTrack, ExternalVideoEncoder ---- */

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMCodec_getNativeCodec(JNIEnv *env, jobject thiz) {
    return new_handle();
}

JNIEXPORT jlong JNICALL Java_com_valdario_media_SMVideoTrack_nativeCreateFrameObserver(JNIEnv *env, jclass cls,
        jobject observer) {
    return hold(env, observer, 0);
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMVideoTrack_nativeRegistFrameObserver(JNIEnv *env, jclass cls,
        jlong track, jlong observer) {
}

JNIEXPORT void JNICALL Java_com_valdario_media_SMVideoTrack_nativeFreeFrameObserver(JNIEnv *env, jclass cls,
        jlong track, jlong observer) {
    if (observer != 0) {
        drop(env, observer, 0);
    }
}

JNIEXPORT void JNICALL Java_com_valdario_media_ExternalVideoEncoder_00024EncodeCompleteCallback_nativeReportEncodeFrame(
        JNIEnv *env, jclass cls, jlong callback, jbyteArray buffer, jint offset, jint size, jint width, jint height,
        jboolean keyFrame, jlong captureTimeMs) {
}

/* ---- com.valdario.intercom.SMIntercom ---- */

JNIEXPORT jlong JNICALL Java_com_valdario_intercom_SMIntercom_nativeCreateObserver(JNIEnv *env, jobject thiz,
        jobject observer) {
    return hold(env, observer, 0);
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeRegObserver(JNIEnv *env, jobject thiz,
        jlong observer) {
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->observer = observer;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeFreeObserver(JNIEnv *env, jobject thiz,
        jlong observer) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_INTERCOMS; i++) {
        if (intercoms[i].handle != 0 && intercoms[i].observer == observer) {
            intercoms[i].observer = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    if (observer != 0) {
        drop(env, observer, 0);
    }
}

/* This user takes the floor of the talk group set last; 0 on success, -1 before bind. */
JNIEXPORT jint JNICALL Java_com_valdario_intercom_SMIntercom_nativeUpdateSession(JNIEnv *env, jobject thiz) {
    jint result = -1;
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->speaker = ic->user;
        ic->speaker_group = ic->group;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeStopSession(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->speaker = 0;
        ic->speaker_group = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeSetUser(JNIEnv *env, jobject thiz, jlong user) {
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->user = user;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeSetGatewayMode(JNIEnv *env, jobject thiz,
        jboolean gateway) {
}

JNIEXPORT jlong JNICALL Java_com_valdario_intercom_SMIntercom_nativeGetSpeaker(JNIEnv *env, jobject thiz) {
    jlong speaker = 0;
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        speaker = ic->speaker;
    }
    pthread_mutex_unlock(&lock);
    return speaker;
}

JNIEXPORT jlong JNICALL Java_com_valdario_intercom_SMIntercom_nativeGetSpeakerGroup(JNIEnv *env, jobject thiz) {
    jlong group = 0;
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        group = ic->speaker_group;
    }
    pthread_mutex_unlock(&lock);
    return group;
}

JNIEXPORT void JNICALL Java_com_valdario_intercom_SMIntercom_nativeSetIntercomGroup(JNIEnv *env, jobject thiz,
        jlong group) {
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->group = group;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_valdario_intercom_SMIntercom_nativeEnableVoiceRecord(JNIEnv *env, jobject thiz,
        jstring path) {
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        ic->recording = JNI_TRUE;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

/* True when a recording was on. */
JNIEXPORT jboolean JNICALL Java_com_valdario_intercom_SMIntercom_nativeDisableVoiceRecord(JNIEnv *env, jobject thiz) {
    jboolean was = JNI_FALSE;
    pthread_mutex_lock(&lock);
    struct intercom *ic = intercom_of(env, thiz);
    if (ic != NULL) {
        was = ic->recording;
        ic->recording = JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);
    return was;
}
