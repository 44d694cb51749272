package com.jalrorel.sdk.android;

import java.util.Hashtable;
import java.util.Vector;

/** Ordered name -> value map: the children (LayoutNode) and listeners (MessageHandler) of a NodeContainer. */
public final class NodeTable {
    public Hashtable byName = new Hashtable();
    public Vector order = new Vector();

    public final void add(String name, Object value) {
        if (!byName.containsKey(name)) {
            order.addElement(name);
        }
        byName.put(name, value);
    }

    public final Object get(String name) {
        return byName.get(name);
    }

    public final void remove(String name) {
        if (byName.remove(name) != null) {
            order.removeElement(name);
        }
    }

    public final boolean contains(Object value) {
        return byName.contains(value);
    }

    /** Positions (in insertion order) of the entries holding the value. */
    public final int[] positions(Object value) {
        int count = 0;
        for (int i = 0; i < order.size(); i++) {
            if (byName.get(order.elementAt(i)) == value) {
                count++;
            }
        }
        int[] result = new int[count];
        count = 0;
        for (int i = 0; i < order.size(); i++) {
            if (byName.get(order.elementAt(i)) == value) {
                result[count++] = i;
            }
        }
        return result;
    }

    /** The values in insertion order (a copy, safe to walk while the table changes). */
    public final Vector list() {
        Vector values = new Vector(order.size());
        for (int i = 0; i < order.size(); i++) {
            values.addElement(byName.get(order.elementAt(i)));
        }
        return values;
    }
}
