/*
 * Defines a Binder interface of three int-returning calls, two with no arguments and one that
 * fills a byte buffer within a time limit. A caller turns an IBinder into a handler with
 * Stub.asInterface. When the binder lives in the same process it gets that object itself;
 * otherwise it gets a Proxy. Proxy packs each call into a Parcel under a transaction code, and
 * Stub.onTransact on the receiving side unpacks it and calls the concrete implementation. A
 * process-wide fallback handler can be installed once and is used when a transaction reports it
 * was not handled.
 */
package com.melmerio.appsdk.api.scanEx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanExHandler extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ScanExHandler
    {
        /**
         * Interface token written at the head of every request and checked by enforceInterface on
         * receipt. It is also the key asInterface uses to find a local object, so both sides must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.scanEx.ScanExHandler";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object, so callers in the same process skip the Proxy and Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a com.melmerio.appsdk.api.scanEx.ScanExHandler interface,
         * generating a proxy if needed.
         */
        public static ScanExHandler asInterface(IBinder obj)
        {
            // A null binder maps to a null handler rather than a Proxy.
            if ((obj == null))
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The local object is returned directly only when it implements ScanExHandler;
            // anything else is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof ScanExHandler)))
            {
                return ((ScanExHandler) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes not matched below fall through to Binder's default handling at the end.
            switch (code)
            {
                // Answers descriptor queries without checking a token, since the caller is asking
                // what the token is.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ScanOpenEx_Api:
                {
                    // Rejects a request whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.ScanOpenEx_Api();
                    // The no-exception header must come before the result so that readException in
                    // Proxy finds it first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_ScanCloseEx_Api:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.ScanCloseEx_Api();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_ScanGetDataEx_Api:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // Only the buffer length arrives, not its contents. -1 stands for a null
                    // buffer; any other length gets a fresh zero-filled array for the
                    // implementation to fill, so length 256 gives a new byte[256].
                    int _arg0_length = data.readInt();
                    if (_arg0_length < 0)
                    {
                        _arg0 = null;
                    } else
                    {
                        _arg0 = new byte[_arg0_length];
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    int _result = this.ScanGetDataEx_Api(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The filled buffer follows the int result, matching the read order in
                    // Proxy.ScanGetDataEx_Api.
                    reply.writeByteArray(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of a remote binder. Each method obtains a request and a reply Parcel, writes
         * the token and arguments, and transacts with flags 0, so the call blocks until the reply
         * is filled.
         */
        private static class Proxy implements ScanExHandler
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int ScanOpenEx_Api() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a fallback is installed, is the call redirected to
                    // getDefaultImpl().
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ScanOpenEx_Api, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().ScanOpenEx_Api();
                    }
                    // Rethrows any exception the service reported before the int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally
                {
                    // Both Parcels come from a shared pool. They are returned here in every case,
                    // including the early fallback return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int ScanCloseEx_Api() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ScanCloseEx_Api, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().ScanCloseEx_Api();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int ScanGetDataEx_Api(byte[] ScanBarStr, int iTimeOutMs) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's decoding: -1 for null, otherwise the length. No bytes of
                    // the buffer are sent.
                    if ((ScanBarStr == null))
                    {
                        _data.writeInt(-1);
                    } else
                    {
                        _data.writeInt(ScanBarStr.length);
                    }
                    _data.writeInt(iTimeOutMs);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ScanGetDataEx_Api, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().ScanGetDataEx_Api(ScanBarStr, iTimeOutMs);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // The service's bytes are copied into the caller's own array, so the data
                    // arrives in ScanBarStr and not in the return value. The int is read first to
                    // match the Stub's write order.
                    _reply.readByteArray(ScanBarStr);
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Fallback shared by every Proxy in the process; setDefaultImpl sets it at most once.
             */
            public static ScanExHandler sDefaultImpl;
        }

        /**
         * Proxy sends these codes and onTransact matches them. They must stay the same on client
         * and service, or calls reach the wrong method.
         */
        static final int TRANSACTION_ScanOpenEx_Api = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_ScanCloseEx_Api = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_ScanGetDataEx_Api = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Installs impl only when no fallback is set yet and impl is non-null, and returns false
         * otherwise. Once set, the fallback cannot be replaced or cleared through this method.
         */
        public static boolean setDefaultImpl(ScanExHandler impl)
        {
            if ((Proxy.sDefaultImpl == null) && (impl != null))
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ScanExHandler getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    public int ScanOpenEx_Api() throws RemoteException;

    public int ScanCloseEx_Api() throws RemoteException;

    public int ScanGetDataEx_Api(byte[] ScanBarStr, int iTimeOutMs) throws RemoteException;

    /**
     * Handler that returns 0 from every call and a null binder. It can be passed to setDefaultImpl
     * as the fallback.
     */
    public static class Default implements ScanExHandler
    {
        @Override
        public int ScanOpenEx_Api() throws RemoteException
        {
            return 0;
        }

        @Override
        public int ScanCloseEx_Api() throws RemoteException
        {
            return 0;
        }

        @Override
        public int ScanGetDataEx_Api(byte[] ScanBarStr, int iTimeOutMs) throws RemoteException
        {
            return 0;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
