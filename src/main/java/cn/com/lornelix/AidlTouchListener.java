package cn.com.lornelix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface in the standard AIDL shape. The descriptor and transaction codes must
 * match on both sides of the binding.
 */
public interface AidlTouchListener extends IInterface {

    void onTouch(int value) throws RemoteException;

    void onError(int errCode) throws RemoteException;

    public abstract static class Stub extends Binder implements AidlTouchListener {

        private static final String DESCRIPTOR = "cn.com.lornelix.AidlTouchListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder living in this process yields the local object
         * itself, so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static AidlTouchListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof AidlTouchListener) {
                    return (AidlTouchListener) iInterface;
                } else {
                    return new Proxy(binder);
                }
            }
        }

        /**
         * These codes are the wire contract with the other side. Renumbering breaks peers built
         * against the old values.
         */
        static final int TRANSACTION_onTouch = 1;
        static final int TRANSACTION_onError = 2;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onTouch:
                    // Rejects a parcel whose interface token is not this descriptor, so a
                    // transaction meant for another interface is never read as an int.
                    data.enforceInterface("cn.com.lornelix.AidlTouchListener");
                    onTouch(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("cn.com.lornelix.AidlTouchListener");
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query, which carries no token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AidlTouchListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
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
            public void onTouch(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    // Flag 0 makes this a blocking two-way call. readException rethrows any
                    // exception the remote side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_onTouch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
