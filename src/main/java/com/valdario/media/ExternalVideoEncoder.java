package com.valdario.media;

import org.webrtc.MediaCodecVideoEncoder;

/**
 * Pairs a codec with a callback built from a native handle. The codec learns of the callback only
 * through onRegisterEncodeCallback.
 */
public class ExternalVideoEncoder
{
  public static abstract interface ExternalVideoEncoderInterface
  {
    public abstract boolean initEncode(MediaCodecVideoEncoder.VideoCodecType codecType, int width, int height, int kbps, int fps);
    
    public abstract void onRegisterEncodeCallback(ExternalVideoEncoder.EncodeCompleteCallback paramEncodeCompleteCallback);
    
    public abstract boolean release();
    
    public abstract int encode(byte[] paramArrayOfByte, int paramInt, long paramLong1, long paramLong2);
    
    public abstract boolean setRates(int paramInt1, int paramInt2);
  }
  
  private ExternalVideoEncoderInterface mCodec;
  private ExternalVideoEncoder.EncodeCompleteCallback completeCallback;
  
  /**
   * Carries a native handle, fixed at construction, to which encoded frames are reported.
   */
  public static class EncodeCompleteCallback
  {
    private final long nativeCallback;
    
    protected EncodeCompleteCallback(long nativeCallback)
    {
      this.nativeCallback = nativeCallback;
    }
    
    void reportEncodeFrame(byte[] buffer, int offset, int size, int width, int height, boolean isKeyFrame, long captureTimeMs)
    {
      nativeReportEncodeFrame(nativeCallback, buffer, offset, size, width, height, isKeyFrame, captureTimeMs);
    }
    
    private static native void nativeReportEncodeFrame(long paramLong1, byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean, long paramLong2);
  }
  
  public ExternalVideoEncoder(ExternalVideoEncoderInterface codec)
  {
    this.mCodec = codec;
  }
  


  /**
   * Replaces any earlier callback. With a null codec the callback is kept but never registered.
   */
  private void onCreateNativeCallback(long nativeCallback)
  {
    completeCallback = new EncodeCompleteCallback(nativeCallback);
    if (mCodec != null) {
      mCodec.onRegisterEncodeCallback(completeCallback);
    }
  }
}
