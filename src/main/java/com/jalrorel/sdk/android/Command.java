/*
 * Holds a command's short and optional long label, a type from 1 to 8 and a priority, and reads or
 * writes one entry of a table that TextInputField.resolveValue returns for this command. store and
 * restore share one lookup rule: the key field is used when it is set, otherwise the label. A
 * non-null resolved result clears key, so later lookups fall back to the label.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

public final class Command
{
    protected String label;
    protected String longLabel;
    private int commandType;
    protected int priority;
    public Object key;
    public DisplayManager extras;
    public static Object sharedBuffer[] = null;

    public Command(String shortLabel, int commandType, int priority)
    {
        this(shortLabel, null, commandType, priority);
    }

    /**
     * Throws before any field is assigned: NullPointerException for a null short label,
     * IllegalArgumentException for a type outside 1..8. extras gets a DisplayManager only when
     * both labels are equal, so a null long label leaves it null.
     */
    public Command(String shortLabel, String longLabel, int commandType, int priority)
    {
        label = null;
        this.longLabel = null;
        this.commandType = 0;
        this.priority = 0;
        key = null;
        extras = null;
        if(shortLabel == null)
            throw new NullPointerException("shortLabel == null");
        if(commandType <= 0 || commandType > 8)
            throw new IllegalArgumentException("Illegal commandType");
        if(shortLabel.equals(longLabel))
            extras = new DisplayManager();
        label = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
        this.priority = priority;
    }

    /**
     * Puts the parsed second value into bytes 0 to 3 of sharedBuffer[2], most significant first,
     * so 258 gives 0, 0, 1, 2. sharedBuffer must already hold a byte array at index 2 and a
     * numeric string at index 1, or the cast or parseInt throws.
     */
    protected static boolean checkBytes(int index)
    {
        int value = Integer.parseInt(ConfigParams.values[1]);
        int i;
        for(i = index; i < 8; i++)
        {
            ((byte[])sharedBuffer[2])[i] = (byte)(value >> (3 - i << 3));
        }

        value = Integer.parseInt((String)sharedBuffer[1]);
        for(i = 0; i < 4; i++)
        {
            ((byte[])sharedBuffer[2])[i] = (byte)(value >> (3 - i << 3));
        }

        return ((byte[])sharedBuffer[2])[1] + ((byte[])sharedBuffer[2])[9] > 5;
    }

    /**
     * Returns the resolved entry, or null when it resolves to null or an IllegalArgumentException
     * is raised. On a hit, the key is cleared and the value is passed to
     * DisplayManager.slotB.store.
     */
    protected final Object restore(Object value)
    {
        Object object = null;
        Object oldValue = null;
        try
        {
            Hashtable table = (Hashtable)TextInputField.resolveValue((RegistryEntry)BaseComponent.players, this);
            object = ConfigParams.resolve(table.get(key == null ? label : key));

            if(object != null)
            {
                key = null;
                oldValue = DisplayManager.slotB.store(value);
            }
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        return object != null ? object : oldValue;
    }

    /**
     * A null text skips the signature check and is appended as the word null. ValueHolder.get is
     * appended only when the check returns non-null, and if it returns null that is appended as
     * null too.
     */
    public final String buildKey(Object obj, String text)
    {
        ValueHolder totals = text != null ? BoundedValue.checkSignature(text, obj) : null;
        return new StringBuilder().append(text).append(key).append(totals != null ? ValueHolder.get() : "").toString();
    }

    /**
     * Uses the same lookup as restore, but puts value under the key or label, so the resolved
     * result comes from the entry it replaced. A null value makes Hashtable throw
     * NullPointerException, which is not caught here.
     */
    protected final Object store(Object value)
    {
        Object object = null;
        Object oldValue = null;
        try
        {
            Hashtable table = (Hashtable)TextInputField.resolveValue((RegistryEntry)BaseComponent.players, this);
            object = ConfigParams.resolve(table.put(key == null ? label : key, value));

            if(object != null)
            {
                key = null;
                oldValue = DisplayManager.slotB.store(value);
            }
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        return object != null ? object : oldValue;
    }
}
