package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// Runs the pending action of a DialogPanel on the UI thread (1 create, 2 show, 3 hide, 4 title,
// 5 add command button, 6 remove command button), then clears it. Also listens to the command buttons.
final class UiRunnable implements Runnable, View.OnClickListener {

    private final DialogPanel panel;

    // the Displayable reported to the listener with a pressed command
    private final DialogPanel source;

    // hide the dialog but keep its window (true) or dismiss it (false)
    private boolean keepWindow = false;

    UiRunnable(DialogPanel panel, DialogPanel source) {
        this.panel = panel;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            switch (panel.pendingAction) {
                case 1:
                    create((Boolean[]) panel.pendingArg);
                    break;
                case 2:
                    panel.dialog.show();
                    break;
                case 3:
                    if (keepWindow) {
                        panel.dialog.hide();
                    } else {
                        panel.dialog.dismiss();
                    }
                    break;
                case 4:
                    panel.dialog.setTitle((String) panel.pendingArg);
                    break;
                case 5:
                    Command command = (Command) panel.pendingArg;
                    Button button = new Button(AppCtrl.context);
                    button.setText(command.label);
                    button.setTag(command);
                    button.setOnClickListener(this);
                    panel.bottomLayout.addView(button, new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    break;
                case 6:
                    for (int i = panel.bottomLayout.getChildCount() - 1; i >= 0; i--) {
                        if (panel.bottomLayout.getChildAt(i).getTag() == panel.pendingArg) {
                            panel.bottomLayout.removeViewAt(i);
                        }
                    }
                    break;
            }
        } finally {
            panel.pendingAction = 0;
        }
    }

    // flags: {alwaysAlive, content}; content screens (alerts) wrap their content, the others fill the screen
    private void create(Boolean[] flags) {
        keepWindow = flags[0].booleanValue();
        Dialog dialog = new Dialog(AppCtrl.context);
        dialog.setCancelable(false);

        panel.layout = new LinearLayout(AppCtrl.context);
        panel.layout.setOrientation(LinearLayout.VERTICAL);
        panel.scrollView = new ScrollView(AppCtrl.context);
        panel.scrollView.addView(panel.layout);

        panel.bottomLayout = new LinearLayout(AppCtrl.context);
        panel.bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        panel.topLayout = new LinearLayout(AppCtrl.context);
        panel.topLayout.setOrientation(LinearLayout.VERTICAL);
        panel.topLayout.addView(panel.scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        panel.topLayout.addView(panel.bottomLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(panel.topLayout);
        if (!flags[1].booleanValue()) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        panel.dialog = dialog;
    }

    // a command button was pressed: MIDP commandAction(command, displayable)
    @Override
    public final void onClick(View view) {
        if (panel.listener != null) {
            panel.listener.onAction((Command) view.getTag(), source);
        }
    }
}
