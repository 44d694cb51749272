/*
 * Checks one license-server answer and routes the outcome to a callback. For codes 0, 1 and 2,
 * verify checks the SHA1withRSA signature over the signed data and parses it. The parsed code,
 * nonce, package name and version must match this binding, and a user id must be present; any
 * failure ends in show, which calls onSuccess. The code is then handed either to handleInput or to
 * update, which reports a LicenseError.
 */
package com.jalrorel.sdk.android;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;

final class ScreenBinding
{
    private final LicenseObserver input;
    final HolderProvider screen;
    final LicenseCallback controller;
    final int id;
    final String name;
    final String label;
    
    ScreenBinding(final LicenseObserver input, final HolderProvider screen, final LicenseCallback controller, final int id, final String name, final String label) {
        this.input = input;
        this.screen = screen;
        this.controller = controller;
        this.id = id;
        this.name = name;
        this.label = label;
    }
    
    void show() {
        this.controller.onSuccess();
    }
    
    /**
     * Feeds the result to the observer first, because isAllowed reads the observer's updated
     * state: onConnecting when it allows, onSuccess otherwise.
     */
    void handleInput(final LicenseResult holder, final LicenseResponse inputEvent) {
        this.input.onLicenseResult(holder, inputEvent);
        if (this.input.isAllowed()) {
            this.controller.onConnecting();
        }
        else {
            this.controller.onSuccess();
        }
    }
    
    void update(final LicenseError frameTime) {
        this.controller.onError(frameTime);
    }
    
    void verify(final PublicKey publicKey, final int code, final String signedData, final String signature) {
        LicenseResponse data = null;
        // Only LICENSED, NOT_LICENSED and LICENSED_OLD_KEY answers are signed.
        if (code == 0 || code == 1 || code == 2) {
            try {
                final Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                sig.update(signedData.getBytes());
                // A signature that does not match, or one that Codec cannot decode
                // (IllegalArgumentException), goes to show and skips the response handling.
                if (!sig.verify(Codec.decode(signature))) {
                    this.show();
                    return;
                }
            }
            catch (InvalidKeyException e) {
                this.update(LicenseError.INVALID_PUBLIC_KEY);
                return;
            }
            catch (GeneralSecurityException e) {
                // Any other security failure, such as a missing SHA1withRSA algorithm, is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            catch (IllegalArgumentException e) {
                this.show();
                return;
            }
            try {
                data = LicenseResponse.parse(signedData);
            }
            catch (IllegalArgumentException e) {
                this.show();
                return;
            }
            // The nonce must equal id, the package name must equal name and the version must equal
            // label; an empty user id also fails.
            if (data.responseCode != code || data.nonce != this.id || !data.packageName.equals(this.name)
                    || !data.versionCode.equals(this.label) || TextUtils.isEmpty(data.userId)) {
                this.show();
                return;
            }
        }
        // Codes 0 and 2 use the holder from screen, 1 is not licensed, and 4 and 5 retry. Codes
        // 0x101 to 0x103 and 3 become errors, and anything else falls to show. For unsigned codes,
        // data stays null when handed on.
        switch (code) {
            case 0:
            case 2:
                this.handleInput(this.screen.getHolder(), data);
                break;
            case 1:
                this.handleInput(LicenseResult.NOT_LICENSED, data);
                break;
            case 4:
            case 5:
                this.handleInput(LicenseResult.RETRY, data);
                break;
            case 0x101:
                this.update(LicenseError.CANT_CONTACTING_SERVER);
                break;
            case 0x102:
                this.update(LicenseError.INVALID_PACKAGE_NAME);
                break;
            case 0x103:
                this.update(LicenseError.NON_MATCHING_UID);
                break;
            case 3:
                this.update(LicenseError.NOT_MARKET_MANAGED);
                break;
            default:
                this.show();
        }
    }
}
