package com.jalrorel.sdk.android;

import android.view.View;

final class ExClickListener implements View.OnClickListener {
  private BaseControl owner = null;

  protected ExClickListener(BaseControl owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
  }

}
