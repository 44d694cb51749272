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
}
