/*
 * A pjsua2 Call that forwards call-state and media-state changes to a SIPCallListener. When audio
 * is active, it connects the call to the endpoint's capture and playback devices with mic and
 * speaker levels from SIPEngine. It also offers a per-call Android Equalizer, level changes, and
 * background recording threads. Each recording thread feeds an AudioMediaRecorder until the shared
 * isRecodeAudio flag turns false, which happens through stopRecodeAudio(false) or a disconnect.
 * All native audio work goes through the static endpoint SIPServiceImpl.ep. As a Parcelable, the
 * object carries only its native pointer.
 */
package cn.valdario.phone.sipAPI.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPEngine;
import cn.valdario.phone.sipAPI.SIPServiceImpl;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.IntVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRxOfferParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua2Constants;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * <p>
 * 内部使用的Call类
 */
public class SIPCallInternel extends Call implements Parcelable {

    /**
     * Receives every state and media callback, so it must be non-null for calls built by the
     * public constructor; the Parcel constructor leaves it unset.
     */
    private SIPCallListener observer;


    public SIPCallInternel(SIPAccount acc, int call_id, SIPCallListener observer) {
        super(acc, call_id);
        this.observer = observer;
    }


    /**
     * Written by the caller's thread and polled by each recording thread, so volatile is needed
     * for a change to become visible to those loops. It starts true, and once set false, a
     * recording started later stops on its first check unless stopRecodeAudio(true) ran before it.
     */
    private volatile boolean isRecodeAudio = true;


