package com.obrito.sipapp.ui.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.SIPEngine;

import com.google.gson.Gson;
import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.testing.Host;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity logs in and places a video and a voice call; the far end answers, media
 * starts on the negotiated ports and payload (a tap on the local view switches camera), and a
 * hang-up on either side ends the call; a call to an address the stack cannot read is not placed.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    private static final String PHONE = SipFlow.PHONE;

    @Test(timeout = 120000) // a call that is not placed must not block for good
    public void videoAndVoiceCallsAnsweredByTheFarEnd() throws Exception {
        // A call screen opened as the app starts, before the SIP stack has its accounts, places
        // no call.
        assertNull(SipFlow.field(Robolectric.buildActivity(VideoMeetActivity.class).setup().get(), "mSIPCall"));
        assertTrue(SipFlow.ready());
        SipFlow.loggedIn("sip123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's cameras: 0 at the back, 1 at the front.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // A server setting without ":port" leaves host and port empty.
        CacheManager.getInstance().savePrison(new Gson().fromJson("{\"sipServer\":\"sip.prison-a.example\"}", PrisonBean.class));
        MainActivity noPort = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((EditText) noPort.findViewById(R.id.port)).getText().toString());
        SipFlow.loggedIn("sip123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login).performClick();
        assertTrue(Host.idleUntil(() -> {
            SIPAccount account = SIPEngine.getInstance().getDefaultAccount();
            return account != null && account.isOnline();
        }, 15000));

        // Video: on answer the media monitor starts with the call's ports and H264 payload; our
        // hang-up ends the call and closes the screen without the far-end toast.
        ActivityController<VideoMeetActivity> videoScreen = call(main, R.id.call_video, "INVITE " + PHONE + " 3001 video");
        VideoMeetActivity video = videoScreen.get();
        SIPCall call = (SIPCall) SipFlow.field(video, "mSIPCall");
        MediaVideoMonitor monitor = (MediaVideoMonitor) SipFlow.field(video, "mVideoMonitor");
        assertTrue(Host.idleUntil(() -> monitor.isStart, 15000));
        assertTrue(call.withVideo && call.localVideoPort > 0 && call.remoteVideoPort > 0);
        assertEquals(97, call.payLoad);
        assertEquals(call.payLoad, monitor.payload);
        assertEquals("H264", call.codecType);
        assertTrue(Host.idleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1, 10000));
        video.findViewById(R.id.local_video_view).performClick();
        assertTrue("a tap on the local view switches camera",
                Host.idleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 0, 10000));
        assertTrue(SipFlow.reaches("BYE " + PHONE, () -> video.findViewById(R.id.hangup).performClick()));
        assertTrue(Host.idleUntil(video::isFinishing, 10000));
        assertFalse(monitor.isStart);
        assertNotEquals("对方挂断", ShadowToast.getTextOfLatestToast());
        videoScreen.pause().stop().destroy();
        assertNull("the destroyed screen no longer listens to the call", SipFlow.field(call, "listener"));

        // Voice: no video media; the far end hangs up, the screen closes with its toast.
        VideoMeetActivity voice = call(main, R.id.call_voice, "INVITE " + PHONE + " 3001 audio").get();
        SIPCall voiceCall = (SIPCall) SipFlow.field(voice, "mSIPCall");
        assertTrue(Host.idleUntil(() -> voiceCall.state == SIPCall.STATE_CONNECTED, 15000));
        assertFalse(voiceCall.withVideo);
        assertTrue(SipFlow.sip().hangup(PHONE));
        assertTrue(Host.idleUntil(voice::isFinishing, 10000));
        assertEquals("对方挂断", ShadowToast.getTextOfLatestToast());
        assertFalse(((MediaVideoMonitor) SipFlow.field(voice, "mVideoMonitor")).isStart);

        // An address the stack cannot read places no call: the call screen closes at once.
        ((EditText) main.findViewById(R.id.number)).setText("3001@sip.prison-a.example");
        main.findViewById(R.id.call_voice).performClick();
        assertTrue(Robolectric.buildActivity(VideoMeetActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().isFinishing());
    }

    /** Clicks a call button and opens the call screen it starts, once the far end has answered. */
    private static ActivityController<VideoMeetActivity> call(MainActivity main, int button, String invite) {
        long answered = SipFlow.count("ANSWERED " + PHONE + " 3001");
        AtomicReference<ActivityController<VideoMeetActivity>> meet = new AtomicReference<>();
        assertTrue(SipFlow.reaches(invite, () -> {
            main.findViewById(button).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            meet.set(Robolectric.buildActivity(VideoMeetActivity.class, intent).setup());
        }));
        assertTrue(Host.idleUntil(() -> SipFlow.count("ANSWERED " + PHONE + " 3001") > answered, 15000));
        return meet.get();
    }
}
