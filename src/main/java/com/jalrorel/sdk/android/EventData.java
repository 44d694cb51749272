/*
 * Binder-style interface that passes an id, a type and a value across processes.
 */
package com.jalrorel.sdk.android;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface EventData extends IInterface {
    public abstract void dispatch(int id, String type, String value) throws RemoteException;
}
