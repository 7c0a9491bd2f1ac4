/*
 * Push-to-talk intercom over a media connection. The constructors build a connection from the
 * engine, attach a send stream holding one enabled local audio track, and wrap the caller's
 * observer in a native observer. bind then creates the native intercom environment on a local
 * port, registers that observer and applies gateway mode, and connet adds the remote host. speakTo
 * selects a group and updates the native session, and speakStop ends it. release frees the
 * connection, the audio source and the native observer, and native handles are kept in long
 * fields.
 */
package com.valdario.intercom;

import com.valdario.media.SMCodec;
import com.valdario.media.SMConnection;
import com.valdario.media.SMMediaEngine;
import com.valdario.media.SMMediaStream;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;

public class SMIntercom {
	private final static String TAG = "SMIntercom";
	private final static String AUDIO_TRACK_ID = "INTERCOMAUDIOTRACK";
	/**
	 * Handle returned by createIntercomEnv in bind.
	 */
	private long nativeIntercom;
	private SMMediaEngine engine;

	private boolean gatewayMode;
	private SMConnection connection;
	private SMMediaStream mediaStream;
	private AudioSource audioSource;
	private AudioTrack localAudioTrack;
	/**
	 * Native observer handle; 0 means none, which both bind and release check before using it.
	 */
	private long nativeObserver;
	private long userID;
	private String host;
	private boolean enableRecord;

	/**
	 * With a null engine every field stays null or zero, so bind, connet and speakTo do nothing
	 * and speakTo returns 0; gatewayMode is still stored.
	 */
	public SMIntercom(SMMediaEngine engine, boolean gatewayMode,
			IntercomObserver observer) {
		this.gatewayMode = gatewayMode;
		if (engine != null) {
			this.engine = engine;
			connection = engine
					.createConnection(new SMConnection.ConnectionObserver() {

						@Override
						public SMCodec onReceiveVideoTrack(int format, int payload) {
							return null;
						}

						@Override
						public void onRemoveStream(SMMediaStream stream) {
						}

						@Override
						public void onAddStream(SMMediaStream stream) {
						}
					});
			mediaStream = engine.createLocalMediaStream("INTERCOM");
			audioSource = engine.createAudioSource(new MediaConstraints());
			localAudioTrack = engine.createAudioTrack(AUDIO_TRACK_ID,
					audioSource);
			// The track starts enabled, so isBusy reports true from construction on.
			localAudioTrack.setEnabled(true);

			mediaStream.addTrack(localAudioTrack);
			connection.addSendStream(mediaStream);

			nativeObserver = nativeCreateObserver(new IntercomObserverImpl(observer));

		}
	}
	
	/**
	 * Same setup as the other constructor, with gatewayMode left at false.
	 */
	public SMIntercom(SMMediaEngine engine, IntercomObserver observer) {
		if (engine != null) {
			this.engine = engine;
			connection = engine
					.createConnection(new SMConnection.ConnectionObserver() {

						@Override
						public SMCodec onReceiveVideoTrack(int format, int payload) {
							return null;
						}

						@Override
						public void onRemoveStream(SMMediaStream stream) {
						}

						@Override
						public void onAddStream(SMMediaStream stream) {
						}
					});
			mediaStream = engine.createLocalMediaStream("INTERCOM");
			audioSource = engine.createAudioSource(new MediaConstraints());
			localAudioTrack = engine.createAudioTrack(AUDIO_TRACK_ID,
					audioSource);
			localAudioTrack.setEnabled(true);

			mediaStream.addTrack(localAudioTrack);
			connection.addSendStream(mediaStream);

			nativeObserver = nativeCreateObserver(new IntercomObserverImpl(observer));

		}
	}

	/**
	 * Uses the given port and the next one, so port 5000 binds 5000 and 5001; observer
	 * registration and gateway mode are applied only when a connection exists.
	 */
	public void bind(String localIP, int port) {
		if (this.connection != null) {
			nativeIntercom = this.connection.createIntercomEnv(localIP,
					port, port + 1);
			
			if (nativeObserver != 0){
				nativeRegObserver(nativeObserver);
			}
			
			nativeSetGatewayMode(gatewayMode);

		}
	}

	public void setUserID(long userID){
		this.userID = userID;
		nativeSetUser(userID);
	}
	
	public long getUserID(){
		return userID;
	}
	
	public void setOutputVolume(double volume) {
		if (this.connection != null) {
			this.connection.setOutputVolume(volume);
		}
	}

