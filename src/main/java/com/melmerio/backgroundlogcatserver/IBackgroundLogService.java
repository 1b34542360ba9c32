/*
 * Binder IPC contract for a remote log service, with one Stub that dispatches incoming
 * transactions to the local implementation and one Proxy that turns method calls into
 * transactions. A client obtains the interface through Stub.asInterface on the service's IBinder.
 * Every proxy call writes the interface token, then its arguments in a fixed order, sends a
 * numbered transaction and waits for the reply. The stub checks the token, reads the arguments in
 * the same order, calls the method and writes a no-exception header before any result. Both sides
 * depend on the shared DESCRIPTOR and TRANSACTION numbers matching exactly.
 */
package com.melmerio.backgroundlogcatserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackgroundLogService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IBackgroundLogService {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface on
         * the stub side. A peer built with a different string has its calls rejected.
         */
        private static final String DESCRIPTOR = "com.melmerio.backgroundlogcatserver.IBackgroundLogService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.melmerio.backgroundlogcatserver.IBackgroundLogService interface,
         * generating a proxy if needed.
         */
        public static IBackgroundLogService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the service's own process, the lookup returns the stub itself, so calls become
            // direct Java calls with no parceling. Otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBackgroundLogService))) {
                return ((IBackgroundLogService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers an interface query with the descriptor; this case skips the token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_catchMainAndRadioLogcat: {
                    // Throws SecurityException when the caller's token does not equal DESCRIPTOR,
                    // before the implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.catchMainAndRadioLogcat();
                    // The header lets the proxy's readException see success; it must come before
                    // any result value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_catchBugreportLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.catchBugreportLog();
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_catchKernelLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.catchKernelLog();
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_stopCatchLogcat: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopCatchLogcat();
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_setSingleLogSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The two ints are read in the order the proxy wrote them. Only position
                    // crosses the binder, so swapping either side's order swaps the values.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.setSingleLogSize(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_setTotleMainLogNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.setTotleMainLogNumber(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_cleanAllLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cleanAllLog();
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_getLogZipPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.getLogZipPackage(_arg0);
                    reply.writeNoException();
                    // The int result follows the no-exception header, matching the proxy's
                    // readException then readInt.
                    reply.writeInt(_result);
                    return true;
                }case TRANSACTION_deleteAllLogZipPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.deleteAllLogZipPackage();
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_catchMain: {
                    data.enforceInterface(DESCRIPTOR);
                    this.catchMain();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackgroundLogService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; gives the same token the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void catchMainAndRadioLogcat() throws RemoteException {
                // Parcels come from a pool, and the finally block returns both even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that blocks until the remote onTransact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_catchMainAndRadioLogcat, _data, _reply, 0);
                    // Rethrows an exception that the stub side recorded in the reply, instead of
                    // returning silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void catchBugreportLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_catchBugreportLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void catchKernelLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_catchKernelLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopCatchLogcat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopCatchLogcat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSingleLogSize(int numberFile,int totalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // numberFile is written first and totalSize second, and the stub reads them in
                    // that order. The parameter names here differ from the interface's and do not
                    // matter on the wire.
                    _data.writeInt(numberFile);
                    _data.writeInt(totalSize);
                    mRemote.transact(Stub.TRANSACTION_setSingleLogSize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTotleMainLogNumber(int size,int number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // size then number; the stub passes them to setTotleMainLogNumber in the same
                    // positions.
                    _data.writeInt(size);
                    _data.writeInt(number);
                    mRemote.transact(Stub.TRANSACTION_setTotleMainLogNumber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cleanAllLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cleanAllLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLogZipPackage(String version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the token; the stub reads it back with readString as the
                    // only argument.
                    _data.writeString(version);
                    mRemote.transact(Stub.TRANSACTION_getLogZipPackage, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds; if the remote threw, no int is read
                    // and the exception propagates.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteAllLogZipPackage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_deleteAllLogZipPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void catchMain() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_catchMain, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must be unique and
         * identical in client and service. Renumbering breaks calls with any peer built against
         * the old numbers.
         */
        static final int TRANSACTION_catchMainAndRadioLogcat = 1;
        static final int TRANSACTION_catchBugreportLog = 2;
        static final int TRANSACTION_catchKernelLog = 3;
        static final int TRANSACTION_stopCatchLogcat = 4;
        static final int TRANSACTION_setSingleLogSize = 5;
        static final int TRANSACTION_setTotleMainLogNumber = 6;
        static final int TRANSACTION_cleanAllLog = 7;
        static final int TRANSACTION_getLogZipPackage = 8;
        static final int TRANSACTION_deleteAllLogZipPackage = 9;
        static final int TRANSACTION_catchMain = 10;

    }

    /**
     * Every method can throw RemoteException, because through the Proxy the call may fail in
     * transport.
     */
    public void catchMainAndRadioLogcat() throws RemoteException;
    public void catchBugreportLog() throws RemoteException;
    public void catchKernelLog() throws RemoteException;
    public void stopCatchLogcat() throws RemoteException;
    public void setSingleLogSize(int singleLogSize, int totleLogNumber) throws RemoteException;
    public void setTotleMainLogNumber(int totleMainLogSize, int totleMainLogNumber) throws RemoteException;
    public void cleanAllLog() throws RemoteException;
    /**
     * The only method that returns a value; its int travels back in the reply parcel.
     */
    public int getLogZipPackage(String zipPackageName) throws RemoteException;
    public void deleteAllLogZipPackage() throws RemoteException;
    public void catchMain() throws RemoteException;

}
