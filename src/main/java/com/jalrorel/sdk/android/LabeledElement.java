package com.jalrorel.sdk.android;

public class LabeledElement extends TextBox {
   private NodeTable extras = new NodeTable();

   public LabeledElement(int width, int height, String text) {
      super(width, height, text);
   }
}
