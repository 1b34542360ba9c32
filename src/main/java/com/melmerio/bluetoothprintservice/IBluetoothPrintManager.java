/*
 * Marshals seventeen remote calls across Android Binder IPC: adding text, text lists, barcodes, QR
 * codes and images; line feeds, gray level and starting a print; device identity, version,
 * connection-state and status queries; and a firmware update taking a string. Stub runs in the
 * serving process and maps each incoming transaction code to an abstract method. It reads
 * arguments from the data Parcel in exactly the order Proxy writes them. Proxy runs in the calling
 * process and packs arguments into Parcels sent through a remote IBinder. If transact returns
 * false, Proxy hands the call to a process-wide default implementation, when one has been set.
 * Default answers every call with nothing, null or zero.
 */
package com.melmerio.bluetoothprintservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melmerio.bluetoothprintservice.printer.Intchar;

import java.util.List;

/**
 * Both sides of the connection use this contract: Stub subclasses implement it in the service, and
 * Proxy implements it for clients.
 */
public interface IBluetoothPrintManager extends IInterface
{
    /**
     * Subclasses implement the interface methods, and Binder delivers incoming transactions to
     * onTransact, which calls them. The class stays abstract because it implements none of the
     * interface methods itself.
     */
    abstract class Stub extends Binder implements IBluetoothPrintManager
    {
        /**
         * Proxy writes this token and onTransact enforces it, so both sides must carry exactly the
         * same text. The file repeats the literal everywhere instead of referring to this field,
         * so changing the token means changing every copy of it.
         */
        private static final String DESCRIPTOR = "com.melmerio.bluetoothprintservice.IBluetoothPrintManager";
        /**
         * Each code must be the same in the onTransact switch and in the matching Proxy transact
         * call. Both places use integer literals instead of these constants; addBarCode, for
         * example, is 11 in both.
         */
        static final int TRANSACTION_addBarCode = 11;
        static final int TRANSACTION_addImage = 13;
        static final int TRANSACTION_addQrCode = 12;
        static final int TRANSACTION_addText = 9;
        static final int TRANSACTION_addTexts = 10;
        static final int TRANSACTION_feedLine = 14;
        static final int TRANSACTION_getBootloaderVersion = 6;
        static final int TRANSACTION_getBtMac = 7;
        static final int TRANSACTION_getConnectedState = 1;
        static final int TRANSACTION_getDeviceStatus = 16;
        static final int TRANSACTION_getDeviceType = 2;
        static final int TRANSACTION_getFwVersion = 5;
        static final int TRANSACTION_getHwVersion = 4;
        static final int TRANSACTION_getSn = 3;
        static final int TRANSACTION_setGray = 8;
        static final int TRANSACTION_startPrint = 15;
        static final int TRANSACTION_updateFw = 17;

