/*
 * Holds process-wide state for the SDK's stored counters and properties and guards it with
 * self-checks. initialize needs a registered host and runs once per flush. It seeds a random
 * session key into Localization, loads the stored properties and the saved counter record, and
 * sets up file, slot and platform services. flushStore writes the properties and the counter
 * record back and releases those services. initialize, flushStore, saveState and verifyIntegrity
 * all lock sessionCounter, so they never overlap, and key values come from computeKey.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SecureStore extends StoreBase
{
    /**
     * Set by initialize and cleared by flushStore; a set flag makes initialize throw.
     */
    private static boolean initialized;
    /**
     * Makes verifyIntegrity run its checks only once until flushStore clears it.
     */
    private static boolean integrityChecked;
    /**
     * Stays true after the first initialize, even after a flush.
     */
    private static boolean wasInitialized;
    /**
     * Set through register; initialize throws while it is null.
     */
    private static RegisteredObject host;
    static String appName;
    static int majorVersion;
    static int minorVersion;
    static int patchVersion;
    static int buildNumber;
    static String platformId;
    private static String versionString;
    static boolean initializedState;
    static boolean startedState;
    static int startCode;
    static int startMode;
    static int primaryLimit;
    static int secondaryLimit;
    static final Counter stateCounter;
    /**
     * Seeded from the low 31 bits of the clock. It is also the lock for initialize, flushStore,
     * saveState and verifyIntegrity.
     */
    static final Counter sessionCounter;
    /**
     * String key and value pairs, persisted under the store path plus propertiesSuffix.
     */
    private static final Hashtable properties;
    private static final byte[] propertiesSuffix;
    private static final String enabledValue;
    private static final String emptyValue;
    private static final int checkBase;
    /**
     * Both entries start at the same value from SdkUtils.randomInRange(3980, 10987); isTampered
     * compares them.
     */
    private static final int[] checkPair;
    private static Marker2 marker;
    private static final Counter rangeMax;
    /**
     * rangeMin and rangeMax bound computeKey, starting at 62693 and 101335; setMasks passes fixed
     * amounts to their update.
     */
    private static final Counter rangeMin;
    private static boolean extraChecks;
    static byte[] sessionKey;
    static byte[] accountKey;
    private static byte[] hiddenKey;
    static byte[] profileKey;
    static byte[] deviceKey;
    private static byte[] localKey;
    static byte[] instanceKey;
    static byte[] statsKey;
    private static byte[] innerKey;
    private static byte[] internalKey;
    static byte[] settingsKey;
    static byte[] purchaseKey;
    static byte[] installKey;
    static byte[] bonusKey;
    static byte[] rewardKey;
    static final Counter attemptCounter;
    static final byte[][] usageKeys;
    static String statusText;
    static String detailText;
    static final byte[] signature;
    private static boolean countPending;
    static final Counter xorKey = new Counter(0);
    static byte[] defaultKey = new byte[]{};
    static String deviceId;
    static String sourceText;
    static final Counter limiter = new Counter(0);
    static int defaultLimit = 30;
    static String productName;
    static int gameId;
    static int portId;
    static int productId;
    static int providerId;
    static String langId;
    static boolean smsJava;
    static boolean optionEnabled;
    static int settingValue;
    static int secondSettingValue;
    static boolean extendedFormat;
    static final byte[][] idTable = new byte[6][];
    static byte[] idPart0 = new byte[0];
    static byte[] idPart1 = new byte[0];
    static byte[] idPart2 = new byte[0];
    static byte[] idPart3 = new byte[0];
    static byte[] idPart4 = new byte[0];
    static byte[] idPart5 = new byte[0];
    
    static {
        new String(new byte[0]);
        SecureStore.initialized = false;
        SecureStore.integrityChecked = false;
        SecureStore.wasInitialized = false;
        SecureStore.host = null;
        SecureStore.appName = null;
        SecureStore.majorVersion = 0;
        SecureStore.minorVersion = 0;
        SecureStore.patchVersion = 0;
        SecureStore.buildNumber = 0;
        SecureStore.platformId = null;
        SecureStore.versionString = null;
        SecureStore.initializedState = false;
        SecureStore.startedState = false;
        SecureStore.startCode = 0;
        SecureStore.startMode = 0;
        SecureStore.primaryLimit = 2013265919;
        SecureStore.secondaryLimit = 2013265919;
        stateCounter = new Counter(0);
        sessionCounter = new Counter((int)(System.currentTimeMillis() & 0x7FFFFFFFL));
        properties = new Hashtable();
        propertiesSuffix = new byte[0];
        enabledValue = new String(new byte[] { 49 });
        emptyValue = new String(new byte[0]);
        checkBase = SdkUtils.randomInRange(3980, 10987);
        checkPair = new int[] { SecureStore.checkBase, SecureStore.checkBase };
        SecureStore.marker = null;
        rangeMax = new Counter(101335);
        rangeMin = new Counter(62693);
        SecureStore.extraChecks = false;
        SecureStore.sessionKey = new byte[0];
        SecureStore.accountKey = new byte[0];
        SecureStore.hiddenKey = new byte[0];
        SecureStore.profileKey = new byte[0];
        SecureStore.deviceKey = new byte[0];
        SecureStore.localKey = new byte[0];
        SecureStore.instanceKey = new byte[0];
        SecureStore.statsKey = new byte[0];
        SecureStore.innerKey = new byte[0];
        SecureStore.internalKey = new byte[0];
        SecureStore.settingsKey = new byte[0];
        SecureStore.purchaseKey = new byte[0];
        SecureStore.installKey = new byte[0];
        SecureStore.bonusKey = new byte[0];
        SecureStore.rewardKey = new byte[0];
        attemptCounter = new Counter(3);
        usageKeys = new byte[6][];
        SecureStore.statusText = "";
        SecureStore.detailText = "";
        signature = new byte[0];
        SecureStore.countPending = false;
    }
    
    /**
     * Registers this instance in Localization mapped to a counter holding the absolute value of
     * computeKey(). It then passes the negated value to update and records the counter's resulting
     * value under instanceKey. resolveCounter reads the counter back by instance and removes the
     * entry.
     */
    private SecureStore(final String key) {
        final Counter counter = new Counter(Math.abs(computeKey()));
        Localization.put(this, counter);
        counter.update(-counter.get());
        Localization.getTable().put(new String(SecureStore.instanceKey), Counter.wrap(counter.get()));
    }
    
    /**
     * Stores a two-element array (the converted bytes and "2") in Localization under a generated
     * name, then reads the object that Dispatcher.resolve names for it. Kind 2 is used whatever
     * type is passed.
     */
    static Counter fetchCounter(final int type, final byte[] array) {
        final byte kind = (byte)type;
        final String bytesToUtf = SdkUtils.bytesToUtf(new byte[] {0, 7, 104, 99, 70, 101, 116, 99, 104}, true);
        Localization.put(bytesToUtf, new String[] { SdkUtils.bytesToUtf(array, true), "2" });
        return (Counter)Localization.getObject(Dispatcher.resolve((kind == 2) ? kind : 2, bytesToUtf));
    }
    
    static Counter resolveCounter(final String s, final byte[] array) {
        final String bytesToUtf = SdkUtils.bytesToUtf(new byte[] {0, 9, 104, 99, 82, 101, 115, 111, 108, 118, 101}, true);
        Localization.put(bytesToUtf, array);
        // The key argument is used only when it is the identical object already stored for array;
        // otherwise the generated name is used.
        final SecureStore secureStore = new SecureStore((s != null && s == Localization.getObject(array)) ? s : bytesToUtf);
        final Counter counter = (Counter)Localization.getObject(secureStore);
        // The entry is removed so the instance-scoped counter does not stay in the table after it
        // is read.
        Localization.getTable().remove(secureStore);
        return counter;
    }
    
    /**
     * Same as fetchCounter, but the stored array carries "4" and the resolve kind is fixed at 2.
     */
    static Counter fetchCounterFor(final byte[] array) {
        final String bytesToUtf = SdkUtils.bytesToUtf(new byte[] {0, 10, 104, 99, 70, 101, 116, 99, 104, 70, 111, 114}, true);
        Localization.put(bytesToUtf, new String[] { SdkUtils.bytesToUtf(array, true), "4" });
        return (Counter)Localization.getObject(Dispatcher.resolve((byte)2, bytesToUtf));
    }
    
    /**
     * Throws IllegalStateException when Localization is not loaded. A debugger triggers
     * Platform.lockDown, and a debugger or a changed checkPair stores "0" in Localization. The
     * finally block marks the check as done even if these calls throw.
     */
    public static final void verifyIntegrity() {
        synchronized (SecureStore.sessionCounter) {
            if (SecureStore.integrityChecked) {
                return;
            }
            if (!Localization.isLoaded()) {
                final String bytesToUtf = SdkUtils.bytesToUtf(new byte[] {0, 10, 110, 111, 116, 32, 108, 111, 97, 100, 101, 100}, true);
                throw new IllegalStateException(bytesToUtf);
            }
            try {
                if (isDebuggerAttached()) {
                    Platform.lockDown();
                }
                if (isTampered() || isDebuggerAttached()) {
                    Localization.put(new String(new byte[0]), "0");
                }
            }
            finally {
                SecureStore.integrityChecked = true;
            }
        }
    }
    
    public static final void setMasks(final int low, final int high) {
        SecureStore.rangeMin.update(400000);
        SecureStore.rangeMax.update(700000);
    }
    
    /**
     * Throws on a second call before flushStore and when no host is registered. Localization.init
     * and loadState run before binaryTable and the resource list are read.
     */
    public static final void initialize(final int code, final int mode, final String label, final boolean flag, final int width, final int height, final int depth, final Class clazz) {
        synchronized (SecureStore.sessionCounter) {
            if (SecureStore.initialized) {
                throw new IllegalStateException(SdkUtils.bytesToUtf(new byte[] {0, 17, 105, 110, 105, 116, 105, 97, 108, 105, 122, 101, 100, 32, 116, 119, 105, 99, 101}, true));
            }
            if (SecureStore.host == null) {
                throw new RuntimeException(SdkUtils.bytesToUtf(new byte[] {0, 7, 110, 111, 32, 104, 111, 115, 116}, true));
            }
            SecureStore.startCode = code;
            SecureStore.startMode = mode;
            SecureStore.stateCounter.update(232);
            Localization.init(null, false);
            loadState();
            final byte[] array = ((byte[][])Localization.binaryTable)[5];
            // Fills resource 4 with what FileStore reads for the name and data held in binaryTable
            // slot 5.
            Localization.getResourceList()[4].update(FileStore.read(SdkUtils.bytesToUtf(array, true), array));
            final Counter counter = Localization.getResourceList()[0];
            final byte[] array2 = ((byte[][])Localization.binaryTable)[1];
            // The negative magnitude of a random key; a pick of 70000 gives -70000. It is stored
            // before the counter record is loaded.
            final int key = -Math.abs(computeKey());
            Localization.getTable().put(new String(SecureStore.sessionKey), Counter.wrap(key));
            counter.update(new Counter(key));
            synchronized (SecureStore.sessionCounter) {
                try {
                    final LineDataInputStream loadObject = SdkUtils.loadObject(getStorePath());
                    // Skips the leading int that saveState writes as 1, before the counter.
                    loadObject.readInt();
                    SecureStore.sessionCounter.readFrom(loadObject);
                    Localization.load(loadObject);
                    SdkUtils.closeInput(loadObject);
                }
                catch (Exception ex) {
                    // A missing or unreadable record is replaced by a fresh one written from the
                    // current state.
                    saveState();
                }
            }
            FileStore.init();
            SecureStore.versionString = "1.0.0";
            try {
                // Keeps 1.0.0 when the MIDlet-Version setting cannot be read.
                SecureStore.versionString = SdkUtils.getSetting("MIDlet-Version");
            }
            catch (Exception ex2) {}
            SdkUtils.reset();
            Platform.setOption(40, 1);
            SlotManager.init(clazz);
            Localization.put(SdkUtils.table, new String(new byte[0]));
            Localization.put(Localization.getObject(SdkUtils.table), SecureStore.usageKeys);
            // When DisplayManager's instance does not equal the Localization table, -1941 is
            // stored under installKey and copied into resource 5.
            if (!DisplayManager.getInstance().equals(Localization.getTable())) {
                Localization.put(new String(SecureStore.installKey), Counter.wrap(-1941));
                Localization.getResourceList()[5].update(Counter.wrap((Counter)Localization.getObject((Object)new String(SecureStore.installKey))));
            }
            System.currentTimeMillis();
            SecureStore.initialized = true;
            SecureStore.wasInitialized = true;
        }
    }
    
    static final void register(final RegisteredObject registered) {
        SecureStore.host = registered;
    }
    
    /**
     * Identity comparison with the registered host; null never matches.
     */
    static final boolean matches(final Object o) {
        return o != null && o == SecureStore.host;
    }
    
    static final boolean isPresent(final Object o) {
        return o != null && SdkUtils.isKnown(o);
    }
    
    /**
     * Does nothing unless initialized. Clears initialized first so initialize may run again. It
     * then writes the property count followed by each key and value, saves the counter record, and
     * releases slideshow, slot and platform resources. Errors while writing properties are
     * swallowed, and integrityChecked is cleared so verifyIntegrity runs again.
     */
    public static final void flushStore() {
        synchronized (SecureStore.sessionCounter) {
            if (!SecureStore.initialized) {
                return;
            }
            SecureStore.initialized = false;
            synchronized (SecureStore.properties) {
                try {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    final DataWriter dataWriter = new DataWriter(byteArrayOutputStream);
                    new Counter(SecureStore.properties.size()).writeTo(dataWriter);
                    final Enumeration keys = SecureStore.properties.keys();
                    while (keys.hasMoreElements()) {
                        final String s = (String)keys.nextElement();
                        dataWriter.writeString(s);
                        dataWriter.writeString((String)SecureStore.properties.get(s));
                    }
                    SdkUtils.closeOutput(dataWriter);
                    SdkUtils.writeRecord(getStorePath() + new String(SecureStore.propertiesSuffix), byteArrayOutputStream.toByteArray());
                }
                catch (Exception ex) {}
            }
            saveState();
            if (SlideshowLoader.enabled) {
                SlideshowLoader.reset();
            }
            SlotManager.flushCurrent();
            Platform.release();
            SecureStore.integrityChecked = false;
        }
    }
    
    /**
     * Returns initializedState, which is separate from the initialized flag used by initialize and
     * flushStore.
     */
    public static final boolean isInitialized() {
        return SecureStore.initializedState;
    }
    
    public static final boolean isStarted() {
        return SecureStore.startedState;
    }
    
    // Both entries of the check pair start equal; any difference means they were modified.
    public static final boolean isTampered() {
        // With entries 5000 and 5000 and an offset of 300, 5300 - 5000 = 300, so the check reports
        // no tampering; a second entry of 5001 gives 299. A sum that overflows below zero also
        // counts as tampered.
        final int offset = SdkUtils.randomInRange(289, 9876);
        final int sum = SecureStore.checkPair[0] + offset;
        return sum < 0 || sum - SecureStore.checkPair[1] != offset;
    }
    
    /**
     * Adds 34 to element 10 of the long array that Localization holds under a key starting with
     * "34".
     */
    public static final void touchCounter() {
        ((long[])Localization.getObject((Object)("34" + SdkUtils.bytesToUtf(new byte[0], true))))[10] += 34L;
    }
    
    /**
     * Counts only when a count is pending, the store is initialized and a slot is current; the
     * result always comes from SdkUtils.tick.
     */
    public static final boolean checkAndCount() {
        if (SecureStore.countPending && SecureStore.initialized && SlotManager.getCurrentSlot() != null) {
            // The index is one less than the position of a marker character's last occurrence in
            // the id string; only values 0 to 5 fit usageKeys.
            final int index = SdkUtils.getIdString().lastIndexOf(SdkUtils.bytesToUtf(new byte[0], true).charAt(0)) - 1;
            if (index >= 0 && index < SecureStore.usageKeys.length) {
                Counter counter = (Counter)Localization.getObject((Object)new String(SecureStore.usageKeys[index]));
                // A usage key seen for the first time gets a counter of 1; later calls pass 1 to
                // the existing counter's update.
                if (counter == null) {
                    counter = Counter.wrap(1);
                    Localization.put(new String(SecureStore.usageKeys[index]), counter);
                }
                else {
                    counter.update(1);
                }
                SdkUtils.sleepMillis(2L);
            }
            SecureStore.countPending = false;
        }
        return SdkUtils.tick();
    }
    
    public static final String getAppName() {
        return SecureStore.appName;
    }
    
    public static final int getMajorVersion() {
        return SecureStore.majorVersion;
    }
    
    public static final int getMinorVersion() {
        return SecureStore.minorVersion;
    }
    
    public static final int getPatchVersion() {
        return SecureStore.patchVersion;
    }
    
    public static final int getBuildNumber() {
        return SecureStore.buildNumber;
    }
    
    public static final String getPlatformId() {
        return SecureStore.platformId;
    }
    
    public static final String getVersionString() {
        return SecureStore.versionString;
    }
    
    /**
     * Random value from SdkUtils.randomInRange between rangeMin and rangeMax, starting at 62693
     * and 101335.
     */
    public static final int computeKey() {
        return SdkUtils.randomInRange(SecureStore.rangeMin.get(), SecureStore.rangeMax.get());
    }
    
    /**
     * True when SdkUtils.getIdString contains the first character of the converted marker bytes.
     */
    public static final boolean isDebuggerAttached() {
        return SdkUtils.getIdString().indexOf(SdkUtils.bytesToUtf(new byte[] {68}, false).charAt(0)) >= 0;
    }
    
    static final boolean isInitializedFlag() {
        return SecureStore.initialized;
    }
    
    static final boolean isReadyFlag() {
        return SecureStore.wasInitialized;
    }
    
    /**
     * Reports integrityChecked, which tells whether verifyIntegrity has run since the last flush.
     */
    static final boolean isStartedFlag() {
        return SecureStore.integrityChecked;
    }
    
    static final Browser getHost() {
        return SecureStore.host;
    }
    
    /**
     * Writes a version int of 1, the session counter and Localization's data to the record named
     * by getStorePath; failures are ignored.
     */
    static final void saveState() {
        synchronized (SecureStore.sessionCounter) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataWriter dataWriter = new DataWriter(byteArrayOutputStream);
                dataWriter.writeInt(1);
                SecureStore.sessionCounter.writeTo(dataWriter);
                Localization.save(dataWriter);
                SdkUtils.closeOutput(dataWriter);
                SdkUtils.writeRecord(getStorePath(), byteArrayOutputStream.toByteArray());
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * A fixed prefix followed by majorVersion, so each major version keeps its own record.
     */
    static final String getStorePath() {
        return SdkUtils.bytesToUtf(new byte[] {0, 7, 104, 99, 115, 116, 111, 114, 101}, true) + SecureStore.majorVersion;
    }
    
    /**
     * Returns checkPair[1] as text and then increments it, which leaves the two checkPair entries
     * different.
     */
    static final String nextCounter() {
        return "" + SecureStore.checkPair[1]++;
    }
    
    /**
     * Reads a count followed by that many key and value pairs into properties; the old entries are
     * cleared only after the record opens. If opening or reading fails, saveState writes the
     * counter record.
     */
    private static final void loadState() {
        synchronized (SecureStore.properties) {
            try {
                final LineDataInputStream loadObject = SdkUtils.loadObject(getStorePath() + new String(SecureStore.propertiesSuffix));
                SecureStore.properties.clear();
                final Counter count = loadObject.readRecord();
                for (int i = 0; i < count.get(); ++i) {
                    final String key = loadObject.readSecureUtf();
                    final String value = loadObject.readSecureUtf();
                    SecureStore.properties.put(key, value);
                }
                SdkUtils.closeInput(loadObject);
            }
            catch (Exception ex) {
                saveState();
            }
        }
    }
}
