/*
 * Prepaid-card payment option: a localized label, and a purchase call passing the card number and
 * PIN with the item details.
 */
package com.jalrorel.sdk.android;

final class PrepaidCardItem extends BasePaymentMethod {
    @Override
    final String getLabel() {
        return Localization.getString("IDS_SAPPS_BUTTON_PREPAID_CARD");
    }

    @Override
    protected final void submit(String cardNumber, String cardPin) {
        handler.purchasePrepaid(this.appId, this.itemId, cardNumber, cardPin, this.price, this.currency);
    }
}
