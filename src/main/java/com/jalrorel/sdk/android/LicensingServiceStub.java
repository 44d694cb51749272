package com.jalrorel.sdk.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicensingServiceStub extends android.os.Binder implements
		RemoteEventService {

	private static final java.lang.String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

	private static final int TRANSACTION_checkLicense = 1;

	public LicensingServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static RemoteEventService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof RemoteEventService) {
			return (RemoteEventService) iin;
		}
		return new Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_checkLicense: {
			data.enforceInterface(DESCRIPTOR);
			long requestId;
			requestId = data.readLong();
			java.lang.String name;
			name = data.readString();
			IBinder binder = data.readStrongBinder();
			EventData listener;
			if (binder == null) {
				listener = null;
			} else {
				// reuse a local listener, otherwise talk to the remote one through a proxy
				IInterface local = binder.queryLocalInterface("com.android.vending.licensing.ILicenseResultListener");
				listener = local != null && local instanceof EventData ? (EventData) local : new EventDataProxy(binder);
			}
			this.dispatch(requestId, name, listener);
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	private static class Proxy implements RemoteEventService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		public IBinder asBinder() {
			return remote;
		}

		public void dispatch(long requestId, String name, EventData listener) throws RemoteException {
			Parcel data = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(requestId);
				data.writeString(name);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				remote.transact(TRANSACTION_checkLicense, data, null, IBinder.FLAG_ONEWAY);
			} finally {
				data.recycle();
			}
		}
	}
}
