package com.jalrorel.sdk.android;

public interface Paintable {
   void draw(Graphics g);
}
