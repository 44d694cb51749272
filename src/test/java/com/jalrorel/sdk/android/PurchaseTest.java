package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlayStore;
import stubs.PlayStoreHost;

/** The paid unlock (product 0) through Platform, BillingManager and the store's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    static final String BONUS = "scrubs.minigames";

    /** Answers the purchase callback the way the game's SaveProfile does: 0 (purchased) unlocks, 2 (refunded) locks. */
    public static final class Profile extends Platform {
        static int bonusMask;

        @Override
        protected void onPurchaseStateChanged(int code, int state) {
            if (code == 0 && state == 0) {
                bonusMask = 63;
            } else if (code == 0 && state == 2 && bonusMask == 63) {
                bonusMask = 0;
            }
        }

        @Override
        protected void write(DataWriter out) {
        }

        @Override
        protected void read(LineDataInputStream in) {
        }
    }

    private Platform profile;

    @Before
    public void start() {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());
        Localization.put("PRODUCT_0", BONUS);
        SlotManager.slots.removeAllElements();
        SlotManager.init(Profile.class);
        SlotManager.addSlot("tester");
        profile = SlotManager.getCurrentSlot();
        Profile.bonusMask = 0;
    }

    @After
    public void stop() throws Exception {
        BillingPort billing = BillingManager.getInstance(profile);
        if (billing != null) {
            billing.dispose();
        }
        BillingManager.shutdownService();
        Localization.getTable().remove("PRODUCT_0");
        SlotManager.slots.removeAllElements();
        Field current = SlotManager.class.getDeclaredField("currentSlot");
        current.setAccessible(true);
        current.set(null, null);
    }

    @Test
    public void unpaidStaysLockedUntilTheStoreReportsThePurchase() {
        PlayStore.Billing store = PlayStoreHost.registerBilling(true);
        BillingManager.initService();

        assertTrue(Platform.canPurchase(0));
        assertFalse("the store cancels the purchase", profile.buy(0));
        PlayStoreHost.deliver();
        assertFalse(profile.hasPurchase(0));
        assertEquals(0, Profile.bonusMask);

        store.reportPurchase(BONUS, 0);
        PlayStoreHost.deliver();
        assertTrue(profile.hasPurchase(0));
        assertEquals(63, Profile.bonusMask);
    }

    @Test
    public void refundLocksAgain() {
        PlayStore.Billing store = PlayStoreHost.registerBilling(true);
        BillingManager.initService();
        assertTrue(Platform.canPurchase(0));
        store.reportPurchase(BONUS, 0);
        PlayStoreHost.deliver();
        assertEquals(63, Profile.bonusMask);

        store.reportPurchase(BONUS, 2);
        PlayStoreHost.deliver();
        assertFalse(profile.hasPurchase(0));
        assertEquals(0, Profile.bonusMask);
    }

    @Test
    public void billingNotSupportedOffersNoPurchase() {
        PlayStoreHost.registerBilling(false);
        BillingManager.initService();

        assertFalse(Platform.canPurchase(0));
        assertFalse(profile.buy(0));
        assertEquals(0, Profile.bonusMask);
    }
}
