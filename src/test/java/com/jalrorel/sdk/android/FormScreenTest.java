package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The MIDP form screens (Form, List, Alert, TextField) shown as Android views through DisplayManager. */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    /** What the screen's ActionListener was given. */
    static class Commands implements ActionListener {
        final List<Command> commands = new ArrayList<>();
        final List<BaseComponent> screens = new ArrayList<>();
        volatile String typed;
        volatile int selected = -2;

        public void onAction(Command cmd, BaseComponent target) {
            commands.add(cmd);
            screens.add(target);
        }
    }

    /** Runs MIDlet code on its own thread, as a MIDlet does, turning the main looper meanwhile. */
    static void onMidletThread(Runnable code) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                code.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        long end = System.currentTimeMillis() + 60000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
        assertFalse("MIDlet thread still waiting", t.isAlive());
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static Button button(Dialog dialog, String text) {
        for (Button b : find(dialog.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void formIsShownThroughTheDisplayAndItsCommandCarriesTheTypedText() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        final Commands listener = new Commands();
        final Command ok = new Command("OK", 4, 1);
        final ContainerView[] form = new ContainerView[1];
        final TextInputField[] name = new TextInputField[1];
        onMidletThread(() -> {
            form[0] = new ContainerView("Player");
            name[0] = new TextInputField("Name", "", 12, 0);
            form[0].addText("Who plays?");
            form[0].addChild(name[0]);
            form[0].addCommand(ok);
            form[0].setListener(listener);
            DisplayManager.getInstance().setDisplayable(form[0]);
        });

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertSame(form[0], DisplayManager.getInstance().getDisplayable());
        List<EditText> fields = find(shown.getWindow().getDecorView(), EditText.class);
        assertEquals(1, fields.size());
        fields.get(0).setText("Ann");
        button(shown, "OK").performClick();

        assertEquals(1, listener.commands.size());
        assertSame(ok, listener.commands.get(0));
        assertSame(form[0], listener.screens.get(0));
        assertEquals("Ann", name[0].getText());
    }

    @Test
    public void commandOnAListReturnsTheSelectedIndex() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        final Command select = new Command("Select", 4, 1);
        final ListScreen[] list = new ListScreen[1];
        final Commands listener = new Commands() {
            public void onAction(Command cmd, BaseComponent target) {
                super.onAction(cmd, target);
                selected = ((ListScreen) target).getSelectedIndex();
            }
        };
        onMidletThread(() -> {
            list[0] = new ListScreen("Level", 3, new String[] {"Easy", "Normal", "Hard"}, null);
            list[0].addCommand(select);
            list[0].setListener(listener);
            DisplayManager.getInstance().setDisplayable(list[0]);
        });
        Dialog shown = ShadowDialog.getLatestDialog();
        List<RadioButton> rows = find(shown.getWindow().getDecorView(), RadioButton.class);
        assertEquals(3, rows.size());

        button(shown, "Select").performClick();
        assertEquals("nothing chosen yet", -1, listener.selected);

        rows.get(2).performClick();
        rows.get(1).performClick();
        button(shown, "Select").performClick();
        assertEquals(1, listener.selected);
        assertSame(select, listener.commands.get(1));
    }

    @Test
    public void messageBoxShowsItsTextAndImageAndReturnsToTheNextScreen() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        final ContainerView[] form = new ContainerView[1];
        final MessageBox[] box = new MessageBox[1];
        final Glyph icon = Glyph.createImage(8, 6);
        onMidletThread(() -> {
            form[0] = new ContainerView("Game");
            DisplayManager.getInstance().setDisplayable(form[0]);
            box[0] = new MessageBox("Note", "Saved.", icon, null);
            DisplayManager.getInstance().setDisplayable(box[0], form[0]);
        });
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        View content = shown.getWindow().getDecorView();
        boolean text = false;
        for (TextView t : find(content, TextView.class)) {
            text |= t.getText().toString().equals("Saved.");
        }
        assertTrue("the message is shown", text);
        ImageView image = find(content, ImageView.class).get(0);
        assertSame(icon.bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        find(content, Button.class).get(0).performClick();
        assertSame(form[0], DisplayManager.getInstance().getDisplayable());
        assertFalse(shown.isShowing());
    }

    /** The phone book: one contact whose number is 5550123. */
    public static final class Phones extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "number"});
            c.addRow(new Object[] {1, "5550123"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void contactPickerFillsThePhoneFieldFromTheActivityResult() throws Exception {
        Application activity = Robolectric.buildActivity(Application.class).create().get();
        Robolectric.setupContentProvider(Phones.class, "contacts");
        final TextInputField[] phone = new TextInputField[1];
        onMidletThread(() -> {
            ContainerView form = new ContainerView("Invite");
            phone[0] = new TextInputField("Phone", "", 20, 3);
            form.addChild(phone[0]);
            DisplayManager.getInstance().setDisplayable(form);
        });
        button(ShadowDialog.getLatestDialog(), " . . . ").performClick();

        Intent pick = null;
        long end = System.currentTimeMillis() + 30000;
        while (pick == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
            pick = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).peekNextStartedActivityForResult().intent;
        }
        assertNotNull("the picker was started", pick);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Contacts.Phones.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.Phones.CONTENT_URI, "1")));

        end = System.currentTimeMillis() + 30000;
        while (!phone[0].getText().equals("5550123") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertEquals("5550123", phone[0].getText());
    }
}
