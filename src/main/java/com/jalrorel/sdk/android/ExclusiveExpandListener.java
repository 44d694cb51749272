package com.jalrorel.sdk.android;

import android.widget.ExpandableListView;

final class ExclusiveExpandListener implements ExpandableListView.OnGroupExpandListener {
  private StoreActivity owner;
  private final ExpandableListView list;

  ExclusiveExpandListener (StoreActivity owner, ExpandableListView list) {
    this.owner = owner;
    this.list = list;
  }

  // keeps only the newly expanded group open
  @Override
  public final void onGroupExpand (int i) {
    for (int j = 0; j < list.getCount(); j++) {
      if (j != i) {
        list.collapseGroup(j);
      }
    }
  }
}
