/*
 * Callbacks for a newly created account and for whether service initialisation succeeded.
 */
package cn.valdario.phone.sipAPI;

import android.content.Context;

public interface SIPEngineMonitor {
    void onCreateAccount(SIPAccount account);

    void onInitComplete(Context context, boolean success);
}
