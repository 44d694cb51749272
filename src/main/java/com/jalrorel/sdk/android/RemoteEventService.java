/*
 * Android binder interface with one call sending an event name, a long value and event data.
 */
package com.jalrorel.sdk.android;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteEventService extends IInterface {

  void dispatch(long creadAt, String eventName, EventData data) throws RemoteException;
}
