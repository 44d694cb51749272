package com.jalrorel.sdk.android;

public interface DataStore {
   void saveData(byte[] data, String status);

   String getCacheName();

   String getUrl();
}
