/*
 * Declares a Binder interface that delivers a port number and a byte buffer to a listener,
 * possibly in another process. Stub is the receiving side: it unpacks each incoming readData
 * transaction, calls the implementation and writes the buffer back. Proxy is the calling side: it
 * packs the arguments, sends them through the remote binder and copies the returned bytes into the
 * caller's array, so the receiver can fill that array. A process-wide default implementation, set
 * at most once, takes the call when the transaction is not handled.
 */
package com.melmerio.wirelessprintservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPortsDataListener extends IInterface {
    /**
     * The data array serves as both input and output; its contents after the call are those the
     * receiver left in it.
     */
    void readData(int port, byte[] data) throws android.os.RemoteException;

    public static abstract class Stub extends Binder implements IPortsDataListener {
        private static final String DESCRIPTOR = "com.melmerio.wirelessprintservice.IPortsDataListener";
        static final int TRANSACTION_readData = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, so calls skip
         * marshalling; otherwise wraps the binder in a Proxy.
         */
        public static IPortsDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPortsDataListener))) {
                return (IPortsDataListener) iin;
            }
            return new IPortsDataListener.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_readData: {
                    // Rejects a parcel whose interface token does not match the descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    this.readData(_arg0, _arg1);
                    reply.writeNoException();
                    // Sends the array back after the call so changes made by the receiver reach
                    // the caller.
                    reply.writeByteArray(_arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it in
         * place.
         */
        public static boolean setDefaultImpl(IPortsDataListener impl) {
            if (Stub.Proxy.sDefaultImpl == null && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IPortsDataListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPortsDataListener {
            public static IPortsDataListener sDefaultImpl;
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
            public void readData(int port, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(port);
                    _data.writeByteArray(data);
                    // Transaction code 1 must match the Stub's case for readData, and argument
                    // order must match its reads: token, port, then array.
                    boolean _status = mRemote.transact(TRANSACTION_readData, _data, _reply, 0);
                    // When transact returns false and a default exists, the default handles the
                    // call and the reply is not read.
                    if ((!_status) && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().readData(port, data);
                        return;
                    }
                    _reply.readException();
                    // Copies the reply bytes into the caller's own array instead of returning a
                    // new one.
                    _reply.readByteArray(data);
                } finally {
                    // Both parcels go back to the pool whether the call returns or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op listener whose asBinder returns null.
     */
    class Default implements IPortsDataListener {
        public IBinder asBinder() {
            return null;
        }

        public void readData(int port, byte[] data) throws RemoteException {
        }
    }
}
