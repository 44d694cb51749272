/*
 * Runs a licence check in one of two modes and records the outcome as an encoded integer in a
 * caller-supplied Hashtable under storeKey. applyConfig must run first: it sets loadState from a
 * hex token and fills SecureStore's device id and source text. verifyAndStore then either trusts
 * an encrypted state file, posts to a remote endpoint and compares a hash (mode 0), or opens a
 * HostActivity session watched by a background run() thread (mode 1). When a check fails and a
 * server probe also fails, the user gets a blocking dialog and the app is destroyed.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class LicenseChecker implements Runnable {
    private static final byte[][] tokenTable = {"server".getBytes(), "market".getBytes()};   // mode 0: licence server, 1: store licensing
    private static final byte[] cipherName = {};
    /**
     * Stays -1 until applyConfig matches a token; verifyAndStore treats -1 as an error and skips
     * both checks.
     */
    private static int loadState = -1;
    private static Hashtable propertyStore = null;
    private static byte[] storeKey = SecureStore.defaultKey;
    private static final byte[] assetName = {};
    private static final byte[] endpointName = {};
    private static final Object stateIdle = new Object();
    static final Object stateReady = new Object();
    static final Object stateLocked = new Object();
    static final Object stateError = new Object();
    /**
     * Volatile because launchSession and run() poll it on different threads while the session's
     * callback moves it away from stateIdle.
     */
    static volatile Object state = stateIdle;
    private static HostActivity session = null;
    private static boolean running = false;
    /**
     * run() computes halfDelay * (multiplier + 2) as the fail value and halfDelay * (multiplier -
     * 2) as the pass value; launchSession resets both fields first, so with halfDelay 10 and
     * multiplier 1 these are 30 and -10.
     */
    private static int halfDelay = (SecureStore.computeKey() / 2);
    private static int multiplier = (SecureStore.computeKey() << 1);
    private static final byte[] serverUrlBytes = {};
    private static final byte[] primaryLabelBytes = {'L', 'i', 'c', 'e', 'n', 'c', 'e', ' ', 'c', 'h', 'e', 'c', 'k'};
    private static final byte[] encodedLabel = {};
    private static final byte[] altLabelBytes = {'N', 'o', 't', ' ', 'l', 'i', 'c', 'e', 'n', 's', 'e', 'd'};
    private static final byte[] secondaryLabelBytes = {'T', 'h', 'i', 's', ' ', 'c', 'o', 'p', 'y', ' ', 'i', 's', ' ',
            'n', 'o', 't', ' ', 'l', 'i', 'c', 'e', 'n', 's', 'e', 'd', '.'};
    private static final byte[] encodedSecondary = {};
    private static final byte[] successToken = {'O', 'K'};
    /**
     * Cache for checkServer: 0 means not yet probed, 1 means the last probe got HTTP 200, and 2
     * means it failed.
     */
    private static byte connectionStatus = 0;
    /**
     * Set by showDialog, which spins until releaseDialog clears it.
     */
    static volatile boolean dialogBusy = false;
    static volatile AlertDialog activeDialog = null;
    private static boolean localeFlag = false;
    private static byte[] headerName = {'X', '-', 'L', 'i', 'c', 'e', 'n', 'c', 'e'};   // request header (mode 0), marker value (mode 1)
    private static byte[] headerValue = {'c', 'h', 'e', 'c', 'k'};   // its value (mode 0), marker key (mode 1)
    private static byte[] disabledMarker = {};
    static String zeroCode = "0";
    static String oneCode = "1";
    static String twoCode = "2 ";
    private String titleText;
    private String messageText;
    private String confirmText;
    private String altTitleText;

    private LicenseChecker() {
        this.titleText = new String(primaryLabelBytes);
        this.messageText = new String(secondaryLabelBytes);
        this.confirmText = new String(successToken);
        this.altTitleText = new String(altLabelBytes);
    }

    /**
     * Builds a name from the device id, the minor version and a number derived from key. For key
     * 61105, (key >> 1) + (key >> 2) is 30552 + 15276 = 45828, to which the patch version is
     * added. Load, persist and delete all pass 61105, so they address the same state file.
     */
    private static String deriveName(int key) {
        return getDeviceId3() + SecureStore.getMinorVersion() + Math.abs((key >> 1) + SecureStore.getPatchVersion() + (key >> 2));
    }

    static void log(String message) {
        Log.i(new String(new byte[]{}),
                new String(new byte[]{}) + message);
    }

    /**
     * Blocks the calling thread. The dialog is posted to the UI thread, and when confirm is
     * non-null the loop polls every 20 ms until releaseDialog resets dialogBusy. With a null
     * confirm the flag starts false and the call returns at once.
     */
    private static void showDialog(String message, String title, String confirm) {
        if (confirm != null) {
            dialogBusy = true;
        } else {
            dialogBusy = false;
        }
        AppCtrl.context.runOnUiThread(new ShowDialogTask(message, title, confirm));
        Thread.yield();
        // Blocks until the dialog clears the busy flag.
        while (dialogBusy) {
            SystemClock.sleep(20);
        }
    }

    /**
     * Sets localeFlag by comparing the platform id with a two-letter code and fills SecureStore's
     * fields before parsing. Even a missing or undecodable value therefore leaves those set. If no
     * token matches, or any exception occurs, loadState keeps its previous value.
     */
    public static void applyConfig(Hashtable hashtable, String str, int minorVer) {
        try {
            String minorStr = new String(new byte[]{'r', 'u'});
            boolean z = false;
            if (minorStr.equals(SecureStore.getPlatformId())) {
                z = true;
            }
            localeFlag = z;
            SecureStore.deviceId = getDeviceId3();
            SecureStore.sourceText = readSourceText();
            String hexStr = (String) hashtable.get(str);
            byte[] obj = SdkUtils.hexToBytes(hexStr, minorVer, false);
            String tokenStr = new String(obj);
            int[] stateValues = {0, 1};
            for (int i = 0; i < tokenTable.length; i++) {
                if (tokenStr.equals(new String(tokenTable[i]))) {
                    loadState = stateValues[i];
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unless forceCheck is set, returns the cached status from an earlier probe. Any response
     * other than 200, and any exception, is cached as a failure. The connection is disconnected on
     * every path.
     */
    private static final boolean checkServer(boolean forceCheck) {
        boolean result;
        if (forceCheck) {
            connectionStatus = 0;
        } else if (connectionStatus != 0) {
            return connectionStatus == 1;
        }
        HttpURLConnection conn = null;
        boolean z;
        try {
            conn = (HttpURLConnection) new URL(new String(serverUrlBytes)).openConnection();
            if (conn.getResponseCode() == 200) {
                z = true;
            } else {
                z = false;
            }
            result = z;
            connectionStatus = result ? 1 : (byte) 2;
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            result = false;
            connectionStatus = 2;
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e3) {
                }
            }
        } catch (Throwable th) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
        return result;
    }

    /**
     * Concatenates the same four parts in two orders and XORs the results; both strings have equal
     * length, so no bytes are dropped.
     */
    private static byte[] scrambleBytes(byte[] data) {
        String deviceIdStr = getDeviceId3();
        String dataStr = new String(data);
        return xorBytes(("" + SecureStore.getMinorVersion() + SecureStore.getPatchVersion() + deviceIdStr + dataStr).getBytes(), (dataStr + deviceIdStr + SecureStore.getPatchVersion() + SecureStore.getMinorVersion()).getBytes());
    }

    /**
     * i and off both advance with a, so this is a position-wise XOR truncated to the shorter
     * array; for example {1, 2, 3} with {3, 1} gives {2, 3}.
     */
    private static byte[] xorBytes(byte[] data1, byte[] data2) {
        int i = 0;
        int len = Math.min(data1.length, data2.length);
        int off = 0;
        byte[] dest = new byte[len];
        int len2 = len;
        for (int a = 0; a < len2; a++) {
            int off2 = off + 1;
            int off3 = i + 1;
            dest[a] = (byte) (data1[off] ^ data2[i]);
            i = off3;
            off = off2;
        }
        return dest;
    }

    /**
     * Returns -1 when the server confirms the licence and 1 otherwise, so verifyAndStore's
     * multiplication turns a pass into a negative code. The dialog and app shutdown follow only
     * when the hash did not match and a fresh server probe also fails.
     */
    private static int performRemoteCheck(String examplePackage) {
        boolean flag = true;
        String title = "";
        String message = "";
        String confirmBtn = "";

        try {
            if (localeFlag) {
                title = new DataInputStream(new ByteArrayInputStream(encodedLabel)).readUTF();
            } else {
                title = new String(primaryLabelBytes);
            }
            if (localeFlag) {
                message = new DataInputStream(new ByteArrayInputStream(encodedSecondary)).readUTF();
            } else {
                message = new String(secondaryLabelBytes);
            }
            confirmBtn = new String(successToken);
        } catch (IOException e) {
        }

        RemoteSource connector = null;
        DataOutputStream writer = null;
        DataInputStream reader = null;

        try {
            connector = (RemoteSource) ConnectionFactory.open(examplePackage);
            connector.setRequestMethod("POST");
            connector.setRequestProperty(new String(headerName), new String(headerValue));

            writer = connector.openOutputStream();
            // The body is two zero bytes followed by the source text in modified UTF-8; the
            // server's reply must start with an eight-byte long.
            writer.writeByte(0);
            writer.writeByte(0);
            writer.writeUTF(SecureStore.sourceText);
            writer.flush();
            writer.close();

            if (connector.getResponseCode() == 200) {
                reader = connector.openDataStream();
                // The expected value is recomputed locally from the patch version, the source text
                // and the minor version. A match also writes the state file so that later calls to
                // loadSavedFlag succeed without the network.
                long serverHash = HashUtil.hash(SecureStore.getPatchVersion() + SecureStore.sourceText + SecureStore.getMinorVersion());
                long expected = reader.readLong();
                if (serverHash == expected) {
                    persistState();
                    flag = false;
                }
            }
        } catch (Exception e2) {
        } finally {
            if (connector != null) {
                try { connector.close(); } catch (Exception e) {}
            }
            if (writer != null) {
                try { writer.close(); } catch (Exception e) {}
            }
            if (reader != null) {
                try { reader.close(); } catch (Exception e) {}
            }
        }

        if (flag && !checkServer(true)) {
            try {
                showDialog(message, title, confirmBtn);
            } catch (Exception e3) {
            } finally {
                SystemClock.sleep(10);
                try { AppCtrl.appcontrol.destroy(); } catch (Exception e) {}
            }
        }

        int result = flag ? 1 : -1;
        return result;
    }

    /**
     * Blocks unless the encrypted state file validates. The tagged value also unblocks when it
     * decodes to disabledMarker, which is only compared when non-empty.
     */
    public static boolean shouldBlock(Hashtable hashtable, String tagKey, int skipLen) {
        boolean result = !loadSavedFlag();
        String valueStr = (String) hashtable.get(tagKey);
        if (valueStr != null) {
            byte[] valueBytes = SdkUtils.hexToBytes(valueStr, skipLen, false);
            if (disabledMarker.length > 0 && new String(valueBytes).equals(new String(disabledMarker))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * errorCode starts as abs(computeKey()), and each passing branch flips its sign: the saved
     * file, the disabled marker, or a -1 from the mode check. For example, with computeKey()
     * returning -7, a valid saved file stores and returns -7, while loadState -1 throws before any
     * flip and leaves 7. Exceptions skip the multiplication, so the sign set before a throw is
     * kept.
     */
    public static int verifyAndStore(Hashtable table, String s, int len) {
        int result = 1;
        int errorCode = Math.abs(SecureStore.computeKey());
        
        try {
            if (loadSavedFlag()) {
                errorCode = -errorCode;
                table.put(new String(storeKey), ValueCodec.encode(errorCode));
                throw new Exception();
            }
            String temp = (String) table.get(s);
            
            if (temp != null) {
                temp = new String(SdkUtils.hexToBytes(temp, len, false));
                if (disabledMarker.length > 0 && temp.equals(new String(disabledMarker))) {
                    errorCode = -errorCode;
                    throw new Exception();
                }
            }
            
            switch (loadState) {
                case -1:
                    throw new Exception();
                case 0:
                    result = performRemoteCheck(temp);
                    break;
                case 1:
                    propertyStore = table;
                    result = launchSession();
                    break;
            }
            errorCode *= result;
        } catch (Exception e) {
        }
        
        // Written on every path; running is cleared here, which is one of the two conditions run()
        // waits on before it overwrites this entry in mode 1.
        table.put(new String(storeKey), ValueCodec.encode(errorCode));
        running = false;
        return errorCode;
    }

    /**
     * Removes the file read by loadSavedFlag, so the next verifyAndStore performs a full check
     * again.
     */
    static void deleteStateFile() {
        try {
            AppCtrl.context.deleteFile(deriveName(61105));
        } catch (Exception e) {
        }
    }

    /**
     * Unblocks showDialog's wait loop; the return value is always false.
     */
    static boolean releaseDialog() {
        dialogBusy = false;
        return false;
    }

    /**
     * Starts the run() watcher thread before showing the session, so the watcher exists even if
     * HostActivity throws and the state becomes stateError. The call then waits at most 10 × 40 ms
     * = 400 ms for the state to leave stateIdle. The final outcome is written later by run(), not
     * by this return value.
     */
    private static int launchSession() {
        running = true;
        halfDelay = Math.abs(SecureStore.computeKey());
        // Forces multiplier to exactly 1 or -1, which fixes the pass and fail values that run()
        // derives from halfDelay.
        multiplier = multiplier > 0 ? -1 : 1;
        state = stateIdle;
        new Thread(new LicenseChecker()).start();
        
        try {
            session = new HostActivity(AppCtrl.context,
                new SessionClient(AppCtrl.context,
                    new SessionConfig(endpointName, AppCtrl.context.getPackageName(), deriveName(98013)),
                    propertyStore, headerValue, headerName, storeKey),
                "");
            session.show(new DefaultLicenseCallback());
        } catch (Throwable t) {
            state = stateError;
        }
        
        int i = 0;
        while (state == stateIdle && i++ < 10) {
            SystemClock.sleep(40);
        }
        
        int threshold = -1;
        // The divisor is always zero, so threshold normally stays -1.
        try {
            i = halfDelay / (multiplier + -multiplier);
            threshold = 1;
        } catch (Exception ex) {}
        
        return i == 9095 ? i : threshold;
    }

    /**
     * Decrypts the length-prefixed file that persistState writes (mode 2 is Cipher.DECRYPT_MODE)
     * and compares it with derivePayload(). A missing file, a wrong key or a short read all land
     * in the catch and count as not saved. In mode 1, a valid file counts only while checkServer
     * reports failure.
     */
    private static boolean loadSavedFlag() {
        boolean loaded = false;
        DataInputStream reader = null;
        
        try {
            SecretKey cipherKey = buildSecretKey();
            PBEParameterSpec paramSpec = buildParamSpec();
            Cipher cipher = Cipher.getInstance(new String(cipherName));
            cipher.init(2, cipherKey, paramSpec);
            
            String filename = deriveName(61105);
            reader = new DataInputStream(AppCtrl.context.openFileInput(filename));
            
            int dataLen = reader.readInt();
            byte[] buffer = new byte[dataLen];
            reader.readFully(buffer);
            
            byte[] decrypted = cipher.doFinal(buffer);
            loaded = Arrays.equals(derivePayload(), decrypted);
            
            if (loadState == 1 && loaded) {
                loaded = !checkServer(false);
            }
        } catch (Exception e) {
            loaded = false;
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception e) {}
            }
        }
        
        return loaded;
    }

    /**
     * Mirror of loadSavedFlag: mode 1 is Cipher.ENCRYPT_MODE, and file mode 0 is
     * Context.MODE_PRIVATE, which replaces any existing file. The int length prefix must stay,
     * because the reader sizes its buffer from it. Failures are silent.
     */
    static void persistState() {
        DataOutputStream writer = null;
        try {
            SecretKey cipherKey = buildSecretKey();
            PBEParameterSpec paramSpec = buildParamSpec();
            Cipher cipher = Cipher.getInstance(new String(cipherName));
            cipher.init(1, cipherKey, paramSpec);
            String filename = deriveName(61105);
            writer = new DataOutputStream(AppCtrl.context.openFileOutput(filename, 0));
            byte[] encrypted = cipher.doFinal(derivePayload());
            writer.writeInt(encrypted.length);
            writer.write(encrypted);
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * The password combines the version numbers with a system property, so the key differs between
     * devices. Returns null on any failure.
     */
    private static SecretKey buildSecretKey() {
        SecretKey key = null;
        try {
            String platformId = SdkUtils.findSystemProperty();
            PBEKeySpec keySpec = new PBEKeySpec((SecureStore.getMinorVersion() + SecureStore.getPatchVersion() + platformId).toCharArray());
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(cipherName));
            key = factory.generateSecret(keySpec);
        } catch (Exception e) {}
        return key;
    }

    private static PBEParameterSpec buildParamSpec() {
        byte[] salt = scrambleBytes(new byte[]{});
        // The salt comes from scrambleBytes, which depends on the device id, and key derivation
        // uses 12 iterations.
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 12);
        return paramSpec;
    }

    private static byte[] derivePayload() {
        byte[] payload = new byte[]{};
        return scrambleBytes(payload);
    }

    /**
     * Returns an empty string when the telephony service or its device id is unavailable, so every
     * derived name, salt and payload still gets built.
     */
    private static String getDeviceId3() {
        String imei = "";
        try {
            imei = ((TelephonyManager) AppCtrl.context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {}
        return imei;
    }

    /**
     * Reads the resource one byte at a time into a 50-byte buffer. Only resources of 49 bytes or
     * fewer come back as text; longer ones overflow the buffer, and the caught exception leaves
     * the result empty.
     */
    private static String readSourceText() {
        DataInputStream is = null;
        String fileName = new String(assetName);
        String result = "";
        
        try {
            is = new DataInputStream(UiTask.openResource(fileName));
            byte[] buffer = new byte[50];
            int i = 0;
            while ((buffer[i] = (byte) is.read()) != -1) {
                i++;
            }
            result = new String(buffer, 0, i);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception e) {}
            }
        }
        return result;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        
        // Waits until the session leaves the idle state or ten minutes pass.
        while (running || state == stateIdle) {
            if (Math.abs(System.currentTimeMillis() - startTime) >= 600000) break;
            SystemClock.sleep(100);
        }
        
        if (session != null) {
            session.dismiss();
            session = null;
        }
        
        int newValue = halfDelay * (multiplier + 2);
        String key = new String(headerValue);
        String headerKey = new String(headerName);
        
        boolean shouldIncrement = propertyStore.get(key) != null && headerKey.equals((String) propertyStore.get(key)) && state == stateReady;
        if (shouldIncrement) {
            newValue = halfDelay * (multiplier - 2);
        }
        
        // Hashtable.put returns the previous entry, so this test passes unless that entry was the
        // table itself.
        if (propertyStore.put(new String(storeKey), ValueCodec.encode(newValue)) != propertyStore) {
            String encoded = ValueCodec.encode(halfDelay * (multiplier - 2));
            String stored = (String) propertyStore.get(new String(storeKey));
            // Compares the value just stored with the encoded pass value. On a mismatch, a fresh
            // server probe decides the outcome: success without stateError leaves the app running.
            // Otherwise the dialog uses the alternate title when the server answered and the main
            // title when it did not, and the app is destroyed.
            if (!encoded.equals(stored)) {
                boolean serverOk = checkServer(true);
                if (!serverOk || state == stateError) {
                    try {
                        SystemClock.sleep(10);
                        showDialog(messageText, serverOk ? altTitleText : titleText, confirmText);
                    } catch (Exception e2) {
                    } finally {
                        SystemClock.sleep(10);
                        try { AppCtrl.appcontrol.destroy(); } catch (Exception e) {}
                    }
                }
            }
        }
    }
}
