package com.jalrorel.sdk.android;

public interface Clickable {

    void onScroll(int hPos, int vPos);
}
