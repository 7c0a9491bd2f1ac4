/*
 * Carries one instant message (sender URI, recipient URI, body and type) across a binder.
 * writeToParcel writes the four strings in field order, and CREATOR reads them back in that same
 * order. Adding or reordering a field therefore means changing both sides together.
 */
package cn.valdario.phone.sipAPI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An instant message as the account's listeners receive it; crosses the binder as a Parcelable.
 */
public class MsgParam implements Parcelable {
    public String fromUri;
    public String toUri;
    public String msgBody;
    public String type;

    public MsgParam(String fromUri, String toUri, String msgBody, String type) {
        this.fromUri = fromUri;
        this.toUri = toUri;
        this.msgBody = msgBody;
        this.type = type;
    }

    public static final Parcelable.Creator<MsgParam> CREATOR = new Parcelable.Creator<MsgParam>() {
        @Override
        public MsgParam createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads land in fromUri, toUri,
            // msgBody and type in that order.
            return new MsgParam(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MsgParam[] newArray(int size) {
            return new MsgParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Same order as read back in CREATOR
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromUri);
        dest.writeString(toUri);
        dest.writeString(msgBody);
        dest.writeString(type);
    }
}
