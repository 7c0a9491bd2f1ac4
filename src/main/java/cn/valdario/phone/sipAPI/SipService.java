/*
 * Runs a SIP stack inside an Android service and exposes it to bound clients through an
 * ISipService binder. Binder methods find the target call in mCallList and post the stack work as
 * SipRunnables to one shared HandlerThread, which holds a wake lock for each task. Stack callbacks
 * (onIncomingCall, onCreateAccount and the per-call listeners) map pjsip invite states to SIPState
 * values, broadcast them through RemoteCallbackLists and update a foreground notification. sipInit
 * has to come first: it creates and loads mService, and the account, message and call-creation
 * methods return without effect while mService is null. The notification fields are set up in
 * onBind, and every notification path returns early when isNotifyService is false.
 */
package cn.valdario.phone.sipAPI;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import cn.valdario.phone.sipAPI.internal.AccountCfg;
import cn.valdario.phone.sipAPI.internal.ISIPCallInterface;
import cn.valdario.phone.sipAPI.internal.ISIPMonitor;
import cn.valdario.phone.sipAPI.internal.ISipService;
import cn.valdario.phone.sipAPI.internal.SIPCallInternel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.IntVector;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.app.R;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua2Constants;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;

/**
 * Implements SIPObserver, and the service passes itself to mService.init, which is how the stack's
 * account, incoming-call and buddy events reach this class.
 */
public class SipService extends Service implements SIPObserver {
	protected static final String TAG = "SipService";
	/**
	 * Created by loadStack on the first sipInit and kept afterwards; null until then.
	 */
	private SIPServiceImpl mService;
	// Read by binder threads while the stack's threads add and remove calls.
	private List<SIPCall> mCallList = new CopyOnWriteArrayList<SIPCall>();
	/**
	 * Holds the monitors passed to sipInit; they get onInitComplete and onCreateAccount.
	 */
	private RemoteCallbackList<ISIPMonitor> mCallbacks = new RemoteCallbackList<ISIPMonitor>();
	/**
	 * Holds the SIPCall objects themselves, each registered when its call is created and
	 * unregistered in deleteCallFromList. A state change on one call is therefore broadcast to
	 * every listed call, not only to the one that changed.
	 */
	private RemoteCallbackList<ISIPCallInterface> mCallInterfaces = new RemoteCallbackList<ISIPCallInterface>();
	private SipServiceExecutor mExecutor;
	private NotificationManager notificationManager;
	private static final String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
	private Notification.Builder mBuilder;
	public static Handler handler_SipService = null;
	/**
	 * Static, so every SipServiceExecutor, including one built by a recreated service, runs on the
	 * same single thread and tasks execute one at a time in posting order.
	 */
	private static HandlerThread executorThread = null;
	private String appVersionCode;
	private SipWakeLock sipWakeLock;
	/**
	 * Taken from the bind intent, defaulting to true; when false no foreground notification is
	 * built and all notification updates are skipped.
	 */
	private boolean isNotifyService;
	/**
	 * Holds the registration text saved when a call notification replaced it, or the connecting
	 * text; setIntent compares it with lastNotifyMsg on disconnect.
	 */
	private String notifyMsgStore;
	private String lastNotifyMsg = "";

	/**
	 * Holds the service only weakly, so a queued task does not keep a destroyed service reachable;
	 * if the service is gone, the wake lock is neither taken nor released.
	 */
	public static class SipServiceExecutor extends Handler {
		WeakReference<SipService> handlerService;

		SipServiceExecutor(SipService service) {
			super(createLooper());
			handlerService = new WeakReference<SipService>(service);
		}

		/**
		 * The wake lock is keyed by the runnable and taken before posting, so the device stays
		 * awake while the task waits in the queue; executeInternal releases it with the same key.
		 */
		public void execute(SipRunnable r) {
			SipService service = handlerService.get();
			if(service!=null)
				service.sipWakeLock.acquire(r);  //wake lock
			Message.obtain(this, 0/* don't care */, r).sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Runnable) {
				executeInternal((Runnable) msg.obj);
			}
		}

