package cn.valdario.phone.sipAPI.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.valdario.phone.sipAPI.MsgParam;
import cn.valdario.phone.sipAPI.SIPCall;

/**
 * <p>
 * SIP账号事件回调AIDL：注册状态、来电、即时消息
 */
public interface ISIPAccountInterface extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISIPAccountInterface {

        private static final String DESCRIPTOR = "cn.valdario.phone.sipAPI.internal.ISIPAccountInterface";

        static final int TRANSACTION_onRegState = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onIncomingCall = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onIncomingMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onRegStarted = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub in the same process, a Proxy for a binder of another process.
         */
        public static ISIPAccountInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISIPAccountInterface) {
                return (ISIPAccountInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data,
                                  final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRegState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isOnline = data.readInt() != 0;
                    String reason = data.readString();
                    this.onRegState(isOnline, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onIncomingCall: {
                    data.enforceInterface(DESCRIPTOR);
                    // Null marker first, as the Proxy writes it.
                    SIPCall call = (0 != data.readInt()) ? SIPCall.CREATOR.createFromParcel(data) : null;
                    this.onIncomingCall(call);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onIncomingMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    MsgParam msg = (0 != data.readInt()) ? MsgParam.CREATOR.createFromParcel(data) : null;
                    this.onIncomingMessage(msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRegStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean started = data.readInt() != 0;
                    this.onRegStarted(started);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISIPAccountInterface {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRegState(boolean isOnline, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isOnline ? 1 : 0);
                    data.writeString(reason);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onRegState, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRegState(isOnline, reason);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onIncomingCall(SIPCall call) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (call != null) {
                        data.writeInt(1);
                        call.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onIncomingCall, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onIncomingCall(call);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onIncomingMessage(MsgParam msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onIncomingMessage, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onIncomingMessage(msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRegStarted(boolean started) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(started ? 1 : 0);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onRegStarted, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRegStarted(started);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static ISIPAccountInterface sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISIPAccountInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISIPAccountInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * 推送注册结果
     */
    void onRegState(boolean isOnline, String reason) throws RemoteException;

    /**
     * 推送来电
     */
    void onIncomingCall(SIPCall call) throws RemoteException;

    /**
     * 推送即时消息
     */
    void onIncomingMessage(MsgParam msg) throws RemoteException;

    /**
     * 推送注册开始
     */
    void onRegStarted(boolean started) throws RemoteException;
}
