package com.jalrorel.sdk.android;

import java.text.MessageFormat;

public final class ContainerView extends DialogPanel {
  public ContainerView(String viewName) {
    this(viewName, null);
  }

  private ContainerView (String viewName, BaseControl[] children) {
    this.setName(viewName);
  }

  final int addText(String text) {
    if(text == null) {
      throw new NullPointerException();
    }

    return addChild(new TextLabel(null, text));
  }

  private boolean containsChild(BaseControl control) {
    int count = this.layout.getChildCount();

    for(int i = 0; i < count; ++i) {
      if(this.layout.getChildAt(i).getTag() == control) {
        return true;
      }
    }

    return false;
  }

  public final int getChildCount() {
    return this.layout.getChildCount();
  }

  public final int addChild(BaseControl newChild) {
    int childIndex = this.layout.getChildCount();
    if(newChild != null) {

      if(childIndex < 0 || childIndex > this.layout.getChildCount()) {
        throw new IndexOutOfBoundsException();
      }

      if(this.containsChild(newChild)) {
        throw new IllegalStateException();
      }

      newChild.container = this;
      this.layout.addView(newChild.getView(), childIndex);
      return this.layout.getChildCount() - 1;
    } else {
      throw new NullPointerException();
    }
  }

  protected final int buildChild(BaseControl item, byte[] imageData, String pattern, Object field) {
    MessageFormat format = new MessageFormat(pattern);
    try {
      String label = item.getLabel();
      String[] cache = textCache;
      int slot = Integer.parseInt(item.getLabel());
      ((TextInputField)field).getClass();
      Glyph image = Glyph.createImage(imageData, 0, imageData.length);
      addText(label + (cache[slot] = format.format(new Object[]{"", image.getWidth(), image.getHeight()})) + Integer.parseInt(pattern));
      textCache[2] = item.getLabel();
    } catch (Exception e) {
      addChild(item);
      addText("" + textCache[0]);
    }
    return this.layout.getChildCount();
  }

  public final void removeChild(int index) {
    if(index >= 0 && index < this.layout.getChildCount()) {
      BaseControl ctrl;

      if(index >= 0 && index < this.layout.getChildCount()) {
        ctrl = (BaseControl)this.layout.getChildAt(index).getTag();
        if(ctrl.container == this) {
          ctrl.container = null;
        }

        this.layout.removeView(ctrl.getView());
      } else {
        throw new IndexOutOfBoundsException();
      }
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public final void setListener(ViewListener listener) {
    this.itemListener = listener;
  }
}