	/**
	 * Like bind, the remote address takes two ports, port and port + 1; the host is remembered for
	 * getHost only when a connection exists.
	 */
	public void connet(String hostName, int port) {
		if (this.connection != null) {
			host = hostName;
			this.connection.addRemoteAddr(hostName, port, port + 1);
		}
	}
	
	/**
	 * Outside gateway mode the microphone track is enabled before the group is set; returns the
	 * result of nativeUpdateSession, or 0 when there is no track.
	 */
	public int speakTo(long groupId){
		int	 ret = 0;
		if (localAudioTrack != null) {			 
			if (!gatewayMode) {
				localAudioTrack.setEnabled(true);
			}
			nativeSetIntercomGroup(groupId);
			ret = nativeUpdateSession();
		}
		return ret;
	}
	
	/**
	 * Mirrors speakTo: outside gateway mode it disables the track, then stops the native session.
	 */
	public void speakStop(){
		if (localAudioTrack != null) {
			if (!gatewayMode) {
				localAudioTrack.setEnabled(false);
			}
			nativeStopSession();
		}
	}
	
	public String getHost(){
		return host;
	}
	
	public long getSpeaker(){
		return nativeGetSpeaker();
	}
	
	public long getSpeakerGroup(){
		return nativeGetSpeakerGroup();
	}
	
	/**
	 * A null path returns false without touching the flag or the native recorder.
	 */
	public boolean enableVoiceRecord(String path){
		if (path != null){
			enableRecord  = true;
			return nativeEnableVoiceRecord(path);
		}else{
			return false;
		}
	}
	
	public boolean disableVoiceRecord(){
		enableRecord  = false;
		return nativeDisableVoiceRecord();
	}
	
	/**
	 * True while the native side reports a nonzero speaker or the local track is enabled; outside
	 * gateway mode it stays true until speakStop disables the track, while in gateway mode the
	 * track is never disabled here.
	 */
	public boolean isBusy(){
		return nativeGetSpeaker() != 0 || (localAudioTrack != null && localAudioTrack.enabled());
	}
	
	/**
	 * Each freed resource is nulled or zeroed, so a second call skips it.
	 */
	public void release(){
		if (this.connection != null) {
			this.connection.dispose();
			this.connection = null;
		}
		
		if (audioSource != null){
			audioSource.dispose();
			audioSource = null;
		}
		
		if (nativeObserver != 0){
			nativeFreeObserver(nativeObserver);
			nativeObserver = 0;
		}
		
		
	}


	
	private native long nativeCreateObserver(IntercomObserver observer);	
	private native void nativeRegObserver(long nativeObserver);
	private native void nativeFreeObserver(long nativeObserver);
	private native void nativeStopSession();
	private native int nativeUpdateSession();	
	private native void nativeSetUser(long userID);
	private native void nativeSetGatewayMode(boolean gatewayMode);
	private native long nativeGetSpeaker();
	private native long nativeGetSpeakerGroup();
	private native void nativeSetIntercomGroup(long groupID);
	private native boolean nativeEnableVoiceRecord(String path);
	private native boolean nativeDisableVoiceRecord();
	

	public interface IntercomObserver {
		boolean onSpeakStart(long groupID, long userID, long timestamp);
		void onSpeakEnd(long groupID, long userID, long timestamp);
		void onSpeakReject(long groupID, long fromUserID, long timestamp);
		void onRecordComplete(long groupID, long userID, long timestamp, String filePath, long recordTime, long recvTime);
	}

	/**
	 * Tolerates a null caller observer: onSpeakStart then returns false and the other events are
	 * dropped.
	 */
	private class IntercomObserverImpl implements IntercomObserver {
		private IntercomObserver observer;
		public IntercomObserverImpl(IntercomObserver observe) {
			this.observer = observe;
		}
		
		public boolean onSpeakStart(long groupID, long userID, long timestamp){
			if (this.observer != null){
				return observer.onSpeakStart(groupID, userID, timestamp);
			}else{
				return false;
			}
		}

        public void onSpeakEnd(long groupID, long userID, long timestamp){
        	if (this.observer != null){
				observer.onSpeakEnd(groupID, userID, timestamp);
			}
    	}
    	
    	public void onSpeakReject(long groupID, long fromUserID, long timestamp){    		
    		if (this.observer != null){
				observer.onSpeakReject(groupID, fromUserID, timestamp);
			}
    	}
		public void onRecordComplete(long groupID, long userID, long timestamp, String filePath, long recordTime, long recvTime){			
    		if (this.observer != null){
				this.observer.onRecordComplete(groupID, userID, timestamp,  filePath,  recordTime, recvTime);
			}
		}
	}
}
