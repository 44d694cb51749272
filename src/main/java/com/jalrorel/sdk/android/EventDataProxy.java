package com.jalrorel.sdk.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote side of an ILicenseResultListener: sends verifyLicense (transaction 1, one-way).
 */
final class EventDataProxy implements EventData {
    private final IBinder remote;

    EventDataProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void dispatch(int id, String type, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
            data.writeInt(id);
            data.writeString(type);
            data.writeString(value);
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
