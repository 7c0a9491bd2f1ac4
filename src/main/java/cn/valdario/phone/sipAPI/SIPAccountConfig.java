/*
 * Builds an AccountCfg from server, port, user name and password, and hands out that same instance
 * through toAccountCfg.
 */
package cn.valdario.phone.sipAPI;

import cn.valdario.phone.sipAPI.internal.AccountCfg;

public class SIPAccountConfig {
    private AccountCfg cfg;

    public SIPAccountConfig(String server, int port, String name, String psw) {
        this.cfg = new AccountCfg(server, port, name, psw);
    }

    public AccountCfg toAccountCfg() {
        return this.cfg;
    }
}
