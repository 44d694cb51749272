package com.jalrorel.sdk.android;

public interface ViewListener {
  public abstract void onViewSelected(BaseControl view);
}
