/*
 * The constructor derives all pjsua2 settings from four plain values, and only those values plus
 * the registration timeout go through the parcel. CREATOR rebuilds through the constructor, which
 * recreates the ID URI, registrar and credential. It then restores the timeout, the one setting
 * the parcel holds beyond the constructor inputs.
 */
package cn.valdario.phone.sipAPI.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;

/**
 * pjsua2 account configuration for one user on one SIP server: the ID URI sip:user@server:port,
 * the registrar sip:server:port and digest credentials for any realm. Parcelable so an account
 * can cross the binder.
 */
public class AccountCfg extends AccountConfig implements Parcelable {
    private final String server;
    private final int serverPort;
    private final String username;
    private final String password;

    public AccountCfg(String server, int serverPort, String username, String password) {
        this.server = server;
        this.serverPort = serverPort;
        this.username = username;
        this.password = password;
        // Example: username u, server s and port 5060 give the ID sip:u@s:5060, and the next line
        // gives the registrar sip:s:5060.
        setIdUri("sip:" + username + "@" + server + ":" + serverPort);
        getRegConfig().setRegistrarUri("sip:" + server + ":" + serverPort);
        // Realm "*" lets this credential answer a digest challenge from any realm; the 0 marks the
        // data as a plain password.
        getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", username, 0, password));
    }

    public String getServer() {
        return server;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public static final Parcelable.Creator<AccountCfg> CREATOR = new Parcelable.Creator<AccountCfg>() {
        @Override
        public AccountCfg createFromParcel(Parcel in) {
            AccountCfg cfg = new AccountCfg(in.readString(), in.readInt(), in.readString(), in.readString());
            // The timeout is read after construction, as the fifth value, so the rebuilt config
            // keeps the sender's registration timeout; it must stay in step with writeToParcel.
            cfg.getRegConfig().setTimeoutSec(in.readLong());
            return cfg;
        }

        @Override
        public AccountCfg[] newArray(int size) {
            return new AccountCfg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Same order as read back in CREATOR
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
        dest.writeInt(serverPort);
        dest.writeString(username);
        dest.writeString(password);
        // Only the constructor inputs and the timeout are written, so any other setting changed on
        // the sender's config does not reach the receiving side.
        dest.writeLong(getRegConfig().getTimeoutSec());
    }

    @Override
    public String toString() {
        return "AccountCfg{" + getIdUri() + ", registrar=" + getRegConfig().getRegistrarUri()
                + ", timeoutSec=" + getRegConfig().getTimeoutSec() + '}';
    }
}
