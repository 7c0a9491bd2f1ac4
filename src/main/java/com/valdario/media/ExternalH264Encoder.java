/*
 * Camera-driven video source that also fills the external encoder role, where the encoder methods
 * only store the encode callback. initialize opens camera 0 on the helper's texture, and
 * startCapture queues three zero-filled NV21-sized buffers, sets preview parameters and installs a
 * preview callback. Each buffer holds a 28-byte header with payload size, width and height. The
 * callback hands the whole buffer to the capturer observer as a frame, then passes the payload to
 * pkgProc, which scans it for H.264 start codes, picks an offset and a keyframe flag, and reports
 * it through the encode callback. The buffer is then zeroed and returned to the camera.
 */
package com.valdario.media;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;

import com.serenegiant.usb.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public class ExternalH264Encoder implements ExternalVideoEncoder.ExternalVideoEncoderInterface,
		VideoCapturer {

	private final String TAG = "ExternalH264Encoder";
	private Camera camera;
	/**
	 * Set in initialize; startCapture returns at once while it is null.
	 */
	private VideoCapturer.CapturerObserver mCapturerObserver;
	private ByteBuffer configData = null;
	private ExternalVideoEncoder.EncodeCompleteCallback encodeCallback;

	/**
	 * Index of a start code in the buffer and the NAL type taken from the low five bits of the
	 * following byte.
	 */
	private static class Nalu {
		int pos;
		int type;

		@Override
		public String toString() {
			return "pos=" + pos + " type=" + type;
		}
	}

	@Override
	public boolean initEncode(MediaCodecVideoEncoder.VideoCodecType codecType, int width, int height,
			int kbps, int fps) {
		Log.d(TAG, "initEncode");
		return false;
	}

	@Override
	public void onRegisterEncodeCallback(ExternalVideoEncoder.EncodeCompleteCallback callback) {
		// Kept for pkgProc; until it is set, frames reach only the capturer observer.
		encodeCallback = callback;
		Log.d(TAG, "onRegisterEncodeCallback");
	}

	@Override
	public boolean release() {
		return false;
	}

	@Override
	public int encode(byte[] data, int length, long timestamp, long ntp) {
		return 0;
	}

	@Override
	public boolean setRates(int kbps, int fps) {
		return false;
	}

	@Override
	public void initialize(SurfaceTextureHelper surfaceTextureHelper,
			Context applicationContext, VideoCapturer.CapturerObserver capturerObserver) {
		Log.d(TAG, "initialize");
		mCapturerObserver = capturerObserver;
		camera = android.hardware.Camera.open(0);
		try {
			camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
		} catch (IOException e) {
			camera.release();
			camera = null;
		}

	}

	@Override
	public void startCapture(int width, int height, int framerate) {
		Log.d(TAG, "startCapture " + width + "X" + height + "@" + framerate);
		if (mCapturerObserver == null) {
			return;
		}
		// initialize released the camera when its preview texture could not be set.
		if (camera == null) {
			mCapturerObserver.onCapturerStarted(false);
			return;
		}
		// NV21 uses 12 bits per pixel, so 640x480 gives 640 * 480 * 12 / 8 = 460800 bytes per
		// buffer.
		int size = width
				* height
				* ImageFormat.getBitsPerPixel(ImageFormat.NV21)
				/ 8;
		ByteBuffer callbackBuffer;
		// The callback returns each buffer after use, so at most three frames are held at once.
		for (int i = 0; i < 3; i++) {
			callbackBuffer = ByteBuffer.allocate(size);
			byte[] array = callbackBuffer.array();
			Arrays.fill(array, (byte) 0);
			camera.addCallbackBuffer(array);
		}

		android.hardware.Camera.Parameters parameters;
		parameters = camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewSize(width, height);
		// The frame rate is fixed at 15 whatever framerate was requested.
		parameters.setPreviewFrameRate(15);
		camera.setParameters(parameters);
		
		camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {			
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// 28-byte header: little-endian video size, width and height at offsets 8, 12 and 16
				int videosize = data[8] & 0xFF | (data[9] << 8) & 0xFF00 //
						| (data[10] << 24) >>> 8 | (data[11] << 24);

				// Same little-endian assembly as videosize; for example, bytes 80 02 00 00 give
				// 0x80 | 0x0200 = 640.
				int w = data[12] & 0xFF | (data[13] << 8) & 0xFF00 //
						| (data[14] << 24) >>> 8 | data[15] << 24;

				int h = data[16] & 0xFF | (data[17] << 8) & 0xFF00 //
						| (data[18] << 24) >>> 8 | data[19] << 24;
				
			    // Millisecond resolution converted to nanoseconds; the same value goes to both the
			    // observer and the encode callback.
			    long ns = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
				mCapturerObserver.onByteBufferFrameCaptured(data,w,h, false, 0,
				        ns);

				// The payload spans from index 28 up to 28 + videosize, exclusive.
				pkgProc(data, 28, videosize + 28, w, h, ns);

				// Zeroing before requeueing means bytes past a shorter next payload read as zero.
				Arrays.fill(data, (byte) 0);
				camera.addCallbackBuffer(data);

			}
		});
		camera.startPreview();
		// Success is reported only after the preview has started.
		mCapturerObserver.onCapturerStarted(true);
	}

	/**
	 * Exactly three start codes mark a keyframe sent from the first. Otherwise the frame is sent
	 * from the second, or from the payload's start when it has fewer than two start codes.
	 */
	private void pkgProc(byte[] array, int start, int end, int w, int h, long ts) {
		int type = array[start + 4];

		// Fallback offset: the payload start, used when fewer than two start codes are found.
		Nalu firstNalu = new Nalu();
		firstNalu.pos = start;

		List<Nalu> nalus = findNalus(array, start, end);

		int offset;
		boolean isKeyframe;

		// For example, start codes at 28, 40 and 50 send from 28 as a keyframe, while codes at 28
		// and 60 send from 60 as a non-keyframe; four or more codes also send from the second.
		if (nalus.size() == 3) {
			offset = nalus.get(0).pos;
			isKeyframe = true;
		} else {
			offset = nalus.size() < 2 ? firstNalu.pos : nalus.get(1).pos;
			isKeyframe = false;
		}

		if (encodeCallback != null){
			// E.g. offset 28 and videosize 1000 give end 1028, so 1000 bytes are reported.
			encodeCallback.reportEncodeFrame(array, offset, end - offset, w, h, isKeyframe, ts);
		}		
	}

	/**
	 * Seeding pos at start - 4 makes the first search begin at start, and each later search
	 * resumes four bytes past the previous start code.
	 */
	private List<Nalu> findNalus(byte[] array, int start, int end) {
		List<Nalu> result = new ArrayList<Nalu>();
		Nalu nalu = new ExternalH264Encoder.Nalu();
		nalu.pos = start - 4;
		while (true) {
			nalu = findNalu(array, nalu.pos + 4, end);
			if (nalu == null) {
				return result;
			}
			result.add(nalu);
		}
	}

	/**
	 * Returns the first 00 00 00 01 at or after start and before end, the payload's end index,
	 * with the NAL type from the low five bits of the next byte, or null when none is found.
	 */
	private Nalu findNalu(byte[] array, int start, int end) {

		int pos = start;

		// scan for a 00 00 00 01 start code
		while (pos < end) {
			int b = array[pos];
			if (b == 0) {
				b = array[pos + 1];
				if (b == 0) {
					b = array[pos + 2];
					if (b == 0) {
						b = array[pos + 3];
						if (b == 1) {
							Nalu nalu = new Nalu();
							nalu.pos = pos;
							nalu.type = array[pos + 4] & 0x1F; // NALU_TYPEMASK
							return nalu;
						} else {
							// A zero at pos + 3 could still begin a start code at pos + 1, so only
							// one byte is skipped.
							++pos;
						}
					} else {
						// A nonzero pos + 2 rules out start codes at pos, pos + 1 and pos + 2.
						pos += 3;
					}
				} else {
					// A nonzero pos + 1 rules out start codes at pos and pos + 1.
					pos += 2;
				}
			} else {
				++pos;
			}
		}
		return null;
	}

	@Override
	public void stopCapture() throws InterruptedException {
		Log.d(TAG, "stopCapture");
		// Only the preview stops; startCapture starts it again. dispose releases the camera.
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void changeCaptureFormat(int width, int height, int framerate) {
		Log.d(TAG, "changeCaptureFormat " + width + "X" + height + "@" + framerate);
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
		// Releasing and nulling the camera makes stopCapture and a repeated dispose do nothing.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean isScreencast() {
		return false;
	}
}
