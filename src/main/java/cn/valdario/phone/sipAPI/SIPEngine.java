/*
 * Client-side entry point to a SIP service. It is a singleton, created by one of the init
 * overloads, that binds to SipService and then passes requests to it through ISipService. Once the
 * binding connects, the service receives the working directory and a callback stub, and it reports
 * account creation and init completion back to the app's SIPEngineMonitor. Every forwarding method
 * does nothing while the service is unbound, and remote errors are printed rather than thrown. The
 * engine also re-registers all accounts on connectivity broadcasts and stores mic and volume
 * levels in shared preferences.
 */
package cn.valdario.phone.sipAPI;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.valdario.phone.sipAPI.internal.AccountCfg;
import cn.valdario.phone.sipAPI.internal.ISIPMonitor;
import cn.valdario.phone.sipAPI.internal.ISipService;

import java.io.File;
import java.util.List;

public class SIPEngine {

    private static String TAG = "SIPEngine";
    public Context context;
    private final SharedPreferences sp;
    /**
     * Set only by the first init call; later init calls, through any overload, keep the existing
     * engine and its monitor.
     */
    private static SIPEngine instance;
    private SIPEngineMonitor monitor;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; each method tests
     * it before use.
     */
    private ISipService mRemoteService;
    /**
     * The external storage path plus the caller's sub-path. It is created if absent and passed to
     * the service by sipInit.
     */
    private String sipDir;
    private boolean online = false;
    private AccountCfg tempAccount = null;
    private static final String CFG_KEY_STREAM_MIC = "CFG_KEY_STREAM_MIC";
    private static final String CFG_KEY_STREAM_VOLUME = "CFG_KEY_STREAM_VOLUME";

