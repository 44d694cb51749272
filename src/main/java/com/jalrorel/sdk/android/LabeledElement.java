package com.jalrorel.sdk.android;

public class LabeledElement extends TextBox {
   private NodeTable extras = new NodeTable();

   public LabeledElement(int size, int flags, String text) {
      super(size, flags, text);
   }
}
