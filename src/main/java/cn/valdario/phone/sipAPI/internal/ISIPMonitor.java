/*
 * Carries callbacks from a SIP service to a bound client, telling it that pjsip has finished
 * initializing and that an account was created. A holder of an IBinder calls Stub.asInterface.
 * That returns the same-process implementation directly, or wraps a remote binder in Proxy. Proxy
 * writes each call into a Parcel as an interface token, a transaction code and the arguments. On
 * the receiving side, Stub.onTransact checks the token, reads the arguments back and calls the
 * implementation's method. If the remote side reports that it did not handle a code, Proxy hands
 * the call to a process-wide default implementation, which can be registered once.
 */
package cn.valdario.phone.sipAPI.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.valdario.phone.sipAPI.SIPAccount;

/**
 * <p>
 * SIP服务状态监听AIDL
 */
public interface ISIPMonitor extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISIPMonitor {

        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface; it is also the key for the same-process lookup, so both sides must use
         * the identical string.
         */
        private static final String DESCRIPTOR = "cn.valdario.phone.sipAPI.internal.ISIPMonitor";

        /**
         * Codes are the method positions counted from FIRST_CALL_TRANSACTION (0 and +1); Proxy and
         * onTransact must agree on them, so inserting a method earlier shifts every later code.
         */
        static final int TRANSACTION_onInitComplete = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onCreateAccount = (IBinder.FIRST_CALL_TRANSACTION + 1);


        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object, which lets asInterface skip the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Return a new interface instance that you can give to the caller when
         * the service is binded.
         */
        public static ISIPMonitor asInterface(final IBinder obj) {

            if (obj == null) {
                return null;
            }
            // Within one process this yields the attached Stub, so calls become plain method calls
            // with no parceling; a binder from another process yields null and gets a Proxy.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISIPMonitor) {
                return (ISIPMonitor) iin;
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
                // INTERFACE_TRANSACTION is the system's request for the descriptor, so the only
                // answer is the string itself.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInitComplete: {
                    // enforceInterface throws SecurityException when the token Proxy wrote does
                    // not match DESCRIPTOR, so the callback is not reached.
                    data.enforceInterface(DESCRIPTOR);
                    onInitComplete();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCreateAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    SIPAccount account;
                    // The leading int is the null marker written by Proxy.onCreateAccount: 0 means
                    // a null account, and any other value means the SIPAccount fields follow.
                    if ((0 != data.readInt())) {
                        account = SIPAccount.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    this.onCreateAccount(account);
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes not matched above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISIPMonitor {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so the receiver of asBinder()
                // can pass it on or wrap it again.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onInitComplete() throws RemoteException {
                // Both parcels come from a pool and are recycled in finally on every path,
                // including the fallback return and thrown exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a synchronous call that blocks until the other side's
                    // onTransact returns and reply is filled.
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onInitComplete, data, reply, 0);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if one was registered, the default implementation runs locally.
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onInitComplete();
                        return;
                    }
                    // Rethrows an exception the remote side wrote into reply; after
                    // writeNoException, nothing is thrown.
                    reply.readException();
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCreateAccount(SIPAccount account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The marker int must come before the account's fields, in the same order that
                    // onTransact reads them back.
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean res = this.mRemote.transact(Stub.TRANSACTION_onCreateAccount, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCreateAccount(account);
                        return;
                    }
                    reply.readException();

                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * A static field, so one value is shared by all Proxy instances in the process; it is
             * written only by setDefaultImpl.
             */
            public static ISIPMonitor sDefaultImpl;
        }

        /**
         * Settable once per process: a second call after a successful one throws. A null argument
         * leaves the field unset and returns false, so a later call can still set it.
         */
        public static boolean setDefaultImpl(ISIPMonitor impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISIPMonitor getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     *  推送pjsip 初始化完成
     */
    void onInitComplete() throws RemoteException;
    /**
     *  推送account状态
     */
    void onCreateAccount(SIPAccount account) throws RemoteException ;


    /**
     * A callback whose methods do nothing and that has no binder of its own, suited to local use
     * such as the fallback given to setDefaultImpl.
     */
    class Default implements ISIPMonitor {
        @Override
        public void onInitComplete() throws RemoteException {
        }

        @Override
        public void onCreateAccount(SIPAccount account) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
