package com.jalrorel.sdk.android;

public interface Clickable {

    void onClick(int hPos, int vPos);
}
