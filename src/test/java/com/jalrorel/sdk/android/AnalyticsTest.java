package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics as AppCtrl runs it (ServiceManager.start/stop), on the Google Analytics v1 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theFirstStartIsSentOnceAndALaterStartSendsNothing() throws Exception {
        Activity first = startProcess();
        int before = firstStartEvents();
        ServiceManager.start();
        assertEquals("the first start sends AppFirstStart", before + 1, firstStartEvents());
        String[] event = GoogleAnalyticsTracker.getInstance().sentEvents().get(sentCount() - 1);
        assertEquals(first.getPackageName(), event[1]);
        ServiceManager.stop();

        startProcess();
        ServiceManager.start();
        assertEquals("GA_INST keeps a later start from sending it again", before + 1, firstStartEvents());
        ServiceManager.stop();
    }

    @Test
    public void theInstallReferrerBroadcastReachesTheAnalyticsReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=news"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=news", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
    }

    /** A new start of the app: a new activity, and Analytics' cached state gone as in a new process. */
    private static Activity startProcess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        Field mode = Analytics.class.getDeclaredField("trackingMode");
        mode.setAccessible(true);
        mode.setByte(null, (byte) 0);
        return activity;
    }

    private static int sentCount() {
        return GoogleAnalyticsTracker.getInstance().sentEvents().size();
    }

    private static int firstStartEvents() {
        int n = 0;
        for (String[] e : GoogleAnalyticsTracker.getInstance().sentEvents()) {
            if ("AppFirstStart".equals(e[0])) {
                n++;
            }
        }
        return n;
    }
}
