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
  public final View getGroupView (int i, boolean flag, View view, ViewGroup viewgroup) {
    String s;
    TextView textview;
    LinearLayout container = new LinearLayout(viewgroup.getContext());
    PaymentMethod obj = (PaymentMethod)getGroup(i);
    if (obj != null) {
      // title, left aligned
      textview = new TextView(viewgroup.getContext());
      textview.setText(obj.getTitle());
      textview.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      textview.setGravity(19);
      textview.setPadding(10, 10, 10, 10);
      textview.setTextSize(20F);
      container.addView(textview, new LinearLayout.LayoutParams(-1, -2, 1.0F));

      s = String.format(owner.showDecimals ? "%.2f" : "%.0f", new Object[] {
        Double.valueOf(obj.getPrice())
      });
      StringBuffer stringbuffer = new StringBuffer();
      if (owner.currencyFirst) {
        stringbuffer.append(obj.getCurrency());
        stringbuffer.append(s);
      } else {
        stringbuffer.append(s);
        stringbuffer.append(obj.getCurrency());
      }

      // price, right aligned
      textview = new TextView(viewgroup.getContext());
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
