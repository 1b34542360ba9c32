/*
 * Defines a Binder IPC contract for a wireless docker: reading its connection state and identity
 * strings, checking Ethernet link state, driving its serial ports and starting a firmware update
 * from a path. Stub is the service side: onTransact picks a branch by transaction code, reads the
 * arguments from the incoming Parcel, calls the abstract method, and writes an exception marker
 * followed by the result. Proxy is the client side: each method writes the interface token and
 * arguments, transacts, then reads the marker and result back. Both sides must read and write
 * fields in the same order. asInterface returns either a same-process object or a Proxy around a
 * remote binder, and a process-wide fallback implementation can answer a call the remote side did
 * not handle. Default returns zero, false or null for every call.
 */
package cn.com.melmerio.wirelessdockerservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *
 * wireless docker manager interface
 */
public interface IWirelessDockerManager extends IInterface {
	//wireless connect state
	public int getConnectedState() throws RemoteException;
	//docker name
	public String getConnectedDockerName() throws RemoteException;
	//docker sn
	public String getSn() throws RemoteException;
	//hardware version
	public String getHwVersion() throws RemoteException;
	//firmware version
	public String getFwVersion() throws RemoteException;
	//bootloader version
	public String getBootloaderVersion() throws RemoteException;
	//ethernet mac
	public String getEthMac() throws RemoteException;
	//bt mac
	public String getBtMac() throws RemoteException;

	//ethernet link state
	public boolean isEthLinkup() throws RemoteException;
	
	//open specified serial port
	public int openSerialPort(int port) throws RemoteException;

	//close specified serial port
	public int closeSerialPort(int port) throws RemoteException;

	//set specified serial port with specified baudrate
	public int setSerialPortBaudRate(int port, int baudrate)  throws RemoteException;

	//read data from specified port into returnData
	public int readFromSerialPort(int port, byte[] returnData, int datalen, int timeoutinms)  throws RemoteException;

	//write data to specified port
	public int writeToSerialPort(int port, byte[] data, int range, int timeoutinms)  throws RemoteException;
	
	//clear receive/send data for specified port
	public int clearSerialPortCache(int port) throws RemoteException;
	
	//get receive/send data size for specified port
	public int getSerialPortCacheNum(int port) throws RemoteException;
	
	//update firmware
	public int updateFw(String path) throws RemoteException;
	

	/**
	 * Abstract base a service extends to implement these methods; the Binder machinery calls
	 * onTransact on the service side for each incoming call.
	 */
	public static abstract class Stub extends android.os.Binder
			implements IWirelessDockerManager {
		/**
		 * Token written by every Proxy call and checked by every Stub branch, so both sides must
		 * use this exact string.
		 */
		private static final String DESCRIPTOR = "cn.com.melmerio.wirelessdockerservice.IWirelessDockerManager";
 
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so a
			// caller in the same process gets the object itself and skips parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Converts a raw binder into this interface, returning null for a null binder.
		 */
		public static IWirelessDockerManager asInterface(android.os.IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A non-null result means the binder lives in this process and implements the
			// interface, so it can be called directly; otherwise every call must go through Proxy
			// and a transaction.
			IInterface iin = (IInterface) binder.queryLocalInterface(DESCRIPTOR);
			if (((iin == null)) || (!(iin instanceof IWirelessDockerManager))) {
				return new Proxy(binder);
			}
			return (IWirelessDockerManager) iin;
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, in the same order
		 * as the interface methods; Stub and Proxy both use them, so renumbering or reordering
		 * changes what already built clients invoke.
		 */
		static final int TRANSACTION_getConnectedState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getConnectedDockerName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getSn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getHwVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getFwVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getBootloaderVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getEthMac = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getBtMac = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isEthLinkup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_openSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);	
		static final int TRANSACTION_closeSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setSerialPortBaudRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_readFromSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_writeToSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_clearSerialPortCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_getSerialPortCacheNum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_updateFw = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);

