/*
 * Content item extended with a second name and an expiry date.
 */
package com.jalrorel.sdk.android;

import java.util.Date;

public final class ProductInfo extends ContentItem {
    String name2 = null;
    Date expiryDate = null;
}
