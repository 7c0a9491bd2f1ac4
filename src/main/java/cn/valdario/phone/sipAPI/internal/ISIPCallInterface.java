package cn.valdario.phone.sipAPI.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>
 * 通话状态回调AIDL：每个事件带通话ID，由接收方按ID过滤
 */
public interface ISIPCallInterface extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISIPCallInterface {

        private static final String DESCRIPTOR = "cn.valdario.phone.sipAPI.internal.ISIPCallInterface";

        static final int TRANSACTION_onCalling = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onConnecting = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onMediaState = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAnswer = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onHangup = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub in the same process, a Proxy for a binder of another process.
         */
        public static ISIPCallInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISIPCallInterface) {
                return (ISIPCallInterface) iin;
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
                case TRANSACTION_onCalling: {
                    data.enforceInterface(DESCRIPTOR);
                    int callId = data.readInt();
                    String localURI = data.readString();
                    String remoteURI = data.readString();
                    this.onCalling(callId, localURI, remoteURI);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnecting: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnecting(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMediaState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy writes.
                    int callId = data.readInt();
                    String localURI = data.readString();
                    String remoteURI = data.readString();
                    boolean withVideo = data.readInt() != 0;
                    int localVideoPort = data.readInt();
                    int remoteVideoPort = data.readInt();
                    int payLoad = data.readInt();
                    String codecType = data.readString();
                    this.onMediaState(callId, localURI, remoteURI, withVideo, localVideoPort, remoteVideoPort, payLoad, codecType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAnswer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAnswer(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHangup: {
                    data.enforceInterface(DESCRIPTOR);
                    int callId = data.readInt();
                    int callStatusCode = data.readInt();
                    this.onHangup(callId, callStatusCode);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISIPCallInterface {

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
            public void onCalling(int callId, String localURI, String remoteURI) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callId);
                    data.writeString(localURI);
                    data.writeString(remoteURI);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onCalling, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCalling(callId, localURI, remoteURI);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnecting(int callId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callId);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onConnecting, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConnecting(callId);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMediaState(int callId, String localURI, String remoteURI, boolean withVideo, int localVideoPort, int remoteVideoPort, int payLoad, String codecType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callId);
                    data.writeString(localURI);
                    data.writeString(remoteURI);
                    data.writeInt(withVideo ? 1 : 0);
                    data.writeInt(localVideoPort);
                    data.writeInt(remoteVideoPort);
                    data.writeInt(payLoad);
                    data.writeString(codecType);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onMediaState, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMediaState(callId, localURI, remoteURI, withVideo, localVideoPort, remoteVideoPort, payLoad, codecType);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAnswer(int callId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callId);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onAnswer, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAnswer(callId);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onHangup(int callId, int callStatusCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callId);
                    data.writeInt(callStatusCode);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onHangup, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onHangup(callId, callStatusCode);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static ISIPCallInterface sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISIPCallInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISIPCallInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * 呼出：进入CALLING状态
     */
    void onCalling(int callId, String localURI, String remoteURI) throws RemoteException;

    /**
     * 正在连接（收到/发出200 OK）
     */
    void onConnecting(int callId) throws RemoteException;

    /**
     * 媒体协商结果：视频端口、负载类型、编码名
     */
    void onMediaState(int callId, String localURI, String remoteURI, boolean withVideo, int localVideoPort, int remoteVideoPort, int payLoad, String codecType) throws RemoteException;

    /**
     * 通话接通（CONFIRMED）
     */
    void onAnswer(int callId) throws RemoteException;

    /**
     * 通话结束，带最后的SIP状态码
     */
    void onHangup(int callId, int callStatusCode) throws RemoteException;
}
