package com.jalrorel.sdk.android;

final class PrepaidCardItem extends BasePaymentMethod {
    @Override
    final String getLabel() {
        return StringResources.getString("IDS_SAPPS_BUTTON_PREPAID_CARD");
    }

    @Override
    protected final void submit(String cardNumber, String cardPin) {
        purchaseClient.purchasePrepaid(this.appId, this.itemId, cardNumber, cardPin, this.price, this.currency);
    }
}
