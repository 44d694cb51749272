package com.jalrorel.sdk.android;

public interface ResponseCallback {
   void onResponse(int result, ProductInfo product);
}
