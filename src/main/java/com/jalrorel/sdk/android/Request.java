/*
 * Base for request records holding an id, a numeric code and a name. Setting the code also fills
 * the name from a fixed table.
 */
package com.jalrorel.sdk.android;

abstract class Request {
    private int id = -1;
    private String name = null;
    private int code = -1;

    final int getId() {
        return this.id;
    }

    final void setId(int id) {
        this.id = id;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getName() {
        return this.name;
    }

    /**
     * Maps known codes to names, e.g. setCode(6005) sets the name to getItemList. Any other code
     * sets it to empty, replacing a name set before, so call setName after setCode to keep a
     * custom name.
     */
    final void setCode(int code) {
        this.code = code;
        String str = "";
        switch (code) {
            case 5010:
                str = "login";
                break;
            case 2300:
                str = "countrySearchEx";
                break;
            case 6007:
                str = "getPaymentMethodSearch";
                break;
            case 6005:
                str = "getItemList";
                break;
            case 6003:
                str = "getItemsInbox";
                break;
            case 6004:
                str = "getItemInbox";
                break;
            case 6001:
                str = "easybuyPurchaseItem";
                break;
            case 6012:
                str = "microPurchase";
                break;
            case 6013:
                str = "microPurchaseAuthCode";
                break;
            case 6009:
                str = "appItemPurchasePrepaid";
                break;
            case 6002:
                str = "creditcardPurchaseItem";
                break;
            // Last case, so no break is needed.
            case 6006:
                str = "appItemPurchaseCyberCash";
        }
        this.name = str;
    }

    final int getCode() {
        return this.code;
    }
}
