/*
 * Defines the binder interface for the Android market billing service, which carries one call
 * taking and returning a Bundle. Stub is the receiving side: onTransact unpacks the request, calls
 * sendBillingRequest and writes the result back. Proxy is the calling side: it packs the arguments
 * into a Parcel and sends them through the remote binder. asInterface chooses between a local Stub
 * and a new Proxy.
 */
package com.jalrorel.sdk.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface BundleService extends IInterface {

	public Bundle sendBillingRequest(Bundle args) throws RemoteException;
	
	/** Binder glue of com.android.vending.billing.IMarketBillingService (one call, transaction 1). */
	public static abstract class Stub extends Binder implements BundleService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static BundleService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// When the binder lives in the same process, the Stub object itself is returned and no
			// parceling happens.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof BundleService) {
				return (BundleService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_sendBillingRequest: {
				data.enforceInterface(DESCRIPTOR);
				// A leading int flag marks whether a Bundle follows: 1 means one does, and 0 means
				// args is null.
				Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				Bundle result = this.sendBillingRequest(args);
				// The status must come before the result, because the proxy's readException reads
				// it first.
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Codes other than the two handled ones go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements BundleService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendBillingRequest(Bundle args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (args != null) {
						data.writeInt(1);
						args.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags of 0 make a two-way call that waits for the reply.
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
