package com.jalrorel.sdk.android;

public interface DataStore {
   void saveData(byte[] data, String name);

   String getStoragePath();

   String getStorageName();
}