		/**
		 * Each branch returns true to report the code as handled; the read order inside a branch
		 * must match the write order in the matching Proxy method.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Answers the standard descriptor query with the token, without checking one from the
			// caller.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getConnectedState:{
				// Parcel.enforceInterface checks the token the Proxy wrote with
				// writeInterfaceToken and throws a SecurityException on mismatch, so a caller of
				// another interface cannot reach these methods by reusing the code number.
				data.enforceInterface(descriptor);
				int result = getConnectedState();
				// The no-exception marker must come before the result, because the Proxy's
				// readException consumes it first and then reads the value.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getConnectedDockerName:{
				data.enforceInterface(descriptor);
				String result = getConnectedDockerName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getSn:{
				data.enforceInterface(descriptor);
				String result = getSn();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getHwVersion:{
				data.enforceInterface(descriptor);
				String result = getHwVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getFwVersion:{
				data.enforceInterface(descriptor);
				String result = getFwVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getBootloaderVersion:{
				data.enforceInterface(descriptor);
				String result = getBootloaderVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getEthMac:{
				data.enforceInterface(descriptor);
				String result = getEthMac();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getBtMac:{
				data.enforceInterface(descriptor);
				String result = getBtMac();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_isEthLinkup:{
				data.enforceInterface(descriptor);
				boolean result = isEthLinkup();
				reply.writeNoException();
				// Booleans travel as an int, 1 or 0; the Proxy turns any non-zero value back into
				// true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openSerialPort:{
				data.enforceInterface(descriptor);
				int result = openSerialPort(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_closeSerialPort:{
				data.enforceInterface(descriptor);
				int result = closeSerialPort(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setSerialPortBaudRate:{
				data.enforceInterface(descriptor);
				// Java evaluates arguments left to right, so the first readInt is the port and the
				// second the baud rate, matching the Proxy's write order.
				int result = setSerialPortBaudRate(data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_readFromSerialPort:{
				data.enforceInterface(descriptor);
				// The payload is port, buffer length or -1, requested length, then timeout; only
				// the buffer's length crosses the wire, not its contents.
				int onPort = data.readInt();
				int dataLen = 0;
				byte[] readData = null;
				// a negative length means the caller passed no buffer
				int len = data.readInt();
				// For a caller buffer of 64 bytes, len is 64 and a fresh zeroed 64-byte array is
				// handed to the implementation to fill; for -1 the implementation receives null.
				if (len >= 0) {
					dataLen = len;
					readData = new byte[dataLen];
				}
				// The two remaining readInt calls yield the requested length and then the timeout
				// in milliseconds, in that order.
				int result = readFromSerialPort(onPort, readData, data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				// The buffer goes back after the result because the Proxy reads the result int
				// first and then copies these bytes into the caller's array.
				reply.writeByteArray(readData);
				return true;
			}
			case TRANSACTION_writeToSerialPort:{
				data.enforceInterface(descriptor);
				// Arguments are read as port, byte array, range, then timeout, matching the order
				// the Proxy writes them.
				int result = writeToSerialPort(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_clearSerialPortCache:{
				data.enforceInterface(descriptor);
				int result = clearSerialPortCache(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getSerialPortCacheNum:{
				data.enforceInterface(descriptor);
				int result = getSerialPortCacheNum(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_updateFw:{
				data.enforceInterface(descriptor);
				// The firmware path arrives as a string and only the int result is returned.
				int result = updateFw(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			// Codes not listed above go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that turns each call into a transaction on the remote binder
		 * held in mRemote.
		 */
		private static class Proxy implements IWirelessDockerManager {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				// Returns the remote binder rather than this object, since the Proxy is only a
				// local front for it.
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public int getConnectedState() throws RemoteException {
				// Both parcels come from the Parcel pool and are recycled in the finally block on
				// every path, including the early return to the fallback implementation.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getConnectedState, _data, _reply, 0);
					// transact returns false when the remote side did not handle the code; only
					// then, and only if a fallback was registered with setDefaultImpl, is the call
					// answered locally instead.
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getConnectedState();
					}
					// Rethrows an exception the service wrote into the reply; otherwise it
					// consumes the no-exception marker so the next read is the result.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getConnectedDockerName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getConnectedDockerName, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getConnectedDockerName();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getSn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getSn, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getSn();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getHwVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getHwVersion, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getHwVersion();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getFwVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getFwVersion, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getFwVersion();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getBootloaderVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getBootloaderVersion, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getBootloaderVersion();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getEthMac() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getEthMac, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getEthMac();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getBtMac() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getBtMac, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getBtMac();
					}
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean isEthLinkup() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_isEthLinkup, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().isEthLinkup();
					}
					_reply.readException();

					// Mirrors the service's 1 or 0 encoding: any non-zero int reads as true.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int openSerialPort(int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_openSerialPort, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().openSerialPort(port);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int closeSerialPort(int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_closeSerialPort, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().closeSerialPort(port);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int setSerialPortBaudRate(int port, int baudrate)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Port then baud rate, the order the service reads them in.
					_data.writeInt(port);
					_data.writeInt(baudrate);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_setSerialPortBaudRate, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().setSerialPortBaudRate(port, baudrate);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int readFromSerialPort(int port, byte[] returnData,
					int datalen, int timeoutinms) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					// -1 tells the service there is no buffer, so it passes null to the
					// implementation; otherwise only the length is sent and the contents stay
					// local.
					if (returnData == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(returnData.length);
					}
					_data.writeInt(datalen);
					_data.writeInt(timeoutinms);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_readFromSerialPort, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().readFromSerialPort(port, returnData, datalen, timeoutinms);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Parcel.readByteArray copies the returned bytes into the caller's array in
					// place, which requires the lengths to agree; they do because the service
					// allocated its buffer with the length sent above.
					_reply.readByteArray(returnData);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int writeToSerialPort(int port, byte[] data, int range,
					int timeoutinms) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					// The whole array is sent along with range, and the service receives all of
					// it.
					_data.writeByteArray(data);
					_data.writeInt(range);
					_data.writeInt(timeoutinms);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_writeToSerialPort, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().writeToSerialPort(port, data, range, timeoutinms);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int clearSerialPortCache(int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_clearSerialPortCache, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().clearSerialPortCache(port);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int getSerialPortCacheNum(int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getSerialPortCacheNum, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getSerialPortCacheNum(port);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int updateFw(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = -1;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The path is sent as a string; whether it names a file the service can open
					// depends on the service process.
					_data.writeString(path);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_updateFw, _data, _reply, 0);
					if (_status == false && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().updateFw(path);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Process-wide fallback shared by every Proxy instance; it is only consulted when a
			 * transaction returns false.
			 */
			public static IWirelessDockerManager sDefaultImpl;
		}

		/**
		 * Accepts only the first non-null implementation; later calls, or a null argument, return
		 * false and leave the stored fallback unchanged, so it cannot be replaced or cleared here.
		 */
		public static boolean setDefaultImpl(IWirelessDockerManager impl) {
			if (Stub.Proxy.sDefaultImpl == null && impl != null) {
				Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IWirelessDockerManager getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}
	}

	/**
	 * Nested in an interface, this class is implicitly public and static; every method returns
	 * zero, false or null and asBinder returns null, so it has no binder to pass across processes.
	 */
	class Default implements IWirelessDockerManager{
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public int getConnectedState() throws RemoteException {
			return 0;
		}

		@Override
		public String getConnectedDockerName() throws RemoteException {
			return null;
		}

		@Override
		public String getSn() throws RemoteException {
			return null;
		}

		@Override
		public String getHwVersion() throws RemoteException {
			return null;
		}

		@Override
		public String getFwVersion() throws RemoteException {
			return null;
		}

		@Override
		public String getBootloaderVersion() throws RemoteException {
			return null;
		}

		@Override
		public String getEthMac() throws RemoteException {
			return null;
		}

		@Override
		public String getBtMac() throws RemoteException {
			return null;
		}

		@Override
		public boolean isEthLinkup() throws RemoteException {
			return false;
		}

		@Override
		public int openSerialPort(int port) throws RemoteException {
			return 0;
		}

		@Override
		public int closeSerialPort(int port) throws RemoteException {
			return 0;
		}

		@Override
		public int setSerialPortBaudRate(int port, int baudrate) throws RemoteException {
			return 0;
		}

		/**
		 * Leaves returnData untouched and reports zero, so a caller sees an unchanged buffer.
		 */
		@Override
		public int readFromSerialPort(int port, byte[] returnData, int datalen, int timeoutinms) throws RemoteException {
			return 0;
		}

		@Override
		public int writeToSerialPort(int port, byte[] data, int range, int timeoutinms) throws RemoteException {
			return 0;
		}

		@Override
		public int clearSerialPortCache(int port) throws RemoteException {
			return 0;
		}

		@Override
		public int getSerialPortCacheNum(int port) throws RemoteException {
			return 0;
		}

		@Override
		public int updateFw(String path) throws RemoteException {
			return 0;
		}
	}
}
