package cn.valdario.phone.sipAPI;

import cn.valdario.phone.sipAPI.internal.AccountCfg;

import java.util.ArrayList;

import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.PersistentObject;

/**
 * One account of the saved SIP configuration: the account's config and the configs of its
 * buddies, read back from the "accounts" array of SIP.cfg.
 */
public class SIPAccountAgent extends PersistentObject {
    public AccountCfg accCfg;
    public ArrayList<BuddyConfig> buddyCfgs = new ArrayList<>();

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode accNode = node.readContainer("Account");
        accCfg = new AccountCfg(accNode.readString("server"), accNode.readInt("port"),
                accNode.readString("username"), accNode.readString("password"));
        buddyCfgs.clear();
        ContainerNode buddies = accNode.readArray("buddies");
        while (buddies.hasUnread()) {
            BuddyConfig buddyCfg = new BuddyConfig();
            buddyCfg.setUri(buddies.readString("uri"));
            buddyCfgs.add(buddyCfg);
        }
    }
}
