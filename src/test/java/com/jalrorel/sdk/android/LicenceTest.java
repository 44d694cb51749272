package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LicenceServer;
import stubs.PlayStore;
import stubs.PlayStoreHost;

/** The licence check refuses through each of its hosts' stand-ins; its dialog then ends the application. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    static final int XOR = 0x2A;
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        Field mode = LicenseChecker.class.getDeclaredField("loadState");
        mode.setAccessible(true);
        mode.setInt(null, -1);
    }

    /** The config table as the check reads it: hex of each value's bytes XOR-ed with the key. */
    private static Hashtable config(String mode, String url) {
        Hashtable table = new Hashtable();
        table.put("licMode", SdkUtils.toHex(mode.getBytes(), XOR));
        table.put("licUrl", SdkUtils.toHex(url.getBytes(), XOR));
        return table;
    }

    private static int verdict(Hashtable table) {
        return Integer.parseInt((String) table.get(new String(SecureStore.defaultKey)));
    }

    /**
     * Turns the main looper until the check's dialog shows, presses its button, waits for the check's thread and for
     * the checker's own thread to end the application.
     */
    private AlertDialog confirmDialog(Thread check) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        AlertDialog dialog;
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()) {
            assertTrue("the licence dialog shows", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        check.join(10000);
        while (!activity.isFinishing() && System.currentTimeMillis() < end + 10000) {
            Thread.sleep(5);
        }
        return dialog;
    }

    @Test
    public void licenceServerRefusesAndTheDialogEndsTheApp() throws Exception {
        LicenceServer server = new LicenceServer();
        Hashtable table = config("server", server.url());
        LicenseChecker.applyConfig(table, "licMode", XOR);
        assertTrue(LicenseChecker.shouldBlock(table, "licUrl", XOR));

        Thread check = new Thread(() -> LicenseChecker.verifyAndStore(table, "licUrl", XOR));
        check.start();
        AlertDialog dialog = confirmDialog(check);
        server.stop();
        assertEquals("Licence check", shadowOf(dialog).getTitle().toString());
        assertEquals("This copy is not licensed.", shadowOf(dialog).getMessage().toString());

        assertEquals(1, server.requests());
        assertTrue("not licensed", verdict(table) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeModeWithoutKeyRefusesAndTheDialogEndsTheApp() throws Exception {
        PlayStoreHost.registerLicensing();
        Hashtable table = config("market", "");
        LicenseChecker.applyConfig(table, "licMode", XOR);

        Thread check = new Thread(() -> LicenseChecker.verifyAndStore(table, "licUrl", XOR));
        check.start();
        confirmDialog(check);

        assertSame(LicenseChecker.stateError, LicenseChecker.state);
        assertTrue("not licensed", verdict(table) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLicensingServiceAnswersNotLicensed() throws Exception {
        PlayStoreHost.registerLicensing();
        Hashtable table = new Hashtable();
        LicenseChecker.state = null;
        HostActivity host = new HostActivity(activity, new SessionClient(activity,
                new SessionConfig(new byte[0], activity.getPackageName(), "device"), table,
                "licensed".getBytes(), "yes".getBytes(), new byte[0]), anyPublicKey());

        host.show(new DefaultLicenseCallback());
        long end = System.currentTimeMillis() + 10000;
        while (LicenseChecker.state == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        host.dismiss();
        assertSame(LicenseChecker.stateLocked, LicenseChecker.state);
        assertNull(table.get("licensed"));
    }

    /** A public key of the test's own, so that the check gets as far as the store's licensing service. */
    private static String anyPublicKey() throws Exception {
        return java.util.Base64.getEncoder().encodeToString(
                java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
    }

    @Test
    public void emptyConfigValuesDoNotPassTheCheck() {
        Hashtable table = config("", "");
        LicenseChecker.applyConfig(table, "licMode", XOR);

        assertTrue(LicenseChecker.shouldBlock(table, "licUrl", XOR));
        assertTrue("not licensed", LicenseChecker.verifyAndStore(table, "licUrl", XOR) > 0);
    }
}
