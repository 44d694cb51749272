package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalrorel.sdk.android.ABService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Puts the Play store stand-in (stubs/java/stubs/PlayStore) where the app binds it under Robolectric, for the
 * tests and the start, and does for the billing service what Android does and Robolectric only records.
 */
public final class PlayStoreHost {

    /** The store's billing service answers BillingService's binding from now on. */
    public static PlayStore.Billing registerBilling(boolean supported) {
        Application app = RuntimeEnvironment.getApplication();
        PlayStore.Billing billing = new PlayStore.Billing(app, supported);
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.BILLING_ACTION).setPackage(PlayStore.PACKAGE),
                new ComponentName(PlayStore.PACKAGE, "MarketBillingService"), billing);
        // BillingRequest waits for the connection on the calling thread; Android connects meanwhile on the main one
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        return billing;
    }

    /** The store's licensing service answers HostActivity's binding from now on. */
    public static PlayStore.Licensing registerLicensing() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStore.Licensing licensing = new PlayStore.Licensing(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.LICENSING_ACTION).setPackage(PlayStore.PACKAGE),
                new ComponentName(PlayStore.PACKAGE, "LicensingService"), licensing);
        return licensing;
    }

    /** Turns the main looper (broadcasts reach CommonReceiver) and runs each start of ABService, until none is left. */
    public static void deliver() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        int startId = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (intent.getComponent() != null && ABService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ABService.class, intent).create().startCommand(0, ++startId);
            }
        }
    }
}
