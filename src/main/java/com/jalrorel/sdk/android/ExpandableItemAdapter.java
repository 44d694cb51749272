package com.jalrorel.sdk.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class ExpandableItemAdapter extends BaseExpandableListAdapter {
  private StoreActivity owner;
  private final ArrayList groups;

  ExpandableItemAdapter (StoreActivity owner, ArrayList groups) {
    this.owner = owner;
    this.groups = groups;
  }

  @Override
  public final Object getChild (int groupPosition, int childPosition) {
    return null;
  }

  @Override
  public final long getChildId (int groupPosition, int childPosition) {
    return 0L;
  }

  @Override
  public final View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    PaymentMethod item;

    item = (PaymentMethod)groups.get(groupPosition);
    if (item != null)
    {
      return item.createView(parent.getContext());
    }
    return null;
  }

  @Override
  public final int getChildrenCount (int groupPosition) {
    if ((PaymentMethod)groups.get(groupPosition) != null)
    {
      return 1;
    }
    return 0;
  }

  @Override
  public final Object getGroup (int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public final int getGroupCount () {
    return groups.size();
  }

  @Override
  public final long getGroupId (int groupPosition) {
    return 0L;
  }

  @Override
  public final View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    String price;
    TextView textview;
    LinearLayout container = new LinearLayout(parent.getContext());
    PaymentMethod method = (PaymentMethod)getGroup(groupPosition);
    if (method != null) {
      // title, left aligned
      textview = new TextView(parent.getContext());
      textview.setText(method.getTitle());
      textview.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      textview.setGravity(19);
      textview.setPadding(10, 10, 10, 10);
      textview.setTextSize(20F);
      container.addView(textview, new LinearLayout.LayoutParams(-1, -2, 1.0F));

      price = String.format(owner.showDecimals ? "%.2f" : "%.0f", new Object[] {
        Double.valueOf(method.getPrice())
      });
      StringBuffer stringbuffer = new StringBuffer();
      if (owner.currencyFirst) {
        stringbuffer.append(method.getCurrency());
        stringbuffer.append(price);
      } else {
        stringbuffer.append(price);
        stringbuffer.append(method.getCurrency());
      }

      // price, right aligned
      textview = new TextView(parent.getContext());
      textview.setText(stringbuffer.toString());
      textview.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
      textview.setGravity(21);
      textview.setPadding(10, 10, 10, 10);
      textview.setTextSize(20F);
      container.addView(textview, new LinearLayout.LayoutParams(-1, -2, 1.0F));
    }
    return container;
  }

  @Override
  public final boolean hasStableIds () {
    return false;
  }

  @Override
  public final boolean isChildSelectable (int groupPosition, int childPosition) {
    return false;
  }
}
