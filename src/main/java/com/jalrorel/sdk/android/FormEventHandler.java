/*
 * Handles input from a login form owned by Platform. Commands on the active form set
 * host.formResult to 1 (accept) or 2 (cancel), and toggling option 0 of host.optionGroup stores a
 * flag and either rebuilds the form or trims it. Both handlers read and write shared fields on the
 * Platform passed to the constructor.
 */
package com.jalrorel.sdk.android;

final class FormEventHandler implements ViewListener, ActionListener {
    private Platform host;

    FormEventHandler(Platform host) {
        this(host, (byte) 0);
    }

    private FormEventHandler(Platform host, byte unused) {
        this.host = host;
    }

    @Override
    public final void onAction(Command command, BaseComponent screen) {
        if (screen == host.activeForm) {
            if (command == host.okCommand) {
                // Accepts only when the login is non-blank and, outside mode 2, the password is
                // non-blank and, if the option flag (default true) is set, equals the confirm
                // field. Otherwise formResult is left unchanged.
                if (Platform.loginField.getText().trim().length() > 0 && (host.formMode == 2 || Platform.passwordField.getText().trim().length() > 0) && (host.formMode == 2 || !host.getFlag(Platform.optionKey, true) || Platform.passwordField.getText().equals(Platform.confirmField.getText()))) {
                    host.formResult = 1;
                }
            } else if (command == host.cancelCommand) {
                host.formResult = 2;
            }
        }
    }

    @Override
    public final void onViewSelected(BaseControl baseControl) {
        if (baseControl == host.optionGroup && host.activeForm != null) {
            try {
                if (host.formMode != 2) {
                    if (host.optionGroup.isOptionChecked(0)) {
                        host.setFlag(Platform.optionKey, true, false);
                        host.rebuildForm();
                    } else {
                        host.setFlag(Platform.optionKey, false, false);
                        host.activeForm.addText(Localization.getLocalized(""));
                        // Removes the last three items of the form.
                        for (int j = 0; j < 3; j++) {
                            host.activeForm.removeChild(host.activeForm.getChildCount() - 1);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
