/*
 * Declares a final exception type that adds nothing to ApplicationException.
 */
package com.jalrorel.sdk.android;

public final class AppView extends ApplicationException {

}
