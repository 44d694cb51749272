/*
 * Keeps one static Hashtable of settings and localized texts, filled from resources in which each
 * entry holds a key, a colon, one separator character and a value. init clears the table and loads
 * the encrypted resource named by langData. applyConfig then copies known keys into SecureStore
 * and builds the language table. setLanguage later reloads that resource filtered by a language
 * suffix, and also loads the file given to init when there is one. Loading, init and setLanguage
 * lock on the table, while plain get and put calls do not.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localization
{
    private Localization()
    {
    }

    /**
     * Returns defVal when the key is missing or SdkUtils.parseIntOr rejects the text.
     */
    public static int getInt(String key, int defVal)
    {
        return SdkUtils.parseIntOr(getString(key), defVal);
    }

    public static final Object getObject(Object key)
    {
        return strings.get(key);
    }

    public static final String getString(String key)
    {
        return (String)strings.get(key);
    }

    public static final Hashtable getTable()
    {
        return strings;
    }

    /**
     * An index of -1 reapplies the current language. Any other index outside the language list
     * throws, e.g. setLanguage(3) with two languages fails with "wrong ind 3".
     */
    public static final void setLanguage(int index)
    {
        synchronized(strings)
        {
            if(index == -1)
                index = currentLang;
            if(index < 0 || index >= langTable[0].length)
                throw new IllegalArgumentException((new StringBuilder()).append("wrong ind ").append(index).toString());
            // With fewer than two languages there is no suffix, so keys load as they are. With
            // several, only keys ending in an underscore plus the language code are stored, with
            // that ending removed.
            String suffix = !hasLanguages() ? null : ("_" + langTable[0][index]);
            // Because skipKey is the empty string here, entries before the line whose key is empty
            // are read but not stored.
            loadFile(SdkUtils.bytesToUtf(langData, true), suffix, "", null, true);
            loaded = true;
            currentLang = index;
            SecureStore.saveState();
            // When init got fromFile true, the language code is appended to the file name and no
            // suffix filter is used. Otherwise the name is used as given and filtered by the same
            // suffix as the langData resource.
            if(fileName != null)
                loadFile((new StringBuilder()).append(fileName).append(fromFile ? langTable[0][index] : "").toString(), (hasLanguages() && !fromFile) ? ("_" + langTable[0][index]) : null, null, null, false);
        }
    }

    static final void save(DataWriter out)
        throws IOException
    {
        out.writeInt(currentLang);
    }

    /**
     * Reads langTable[0], so it must run after init has filled it. A stored index at or past the
     * language count falls back to 0.
     */
    static final void load(LineDataInputStream in)
        throws IOException
    {
        currentLang = in.readInt();
        if(currentLang >= langTable[0].length)
            currentLang = 0;
    }

    /**
     * Reads entries until the stream ends, an exception occurs or the skipTo entry has been
     * handled. Any exception ends loading quietly and keeps the entries already stored.
     */
    private static final void loadFrom(DataInputStream in, String suffix, String skipKey, String skipTo, boolean encrypted)
    {
        synchronized(strings)
        {
            try
            {
                LineDataInputStream lines = new LineDataInputStream(in);
                boolean skipping = skipKey != null;

                while(true)
                {
                    String data;
                    String key;
                    boolean keepItem;
                    // In UTF mode each entry is a readUTF record and the end arrives as
                    // EOFException; in line mode readLine returns null at the end.
                    if(useUtf)
                        data = lines.readUTF();
                    else
                        data = lines.readLine();
                    if(!useUtf && data == null)
                        return;
                    // Encrypted entries are hex text decoded with SecureStore.xorKey and then
                    // converted back to a string.
                    if(encrypted)
                        data = SdkUtils.bytesToUtf(SdkUtils.hexToBytes(data, SecureStore.xorKey.get(), false), false);
                    // Lines without a colon are skipped. The value starts two characters after the
                    // colon, so "TITLE: Hello" stores TITLE as Hello. A line ending at the colon
                    // makes substring throw, which ends the load.
                    int sep = data.indexOf(':');
                    if(sep == -1)
                        continue;
                    key = data.substring(0, sep);
                    data = data.substring(sep + 2, data.length());
                    keepItem = false;
                    // With suffix "_en", "TITLE_en: Hi" is stored as TITLE, while "TITLE_de:
                    // Hallo" and a plain "TITLE: Hi" are read but not stored.
                    if(suffix != null)
                        if(key.endsWith(suffix))
                            key = key.substring(0, key.length() - suffix.length());
                        else
                            keepItem = true;
                    // When skipKey is set, skipping ends at the first matching key, and that entry
                    // itself is stored.
                    if(skipping && skipKey != null && skipKey.equals(key))
                        skipping = false;
                    if(!skipping && !keepItem)
                        strings.put(key, data);
                    // The skipTo entry is stored before returning, so it is the last one read.
                    if(skipTo != null && skipTo.equals(key))
                        return;
                }
            }
            catch(EOFException _ex) { }
            catch(Exception _ex) { }
        }
    }

    public static final void put(Object key, Object value)
    {
        strings.put(key, value);
    }

    public static final void putString(String key, String value)
    {
        strings.put(key, value);
    }

    /**
     * Loads the named resource unencrypted, with no suffix filter and no skipping.
     */
    public static final void loadResource(String resourceName, String skipKey, String skipTo, String targetKey)
    {
        loadFile(resourceName, null, null, null, false);
    }

    /**
     * A missing resource throws a RuntimeException naming it, so nothing is loaded.
     */
    private static void loadFile(String resourceName, String suffix, String skipKey, String skipTo, boolean encrypted)
    {
        InputStream stream = SdkUtils.openResource(resourceName);
        if(stream == null)
        {
            throw new RuntimeException((new StringBuilder()).append("no file ").append(resourceName).toString());
        } else
        {
            DataInputStream in = new DataInputStream(stream);
            loadFrom(in, suffix, skipKey, skipTo, encrypted);
            return;
        }
    }

    public static final void setUseUtf(boolean value)
    {
        useUtf = value;
    }

    public static boolean getBoolean(String key, boolean defVal)
    {
        String s = getString(key);
        // Only the exact strings "1" and "true" count as true; "TRUE" or "yes" give false, and a
        // missing key gives defVal.
        return s == null ? defVal : "1".equals(s) || "true".equals(s);
    }

    static final String getLocalized(String key)
    {
        String value = getString(key);
        // A zero newlineChar turns substitution off; applyConfig sets it from the first character
        // of a loaded value.
        if (newlineChar != '\0' && value != null)
            value = value.replace(newlineChar, '\n');

        return value;
    }

    static final void init(String fn, boolean flag)
    {
        synchronized(strings)
        {
            fileName = fn;
            fromFile = flag;
            strings.clear();
            // skipTo is the empty string, so reading stops right after the entry whose key is
            // empty.
            loadFile(SdkUtils.bytesToUtf(langData, true), null, null, "", true);
            SecureStore.limiter.set(getInt(new String(new byte[] {
            }), SecureStore.defaultLimit) / 3);
            byte encr[][] = (byte[][])binaryTable;
            // Each binaryTable entry is converted to a string and back through SdkUtils, replacing
            // the array in place.
            for(int i = 0; i < encr.length; i++)
                encr[i] = SdkUtils.utfToBytes(SdkUtils.bytesToUtf(encr[i], false), true);

            applyConfig();
        }
    }

    public static final String[] getLanguages()
    {
        // Returns a copy, so callers cannot change the stored codes.
        String langList[] = new String[langTable[0].length];
        System.arraycopy(langTable[0], 0, langList, 0, langList.length);
        return langList;
    }

    public static final int getCurrentLanguage()
    {
        return currentLang;
    }

    static final boolean isLoaded()
    {
        return loaded;
    }

    static final Counter[] getResourceList()
    {
        Counter list[] = SdkUtils.getTimerCounters();
        try
        {
            // binaryTable holds byte arrays unless it has been replaced with a Counter array, so
            // the cast usually throws and the timer counters are returned.
            list = (Counter[])binaryTable;
        }
        catch(Throwable _ex) { }
        return list;
    }

    static final String[] getKeys()
    {
        // Built on the first call from KeyTable and reused after that, so later changes in
        // KeyTable do not show up here.
        if(keyCache == null)
        {
            byte keys[][] = KeyTable.getKeys();
            keyCache = new String[keys.length];
            for(int i = 0; i < keyCache.length; i++)
                keyCache[i] = new String(keys[i]);

        }
        return keyCache;
    }

    private static boolean hasLanguages()
    {
        // True only for two or more languages; with a single language no suffix filtering is
        // needed.
        return langTable[0] != null && langTable[0].length > 1;
    }

    private static final void applyConfig()
    {
        SecureStore.productName = Localization.getString("PNAME");
        SecureStore.gameId = Localization.getInt("GAME_ID", 0);
        SecureStore.portId = Localization.getInt("PORT_ID", 0);
        SecureStore.productId = Localization.getInt("PROD_ID", 0);
        SecureStore.providerId = Localization.getInt("PROV_ID", 0);
        SecureStore.langId = Localization.getString("LANG_ID");
        SecureStore.smsJava = Localization.getInt("Sms_Java", 0) > 0;
        SecureStore.optionEnabled = Localization.getBoolean("", false);
        SecureStore.settingValue = Localization.getInt("", SecureStore.settingValue);
        SecureStore.secondSettingValue = Localization.getInt("", SecureStore.secondSettingValue);
        String v = Localization.getString("");
        if(v != null && v.length() > 0)
            newlineChar = v.charAt(0);
        try
        {
            Long.parseLong(Localization.getString(SdkUtils.bytesToUtf(new byte[] {
            }, true)));
        }
        catch(Exception _ex) { }
        String languages = Localization.getString("lang_list");
        // With lang_list present, codes, names and df_usage values are split on commas, e.g.
        // "en,de" gives two codes. Otherwise a single entry built from LANG_ID, or empty when that
        // is missing, serves as both code and name.
        if(languages != null)
        {
            langTable[0] = SdkUtils.splitOn(languages, ',');
            langTable[1] = SdkUtils.splitOn(Localization.getString("lang_names"), ',');
            langTable[2] = SdkUtils.splitOn(Localization.getString("df_usage"), ',');
        } else
        {
            langTable[1] = new String[] {
                SecureStore.langId != null ? SecureStore.langId : ""
            };
            langTable[0] = langTable[1];
            langTable[2] = (new String[] {
                Localization.getBoolean("", false) ? "1" : "0"
            });
        }
        if(hasLanguages())
        {
            // Selects the first language whose code matches the property, ignoring case. With no
            // match, currentLang keeps its value.
            String p = SdkUtils.findSystemProperty();
            if(p != null)
            {
                for(int i = 0; i < langTable[0].length; i++)
                    if(langTable[0][i].equalsIgnoreCase(p))
                    {
                        currentLang = i;
                        break;
                    }

            }
        }
    }

    private static byte langData[] = {
        0, 7, 47, 99, 111, 110, 102, 105, 103
    };
    /**
     * Also serves as the lock for init, setLanguage and every load.
     */
    private static final Hashtable strings = new Hashtable();
    /**
     * Row 0 holds language codes, row 1 display names and row 2 df_usage values, each indexed by
     * language.
     */
    private static final String langTable[][] = new String[3][];
    private static int currentLang = 0;
    private static String fileName = null;
    private static boolean fromFile = false;
    private static boolean useUtf = true;
    private static char newlineChar = 0;
    private static boolean loaded = false;
    private static String keyCache[] = null;
    static Object binaryTable;
    static 
    {
        binaryTable = (new byte[][] {
            "hc0".getBytes(), "hc1".getBytes(), "hc2".getBytes(), "hc3".getBytes(), "hc4".getBytes(), "/settings".getBytes()
        });
    }
}
