package com.jalrorel.sdk.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Billing manager to control application in-app billing operations.
 */
public final class BillingManager implements BillingPort {
	private static final byte[] storageKeyBytes = new byte [] {};
	// the only instance of the manager
	private static BillingManager instance = null;
    
    // Billing service to access Google Play market
    private static ABService service = null;
    // Application-side responsive listener instance to notify about purchase status
    public static BillingCallback callback = null;
    
	// Reflected call of startIntentSender method of the activity context
	private static Method startIntentSenderMethod = null;
	// Temporary objects to hold the reflected call parameters
	private static Object[] intentSenderArgs = new Object[5];
	private static final Class[] intentSenderParamTypes = {
		IntentSender.class, Intent.class, int.class, int.class, int.class };

	public static final BillingPort getInstance(BillingCallback callback) {
		if (service == null)
			// in-app purchase service is unavailable 
			return null;
		else
			BillingManager.callback = callback;
		
		if (instance != null)
			// return active instance of manager
			return instance;
		
		// First time initialization
		instance = new BillingManager();
		// Check service readiness
		boolean isSupported = (service != null? service.isBillingSupported() : false);
		if (isSupported) {
			if (!loadPurchases())
				// nothing stored locally
				service.restoreTransactions();
		} else {
			// Clear reference
			instance = null;
			return null;
		}

		return instance;
	}
	
	protected static void sendIntent(PendingIntent intent, Intent fillIntent) {
		if (BillingManager.startIntentSenderMethod != null) {
			try {
				BillingManager.intentSenderArgs[0] = intent.getIntentSender();
				BillingManager.intentSenderArgs[1] = fillIntent;
				BillingManager.intentSenderArgs[2] = 0;
				BillingManager.intentSenderArgs[3] = 0;
				BillingManager.intentSenderArgs[4] = 0;
				BillingManager.startIntentSenderMethod.invoke(AppCtrl.context,
						BillingManager.intentSenderArgs);
			} catch (Exception e) {
			}
		} else  {
			try {
				intent.send(AppCtrl.context, 0, fillIntent);
			} catch (PendingIntent.CanceledException ce) {
			}
		}
	}
	
	/**
	 * The array of pending transactions reported by Google Play
	 */
	protected static final Vector pendingPurchases = new Vector();
	private static Hashtable purchaseCache = new Hashtable();
	// auxiliary flag, set whenever the queue is changed or reloaded
	private static boolean persistEnabled = true;
	// prevent writing of the storage
	protected static boolean storageDisabled = false;
	
	/*
	 * Put the transaction in the queue and notify application of pending results
	 */
	protected static boolean queuePurchase(Purchase data) {
		BillingManager.persistEnabled = true;
		// append transaction status to the end of queue
		pendingPurchases.add(data);
		// Prepare result to notification
		boolean result = false;
		try {
			// Notify with the status of the transaction
			result = (callback == null? false :
				callback.onPurchaseStateChanged(data.state, data.productId, data.developerPayload));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	// Create instance of billing service
	public static final void initService() {
		if (service == null) {
			service = new ABService();
			service.setContext(AppCtrl.context);
			// try to resolve start intent methods
			try {
				startIntentSenderMethod = AppCtrl.context
				.getClass().getMethod("startIntentSender",
						BillingManager.intentSenderParamTypes);
			} catch (SecurityException e) {
				startIntentSenderMethod = null;
			} catch (NoSuchMethodException e) {
				startIntentSenderMethod = null;
			}
		}
	}
	
	// Destroy instance of Google Play billing service
	public static final void shutdownService() {
		if (service != null) {
			service.unbind();
			service = null;
			callback = null;
		}
	}
	
	// Store previously notified purchase transactions to the external device
	protected static final void savePurchases() {
        synchronized (pendingPurchases) {
			try {
				RecordStore.deleteRecordStore(storageName());
			} catch (Exception e) { }
        	
        	if (storageDisabled)
        		return;
        	
			RecordStore rs = null;
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;
			
			try {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				// Must start with certain flag
				dos.writeByte(1);
				// Store number of items in list
				int count = pendingPurchases.size();
				dos.writeInt(count);
				if (count > 0) {
					// serialize each transaction in the list
					Enumeration en = pendingPurchases.elements();
					while (en.hasMoreElements()) {
						Purchase data = (Purchase) en.nextElement();
						dos.writeInt(data.state);
						dos.writeUTF(UiTask.toNullMarker(data.notificationId));
						dos.writeUTF(UiTask.toNullMarker(data.productId));
						dos.writeUTF(UiTask.toNullMarker(data.orderId));
						dos.writeLong(data.purchaseTime);
						dos.writeUTF(UiTask.toNullMarker(data.developerPayload));
					}
				}
				
				byte[] b = bos.toByteArray();
				// release the stream
				SdkUtils.closeOutput(dos);
				
				rs = RecordStore.open(storageName(), true);
				// the record should be just one
				rs.addRecord(b, 0, b.length);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				SdkUtils.closeStore(rs);
			}
        }
	}
	
	// Read list of purchases
	private static final boolean loadPurchases() {
		synchronized(pendingPurchases) {
			RecordStore rs = null;
			try {
				// not creating entry automatically
				rs = RecordStore.open(storageName(), false);
				byte[] b = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				// Clear previous collection of items
				pendingPurchases.clear();
				BillingManager.persistEnabled = true;
				// ignore initial flag
				dis.readByte();
				// number of purchases keeping
				int count = dis.readInt();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Purchase p = new Purchase(
						dis.readInt(),
						UiTask.fromNullMarker(dis.readUTF()),
						UiTask.fromNullMarker(dis.readUTF()),
						UiTask.fromNullMarker(dis.readUTF()),
						dis.readLong(),
						UiTask.fromNullMarker(dis.readUTF()));
						// append to the transaction queue
						pendingPurchases.add(p);
					}
				}
				
				SdkUtils.closeInput(dis);
			} catch (Exception e) { 
				return false; 
			}
			finally {
				SdkUtils.closeStore(rs);
			}
		}
		
		return true;
	}
	
	private static final String storageName() {
		return UiTask.getDeviceId() + SdkUtils.bytesToUtf(storageKeyBytes, true);
	}

	@Override
	public final int requestPurchase(String transactionId, String itemId) {
		return (service != null?
				service.requestPurchase(transactionId, itemId) : 8);
	}

	@Override
	public final void dispose() {
		// store operations history
		savePurchases();
		// drop static references
		instance = null;
		callback = null;
	}

}
