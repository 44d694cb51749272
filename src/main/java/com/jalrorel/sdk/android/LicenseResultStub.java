package com.jalrorel.sdk.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseResultStub extends Binder implements EventData {
   public LicenseResultStub() {
      this.attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
      case 1:
         data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
         int _arg0 = data.readInt();
         String _arg1 = data.readString();
         String _arg2 = data.readString();
         this.dispatch(_arg0, _arg1, _arg2);
         return true;
      case 1598968902:
         reply.writeString("com.android.vending.licensing.ILicenseResultListener");
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
