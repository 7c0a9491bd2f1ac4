/*
 * Extends a pjsua2 buddy so that presence changes reach the SIPObserver and its presence can be
 * shown as text. getStatusText reads the buddy's info and maps the subscription and presence
 * status to a label. onBuddyState hands the buddy itself to the observer. CREATOR and the Parcel
 * constructor build an instance that holds only a BuddyConfig.
 */
package cn.valdario.phone.sipAPI;

import android.os.Parcel;
import android.os.Parcelable;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class SIPBuddy extends Buddy implements Parcelable {
    public BuddyConfig cfg;
    private SIPObserver observer;

    protected SIPBuddy(BuddyConfig cfg, SIPObserver observer) {
        this.cfg = cfg;
        this.observer = observer;
    }

    /**
     * Returns ? when getInfo throws, and an empty string unless the subscription is active. While
     * it is active, ONLINE gives the remote status text, or Online when that text is empty;
     * OFFLINE gives Offline; any other status gives Unknown.
     */
    String getStatusText() {
        BuddyInfo bi;
        try {
            bi = getInfo();
        } catch (Exception e) {
            return "?";
        }
        String text = "";
        if (bi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
            if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
                text = bi.getPresStatus().getStatusText();
                if (text == null || text.length() == 0) {
                    text = "Online";
                }
            } else if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
                text = "Offline";
            } else {
                text = "Unknown";
            }
        }
        return text;
    }

    @Override // org.pjsip.pjsua2.Buddy
    public void onBuddyState() {
        this.observer.notifyBuddyState(this);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SIPBuddy> CREATOR = new Parcelable.Creator<SIPBuddy>() {
        @Override // android.os.Parcelable.Creator
        public SIPBuddy createFromParcel(Parcel in) {
            return new SIPBuddy(in);
        }

        @Override // android.os.Parcelable.Creator
        public SIPBuddy[] newArray(int size) {
            return new SIPBuddy[size];
        }
    };

    /**
     * Only cfg is read back; the observer stays null.
     */
    private SIPBuddy(Parcel in) {
        this.cfg = (BuddyConfig) in.readParcelable(BuddyConfig.class.getClassLoader());
    }
}
