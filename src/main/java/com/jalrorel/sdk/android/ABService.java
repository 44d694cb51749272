/*
 * Subclass of BillingService that adds nothing; BillingManager creates it and CommonReceiver
 * addresses intents to it.
 */
package com.jalrorel.sdk.android;

public class ABService extends BillingService
{
}
