package com.android.app.manager.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XmppConnectInterface extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements XmppConnectInterface {
		private static final String DESCRIPTOR = "com.android.app.manager.xmpp.XmppConnectInterface";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.android.app.manager.xmpp.XmppConnectInterface
		 * interface, generating a proxy if needed.
		 */
		public static XmppConnectInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof XmppConnectInterface))) {
				return ((XmppConnectInterface) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		static final int TRANSACTION_login = 1;
		static final int TRANSACTION_sendMessage = 2;
	  

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_login: {
				data.enforceInterface(DESCRIPTOR);
				String xmppUser = data.readString();
				String xmppPassowrd = data.readString();
				this.login(xmppUser,xmppPassowrd);
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				String from = data.readString();
				String to = data.readString();
				String content = data.readString();
				String uuid = data.readString();
				boolean result = this.sendMessage(from, to, content, uuid);
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements XmppConnectInterface {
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

			public void login(String xmppUser, String xmppPassowrd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(xmppUser);
					_data.writeString(xmppPassowrd);
					mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean sendMessage(String from, String to, String content, String uuid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(from);
					_data.writeString(to);
					_data.writeString(content);
					_data.writeString(uuid);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					_result = ((0 != _reply.readInt()));
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
		}
	}

	public void login(String xmppUser, String xmppPassowrd) throws RemoteException;
	public boolean sendMessage(String from, String to, String content, String uuid) throws RemoteException;
}
