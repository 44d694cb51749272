package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;

// The store screen of the Samsung "Plasma" purchase: the account login on top, below it the item's payment methods
// as an expandable list (title and price per row, the method's form when opened, one open at a time). It asks the
// engine for the methods of the product named by the "productCode" extra; the engine's answers come back as
// messages (StoreMessageHandler).
public final class StoreActivity extends Activity implements ResponseCallback {

	// prices with two decimals; currency before the amount
	boolean showDecimals = true;

	boolean currencyFirst = false;

	// the dialog on screen, cleared when it is dismissed
	Dialog dialog = null;

	private final ArrayList methods = new ArrayList();

	private ExpandableItemAdapter adapter = null;

	private final StoreMessageHandler handler = new StoreMessageHandler(this);

	private NativeBridge bridge = null;

	private int request = 0;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String productCode = getIntent().getStringExtra("productCode");
		bridge = new NativeBridge(productCode, this);
		bridge.setListener(this);

		ExpandableListView list = new ExpandableListView(this);
		list.setAdapter(adapter = new ExpandableItemAdapter(this, methods));
		list.setOnGroupExpandListener(new ExclusiveExpandListener(this, list));
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(new LoginForm(bridge.engine).createView(this));
		screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setContentView(screen);

		request = 6007;
		bridge.dispatchCommand(request, productCode);
	}

	// the engine answered a request: its code, the result and the engine's message go to the UI thread
	@Override
	public final void onResponse(int result, ProductInfo product) {
		ListResult answer = bridge.engine.result;
		handler.obtainMessage(answer.getCode(), result, 0, answer.getMessage()).sendToTarget();
	}

	// an answer: anything but success is shown; cancelling the dialog ends the request; the found methods are listed
	final void onMessage(int requestCode, int result, String text) {
		if (result == 0 && requestCode == 6007) {
			methods.addAll(bridge.engine.result.getItems());
			adapter.notifyDataSetChanged();
		} else if (result != 0) {
			AlertDialog alert = new AlertDialog.Builder(this).setMessage(text).create();
			alert.setOnDismissListener(new DismissListener(this));
			alert.setOnCancelListener(new CancelListener(this, requestCode));
			dialog = alert;
			alert.show();
		}
	}

	// the request ended with this result (100 = cancelled by the user); the store closes with it
	final void finishRequest(int requestCode, int result) {
		PlasmaLog.logDebug("request " + requestCode + " ended: " + result);
		setResult(result);
		finish();
	}
}