        /**
         * attachInterface makes queryLocalInterface on this binder return this object inside its
         * own process. asInterface relies on that to skip marshalling for local callers.
         */
        public Stub()
        {
            this.attachInterface(this, "com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process and already implements the interface; otherwise it wraps the binder in a
         * new Proxy.
         */
        public static IBluetoothPrintManager asInterface(final IBinder binder) {
            if (binder != null) {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                // A local interface registered under the same descriptor but of another type falls
                // through to Proxy, so the call still goes through Parcels.
                if (queryLocalInterface != null && queryLocalInterface instanceof IBluetoothPrintManager) {
                    return (IBluetoothPrintManager)queryLocalInterface;
                }
                return new Proxy(binder);
            }
            else {
                return null;
            }
        }

        /**
         * Reads the fallback that every Proxy consults when a transact call returns false.
         */
        public static IBluetoothPrintManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null value is accepted. Later calls, and any call with null, return
         * false and leave the current fallback unchanged, and nothing here clears it again.
         */
        public static boolean setDefaultImpl(final IBluetoothPrintManager sDefaultImpl) {
            if (Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Stub is its own binder. Proxy instead returns the remote
            // binder it wraps.
            return this;
        }

        /**
         * Each case reads the data Parcel in the order Proxy wrote it, calls the implementation,
         * then writes a no-exception marker and any result. Proxy reads the reply in that same
         * order, so the two sides must change together.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION ('_NTF')
            if (code != 1598968902) {
                // These locals are shared by the cases and hold whichever argument or result a
                // case needs. Starting them at null is what gives a method a null Bundle when the
                // presence flag is zero.
                Object value = null;
                Object bundle = null;
                switch (code) {
                    default: {
                        // Codes that are not in this switch go to Binder's own handling rather
                        // than being rejected here.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 17: {
                        // enforceInterface checks the token Proxy wrote first and throws when it
                        // does not match. Every case performs this check before it reads any
                        // argument.
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        final int updateFw = this.updateFw(data.readString());
                        reply.writeNoException();
                        reply.writeInt(updateFw);
                        return true;
                    }
                    case 16: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        // Only the array length crosses the boundary, as an out-parameter. A
                        // caller's 8-byte array arrives as 8, the service fills a new byte[8], and
                        // that array is written back. Proxy sends -1 for a null array, which fails
                        // this check and leaves value null.
                        final int length = data.readInt();
                        if (length >= 0) {
                            value = new byte[length];
                        }
                        // The implementation writes status bytes into the freshly allocated array,
                        // and the reply below carries them back to the caller.
                        this.getDeviceStatus((byte[])value);
                        reply.writeNoException();
                        // The array goes back only after writeNoException, matching Proxy, which
                        // calls readException before readByteArray.
                        reply.writeByteArray((byte[]) value);
                        return true;
                    }
                    case 15: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        final int startPrint = this.startPrint();
                        reply.writeNoException();
                        reply.writeInt(startPrint);
                        return true;
                    }
                    case 14: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        this.feedLine(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case 13: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        // Proxy writes 1 before a Bundle and 0 for a null one. Any non-zero flag
                        // means a Bundle follows, and zero leaves the argument null.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The image bytes come after the optional Bundle, so they must be read
                        // second.
                        this.addImage((Bundle)bundle, data.createByteArray());
                        reply.writeNoException();
                        return true;
                    }
                    case 12: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        if (data.readInt() != 0) {
                            value = Bundle.CREATOR.createFromParcel(data);
                        }
                        this.addQrCode((Bundle)value, data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 11: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        if (data.readInt() != 0) {
                            value = Bundle.CREATOR.createFromParcel(data);
                        }
                        this.addBarCode((Bundle)value, data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 10: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        if (data.readInt() != 0) {
                            value = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The list is rebuilt element by element with Intchar.CREATOR. This must
                        // pair with writeTypedList on the Proxy side.
                        this.addTexts((Bundle)value, data.createTypedArrayList(Intchar.CREATOR));
                        reply.writeNoException();
                        return true;
                    }
                    case 9: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        if (data.readInt() != 0) {
                            value = Bundle.CREATOR.createFromParcel(data);
                        }
                        this.addText((Bundle)value, data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        // A single byte is read here, matching Proxy's writeByte. Writing an int
                        // on one side and reading a byte on the other would shift every later
                        // field.
                        this.setGray(data.readByte());
                        reply.writeNoException();
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        final String btMac = this.getBtMac();
                        reply.writeNoException();
                        reply.writeString(btMac);
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        value = this.getBootloaderVersion();
                        reply.writeNoException();
                        reply.writeString((String) value);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        value = this.getFwVersion();
                        reply.writeNoException();
                        reply.writeString((String) value);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        value = this.getHwVersion();
                        reply.writeNoException();
                        reply.writeString((String) value);
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        value = this.getSn();
                        reply.writeNoException();
                        reply.writeString((String) value);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        value = this.getDeviceType();
                        reply.writeNoException();
                        reply.writeString((String) value);
                        return true;
                    }
                    case 1: {
                        data.enforceInterface("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                        final int connectedState = this.getConnectedState();
                        reply.writeNoException();
                        reply.writeInt(connectedState);
                        return true;
                    }
                }
            }
            // This path answers the interface-descriptor query handled by the existing check
            // above, replying with the descriptor string and no exception marker.
            reply.writeString("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
            return true;
        }

        /**
         * Every transaction method obtains two pooled Parcels, writes the token and then the
         * arguments, and calls transact synchronously with flags 0. It reads the exception marker
         * and any result, and recycles both Parcels in a finally block even when an exception
         * escapes.
         */
        private static class Proxy implements IBluetoothPrintManager
        {
            /**
             * Shared by every Proxy instance and set through Stub.setDefaultImpl. It receives
             * calls only when transact returns false.
             */
            public static IBluetoothPrintManager sDefaultImpl;
            /**
             * The binder this Proxy sends each transaction through, and the value asBinder
             * returns.
             */
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public void addBarCode(Bundle bundle, final String s) throws RemoteException {
                // Parcels come from a shared pool, and the finally block recycles them. Using
                // either Parcel after return would touch a recycled object.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    // This flag-then-Bundle layout is what onTransact's readInt check expects for
                    // every method that takes a Bundle.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    data.writeString(s);
                    // The reply is read when transact reports the call was handled, or when no
                    // fallback exists. Only a false transact together with a set fallback sends
                    // the call to the fallback.
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception the service recorded in the reply,
                        // or consumes the marker that writeNoException wrote.
                        reply.readException();
                        return;
                    }
                    // The fallback receives the caller's original arguments, not the marshalled
                    // Parcel.
                    Stub.getDefaultImpl().addBarCode(bundle, s);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addImage(Bundle bundle, final byte[] array) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // A null array is written as length -1, and createByteArray on the service
                    // side turns it back into null.
                    data.writeByteArray(array);
                    if (this.mRemote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().addImage(bundle, array);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addQrCode(Bundle bundle, final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    data.writeString(s);
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().addQrCode(bundle, s);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addText(Bundle bundle, final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    data.writeString(s);
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().addText(bundle, s);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTexts(Bundle bundle, final List<Intchar> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Each Intchar is written through its own writeToParcel, so its layout must
                    // match what Intchar.CREATOR reads.
                    data.writeTypedList(list);
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().addTexts(bundle, list);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void feedLine(final int n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    data.writeInt(n);
                    // This is the same test as in addBarCode with the negation applied. The
                    // fallback runs only when transact returns false and a fallback exists, and
                    // every other outcome reads the reply.
                    if (!this.mRemote.transact(14, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().feedLine(n);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getBootloaderVersion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    // For getters, readException must come before readString. The exception marker
                    // precedes the result in the reply.
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBootloaderVersion();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getBtMac() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBtMac();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getConnectedState() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getConnectedState();
                    }
                    reply.readException();
                    // The state is whatever int the implementation returned. No range is checked
                    // on either side.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getDeviceStatus(final byte[] array) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    // The length written here becomes the size of the array the service allocates.
                    // A null array is sent as -1, which the service turns into a null argument.
                    if (array == null) {
                        data.writeInt(-1);
                    }
                    else {
                        data.writeInt(array.length);
                    }
                    if (this.mRemote.transact(16, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The reply is copied into the caller's own array in place, so the result
                        // comes back through the argument rather than a return value. The service
                        // allocated an array of the same length, so the sizes line up.
                        reply.readByteArray(array);
                        return;
                    }
                    // The fallback receives the same array object and is expected to fill it
                    // directly.
                    Stub.getDefaultImpl().getDeviceStatus(array);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDeviceType() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    // This method uses the positive form of the fallback test, with the same
                    // outcome as the inverted form in the other getters.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getDeviceType();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getFwVersion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFwVersion();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getHwVersion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getHwVersion();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This method is not part of the interface. It returns the same token that every
             * transaction writes first.
             */
            public String getInterfaceDescriptor() {
                return "com.melmerio.bluetoothprintservice.IBluetoothPrintManager";
            }

            @Override
            public String getSn() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSn();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setGray(final byte b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    data.writeByte(b);
                    // The gray value goes over as one raw byte, so a caller's value outside the
                    // byte range has already been narrowed by Java before it gets here.
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setGray(b);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startPrint() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    if (!this.mRemote.transact(15, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startPrint();
                    }
                    reply.readException();
                    // The int result is read only after the exception marker, mirroring
                    // writeNoException then writeInt in onTransact.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int updateFw(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melmerio.bluetoothprintservice.IBluetoothPrintManager");
                    // The string is the only argument, and the service reads it with readString
                    // before calling updateFw.
                    data.writeString(s);
                    if (!this.mRemote.transact(17, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateFw(s);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The Bundle may be null, in which case only a zero flag is sent. The string follows it.
     */
    void addBarCode(Bundle p0, String p1) throws RemoteException;

    /**
     * The byte array is sent whole in one transaction together with the optional Bundle.
     */
    void addImage(Bundle p0, byte[] p1) throws RemoteException;

    void addQrCode(Bundle p0, String p1) throws RemoteException;

    void addText(Bundle p0, String p1) throws RemoteException;

    /**
     * Elements are sent one by one with Intchar's parceling, and a null list round-trips as null
     * through the typed-list calls.
     */
    void addTexts(Bundle p0, List<Intchar> p1) throws RemoteException;

    /**
     * The count is sent unchanged as an int. Neither side checks its range.
     */
    void feedLine(int p0) throws RemoteException;

    String getBootloaderVersion() throws RemoteException;

    String getBtMac() throws RemoteException;

    /**
     * The service returns a plain int. Default returns 0.
     */
    int getConnectedState() throws RemoteException;

    /**
     * Out-parameter: the service sees only the length, and the caller's array receives the bytes
     * after the call.
     */
    void getDeviceStatus(byte[] p0) throws RemoteException;

    String getDeviceType() throws RemoteException;

    String getFwVersion() throws RemoteException;

    String getHwVersion() throws RemoteException;

    String getSn() throws RemoteException;

    /**
     * One raw byte is sent per call.
     */
    void setGray(byte p0) throws RemoteException;

    /**
     * The return code comes from the implementation. Default returns 0.
     */
    int startPrint() throws RemoteException;

    /**
     * The single string is sent unchanged, and the int result is returned to the caller.
     */
    int updateFw(String p0) throws RemoteException;

    /**
     * Every method does nothing or returns null or 0, and asBinder is null. An instance can be
     * passed to Stub.setDefaultImpl so that calls whose transact returns false still complete
     * without error.
     */
    class Default implements IBluetoothPrintManager
    {
        @Override
        public void addBarCode(Bundle bundle, String str) throws RemoteException {

        }

        @Override
        public void addImage(Bundle bundle,byte[] bAImage) throws RemoteException {

        }

        @Override
        public void addQrCode(Bundle bundle, String qrData) throws RemoteException {

        }

        @Override
        public void addText(Bundle bundle, String str) throws RemoteException {

        }

        @Override
        public void addTexts(Bundle bundle, List<Intchar> texts) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // A Default has no binder behind it, so callers must not expect to send it across
            // processes.
            return null;
        }

        @Override
        public void feedLine(int n) throws RemoteException {

        }

        @Override
        public String getBootloaderVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getBtMac() throws RemoteException {
            return null;
        }

        @Override
        public int getConnectedState() throws RemoteException {
            // Zero is the value every int-returning method here returns.
            return 0;
        }

        /**
         * The array is left untouched, so a caller sees whatever it held before the call.
         */
        @Override
        public void getDeviceStatus(byte[] state) throws RemoteException {

        }

        @Override
        public String getDeviceType() throws RemoteException {
            return null;
        }

        @Override
        public String getFwVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getHwVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getSn() throws RemoteException {
            return null;
        }

        @Override
        public void setGray(byte gray) throws RemoteException {

        }

        @Override
        public int startPrint() throws RemoteException {
            return 0;
        }

        @Override
        public int updateFw(String firmwarePath) throws RemoteException {
            // Returns 0 without looking at the string.
            return 0;
        }
    }
}
