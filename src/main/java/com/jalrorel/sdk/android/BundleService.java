package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleService extends IInterface {

	public Bundle call(Bundle args) throws RemoteException;
	
}
