package com.jalrorel.sdk.android;

public interface ResponseCallback {
   void onResponse(int code, ProductInfo product);
}
