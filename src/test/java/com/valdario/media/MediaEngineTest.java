/*
 * Tests the media engine as MediaVideoMonitor, MediaVideoMonitor2 and ExternalH264Encoder drive
 * it. ShadowCamera supplies two cameras, and ShadowLog captures log lines, which most checks read
 * back through logs and lastLog. SMMediaEngine.create hands out one shared, reference-counted
 * engine. engineHeld relies on that to tell whether a monitor still holds the engine. The encoder
 * test fills the camera buffer by hand, fires the shadow camera's preview callback and records
 * what the encoder reports.
 */
package com.valdario.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;

import com.obrito.sipapp.ui.sip.MediaVideoMonitor;
import com.obrito.sipapp.ui.sip.MediaVideoMonitor2;
import com.valdario.media.view.SMSurfaceViewRenderer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media engine as the app's video monitors drive it, and the external H.264 encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device's cameras: 0 at the back, 1 at the front.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        return info;
    }

    @Test
    public void engineIsSharedUntilTheLastDispose() {
        SMMediaEngine first = SMMediaEngine.create();
        assertSame(first, SMMediaEngine.create());
        first.dispose();
        // Two creates raised the count to two, and one dispose brought it to one. create still
        // returns the same engine and raises the count back to two, so the next two disposes reach
        // zero.
        assertSame("one reference is still held", first, SMMediaEngine.create());
        first.dispose();
        first.dispose();
        SMMediaEngine fresh = SMMediaEngine.create();
        assertNotSame("count reached zero: a new engine", first, fresh);
        fresh.dispose();
    }

    /** As VideoMeetActivity drives it on the answer of a video call, a camera tap and hang-up. */
    @Test
    public void answeredVideoCallStartsTheMonitorAndHangupDisposesIt() {
        MediaVideoMonitor monitor = new MediaVideoMonitor();
        SMSurfaceViewRenderer local = new SMSurfaceViewRenderer(app);
        SMSurfaceViewRenderer remote = new SMSurfaceViewRenderer(app);
        ShadowLog.clear();

        // The arguments are the remote host, local port, remote port and payload type, as the bind
        // and payload log lines below show.
        monitor.onStart(app, "sip.prison-a.example", 40000, 50000, 99, local, remote);

        assertEquals("lport:40000 ,rport:50000 ,remoteHost:sip.prison-a.example",
                lastLog("SMMediaEngine.create()  bindAddr"));
        String sent = lastLog("playload");
        assertTrue(sent, sent.startsWith("codec:99 ") && sent.endsWith("ret:true"));
        assertEquals("front camera (device index 1) captures", 1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(engineHeld());

        // A repeated answer while running starts nothing new.
        monitor.onStart(app, "sip.prison-a.example", 40002, 50002, 98, local, remote);
        // There is still one bind line: the second onStart, with new ports and payload 98, bound
        // nothing.
        assertEquals(1, ShadowLog.getLogsForTag("SMMediaEngine.create()  bindAddr").size());

        monitor.switchCamera();
        // Switching closes the front camera and opens index 0, the back one. That close is the
        // first of the two counted at the end.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        monitor.setVideoWidthAndHeight(1280, 720);
        File recordDir = new File(tmp.getRoot(), "rec");
        monitor.recordVideo(true, true, recordDir.getPath() + "/");
        assertTrue("record directory made", recordDir.isDirectory());

        monitor.onDestroy();
        // There are two closes: the front camera on the switch and the back camera on hang-up.
        assertEquals("switch and hang-up closed a camera each", 2,
                Collections.frequency(logs("MediaVideoMonitor"), "onCameraClosed"));
        assertFalse("hang-up released the engine", engineHeld());
    }

    @Test
    public void secondMonitorStartsWithDefaultPayloadAndStops() {
        MediaVideoMonitor2 monitor = new MediaVideoMonitor2();
        ShadowLog.clear();

        // No payload type is passed here; the payload line shows 102 as this monitor's default.
        monitor.onStart(app, "sip.prison-b.example", 40010, 50010, new SMSurfaceViewRenderer(app), new SMSurfaceViewRenderer(app));

        assertTrue(logs("MediaVideoMonitor").contains("remoteHost :sip.prison-b.example ,lport:40010 ,rport:50010"));
        assertTrue(lastLog("playload").startsWith("codec:102 "));
        assertTrue(logs("MediaVideoMonitor2").contains("onCameraOpening"));
        assertTrue(engineHeld());

        monitor.onDestroy();
        assertTrue(logs("MediaVideoMonitor2").contains("onCameraClosed"));
        assertFalse(engineHeld());
    }

    @Test
    public void monitorWithoutCameraBindsButSendsNothing() {
        // Removes the two cameras setUp added, so the monitor cannot open one.
        ShadowCamera.clearCameraInfo();
        MediaVideoMonitor monitor = new MediaVideoMonitor();
        ShadowLog.clear();

        monitor.onStart(app, "sip.prison-a.example", 40020, 50020, 99, new SMSurfaceViewRenderer(app),
                new SMSurfaceViewRenderer(app));

        assertTrue(logs("MediaVideoMonitor").contains("Failed to open camera"));
        assertTrue(logs("SMMediaEngine.create()  bindAddr").get(0).startsWith("lport:40020 "));
        assertTrue(logs("playload").isEmpty());
        monitor.onDestroy();
        assertFalse(engineHeld());
    }

    @Test
    public void externalEncoderSendsKeyFramesWholeAndOtherFramesFromTheSecondUnit() throws Exception {
        ExternalH264Encoder encoder = new ExternalH264Encoder();
        SMMediaEngine engine = SMMediaEngine.create();
        // Registering the encoder makes the engine call onRegisterEncodeCallback, and its log line
        // is the check of that handoff. The engine is then disposed, and the test installs its own
        // callback.
        engine.registerExternalVideoEncoder(MediaCodecVideoEncoder.VideoCodecType.VIDEO_CODEC_H264, encoder);
        assertEquals("the engine handed the encoder its callback", "onRegisterEncodeCallback",
                lastLog("ExternalH264Encoder"));
        engine.dispose();

        List<int[]> frames = new ArrayList<>();
        List<String> packets = new ArrayList<>();
        encoder.onRegisterEncodeCallback(new ExternalVideoEncoder.EncodeCompleteCallback(0) {
            @Override
            void reportEncodeFrame(byte[] buffer, int offset, int size, int width, int height, boolean key, long ts) {
                // Each report becomes offset+size, a key mark, the frame size, and the NAL unit
                // type taken from the low five bits of the byte after the four-byte start code.
                packets.add(offset + "+" + size + (key ? " key" : "") + " " + width + "x" + height
                        + " type " + (buffer[offset + 4] & 0x1f));
            }
        });
        encoder.initialize(SurfaceTextureHelper.create("test", null), app, new VideoCapturer.CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onByteBufferFrameCaptured(byte[] data, int w, int h, boolean flag, int rotation, long ts) {
                frames.add(new int[] {w, h});
            }
        });
        encoder.startCapture(640, 480, 15);
        // The encoder's Camera is private, so reflection reads it to reach its shadow and the
        // callback buffer the encoder queued.
        Field field = ExternalH264Encoder.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(encoder));
        // packet writes into this same buffer, so the encoder sees the test's bytes when the
        // preview callback fires with it.
        byte[] buffer = camera.getAddedCallbackBuffers().get(0);

        // SPS, PPS, IDR: a key frame, sent from the first start code.
        camera.invokePreviewCallback(packet(buffer, 1280, 720,
                0, 0, 0, 1, 0x67, 1, 2, 0, 0, 0, 1, 0x68, 3, 0, 0, 0, 1, 0x65, 9, 9, 9));
        // Access unit delimiter, then a slice: sent from the second start code.
        camera.invokePreviewCallback(packet(buffer, 640, 360, 0, 0, 0, 1, 0x09, 0x10, 0, 0, 0, 1, 0x41, 7, 7));

        // The first packet has 21 unit bytes from offset 28, and its first unit is type 7, giving
        // 28+21. The second skips its 6-byte delimiter unit: offset 28+6=34, and 13-6=7 bytes of
        // type 1.
        assertEquals(2, frames.size());
        assertEquals(1280, frames.get(0)[0]);
        assertEquals(360, frames.get(1)[1]);
        assertEquals("28+21 key 1280x720 type 7", packets.get(0));
        assertEquals("34+7 640x360 type 1", packets.get(1));
        // Byte 31 held the 1 of the last start code written, so a 0 there shows the encoder
        // cleared the buffer.
        assertEquals("buffer zeroed before it is queued again", 0, buffer[31]);

        // A plain predicted frame: its one start code is sent.
        camera.invokePreviewCallback(packet(buffer, 640, 360, 0, 0, 0, 1, 0x41, 7, 7));
        // With only one start code, the send begins at 28 and covers all 7 bytes.
        assertEquals("28+7 640x360 type 1", packets.get(2));
        // A frame ending 100 bytes before the buffer's end, its slice 200 bytes in.
        int[] big = new int[buffer.length - 128];
        // big has buffer.length-128 entries, so the packet ends 100 bytes before the buffer does.
        // Its start codes sit at 0 and 200, the second followed by a type 1 slice.
        big[3] = 1; big[4] = 9; big[203] = 1; big[204] = 0x41;
        camera.invokePreviewCallback(packet(buffer, 640, 360, big));
        // The slice starts at 28+200=228 and runs to the packet's end, big.length-200 bytes.
        assertEquals("228+" + (big.length - 200) + " 640x360 type 1", packets.get(3));

        encoder.stopCapture();
        assertFalse(camera.isPreviewing());
        encoder.dispose();
        assertTrue("camera free for others", camera.isReleased());
    }

    /** A camera buffer: 28-byte header (video size, width, height little-endian at 8, 12, 16), then the units. */
    private static byte[] packet(byte[] buffer, int width, int height, int... units) {
        // For example, a width of 1280 (0x500) is written as the bytes 0, 5, 0, 0 at 12 to 15.
        int[] header = {units.length, width, height};
        for (int i = 0; i < 3; i++) {
            for (int b = 0; b < 4; b++) {
                buffer[8 + 4 * i + b] = (byte) (header[i] >> (8 * b));
            }
        }
        // Bytes past the units keep whatever the buffer held before.
        for (int i = 0; i < units.length; i++) {
            buffer[28 + i] = (byte) units[i];
        }
        return buffer;
    }

    /** Whether someone still holds the engine: a create/dispose pair then leaves it in place. */
    private static boolean engineHeld() {
        SMMediaEngine probe = SMMediaEngine.create();
        probe.dispose();
        SMMediaEngine again = SMMediaEngine.create();
        again.dispose();
        // The instances match only if another holder kept the count above zero; with no holder,
        // each create builds a new engine.
        return probe == again;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String lastLog(String tag) {
        List<String> messages = logs(tag);
        // Null when the tag logged nothing, so an assertEquals against it fails instead of
        // throwing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
