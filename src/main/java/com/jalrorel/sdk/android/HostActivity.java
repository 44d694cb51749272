package com.jalrorel.sdk.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Licence checker of the License Verification Library: binds the Google Play licensing
 * service, sends one check per ScreenBinding and hands the signed answer back to it.
 */
final class HostActivity implements ServiceConnection {
    private static final SecureRandom random = new SecureRandom();

    private RemoteEventService service;
    final PublicKey publicKey;
    private final Context context;
    private final LicenseObserver policy;
    Handler handler;
    private final String packageName;
    private final String versionCode;
    final Set<ScreenBinding> checksInProgress = new HashSet<ScreenBinding>();
    private final Queue<ScreenBinding> pendingChecks = new LinkedList<ScreenBinding>();

    HostActivity(Context context, SessionClient policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = generatePublicKey(encodedPublicKey);
        this.packageName = context.getPackageName();
        this.versionCode = getVersionCode(context, this.packageName);
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Codec.decode(encodedPublicKey);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts a licence check; the answer goes to the callback. */
    synchronized void show(LicenseCallback callback) {
        if (policy.isAllowed()) {
            callback.onConnecting();
        } else {
            ScreenBinding validator = new ScreenBinding(policy, new LicensedPolicy(), callback,
                    random.nextInt(), packageName, versionCode);
            if (service == null) {
                try {
                    Intent intent = new Intent("com.android.vending.licensing.ILicensingService");
                    intent.setPackage("com.android.vending");
                    if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                        pendingChecks.offer(validator);
                    } else {
                        detach(validator);
                    }
                } catch (SecurityException e) {
                    callback.onError(LicenseError.MISSING_PERMISSION);
                }
            } else {
                pendingChecks.offer(validator);
                runChecks();
            }
        }
    }

    private void runChecks() {
        ScreenBinding validator;
        while ((validator = pendingChecks.poll()) != null) {
            try {
                service.dispatch(validator.id, validator.name, new TimedCallback(this, validator));
                checksInProgress.add(validator);
            } catch (RemoteException e) {
                detach(validator);
            }
        }
    }

    synchronized void finishCheck(ScreenBinding validator) {
        checksInProgress.remove(validator);
        if (checksInProgress.isEmpty()) {
            cleanupService();
        }
    }

    /** No answer from the service: let the policy decide on a RETRY. */
    synchronized void detach(ScreenBinding validator) {
        policy.onLicenseResult(LicenseResult.RETRY, null);
        if (policy.isAllowed()) {
            validator.controller.onConnecting();
        } else {
            validator.controller.onSuccess();
        }
    }

    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = LicensingServiceStub.asInterface(binder);
        runChecks();
    }

    public synchronized void onServiceDisconnected(ComponentName name) {
        // checks in progress end through their timeouts
        service = null;
    }

    private void cleanupService() {
        if (service != null) {
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
            }
            service = null;
        }
    }

    synchronized void dismiss() {
        cleanupService();
        handler.getLooper().quit();
    }

    private static String getVersionCode(Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
