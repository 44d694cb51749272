package com.jalrorel.sdk.android;

import static com.jalrorel.sdk.android.FormScreenTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The store activity's payment list and forms on the SdkCore stand-in (a user who has not paid). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private StoreActivity store;
    private ExpandableListView list;

    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("productCode", "bonus_levels");
        store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = find(store.getWindow().getDecorView(), ExpandableListView.class).get(0);
    }

    private static String texts(View row) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(row, TextView.class)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    /** Opens the payment method of the row and returns its form. */
    private ViewGroup openForm(int group) {
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0))
                - list.getFirstVisiblePosition());
    }

    private static String shownAnswer() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void storeListsThePaymentMethodsWithPrices() {
        openStore();
        String price = String.format("%.2f", 0.99) + "USD";
        assertEquals(4, list.getChildCount());
        assertEquals("Credit card|" + price + "|", texts(list.getChildAt(0)));
        assertEquals("Prepaid card|" + price + "|", texts(list.getChildAt(1)));
        assertEquals("CyberCash|" + price + "|", texts(list.getChildAt(2)));
        assertEquals("Phone bill|" + price + "|", texts(list.getChildAt(3)));
    }

    @Test
    public void theLoginFormStandsBelowTheActionBar() {
        openStore();
        int[] at = new int[2];
        find(((ViewGroup) list.getParent()).getChildAt(0), EditText.class).get(0).getLocationInWindow(at);
        assertTrue("account field at y " + at[1], at[1] >= store.getActionBar().getHeight());
    }

    @Test
    public void cardPaymentIsSentToTheEngineAndItsAnswerNotPurchasedIsShown() {
        openStore();
        ViewGroup form = openForm(0);
        List<EditText> fields = find(form, EditText.class);
        fields.get(0).setText("4111111111111111");
        fields.get(1).setText("1234");
        Button pay = find(form, Button.class).get(0);
        assertTrue(pay.isEnabled());
        pay.performClick();
        assertEquals("not purchased", shownAnswer());
    }

    @Test
    public void loginIsSentToTheEngineAndItsAnswerIsShown() {
        openStore();
        View login = ((ViewGroup) list.getParent()).getChildAt(0);
        List<EditText> fields = find(login, EditText.class);
        fields.get(0).setText("ann@example.com");
        fields.get(1).setText("secret");
        Button button = find(login, Button.class).get(0);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("login failed", shownAnswer());
    }

    @Test
    public void anEmptyRequiredFieldKeepsSubmitDisabled() {
        openStore();
        // card number and PIN
        ViewGroup card = openForm(0);
        List<EditText> fields = find(card, EditText.class);
        Button pay = find(card, Button.class).get(0);
        assertFalse(pay.isEnabled());
        fields.get(0).setText("4111111111111111");
        assertFalse("PIN empty", pay.isEnabled());
        fields.get(1).setText("1234");
        fields.get(0).setText("");
        assertFalse("number emptied", pay.isEnabled());

        // login: account and password
        View login = ((ViewGroup) list.getParent()).getChildAt(0);
        find(login, EditText.class).get(0).setText("ann@example.com");
        assertFalse("password empty", find(login, Button.class).get(0).isEnabled());

        // phone bill: the four fields and the terms box, ticked last
        ViewGroup phone = openForm(3);
        fields = find(phone, EditText.class);
        Button send = find(phone, Button.class).get(0);
        Button confirm = find(phone, Button.class).get(2); // after the terms box, itself a Button
        fields.get(0).setText("123456");
        fields.get(1).setText("900101");
        assertFalse("second part empty", send.isEnabled());
        fields.get(2).setText("1234567");
        fields.get(3).setText("0105550123");
        assertTrue(send.isEnabled());
        assertFalse("terms not accepted", confirm.isEnabled());
        find(phone, CheckBox.class).get(0).setChecked(true);
        assertTrue(confirm.isEnabled());
        fields.get(3).setText("");
        assertFalse("contact emptied", confirm.isEnabled());
    }
}