    @Override
    public void onCallState(OnCallStateParam onCallStateParam) {

        // The listener is told before the disconnect cleanup below, so the native call is still
        // valid while the listener runs.
        observer.onCallStateChange(this);
        try {
            CallInfo ci = this.getInfo();
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // On DISCONNECTED the native call is released, any recording loops are told to
                // stop, and the stored equalizer is freed; an exception from getInfo or these
                // steps is swallowed.
                delete();//通知SIP call的析构
                stopRecodeAudio(false);
                if (equalizer != null) {
                    equalizer.release();
                }
            }
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                Log.d("Equalizer", "audsessionid:" + audsessionid);
                audsessionid = audsessionid;
            }
        } catch (Exception e) {
        }
    }

    public void setEqualizerA(boolean enabled) {
        // The session id is held as a long and narrowed to int for the Android audio effect API.
        setEqualizer((int) audsessionid, enabled);
    }

    public Equalizer getEqualizer() {
        // Each call builds a new Equalizer with priority 1000 that is not stored in the field, so
        // onCallState never releases it and the caller owns its release.
        return new Equalizer(1000, (int) audsessionid);
    }


    private Equalizer equalizer;

    private void setEqualizer(int audioSessionId, boolean enabled) {
        // One equalizer per call: the one set before is released, and the last at disconnect.
        if (this.equalizer != null) {
            this.equalizer.release();
        }
        Equalizer equalizer = this.equalizer = new Equalizer(1000, audioSessionId);
        equalizer.setEnabled(enabled);
        short bandNumber = equalizer.getNumberOfBands();

        // 获取各频率
        for (short i = 0; i < bandNumber; i++) {

            Log.d("Equalizer", "Equalizer: default" + equalizer.getBandLevel(i));

        }

        // Levels are in millibels, so 1700 is +17 dB and -300 is -3 dB. Each is held to the
        // device's range, and bands past the ones the equalizer reports are skipped.
        short[] range = equalizer.getBandLevelRange();
        short[] levels = {1700, 400, -300, 1300, 1500};
        for (short i = 0; i < bandNumber && i < levels.length; i++) {
            // For example, with a device range of -1500..1500, band 0 is set to 1500 instead of
            // 1700, while -300 passes unchanged.
            equalizer.setBandLevel(i, (short) Math.max(range[0], Math.min(range[1], levels[i])));
        }

        for (short i = 0; i < bandNumber; i++) {

            Log.d("Equalizer", "Equalizer: change" + equalizer.getBandLevel(i));

        }
    }

    @Override
    public void processConference(IntVector intVector) {

        super.processConference(intVector);
    }

    private long audsessionid;

    @Override
    public void onCallMediaState(OnCallMediaStateParam onCallMediaStateParam) {

        CallInfo ci = null;
        try {
            // If call info cannot be read, the method returns before notifying the listener, so
            // onMediaStateChange is skipped for that update.
            ci = this.getInfo();
        } catch (Exception e) {
            return;
        }

        CallMediaInfoVector cmiv = ci.getMedia();
        for (int mi = 0; mi < cmiv.size(); ++mi) {
            CallMediaInfo cmi = cmiv.get(mi);

/**
 * if there is audio, connect audio to both sound device and the audio conference
 */
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

                AudioMedia am = AudioMedia.typecastFromMedia(getMedia(mi));

                try {
                    SIPServiceImpl.ep.audDevManager().getCaptureDevMedia().startTransmit(am);
                    am.startTransmit(SIPServiceImpl.ep.audDevManager().getPlaybackDevMedia());
                } catch (Exception e) {
                    // If either connection fails, level setting is skipped for this stream only,
                    // and the remaining media are still processed.
                    continue;
                }
                // As in adjustAudioVolume: pjsua2's Tx level is the bridge's sound sent to the call
                // (the mic), its Rx level the call's sound into the bridge (the speaker).
                try {
                    // Levels are applied again on every media update (for example after hold or
                    // re-INVITE), taking the current SIPEngine values unscaled, so they replace
                    // any earlier adjustAudioVolume setting.
                    am.adjustTxLevel(SIPEngine.getInstance().getMicValue());//mic增益等级
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    am.adjustRxLevel(SIPEngine.getInstance().getVolume());//音量等级
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
                    cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                int vid_win_id = cmi.getVideoIncomingWindowId();
                if (vid_win_id != pjsua2Constants.INVALID_ID) {

                }
            }
        }
        // Runs after all audio streams have been connected, so the listener sees the call with
        // sound already routed.
        observer.onMediaStateChange(this);
    }

    @Override
    public void onCallRxOffer(OnCallRxOfferParam onCallRxOfferParam) {
        // Only logs; the parameter is left unchanged.
        pjsip_status_code status_code = onCallRxOfferParam.getStatusCode();
        onCallRxOfferParam.getOffer();
        Log.e("onCallRxOffer", "Equalizer OnCallRxOfferParam: " + status_code.toString());
    }

    /**
     * 停止录制通话音频
     */
    public void stopRecodeAudio(boolean b) {
        isRecodeAudio = b;
    }

    /**
     * 录制通话音频
     */
    public void recodeAudio(final String localFilename, final String remoteFilename) {

        new Thread() {
            @Override
            public void run() {

                // pjsua2 accepts calls only from threads it knows, so this new thread registers
                // itself before touching the endpoint.
                if (!SIPServiceImpl.ep.libIsThreadRegistered()) {
                    Log.e("SIPCallInternel", "register thread");
                    try {
                        SIPServiceImpl.ep.libRegisterThread("ssss");
                        Log.e("ContentValues", " startRecorderAudio  4:");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ContentValues", " startRecorderAudio  5:");
                    }
                }
                Log.e("ContentValues", " startRecorderAudio  6:");

                AudioMedia audioMediaL;


                try {
                    CallInfo ci = getInfo();
                    CallMediaInfoVector cmiv = ci.getMedia();

                    AudioMediaRecorder ar = new AudioMediaRecorder();
                    ar.createRecorder(localFilename, 0);

                    audioMediaL = AudioMediaRecorder.typecastFromAudioMedia(ar);
                    // The microphone feeds the recorder, and the loop below adds each live audio
                    // stream of the call, so the conference bridge mixes both sides into one file.
                    SIPServiceImpl.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMediaL);

                    for (int mi = 0; mi < cmiv.size(); ++mi) {
                        CallMediaInfo cmi = cmiv.get(mi);
                        if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                                (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                                        cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

                            Log.e("ContentValues", " startRecorderAudio  7:");
                            AudioMedia amR = AudioMedia.typecastFromMedia(getMedia(mi));
                            amR.startTransmit(audioMediaL);


                        }
                    }

                    // Polls every 100 ms; the recorder keeps writing until isRecodeAudio turns
                    // false, through stopRecodeAudio(false) or call disconnect.
                    while (isRecodeAudio) {
                        sleep(100);
                    }

                    Log.e("ContentValues", " startRecorderAudio  8:");
                    ar.stopTransmit(audioMediaL);
                    // Releases the native recorder.
                    ar.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ContentValues", " startRecorderAudio : Exception:" + e.getMessage());
                }

            }
        }.start();

    }


    /**
     * 录制本地音频
     */
    public void recodeLocalAudio(final String localFilename) {

        new Thread() {
            @Override
            public void run() {
                if (!SIPServiceImpl.ep.libIsThreadRegistered()) {
                    Log.e("SIPCallInternel", "register thread");
                    try {
                        SIPServiceImpl.ep.libRegisterThread("ssss");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {

                    AudioMedia audioMediaL;

                    AudioMediaRecorder ar = new AudioMediaRecorder();
                    ar.createRecorder(localFilename, 0);

                    audioMediaL = AudioMediaRecorder.typecastFromAudioMedia(ar);
                    // Unlike recodeAudio, only the capture device is connected, so the file holds
                    // the local microphone alone.
                    SIPServiceImpl.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMediaL);

                    while (isRecodeAudio) {
                        sleep(100);
                    }
                    ar.stopTransmit(audioMediaL);
                    ar.delete();
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        }.start();

    }

    /**
     * 录制采集设备音频
     */
    private void recodeRemoteAudio(final String remoteFilename) throws Exception {
        new Thread() {
            @Override
            public void run() {

                if (!SIPServiceImpl.ep.libIsThreadRegistered()) {
                    Log.e("SIPCallInternel", "register thread");
                    try {
                        SIPServiceImpl.ep.libRegisterThread("ssss");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AudioMedia audioMediaR;
                try {
                    AudioMediaRecorder ar = new AudioMediaRecorder();
                    ar.createRecorder(remoteFilename, 0);

                    audioMediaR = AudioMediaRecorder.typecastFromAudioMedia(ar);
                    // Connects the capture device only, the same source as recodeLocalAudio,
                    // written to the given file.
                    SIPServiceImpl.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMediaR);

                    while (isRecodeAudio) {
                        sleep(100);
                    }
                    ar.stopTransmit(audioMediaR);
                    ar.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        }.start();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the native pointer is written, so the parcel is meaningful only within the same
        // process, where that address refers to the same native call.
        dest.writeLong(swigCPtr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SIPCallInternel> CREATOR = new Creator<SIPCallInternel>() {
        @Override
        public SIPCallInternel createFromParcel(Parcel source) {
            return new SIPCallInternel(source);
        }

        @Override
        public SIPCallInternel[] newArray(int size) {
            return new SIPCallInternel[size];
        }
    };

    private SIPCallInternel(Parcel in) {
        // The false flag marks this wrapper as not owning the native call, so releasing it leaves
        // the call that the original object manages intact.
        super(in.readLong(), false);
    }


    class MyBroad extends BroadcastReceiver {

        public MyBroad() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * 调节语音增益、通话音量
     */
    public void adjustAudioVolume(Float micValue, Float speakerValue) {
        // Both levels are scaled to 80 percent, for example micValue 1.0 becomes a Tx level of
        // 0.8. A null Float throws NullPointerException on unboxing, and it does so only when an
        // audio stream is active.
        CallInfo ci = null;
        try {
            ci = this.getInfo();
        } catch (Exception e) {
            return;
        }

        CallMediaInfoVector cmiv = ci.getMedia();
        for (int mi = 0; mi < cmiv.size(); ++mi) {
            CallMediaInfo cmi = cmiv.get(mi);

            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

                AudioMedia am = AudioMedia.typecastFromMedia(getMedia(mi));

                try {
                    am.adjustTxLevel(micValue * 0.8f);
                } catch (Exception e) {
                    // A failed Tx adjustment skips the Rx adjustment for this stream as well.
                    continue;
                }
                try {
                    am.adjustRxLevel(speakerValue * 0.8f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * onCallStateChange fires on every state change, before disconnect cleanup; onMediaStateChange
     * fires after audio routing, unless call info could not be read.
     */
    public interface SIPCallListener {
        void onCallStateChange(SIPCallInternel call);

        void onMediaStateChange(SIPCallInternel call);

    }

}
