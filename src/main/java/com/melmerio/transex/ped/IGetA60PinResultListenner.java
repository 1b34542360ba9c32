/*
 * Binder plumbing for a callback interface that delivers PIN results across processes: entered
 * bytes, key clicks, cancel, error and timeout. Stub receives transactions, checks the interface
 * token, reads arguments in the order Proxy writes them and calls the matching method. asInterface
 * returns the local object in the same process and otherwise wraps the binder in Proxy. Proxy
 * packs each call into a Parcel, sends it synchronously and rethrows remote exceptions; if the
 * remote side does not handle the code, it falls back to a process-wide default set through
 * setDefaultImpl. Default gives no-op methods.
 */
package com.melmerio.transex.ped;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetA60PinResultListenner extends IInterface {


    public static abstract class Stub extends Binder implements IGetA60PinResultListenner {
        /**
         * The token written by Proxy and checked in onTransact is this same literal, repeated
         * throughout the file, so all copies must stay equal.
         */
        private static final String DESCRIPTOR = "com.melmerio.transex.ped.IGetA60PinResultListenner";
        /**
         * These codes must match the numbers Proxy passes to transact: 1 enter, 2 click, 3 cancel,
         * 4 error, 5 timeout.
         */
        static final int TRANSACTION_onClick = 2;
        static final int TRANSACTION_onCancle = 3;
        static final int TRANSACTION_onError = 4;
        static final int TRANSACTION_onTimerOut = 5;
        static final int TRANSACTION_onEnter = 1;

        public Stub() {
            // Registering this object lets queryLocalInterface find it, so asInterface calls it
            // directly in-process instead of through Proxy.
            this.attachInterface(this, "com.melmerio.transex.ped.IGetA60PinResultListenner");
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy around it.
         */
        public static IGetA60PinResultListenner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                return (localInterface != null && localInterface instanceof IGetA60PinResultListenner) ? (IGetA60PinResultListenner) localInterface : new IGetA60PinResultListenner.Stub.Proxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onEnter:
                    data.enforceInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    this.onEnter(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onClick:
                    data.enforceInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    // Java evaluates arguments left to right, so the first readInt is code and the
                    // second is value, matching Proxy's write order.
                    this.onClick(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCancle:
                    data.enforceInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    this.onCancle();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    this.onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTimerOut:
                    data.enforceInterface("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    this.onTimerOut();
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the descriptor string, without a token
                // check.
                case 1598968902:
                    reply.writeString("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and change
         * nothing.
         */
        public static boolean setDefaultImpl(IGetA60PinResultListenner impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGetA60PinResultListenner getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IGetA60PinResultListenner {
            /**
             * Shared by every Proxy; used only when transact reports the code as unhandled.
             */
            public static IGetA60PinResultListenner sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onEnter(byte[] pinData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    data.writeByteArray(pinData);
                    // Flags 0 make this a blocking call that waits for the reply.
                    boolean handled = this.mRemote.transact(1, data, reply, 0);
                    if (!handled && IGetA60PinResultListenner.Stub.getDefaultImpl() != null) {
                        IGetA60PinResultListenner.Stub.getDefaultImpl().onEnter(pinData);
                        return;
                    }

                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onClick(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    data.writeInt(code);
                    data.writeInt(value);
                    boolean handled = this.mRemote.transact(2, data, reply, 0);
                    if (!handled && IGetA60PinResultListenner.Stub.getDefaultImpl() != null) {
                        IGetA60PinResultListenner.Stub.getDefaultImpl().onClick(code, value);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onCancle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    boolean handled = this.mRemote.transact(3, data, reply, 0);
                    if (!handled && IGetA60PinResultListenner.Stub.getDefaultImpl() != null) {
                        IGetA60PinResultListenner.Stub.getDefaultImpl().onCancle();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onError(int errorCode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    data.writeInt(errorCode);
                    data.writeString(message);
                    boolean handled = this.mRemote.transact(4, data, reply, 0);
                    if (!handled && IGetA60PinResultListenner.Stub.getDefaultImpl() != null) {
                        IGetA60PinResultListenner.Stub.getDefaultImpl().onError(errorCode, message);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onTimerOut() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.melmerio.transex.ped.IGetA60PinResultListenner");
                    boolean handled = this.mRemote.transact(5, data, reply, 0);
                    if (!handled && IGetA60PinResultListenner.Stub.getDefaultImpl() != null) {
                        IGetA60PinResultListenner.Stub.getDefaultImpl().onTimerOut();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.melmerio.transex.ped.IGetA60PinResultListenner";
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to send.
     */
    class Default implements IGetA60PinResultListenner {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCancle() throws RemoteException {
        }

        @Override
        public void onClick(int code, int value) throws RemoteException {
        }

        @Override
        public void onEnter(byte[] pinData) throws RemoteException {
        }

        @Override
        public void onError(int errorCode, String message) throws RemoteException {
        }

        @Override
        public void onTimerOut() throws RemoteException {
        }
    }

    /**
     * Receives the entered PIN data, possibly null.
     */
    void onEnter(byte[] pinData) throws RemoteException;

    void onClick(int code, int value) throws RemoteException;

    void onCancle() throws RemoteException;

    /**
     * Receives a numeric code together with a message.
     */
    void onError(int errorCode, String message) throws RemoteException;

    void onTimerOut() throws RemoteException;
}