    /**
     * Registers the connectivity receiver before anything is bound; the receiver ignores
     * broadcasts until the service connects.
     */
    private SIPEngine(final Context context, String mCallPath, SIPEngineMonitor sipMonitor) {
        this.context = context;
        sp = context.getSharedPreferences("spconfig", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
        sipDir = Environment.getExternalStorageDirectory() + "/"
                + mCallPath;
        monitor = sipMonitor;

        File file = new File(sipDir);
        if(!file.exists()){
            // mkdir creates only the last level of the path, so any intermediate directories in
            // mCallPath must already exist.
            file.mkdir();
        }
    }

    public synchronized static void init(final Context context, String mCallPath, SIPEngineMonitor sipMonitor) {
        getProcessName(context);
        if (instance == null) {
            // instance must be assigned before initService runs, because initService reads
            // instance.mRemoteConnection.
            instance = new SIPEngine(context, mCallPath, sipMonitor);
            instance.initService();
        }
    }

    public synchronized static void init(final Context context, String mCallPath, SIPEngineMonitor sipMonitor,String appVersionCode) {
        getProcessName(context);
        if (instance == null) {
            instance = new SIPEngine(context, mCallPath, sipMonitor);
            instance.initService(appVersionCode);
        }
    }

    public synchronized static void init(final Context context, String mCallPath, SIPEngineMonitor sipMonitor, int iconId, String titleStr) {
        if (instance == null) {
            instance = new SIPEngine(context, mCallPath, sipMonitor);
            // This overload sets the icon and title extras but sets neither the package nor
            // appVersionCode.
            instance.initService(iconId, titleStr);
        }
    }

    /**
     * Returns the name of the process whose pid matches the current one, or null when the process
     * list is unavailable or has no named match.
     */
    private static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public synchronized static SIPEngine getInstance() {
        return instance;
    }

    private boolean initService() {
        // Binds with an empty version code.
        return this.initService("");
    }

    private boolean initService(String appVersionCode) {
        Log.e("sipdebug", "initService");
        Intent intent = new Intent();
        intent.setPackage("cn.valdario.phone.sipAPI");
        intent.putExtra("appVersionCode", appVersionCode);
        intent.putExtra("isNotifyService", false);
        intent.setClass(context, SipService.class);
        // BIND_AUTO_CREATE starts the service if needed. The return value says whether binding
        // began, not whether it has connected; the connection arrives later in mRemoteConnection.
        return context.bindService(intent, instance.mRemoteConnection,
                Context.BIND_AUTO_CREATE);
    }

    private boolean initService(int iconId, String titleStr) {
        Intent intent = new Intent();
        intent.setClass(context, SipService.class);
        intent.putExtra("iconId", iconId);
        intent.putExtra("titleStr", titleStr);
        return context.bindService(intent, instance.mRemoteConnection,
                Context.BIND_AUTO_CREATE);
    }

    // 退出服务
    public void exit() {
        if (mRemoteService != null) {
            try {
                mRemoteService.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void registration(SIPAccount account, boolean available) {
        // Skipped when account is null, as well as when the service is unbound.
        if (mRemoteService != null && account != null) {
            try {
                mRemoteService.registration(account, available);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void addAccount(SIPAccountConfig config) {
        if (mRemoteService != null) {
            try {
                // The config is converted to its AccountCfg form before it is sent to the service.
                mRemoteService.addAccount(config.toAccountCfg());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateAccount(SIPAccount account,
                              final SIPAccountConfig accountConfig) {
        if (mRemoteService != null) {
            try {
                Log.d(TAG, "updateAccount :" + account.getUsername());
                mRemoteService.updateAccount(account,
                        accountConfig.toAccountCfg());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAccount(SIPAccount account) {
        if (mRemoteService != null) {
            try {
                mRemoteService.deleteAccount(account);
                Log.e(TAG, "deleteAccount");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first account flagged as default in the service's list, or null when unbound, on
     * a remote error, or when no account is default.
     */
    public SIPAccount getDefaultAccount() {
        if (mRemoteService != null) {
            try {
                List<SIPAccount> accounts = mRemoteService.getAllAccount();
                if (accounts != null) {
                    for (SIPAccount account : accounts) {
                        if (account.isDefault()) {
                            return account;
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "mRemoteService:" + mRemoteService);
        }

        return null;
    }

    public List<SIPAccount> getAllAccount() {
        if (mRemoteService != null) {
            try {
                return mRemoteService.getAllAccount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Null here means unbound or a remote error, not an empty account list.
        return null;
    }

    public List<SIPCall> getCallList() {
        if (mRemoteService != null) {
            try {
                List<SIPCall> list = mRemoteService.getCallList();
                Log.d("dialog","SipEngine: "+list);
                // Calls read back from a parcel have no service; without it their control methods
                // do nothing.
                for (SIPCall call : list) {
                    call.setService(mRemoteService);
                }

                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public SIPCall getCallById(int callId) {
        // Fetches a fresh call list from the service on every lookup and matches by ID; callID is
        // null-checked before it is unboxed.
        List<SIPCall> calls = getCallList();
        if (calls != null) {
            for (SIPCall call : calls) {
                if (call.callID != null && call.callID == callId) {
                    return call;
                }
            }
        }
        return null;
    }

    public void sendMessage(String remoteNumber, String msgBody, String contentType, SIPAccount account) {
        if (mRemoteService != null) {
            // A number without @ is expanded to a SIP URI on the account's server: 1001 becomes
            // sip:1001@ followed by the server, a colon and the server port. Values that already
            // contain @ are sent as given.
            if (!remoteNumber.contains("@")) {
                remoteNumber = "sip:" + remoteNumber + "@"
                        + account.getServer() + ":" + account.getServerPort();
            }
            try {
                mRemoteService.sendMessage(account, remoteNumber, msgBody, contentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void acceptCall(int callId) {
        if (mRemoteService == null) {
            return;
        }
        try {
            mRemoteService.answer(callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void hangup(int callId) {
        if (mRemoteService != null) {
            try {
                mRemoteService.hangup(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void conference(int[] callId) {
        if (mRemoteService != null) {
            try {
                mRemoteService.makeConferenceCall(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendDtmf(int callID, String key) {
        if (mRemoteService != null) {
            try {
                mRemoteService.sendDtmf(callID, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    // 网络变化广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                // The network info extra supplies the new availability, which is used as the
                // available flag for every account.
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
                        ConnectivityManager.EXTRA_NETWORK_INFO);
                if (mRemoteService != null) {
                    List<SIPAccount> accounts = getAllAccount();
                    if (accounts != null && accounts.size() != 0) {
                        // Each account is re-registered separately, so a RemoteException for one
                        // account does not stop the rest.
                        for (SIPAccount account : accounts) {
                            try {
                                Log.d("mcu","sip的广播开启了");
                                Log.e(TAG, "account:" + account.getUsername());
                                mRemoteService.registration(account, ni.isAvailable());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    };

    @Override
    protected void finalize() throws Throwable {
        // Undoes the registerReceiver call made in the constructor.
        context.unregisterReceiver(receiver);
        super.finalize();
    }

    /**
     * Stub passed to the service in sipInit; the service calls it for each created account and
     * when its init has finished.
     */
    private ISIPMonitor.Stub mRemoteCallBack = new ISIPMonitor.Stub() {

        @Override
        public void onCreateAccount(SIPAccount account) throws RemoteException {

            Log.d("sipdebug", "onCreateAccount " + account);
            // The current service is attached to each new account before the monitor receives it.
            account.setService(mRemoteService);
            if (monitor != null) {
                monitor.onCreateAccount(account);
            }
        }

        @Override
        public void onInitComplete() throws RemoteException {
            if (monitor != null) {
                monitor.onInitComplete(context, true);
            }
        }
    };

    private ServiceConnection mRemoteConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRemoteService = ISipService.Stub.asInterface(service);
            try {
                // sipInit is the first call after connecting. Success is reported later through
                // onInitComplete on mRemoteCallBack, while a RemoteException here reports failure
                // directly.
                mRemoteService.sipInit(sipDir,
                        mRemoteCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (monitor != null) {
                    monitor.onInitComplete(context, false);
                }
            }
        }

        //服务被专门被系统异常中止，就会调用该方法,比如被杀
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here until a new connection, every forwarding method does nothing.
            mRemoteService = null;
            Log.e(TAG, "onServiceDisconnected  ComponentName:" + name);
        }
    };

    public void setMicValue(float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(CFG_KEY_STREAM_MIC, value);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    public void setVolume(float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(CFG_KEY_STREAM_VOLUME, value);
        editor.commit();
    }

    public Float getMicValue() {
        // Returns 1.0 when no value has been saved; getVolume uses the same default.
        return sp.getFloat(CFG_KEY_STREAM_MIC, 1.0f);
    }




    public Float getVolume() {
        return sp.getFloat(CFG_KEY_STREAM_VOLUME, 1.0f);
    }


    public void stopIntercom() {
    }


}
