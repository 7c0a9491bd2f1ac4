package cn.valdario.phone.sipAPI.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPCall;

import java.util.List;

/**
 * <p>
 * SIP服务AIDL：账号、通话与消息操作，由SipService实现
 */
public interface ISipService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISipService {

        private static final String DESCRIPTOR = "cn.valdario.phone.sipAPI.internal.ISipService";

        /**
         * Positional codes shared by Stub and Proxy; a new method is appended after these.
         */
        static final int TRANSACTION_sipInit = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_addAccount = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_updateAccount = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deleteAccount = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getAllAccount = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_answer = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isBusy = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_hangup = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_vidSetStream = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_sendDtmf = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_hold = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_forced = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_xfer = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_switchToAutoAnswer = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_makeCallWithOptions = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_makeConferenceCall = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_registration = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getCallList = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setEchoCancellation = (IBinder.FIRST_CALL_TRANSACTION + 22);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub in the same process (SipService is bound in the app's own
         * process), a Proxy for a binder of another process.
         */
        public static ISipService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISipService) {
                return (ISipService) iin;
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
                case TRANSACTION_sipInit: {
                    data.enforceInterface(DESCRIPTOR);
                    String appDir = data.readString();
                    ISIPMonitor monitor = ISIPMonitor.Stub.asInterface(data.readStrongBinder());
                    this.sipInit(appDir, monitor);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    AccountCfg cfg = (0 != data.readInt()) ? AccountCfg.CREATOR.createFromParcel(data) : null;
                    this.addAccount(cfg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    SIPAccount account = (0 != data.readInt()) ? SIPAccount.CREATOR.createFromParcel(data) : null;
                    AccountCfg cfg = (0 != data.readInt()) ? AccountCfg.CREATOR.createFromParcel(data) : null;
                    this.updateAccount(account, cfg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    SIPAccount account = (0 != data.readInt()) ? SIPAccount.CREATOR.createFromParcel(data) : null;
                    this.deleteAccount(account);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAllAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SIPAccount> _result = this.getAllAccount();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_answer: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.answer(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isBusy: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBusy();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hangup: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.hangup(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_vidSetStream: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.vidSetStream(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDtmf: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    String digits = data.readString();
                    this.sendDtmf(callID, digits);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hold: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.hold(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.resume(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forced: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    this.forced(callID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_xfer: {
                    data.enforceInterface(DESCRIPTOR);
                    int callID = data.readInt();
                    String dest = data.readString();
                    this.xfer(callID, dest);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    SIPAccount account = (0 != data.readInt()) ? SIPAccount.CREATOR.createFromParcel(data) : null;
                    String url = data.readString();
                    String msgBody = data.readString();
                    String contentType = data.readString();
                    this.sendMessage(account, url, msgBody, contentType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchToAutoAnswer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.switchToAutoAnswer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeCallWithOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    String extNr = data.readString();
                    SIPAccount account = (0 != data.readInt()) ? SIPAccount.CREATOR.createFromParcel(data) : null;
                    boolean withVideo = data.readInt() != 0;
                    SIPCall _result = this.makeCallWithOptions(extNr, account, withVideo);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_makeConferenceCall: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] callIds = data.createIntArray();
                    this.makeConferenceCall(callIds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exit: {
                    data.enforceInterface(DESCRIPTOR);
                    this.exit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registration: {
                    data.enforceInterface(DESCRIPTOR);
                    SIPAccount account = (0 != data.readInt()) ? SIPAccount.CREATOR.createFromParcel(data) : null;
                    boolean enable = data.readInt() != 0;
                    this.registration(account, enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCallList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SIPCall> _result = this.getCallList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setEchoCancellation: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean on = data.readInt() != 0;
                    this.setEchoCancellation(on);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISipService {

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
            public void sipInit(String appDir, ISIPMonitor monitor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appDir);
                    data.writeStrongBinder(monitor != null ? monitor.asBinder() : null);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_sipInit, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sipInit(appDir, monitor);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAccount(AccountCfg cfg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (cfg != null) {
                        data.writeInt(1);
                        cfg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_addAccount, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addAccount(cfg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateAccount(SIPAccount account, AccountCfg cfg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (cfg != null) {
                        data.writeInt(1);
                        cfg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_updateAccount, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateAccount(account, cfg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteAccount(SIPAccount account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_deleteAccount, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deleteAccount(account);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<SIPAccount> getAllAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<SIPAccount> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_getAllAccount, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAllAccount();
                    }
                    reply.readException();
                    _result = reply.createTypedArrayList(SIPAccount.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void answer(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_answer, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().answer(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_isBusy, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isBusy();
                    }
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void hangup(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_hangup, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().hangup(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void vidSetStream(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_vidSetStream, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().vidSetStream(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendDtmf(int callID, String digits) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    data.writeString(digits);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_sendDtmf, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendDtmf(callID, digits);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hold(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_hold, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().hold(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_resume, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resume(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forced(int callID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_forced, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().forced(callID);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void xfer(int callID, String dest) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(callID);
                    data.writeString(dest);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_xfer, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().xfer(callID, dest);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMessage(SIPAccount account, String url, String msgBody, String contentType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(url);
                    data.writeString(msgBody);
                    data.writeString(contentType);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessage(account, url, msgBody, contentType);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void switchToAutoAnswer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_switchToAutoAnswer, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().switchToAutoAnswer();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SIPCall makeCallWithOptions(String extNr, SIPAccount account, boolean withVideo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SIPCall _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(extNr);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(withVideo ? 1 : 0);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_makeCallWithOptions, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().makeCallWithOptions(extNr, account, withVideo);
                    }
                    reply.readException();
                    _result = (0 != reply.readInt()) ? SIPCall.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void makeConferenceCall(int[] callIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(callIds);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_makeConferenceCall, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().makeConferenceCall(callIds);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void exit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_exit, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().exit();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registration(SIPAccount account, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(enable ? 1 : 0);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_registration, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registration(account, enable);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<SIPCall> getCallList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<SIPCall> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_getCallList, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCallList();
                    }
                    reply.readException();
                    _result = reply.createTypedArrayList(SIPCall.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void setEchoCancellation(boolean on) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(on ? 1 : 0);
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_setEchoCancellation, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setEchoCancellation(on);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static ISipService sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISipService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISipService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * 初始化SIP协议栈，完成后回调monitor
     */
    void sipInit(String appDir, ISIPMonitor monitor) throws RemoteException;

    /**
     * 添加账号（占位账号被改写）
     */
    void addAccount(AccountCfg cfg) throws RemoteException;

    /**
     * 修改账号配置并重新注册
     */
    void updateAccount(SIPAccount account, AccountCfg cfg) throws RemoteException;

    /**
     * 注销账号
     */
    void deleteAccount(SIPAccount account) throws RemoteException;

    /**
     * 全部账号
     */
    List<SIPAccount> getAllAccount() throws RemoteException;

    /**
     * 接听
     */
    void answer(int callID) throws RemoteException;

    /**
     * 是否有多路通话
     */
    boolean isBusy() throws RemoteException;

    /**
     * 挂断
     */
    void hangup(int callID) throws RemoteException;

    /**
     * 去掉视频流
     */
    void vidSetStream(int callID) throws RemoteException;

    /**
     * 发送DTMF
     */
    void sendDtmf(int callID, String digits) throws RemoteException;

    /**
     * 保持
     */
    void hold(int callID) throws RemoteException;

    /**
     * 恢复
     */
    void resume(int callID) throws RemoteException;

    /**
     * 强拆
     */
    void forced(int callID) throws RemoteException;

    /**
     * 转接
     */
    void xfer(int callID, String dest) throws RemoteException;

    /**
     * 发送即时消息
     */
    void sendMessage(SIPAccount account, String url, String msgBody, String contentType) throws RemoteException;

    /**
     * 自动应答
     */
    void switchToAutoAnswer() throws RemoteException;

    /**
     * 呼出，进入CALLING状态后返回
     */
    SIPCall makeCallWithOptions(String extNr, SIPAccount account, boolean withVideo) throws RemoteException;

    /**
     * 多方会议
     */
    void makeConferenceCall(int[] callIds) throws RemoteException;

    /**
     * 退出协议栈
     */
    void exit() throws RemoteException;

    /**
     * 注册/注销
     */
    void registration(SIPAccount account, boolean enable) throws RemoteException;

    /**
     * 当前通话
     */
    List<SIPCall> getCallList() throws RemoteException;

    /**
     * 接口版本
     */
    int getVersion() throws RemoteException;

    /**
     * 回声消除
     */
    void setEchoCancellation(boolean on) throws RemoteException;
}
