/*
 * Connects a native encoder callback to a Java encoder implementation. onCreateNativeCallback
 * wraps a native handle in an EncodeCompleteCallback and hands it to the codec through
 * onRegisterEncodeCallback. The codec then reports each encoded frame through reportEncodeFrame,
 * which forwards the buffer, its offset and size, the frame dimensions, the keyframe flag and the
 * capture time to native code along with that handle.
 */
package com.valdario.media;

import org.webrtc.MediaCodecVideoEncoder;

public class ExternalVideoEncoder
{
  public static interface ExternalVideoEncoderInterface
  {
    public boolean initEncode(MediaCodecVideoEncoder.VideoCodecType codecType, int width, int height, int kbps, int fps);
    
    public void onRegisterEncodeCallback(ExternalVideoEncoder.EncodeCompleteCallback callback);
    
    public boolean release();
    
    public int encode(byte[] data, int length, long timestamp, long ntp);
    
    public boolean setRates(int kbps, int fps);
  }
  
  private ExternalVideoEncoderInterface mCodec;
  private ExternalVideoEncoder.EncodeCompleteCallback completeCallback;
  
  public static class EncodeCompleteCallback
  {
    /**
     * Passed back unchanged on every report.
     */
    private final long nativeCallback;
    
    protected EncodeCompleteCallback(long nativeCallback)
    {
      this.nativeCallback = nativeCallback;
    }
    
    void reportEncodeFrame(byte[] buffer, int offset, int size, int width, int height, boolean isKeyFrame, long captureTimeMs)
    {
      nativeReportEncodeFrame(nativeCallback, buffer, offset, size, width, height, isKeyFrame, captureTimeMs);
    }
    
    private static native void nativeReportEncodeFrame(long nativeCallback, byte[] buffer, int offset, int size, int width, int height, boolean isKeyFrame, long captureTimeMs);
  }
  
  public ExternalVideoEncoder(ExternalVideoEncoderInterface codec)
  {
    this.mCodec = codec;
  }
  


  private void onCreateNativeCallback(long nativeCallback)
  {
    completeCallback = new EncodeCompleteCallback(nativeCallback);
    // With a null codec the callback is kept but never delivered.
    if (mCodec != null) {
      mCodec.onRegisterEncodeCallback(completeCallback);
    }
  }
}
