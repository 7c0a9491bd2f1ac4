/*
 * Wraps a pjsua2 Endpoint to run a SIP user agent on Android: it loads the native libraries,
 * builds and starts the stack, and keeps the list of SIPAccount objects that calls and instant
 * messages go through. tryToLoadStack has to succeed before init, because init constructs the
 * Endpoint first. init then configures logging, media and user agent, initialises the library,
 * opens a UDP transport, creates accounts and starts the library; deinit tears it all down. The
 * Endpoint is held in a static field, so every instance shares it and each init replaces it. Each
 * account is announced to the observer before it is added to the list.
 */
package cn.valdario.phone.sipAPI;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.valdario.phone.sipAPI.internal.AccountCfg;
import cn.valdario.phone.sipAPI.internal.SIPCallInternel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class SIPServiceImpl {
    private static final String TAG = "SIPServiceImpl";
    public static final String appVersionCode = "SCC SIP V1.0";
    /**
     * Shared by all instances; init sets it and deinit clears it to null.
     */
    public static Endpoint ep;
    private ArrayList<SIPAccount> accList;
    private ArrayList<SIPAccountAgent> accCfgs;
    private EpConfig epConfig;
    private TransportConfig sipTpConfig;
    private SIPLogWriter logWriter;
    private SIPObserver observer;
    private String appDir;
    /**
     * Once set, tryToLoadStack returns true without loading again.
     */
    boolean hasSipStack = false;
    /**
     * Set after a link failure so that tryToLoadStack stops retrying and returns false.
     */
    boolean sipStackIsCorrupted = false;
    private final String configName = "SIP.cfg";
    private final int SIP_PORT = 5060;
    private final int LOG_LEVEL = 1;

    public SIPServiceImpl() {
    }

    /**
     * Uses the default user agent string and lets the library run its own worker threads.
     */
    public void init(SIPObserver observer, String appDir) {
        Log.e("sipdebug", "do init");
        this.init(observer, appDir, false, "SCC SIP V1.0");
    }
    /**
     * A null or empty version falls back to the same default user agent as the two-argument init.
     */
    public void init(SIPObserver observer, String appDir, String app_version) {
        Log.e("sipdebug", "do init app_version:"+app_version);
        this.init(observer, appDir, false, TextUtils.isEmpty(app_version)?"SCC SIP V1.0":app_version);
    }

    /**
     * If libCreate, libInit or the delayed libStart throws, init returns silently and leaves the
     * Endpoint assigned but not started. Callers get no error signal, so the observer's
     * onCreateAccount callbacks are the only sign that accounts exist.
     */
    private void init(SIPObserver observer, String appDir, boolean mainThreadOnly, String ua) {
        ep = new Endpoint();
        this.accList = new ArrayList();
        this.accCfgs = new ArrayList();
        this.epConfig = new EpConfig();
        this.sipTpConfig = new TransportConfig();
        Log.e("sipdebug", "init A");
        this.observer = observer;
        this.appDir = appDir;

        try {
            ep.libCreate();
        } catch (Exception e) {
            return;
        }
        Log.e("sipdebug", "init B");
        File configFile = new File(this.appDir + "/SIP.cfg");
        configFile.exists();
        this.epConfig.getLogConfig().setLevel(LOG_LEVEL);
        this.epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
        // Every setting has to be in epConfig before libInit below, which is the call that
        // consumes it.
        this.epConfig.getMedConfig().setEcOptions(899L);
        this.epConfig.getMedConfig().setEcTailLen(300);
        this.epConfig.getMedConfig().setIlbcMode(20L);
        this.epConfig.getMedConfig().setNoVad(true);

        // Only on devices whose Build.PRODUCT is BP43 does the jitter buffer start at 300 and the
        // playback latency rise to 200; elsewhere the library defaults apply.
        if ("BP43".equals(Build.PRODUCT)) {
            Log.e("sipdebug","执行7608消除回音代码");
            this.epConfig.getMedConfig().setJbInit(300);

            this.epConfig.getMedConfig().setSndPlayLatency(200);
        }


        LogConfig log_cfg = this.epConfig.getLogConfig();
        this.logWriter = new SIPLogWriter();
        log_cfg.setWriter(this.logWriter);
        // Clears only the CR and newline decoration bits and keeps the rest, so each message
        // reaching SIPLogWriter carries no trailing line break.
        log_cfg.setDecor(log_cfg.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));
        UaConfig ua_cfg = this.epConfig.getUaConfig();
        ua_cfg.setUserAgent(ua);
        // Zero worker threads with mainThreadOnly make the library do its work on the main thread;
        // both public init overloads pass false, so this stays off.
        if (mainThreadOnly) {
            ua_cfg.setThreadCnt(0L);
            ua_cfg.setMainThreadOnly(true);
        }

        Log.e("sipdebug", "init C" + " :"+ua);

        try {
            ep.libInit(this.epConfig);
        } catch (Exception e) {
            return;
        }

        Log.e("sipdebug", "init D");

        try {
            // A failed UDP transport is only logged and init carries on, so accounts may be
            // created with no transport to send over.
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, this.sipTpConfig);
        } catch (Exception e) {
            Log.d("SIP", e.toString());
        }

        if (this.accCfgs.size() == 0) {

            Log.e("sipdebug", "init E");

            for(int i = 0; i < 4; ++i) {
                AccountCfg cfg = new AccountCfg("127.0.0.1", 5600, "test", "");
                Log.e("sipdebug", "00000  timeoutSec:" + cfg.getRegConfig().getTimeoutSec());

                SIPAccount sipAccount = new SIPAccount(cfg, this.observer);
                try {
                    // A failed create is printed and, as in the branch below, drops the account.
                    sipAccount.create(cfg);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                this.observer.onCreateAccount(sipAccount);
                this.accList.add(sipAccount);
            }

            Log.e("sipdebug", "accList.size() :" + this.accList.size());

        } else {

            Log.e("sipdebug", "init F");

            // Each stored agent config becomes one account; configs whose create throws are
            // skipped silently, so accList can end up shorter than accCfgs.
            for(int i = 0; i < this.accCfgs.size(); ++i) {
                SIPAccountAgent agent = this.accCfgs.get(i);
                //设置注册有效期300秒,每次注册过期后重新注册
                agent.accCfg.getRegConfig().setTimeoutSec(300);
                SIPAccount sipAccount = new SIPAccount(agent.accCfg, this.observer);

                try {
                    sipAccount.create(agent.accCfg);
                } catch (Exception e) {
                    continue;
                }

                this.observer.onCreateAccount(sipAccount);
                this.accList.add(sipAccount);
            }
        }

        this.saveConfig(this.appDir + "/SIP.cfg");

        Log.e("sipdebug", "init G");

        try {
            // libStart runs only after a 2000 ms pause; an interrupt during the sleep returns
            // before the library is started.
            Thread.sleep(2000);
            ep.libStart();
        } catch (Exception e) {
            return;
        }

        Log.e("sipdebug", "init F");
    }

    /**
     * Loads openh264 before pjsua2 and caches the outcome. A link error marks the stack corrupted,
     * so later calls return false at once. Any other exception returns false without marking,
     * which leaves a retry possible.
     */
    public boolean tryToLoadStack() {
        if (this.hasSipStack) {
            return true;
        } else if (this.sipStackIsCorrupted) {
            return false;
        } else {
            try {
                System.loadLibrary("openh264");
                System.loadLibrary("pjsua2");
                this.hasSipStack = true;
                return true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                this.hasSipStack = false;
                this.sipStackIsCorrupted = true;
                return false;
            } catch (Exception e) {
                Log.e("SIP", "We have a problem with the current stack....", e);
                return false;
            }
        }
    }

    /**
     * Returns the live list itself, so changes made by the caller alter the service's accounts.
     */
    public List<SIPAccount> getAllAccount() {
        return this.accList;
    }

    /**
     * With accounts present, the first placeholder whose username is "test" or empty is modified
     * with the config and returned, or null if none matched. Only an empty list creates a new
     * account; a failed create returns null and adds nothing.
     */
    public SIPAccount addAccount(AccountCfg acc_config) {
        SIPAccount acc = null;
        if (this.accList.size() != 0) {
            for (int i = 0; i < this.accList.size(); ++i) {
                try {
                    SIPAccount account = this.accList.get(i);
                    Log.e("sipdebug","sipAccount.getUsername():"+account.getUsername());
                    //这儿的用户目前是空，用来占位的
                    if(account.getUsername().equals("test") || TextUtils.isEmpty(account.getUsername())){
                        acc = account;
                        account.modify(acc_config);
                        break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            Log.d("sipdebug", "SIPAccount is null ");
            acc = new SIPAccount(acc_config, this.observer);
            try {
                acc.create(acc_config);
            } catch (Exception e) {
                return null;
            }

            this.observer.onCreateAccount(acc);
            this.accList.add(acc);
        }

        this.saveConfig(this.appDir + "/SIP.cfg");
        return acc;
    }

    /**
     * The account is modified and re-registered only while the service holds at least one account;
     * the passed account need not be one of them. Errors are printed, not thrown.
     */
    public void updateAccount(SIPAccount account, AccountCfg acc_config) {
        if (this.accList.size() != 0) {
            try {
                account.modify(acc_config);
                account.setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.saveConfig(this.appDir + "/SIP.cfg");
    }

    /**
     * Only unregisters; the account stays in accList and is not deleted.
     */
    public void deleteAccount(SIPAccount account) {
        try {
            account.setRegistration(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call carries one audio stream, and is_video adds one video stream. If makeCall throws,
     * the call object is deleted and false is returned, so the caller must not use it again.
     */
    public boolean makeCall(String url, SIPCallInternel call, boolean is_video) {
        CallOpParam prm = new CallOpParam();
        if (is_video) {
            prm.getOpt().setVideoCount(1L);
            prm.getOpt().setAudioCount(1L);
        } else {
            prm.getOpt().setVideoCount(0L);
            prm.getOpt().setAudioCount(1L);
        }



        try {
            call.makeCall(url, prm);
        } catch (Exception e) {
            e.printStackTrace();
            call.delete();
            return false;
        }
        return true;
    }

    /**
     * Returns the same account on success and null when sending throws, so a null result signals
     * failure.
     */
    public SIPAccount sendMessage(SIPAccount account,String url,String messagebody,String content_type){
        SendInstantMessageParam imp = new SendInstantMessageParam();
        imp.setMessagebody(messagebody);
        imp.setUrl(url);
        imp.setContentType(content_type);

        try {
            account.sendInstantMessage(imp);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return account;
    }

    /**
     * Reads the accounts array of a JSON file into accCfgs, one SIPAccountAgent per element until
     * none remain unread. accCfgs is cleared only after the file loads, so an unreadable file
     * leaves the previous entries in place. The native document is freed on both paths.
     */
    private void loadConfig(String filename) {
        JsonDocument json = new JsonDocument();

        try {
            json.loadFile(filename);
            ContainerNode root = json.getRootContainer();
            this.accCfgs.clear();
            ContainerNode accounts = root.readArray("accounts");

            while(accounts.hasUnread()) {
                SIPAccountAgent acc_agent = new SIPAccountAgent();
                acc_agent.readObject(accounts);
                this.accCfgs.add(acc_agent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        json.delete();
    }

    private void saveConfig(String filename) {
    }

    /**
     * Rebuilds accCfgs from accList, one agent per account in list order. Each agent reuses its
     * account's cfg object and collects the account's buddy cfg objects in buddy-list order.
     */
    private void buildAccConfigs() {
        this.accCfgs.clear();

        for(int i = 0; i < this.accList.size(); ++i) {
            SIPAccount acc = this.accList.get(i);
            SIPAccountAgent acc_cfg = new SIPAccountAgent();
            acc_cfg.accCfg = acc.cfg;
            acc_cfg.buddyCfgs.clear();

            for(int j = 0; j < acc.buddyList.size(); ++j) {
                SIPBuddy bud = acc.buddyList.get(j);
                acc_cfg.buddyCfgs.add(bud.cfg);
            }

            this.accCfgs.add(acc_cfg);
        }

    }

    /**
     * Errors from libDestroy are ignored, so the Endpoint is always deleted and the static
     * reference cleared; init must run again before the stack is used.
     */
    public void deinit() {
        this.saveConfig(this.appDir + "/SIP.cfg");
        Runtime.getRuntime().gc();

        try {
            ep.libDestroy();
        } catch (Exception e) {
        }

        ep.delete();
        ep = null;
    }
}