		/**
		 * Catches any Throwable so one failing task is logged and does not kill the shared looper
		 * thread; both the failure path and the normal path release the wake lock once.
		 */
		private void executeInternal(Runnable r) {
			try{
			r.run();
			}catch(Throwable t){  //exception
				try{
					Log.e("sipdebug","error on run task:"+r, t);
				}finally{
					SipService service = handlerService.get();
					if(service!=null)
						service.sipWakeLock.release(r);  //release wake lock
				}
				return;
			}
				SipService service = handlerService.get();
				if(service!=null)
					service.sipWakeLock.release(r);  //release wake lock
		}
	}

	/**
	 * Runs doRun and discards SameThreadException, so a task that throws it ends quietly while the
	 * wake lock is still released.
	 */
	public static abstract class SipRunnable implements Runnable {
		public void run() {
			try {
				doRun();
			} catch (SameThreadException e) {
				// Ignore
			}
		}
		protected abstract void doRun() throws SameThreadException;
		
	}

	/**
	 * Passes the new call from the executor thread back to the waiting binder thread in
	 * makeCallWithOptions; its own monitor guards value and the wait/notify.
	 */
	private static class CallResult<T> {
		public T value;
	};

	public class SameThreadException extends Exception {
		private static final long serialVersionUID = -905639124232613768L;

		public SameThreadException() {
			super("Should be launched from a single worker thread");
		}
	}

	private void addCalltoList(SIPCall call) {
		mCallList.add(call);
	}


	/**
	 * Compares the boxed callID by value after the null check, since unboxing a null callID would
	 * throw.
	 */
	private void deleteCallFromList(int callID) {
		for (SIPCall call : mCallList) {
			if (call.callID != null && call.callID == callID) {
				mCallInterfaces.unregister(call);
				// A call ID is in the list once, so the loop stops right after remove.
				mCallList.remove(call);
				break;
			}
		}
	}

	/**
	 * Linear scan; outgoing calls whose callID is still null (before CALLING) are skipped, so they
	 * cannot yet be answered, held or hung up by ID.
	 */
	private SIPCall getCallByID(int callID) {
		for (SIPCall call : mCallList) {
			if (call.callID == null) { // callID是null
				continue;
			}
			if (call.callID == callID) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Shared monitor for every mCallInterfaces broadcast, because a RemoteCallbackList allows only
	 * one beginBroadcast/finishBroadcast pair at a time and the call listeners may fire
	 * concurrently.
	 */
	private Integer lock = 1;
	/**
	 * These methods run on binder threads; each one that touches a call posts the pjsua work to
	 * the executor rather than calling the stack directly.
	 */
	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void sipInit(final String appDir,ISIPMonitor monitor)
				throws RemoteException {
			// The monitor is registered before the stack loads. If loading fails, the caller gets
			// a RemoteException and no onInitComplete; a later sipInit tries to load again.
			mCallbacks.register(monitor);
			// 加载
			if (!loadStack())
				throw new RemoteException("SIP stack not loaded"); // 出错提示
			// init runs on the executor thread, and only after it returns is every registered
			// monitor told onInitComplete.
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					mService.init(SipService.this,appDir,appVersionCode);
					int n = mCallbacks.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							mCallbacks.getBroadcastItem(i).onInitComplete();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mCallbacks.finishBroadcast();
				}
			});

		}

		@Override
		public void addAccount(final AccountCfg cfg) throws RemoteException {
			if(mService==null){
				return;
			}
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					mService.addAccount(cfg); // ->ISIPMonitor->onCreateAccount
				}
			});

		}

		@Override
		public void updateAccount(final SIPAccount account, final AccountCfg cfg)
				throws RemoteException {
			if(mService==null){
				return;
			}
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					mService.updateAccount(account, cfg);
				}
			});

		}

		@Override
		public void deleteAccount(final SIPAccount account)
				throws RemoteException {
			if(mService==null){
				return;
			}
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					// Clears the list for all calls, not just this account's, before the account
					// is removed.
					mCallList.clear();
				    Log.e(TAG,"deleteAccount:"+mCallList.size()+"   "+account.getServer());
					mService.deleteAccount(account);
				}
			});

		}

		@Override
		public List<SIPAccount> getAllAccount() throws RemoteException {
			if(mService!=null){
				return mService.getAllAccount();
			}
			return null;
		}

		// Sends 200 OK on the executor; the provisional ringing response was already sent in
		// onIncomingCall.
		@Override
		public void answer(final int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall == null) {
				return;
			}
			getExecutor().execute(new SipRunnable() {

				@Override
				protected void doRun() throws SameThreadException {
					CallOpParam prm = new CallOpParam();
					prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
					try {
						currentCall.answer(prm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		// True only when more than one call is listed: with one active call it returns false, with
		// two it returns true.
		@Override
		public boolean isBusy() throws RemoteException {
			if(mCallList.size()>1){
				return true;
			}
			return false;
		}

		// Ends the call with a Decline status, then two seconds later checks isBusy and, if it is
		// still true, passes the call to sendDisconnected.
		@Override
		public void hangup(int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall == null) {
				return;
			}
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					CallOpParam prm = new CallOpParam();
					prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
					try {
						currentCall.hangup(prm);

						// mExecutor is checked because the delayed check is posted directly to it
						// rather than through execute, so it runs without a wake lock.
						if (mExecutor == null)
							return;
						mExecutor.postDelayed(new Runnable() {
							@Override
							public void run() {
								SIPCallInternel curcall = new WeakReference<SIPCallInternel>(
										currentCall).get();
								if (curcall != null) {
									try {
										if (isBusy()) // 仍在通话
											sendDisconnected(curcall);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}, 2000);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

		}

		@Override
		public void vidSetStream(int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;

			final SIPCallInternel callInternel = call.getCallInternel();
			if (callInternel == null) {
				return;
			}
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					try {
						CallVidSetStreamParam vidstrim = new CallVidSetStreamParam();
						vidstrim.setMedIdx(callInternel.vidGetStreamIdx());
						vidstrim.setCapDev(-1);

						// 去掉视频
						callInternel.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_REMOVE, vidstrim);
					} catch (Exception e) {
						e.printStackTrace();
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Log.e("v-->a", "视频-->音频-sw-->：" + sw.toString());
					}

				}
			});
		}

		@Override
		public void sendDtmf(int callID, final String digits)
				throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall != null) {
				getExecutor().execute(new SipRunnable() {
					@Override
					protected void doRun() throws SameThreadException {
						try {
							currentCall.dialDtmf(digits);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void hold(int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall != null) {
				getExecutor().execute(new SipRunnable() {

					@Override
					protected void doRun() throws SameThreadException {
						CallOpParam param = new CallOpParam();
						// Options 0 asks for a plain hold with no extra flags.
						param.setOptions(0);
						try {
							currentCall.setHold(param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void resume(int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall != null) {
				getExecutor().execute(new SipRunnable() {
					@Override
					protected void doRun() throws SameThreadException {
						// Re-INVITEs with the call's own current settings, with the flag set to
						// unhold, so media parameters stay as they are.
						try {
							CallOpParam prm = new CallOpParam();
							CallSetting opt = currentCall.getInfo()
									.getSetting();
							opt.setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD
									.swigValue());
							prm.setOpt(opt);
							currentCall.reinvite(prm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void forced(int callID) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall != null) {
				getExecutor().execute(new SipRunnable() {
					@Override
					protected void doRun() throws SameThreadException {
						try {
							CallOpParam param = new CallOpParam();
							param.setStatusCode(pjsip_status_code.PJSIP_SC_MOVED_TEMPORARILY);
							currentCall.hangup(param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void xfer(int callID, final String dest) throws RemoteException {
			SIPCall call = getCallByID(callID);
			if (call == null)
				return;
			final SIPCallInternel currentCall = call.callInternel;
			if (currentCall != null) {
				getExecutor().execute(new SipRunnable() {

					@Override
					protected void doRun() throws SameThreadException {
						try {
							CallOpParam param = new CallOpParam();
							currentCall.xfer(dest, param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void sendMessage(final SIPAccount account, final String url,
				final String msgBody, final String contentType)
				throws RemoteException {
			if(mService==null)
				return;
			
			getExecutor().execute(new SipRunnable() {
				
				@Override
				protected void doRun() throws SameThreadException {
					mService.sendMessage(account, url, msgBody, contentType);
					
				}
			});
			
		}
		
		@Override
		public void switchToAutoAnswer()throws RemoteException{
			
		}

		@Override
		public SIPCall makeCallWithOptions(final String extNr,
				final SIPAccount account, final boolean withVideo)
				throws RemoteException {
			if (mService == null)
				return null;
			final CallResult<SIPCall> result = new CallResult<SIPCall>();
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					 // INVALID_ID is passed because pjsua assigns the outgoing call's ID only once
					 // the call is placed; it is copied into callID in the CALLING branch below.
					 SIPCallInternel nowCallInternel = new SIPCallInternel(account, pjsua2Constants.INVALID_ID,new SIPCallInternel.SIPCallListener() {
							@Override
							public void onMediaStateChange(SIPCallInternel  call) {
								int id = call.getId();
								CallInfo ci = null;
								try {
									ci = call.getInfo();//这个方法能捕获语音和视频端口和语音的pt
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (ci == null) {
									return;
								}
								synchronized (lock) {
									final int n = mCallInterfaces.beginBroadcast();
									for (int i = 0; i < n; i++) {
										try {
											// Video is reported only when both ports lie strictly
											// between 0 and 65533: local 4000 and remote 5000 give
											// true, while a port of 0 gives false.
											mCallInterfaces.getBroadcastItem(i).onMediaState(
													id,
													ci.getLocalUri(),
													ci.getRemoteUri(),
													(ci.getLocalvideoport() > 0 && ci
															.getRevideoport() > 0
															&& ci.getLocalvideoport() < 65533 && ci
															.getRevideoport() < 65533),
															(int) ci.getLocalvideoport(),
															(int) ci.getRevideoport(),
															(int) ci.getPt(),ci.getVideocode());

										} catch (RemoteException e) {
											// A RemoteException stops the broadcast, so the
											// remaining listeners miss this event.
											break;
										}
									}
									mCallInterfaces.finishBroadcast();
								}
							}
							public void onCallStateChange(SIPCallInternel  call) {
								int id = call.getId();
								CallInfo ci = null;
								try {
									ci = call.getInfo();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (ci == null) {
									return;
								}
								// EARLY maps to -1 and is dropped here; INCOMING and NULL match no
								// case below, so they broadcast nothing.
								int sipState = PjStateToSipState(ci.getState());
								if (sipState == -1) {
									return;
								}
								switch (sipState) {
								case SIPState.SIP_STATE_CALLING:
									synchronized (result) {
										// Writes the pjsua ID into the returned call and wakes
										// makeCallWithOptions; without it the binder thread would
										// keep waiting.
										result.value.callID = id;
										result.notify();
									}

									synchronized (lock) {
										final int n = mCallInterfaces.beginBroadcast();
										Log.d("sipdebug", "N=" + n);
										for (int i = 0; i < n; i++) {
											try {
												mCallInterfaces.getBroadcastItem(i)
														.onCalling(id,
																ci.getLocalUri(),
																ci.getRemoteUri());
												// Runs inside the loop, so the notification is
												// updated once for each listener that received the
												// event.
												setIntent(ci, "SIP_STATE_CALLING");
											} catch (RemoteException e) {

												break;
											}
										}
										mCallInterfaces.finishBroadcast();
										return;
									}
								case SIPState.SIP_STATE_CONNECTING:
									synchronized (lock) {
										final int n = mCallInterfaces.beginBroadcast();
										Log.d("sipdebug", "N=" + n);
										for (int i = 0; i < n; i++) {
											try {
												mCallInterfaces.getBroadcastItem(i)
														.onConnecting(id);
												setIntent(ci, "SIP_STATE_CONNECTING");
											} catch (RemoteException e) {
												break;
											}
										}
										mCallInterfaces.finishBroadcast();
										return;
									}
								case SIPState.SIP_STATE_DISCONNECTED:
									synchronized (lock) {
										final int n = mCallInterfaces.beginBroadcast();
										Log.d("sipdebug", "N=" + n);
										for (int i = 0; i < n; i++) {
											try {
												// The first iteration removes and unregisters the
												// call, and later iterations find nothing to delete;
												// the broadcast still reaches every item because it
												// works on the snapshot taken by beginBroadcast.
												deleteCallFromList(id);
												mCallInterfaces.getBroadcastItem(i)
														.onHangup(id,ci.getLastStatusCode().swigValue()); 
												setIntent(ci, "SIP_STATE_DISCONNECTED");
											} catch (RemoteException e) {
												break;
											}
										}
										mCallInterfaces.finishBroadcast();
										return;
									}
								case SIPState.SIP_STATE_CONFIRMED:
									synchronized (lock) {
										final int n = mCallInterfaces.beginBroadcast();
										Log.d("sipdebug", "N=" + n);
										for (int i = 0; i < n; i++) {
											try {
												mCallInterfaces.getBroadcastItem(i)
														.onAnswer(id);
												setIntent(ci, "SIP_STATE_CONFIRMED");
											} catch (RemoteException e) {
												break;
											}
										}
										mCallInterfaces.finishBroadcast();
										return;
									}
								}
							}
						});
					// Assigned before makeCall so the CALLING branch can write into
					// result.value.callID; the call is listed and registered with a null ID until
					// then.
					result.value = new SIPCall(nowCallInternel);
					mCallInterfaces.register(result.value);
					addCalltoList(result.value);
					// makeCall runs on the executor thread, so its failure is signalled through
					// result rather than thrown to the binder caller.
					if (!mService.makeCall(extNr, nowCallInternel,withVideo))
						synchronized (result) {
							// CALLING will not come: the ID -1 takes the call out of the list and
							// wakes the wait below, which then returns null.
							result.value.callID = -1;
							deleteCallFromList(-1);
							result.notify();
						}
				}
			});
			Log.e(TAG, "makeCallWithOptions thread:"+Thread.currentThread().getName());
			synchronized (result) {
				try {
					// Blocks the binder thread until the CALLING branch of the listener, or a failed
					// makeCall, has set callID; checked before each wait, as that notify can come
					// before this wait.
					while (result.value == null || result.value.callID == null)
						result.wait();   // 呼叫进入CALLING状态时被唤醒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The -1 marker set on failure becomes a null return, so callers do not need to check
			// the ID.
			return result.value != null && Integer.valueOf(-1).equals(result.value.callID) ? null : result.value;
		}

		@Override
		public void makeConferenceCall(final int[] callIds)
				throws RemoteException {
			if (mService == null)
				return;
			getExecutor().execute(new SipRunnable() {
				@Override
				protected void doRun() throws SameThreadException {
					SIPCall call = getCallByID(callIds[0]);
					if (call == null)
						return;
					SIPCallInternel currentcall = call.callInternel;
					if (currentcall == null) {
						return;
					}
					IntVector conferenceIntvec = new IntVector();
					for (int i = 0; i < callIds.length; i++) {
						//TODO 需要做一次判断，待合入的opponentid号码是否在呼叫状态
						conferenceIntvec.add(callIds[i]);
					}
					currentcall.processConference(conferenceIntvec);
				}
			});

		}

		@Override
		public void exit() throws RemoteException {
			if (mService != null) {
				getExecutor().execute(new SipRunnable() {

					@Override
					protected void doRun() throws SameThreadException {
						mService.deinit();
					}
				});

			}
		}

		@Override
		public void registration(final SIPAccount account, final boolean isenable)
				throws RemoteException {
			getExecutor().execute(new SipRunnable() {

				@Override
				protected void doRun() throws SameThreadException {
					try {
						 account.setRegistration(isenable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		@Override
		public List<SIPCall> getCallList() throws RemoteException {
			// Returns the live copy-on-write list, so a caller in the same process sees later
			// additions and removals.
			return mCallList;
		}

		@Override
		public int getVersion() throws RemoteException {
			return 2;
		}

		@Override
		public void setEchoCancellation(boolean on) throws RemoteException {
		}

		private void sendDisconnected(SIPCallInternel currentCall) {
		}


	};
	private boolean mModifiable = true;
	/**
	 * Keeps one SIPServiceImpl across calls and reports whether tryToLoadStack succeeded; a failed
	 * load can be retried by a later sipInit with the same instance.
	 */
	private boolean loadStack() {
		if(mService==null)
			mService = new SIPServiceImpl();
		if (mService.tryToLoadStack()) {
			Log.e("sipdebug", "loadStack true");
			return true;
		} else {
			Log.e("sipdebug", "loadStack false");
			return false;
		}
	}
	/**
	 * Starts the shared executor thread on first use and returns its looper, which getLooper waits
	 * for until the thread is running.
	 */
	private static Looper createLooper()
	{
		//create a looper
		HandlerThread t = executorThread;
		if(t==null)
		{
			executorThread = t = new HandlerThread("SipService.Executor");
			t.start();
		}
		return t.getLooper();
	}
	
	/**
	 * Created on first use; every task from this service is posted to this one handler.
	 */
	public SipServiceExecutor getExecutor()
	{
		if(mExecutor==null)
		{
			mExecutor =  new SipServiceExecutor(this);
		}
		return mExecutor;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The wake lock helper has to exist before any task is posted, because execute uses it for
		// every task.
		PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
		sipWakeLock = new SipWakeLock(pm);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Icon, title, version and notification mode come from the first bind's extras; the title
		// falls back to "Welcome" when absent.
		int iconId = intent.getIntExtra("iconId", 0);
		String titleString = intent.getStringExtra("titleStr");
		appVersionCode = intent.getStringExtra("appVersionCode");
		isNotifyService = intent.getBooleanExtra("isNotifyService", true);
		if (!isNotifyService) {
			return binder;
		}
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		PendingIntent pendingIntent;
		// From Android 8.0 a notification needs a channel, so a low-importance channel is created
		// before the builder is given its ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(TAG, "8.0 ..............");
			// 8.0~
			Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ONE_ID, "账号状态", NotificationManager.IMPORTANCE_LOW);
			channel.setDescription("description");
			channel.canBypassDnd();
			notificationManager.createNotificationChannel(channel);
			mBuilder = new Notification.Builder(this, CHANNEL_ONE_ID);
			mBuilder.setChannelId(CHANNEL_ONE_ID)
					.setSmallIcon(iconId)
					.setContentTitle(titleString == null ? "Welcome" : titleString);
		}else {
			Log.d(TAG, "8.0 ..............以下");
			// 8.0以下
			mBuilder = new Notification.Builder(this);
			mBuilder.setAutoCancel(true)
					.setContentTitle(titleString == null ? "Welcome" : titleString)
					.setSmallIcon(iconId);
		}
		// FLAG_UPDATE_CURRENT makes later PendingIntents with request code 0 update the same
		// pending intent rather than add a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent("cn.scc.action.IDLE"), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		// ID 1 is reused by every later notify call, so registration and call updates replace this
		// foreground notification in place.
		startForeground(1, mBuilder.getNotification());
		return binder;
	}

	@Override
	public SIPCall onIncomingCall(SIPAccount account, OnIncomingCallParam inParam) {
		final int incallid = inParam.getCallId();
		SIPCallInternel callInternel = new SIPCallInternel(account, incallid,new SIPCallInternel.SIPCallListener() {
			@Override
			public void onMediaStateChange(SIPCallInternel  call) {
				int id = call.getId();
				CallInfo ci = null;
				try {
					ci = call.getInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ci == null) {
					return;
				}
				synchronized (lock) {
					final int n = mCallInterfaces.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							mCallInterfaces.getBroadcastItem(i).onMediaState(
									id,
									ci.getLocalUri(),
									ci.getRemoteUri(),
									(ci.getLocalvideoport() > 0 && ci
											.getRevideoport() > 0
											&& ci.getLocalvideoport() < 65533 && ci
											.getRevideoport() < 65533),
											(int) ci.getLocalvideoport(),
											(int) ci.getRevideoport(),
											(int) ci.getPt(),ci.getVideocode());

						} catch (RemoteException e) {
							break;
						}
					}
					mCallInterfaces.finishBroadcast();
				}
			}
			public void onCallStateChange(SIPCallInternel  call) {
				int id = call.getId();
				CallInfo ci = null;
				try {
					// 根据呼叫返回的消息状态更新
					ci = call.getInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ci == null) {
					return;
				}
				int sipState = PjStateToSipState(ci.getState());
				if (sipState == -1) {
					return;
				}
				switch (sipState) {
				case SIPState.SIP_STATE_CALLING:
					synchronized (lock) {
						final int n = mCallInterfaces.beginBroadcast();
						Log.d("sipdebug", "N=" + n);
						for (int i = 0; i < n; i++) {
							try {
								mCallInterfaces.getBroadcastItem(i)
										.onCalling(id,
												ci.getLocalUri(),
												ci.getRemoteUri());
								setIntent(ci, "SIP_STATE_CALLING");
							} catch (RemoteException e) {

								break;
							}
						}
						mCallInterfaces.finishBroadcast();
						return;
					}
				case SIPState.SIP_STATE_CONNECTING:
					synchronized (lock) {
						final int n = mCallInterfaces.beginBroadcast();
						Log.d("sipdebug", "N=" + n);
						for (int i = 0; i < n; i++) {
							try {
								mCallInterfaces.getBroadcastItem(i)
										.onConnecting(id);
								setIntent(ci, "SIP_STATE_CONNECTING");
							} catch (RemoteException e) {
								break;
							}
						}
						mCallInterfaces.finishBroadcast();
						return;
					}
				case SIPState.SIP_STATE_DISCONNECTED:
					synchronized (lock) {
						final int n = mCallInterfaces.beginBroadcast();
						Log.d("sipdebug", "N=" + n);
						for (int i = 0; i < n; i++) {
							try {
								deleteCallFromList(id);
								mCallInterfaces.getBroadcastItem(i)
										.onHangup(id,ci.getLastStatusCode().swigValue()); 
								setIntent(ci, "SIP_STATE_DISCONNECTED");
							} catch (RemoteException e) {
								break;
							}
						}
						mCallInterfaces.finishBroadcast();
						return;
					}
				case SIPState.SIP_STATE_CONFIRMED:
					synchronized (lock) {
						final int n = mCallInterfaces.beginBroadcast();
						Log.d("sipdebug", "N=" + n);
						for (int i = 0; i < n; i++) {
							try {
								mCallInterfaces.getBroadcastItem(i)
										.onAnswer(id);
								setIntent(ci, "SIP_STATE_CONFIRMED");
							} catch (RemoteException e) {
								break;
							}
						}
						mCallInterfaces.finishBroadcast();
						return;
					}
				}
			}
		});
		SIPCall call = new SIPCall(callInternel);
		call.callID = incallid;
		this.mCallInterfaces.register(call);
		addCalltoList(call);
		CallInfo ci = null;
		CallOpParam param = new CallOpParam();
		// Answers with Ringing, which only reports alerting to the caller; the final 200 OK comes
		// later from the binder's answer.
		param.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
		try {
			 callInternel.answer(param);
			// Exceptions from answer or getInfo are dropped, leaving ci null and the URI, port and
			// video fields of the returned call unset.
			ci = callInternel.getInfo();
		} catch (Exception e) {
		}


		if (ci != null) {
			call.localURI = ci.getLocalUri();
			call.remoteURI = ci.getRemoteUri();
			call.localVideoPort = (int) ci.getLocalvideoport();
			call.remoteVideoPort = (int) ci.getRevideoport(); 
			// Same port rule as onMediaState: local 4000 and remote 5000 mean video, while 0 or a
			// value of 65533 or more means audio.
			call.withVideo = (call.localVideoPort > 0
					&& call.remoteVideoPort > 0
					&& call.localVideoPort < 65533 && call.remoteVideoPort < 65533);
		}
		return call;
	}

	@Override
	public void onCreateAccount(SIPAccount account) {
		int n = mCallbacks.beginBroadcast();
		Log.d("sipdebug", "onCreateAccount N=" + n);
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).onCreateAccount(account);
				account.setListener(new SIPAccount.SIPAccountListener() {

					@Override
					public void onRegStarted(boolean started) {
					}

					/**
					 * onRegState更新notification 状态
					 */
					@Override
					public void onRegState(boolean isRegistered, String reason) {
						// Each registration change rewrites the notification text, unless a call
						// notification has locked it through mModifiable.
						updateForeServiceNotification(isRegistered,account.getUsername());
					}

					@Override
					public void onIncomingCall(SIPCall incomingCall) {
						// Shows a ringing notification that opens the video or audio call screen;
						// setServiceNotification returns the previous registration text, which is
						// saved in notifyMsgStore for restoring after hangup.
						if (!isNotifyService) {
							return;
						}
						Log.d("DEBUG", "onIncomingCall: >>>");
						String action = incomingCall.withVideo ? "cn.scc.action.VIDEOCALLING"
								: "cn.scc.action.AUDIOCALLING";
						Intent intent = new Intent(action);
						intent.putExtra("URI", incomingCall.remoteURI);
						notifyMsgStore = setServiceNotification(getString(R.string.ringing), intent, false);
					}

					@Override
					public void onIncomingMessage(MsgParam msgParam) {
						
					}
				});
			} catch (RemoteException e) {
				break;
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Maps pjsip invite states to SIPState values; EARLY becomes -1 so the listeners skip it, and
	 * any unmapped state becomes SIP_STATE_NULL.
	 */
	private int PjStateToSipState(pjsip_inv_state state) {
		if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_CALLING)) { //本机呼出
			return SIPState.SIP_STATE_CALLING;
		} else if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)) { //200ok
			return SIPState.SIP_STATE_CONFIRMED;
		} else if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING)) { //100 trying来电
			return SIPState.SIP_STATE_CONNECTING;
		} else if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)) {
			return SIPState.SIP_STATE_DISCONNECTED;
		} else if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_EARLY)) { 
			return -1;
		} else if (state.equals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING)) {//来电接通invite
			return SIPState.SIP_STATE_INCOMING;
		}
		return SIPState.SIP_STATE_NULL;
	}

	@Override
	public void notifyBuddyState(SIPBuddy buddy) {
		
	}
	private String oldNotificationTitle = "";
	private void updateForeServiceNotification(boolean isRegistered,String username) {
		if (!isNotifyService) {
			return;
		}
		// The account named "test" is left out of the notification.
		if("test".equals(username)){
			Log.e(TAG,"Notification 注册的账号是test ,exten:"+username);
			return;
		}
		// False while a call notification is showing; setIntent sets it back to true on
		// disconnect.
		if(mModifiable){  // account status str
			String notifyText = "";
			if(isRegistered){
				notifyText = getString(R.string.registNumber) + username;
			}else{
				notifyText = getString(R.string.noRegist);
			}
			// Saved so setServiceNotification can hand it back and a later disconnect can restore
			// it.
			lastNotifyMsg = notifyText;
			mBuilder.setContentText(notifyText);
			PendingIntent pendingIntent = null;
			// A registered account opens the idle screen, while an unregistered one opens the
			// login screen.
			if (isRegistered) {
				pendingIntent = PendingIntent.getActivity(this, 0, new Intent("cn.scc.action.IDLE"), PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(this, 0, new Intent("cn.scc.action.login"), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			mBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(1, mBuilder.getNotification());
		}

	}

	/**
	 * Shows call-related text, sets whether registration updates may overwrite it, and returns the
	 * last registration text. For example, with registration text "R", ringing is shown, updates
	 * are locked and "R" is returned.
	 */
	private String setServiceNotification(String text,Intent intent,boolean isModifiable) {
		if (!isNotifyService) {
			return "";
		}
		mModifiable = isModifiable;
		mBuilder.setContentText(text);
		if (intent != null) {
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pi);
		}
		notificationManager.notify(1, mBuilder.getNotification());
		return lastNotifyMsg;
	}
	/*
	call state to notification status update
	 */
	private void setIntent(CallInfo ci,String state) {
		if (!isNotifyService) {
			return;
		}
		// CONFIRMED treats a call as video when both ports are nonzero, a looser test than the
		// 65533 limit used for media state.
		boolean withVideo = (ci.getLocalvideoport() != 0 && ci.getRevideoport() != 0);
		if ("SIP_STATE_CALLING".equals(state)) {
			// When calling, the action depends on the video count in the call settings, because
			// the ports may not be negotiated yet.
			String action = ci.getSetting().getVideoCount() == 1 ? "cn.scc.action.VIDEOCALLING" : "cn.scc.action.AUDIOCALLING";
			Intent intent = new Intent(action);
			intent.putExtra("URI", ci.getRemoteUri());
			notifyMsgStore = setServiceNotification(getString(R.string.calling), intent, false);
		} else if ("SIP_STATE_CONNECTING".equals(state)) {
			// CONNECTING only overwrites notifyMsgStore and posts nothing. After a CONNECTING
			// event the disconnect check below no longer matches, so the call notification stays
			// in place.
			notifyMsgStore = getString(R.string.connecting);
		} else if ("SIP_STATE_CONFIRMED".equals(state)) {
			String action = withVideo ? "cn.scc.action.VIDEOCONFIRMED" : "cn.scc.action.AUDIOCONFIRMED";
			Intent intent = new Intent(action);
			intent.putExtra("URI", ci.getRemoteUri());
			intent.putExtra("LOCALPORT", ((int) ci.getLocalvideoport()));
			intent.putExtra("REMOTEPORT", ((int) ci.getRevideoport()));
			notifyMsgStore = setServiceNotification(getString(R.string.confirmed), intent, false);
		} else if ("SIP_STATE_DISCONNECTED".equals(state)) {
				// Restores the registration text and unlocks updates only if notifyMsgStore still
				// equals it: with "R" saved at CALLING and no CONNECTING afterwards, hangup shows
				// "R" again with an idle intent.
				if(lastNotifyMsg!=null &&lastNotifyMsg.equals(notifyMsgStore)){
				Intent intent = new Intent("cn.scc.action.IDLE");
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP); // use that you need modify phone activity intent
				setServiceNotification(notifyMsgStore,intent,true);
			}
		}
	}
}
