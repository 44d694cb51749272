package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

public final class SdkUtils {
	private static final String hexChars = "0123456789ABCDEF";
	private static final Random random = new Random(System.currentTimeMillis());
	private static final long[] counters = {};
	private static Object cachedKey = null;
	private static Object keyBytes = new byte[]{};
	private static final byte[] propKey1 = {};
	private static final byte[] propKey2 = {};
	private static final byte[] propKey3 = {};
	private static final byte[] propKey4 = {};
	private static final byte[] propKey5 = {};
	private static final byte[] propKey6 = {};
	private static final byte[] propKey7 = {};
	private static final byte[] propKey8 = {};
	private static long now;
	private static long lastTickTime = now = System.currentTimeMillis();
	private static boolean busy = false;
	private static boolean initialized = false;
	
	static final KeyTable table = new KeyTable();

	private static final Counter clock = new Counter((int) now);
	private static int seed = 123;
	static boolean enabled = false;
	static final byte[] blob = {};

	private static Counter guard = Counter.wrap(seed);
	
	private static long nextCheck = -1;
	private static long lastCheck = -1;
	private static byte depth = -1;
	private static long lastEventTime = 0;
	private static byte retryCount = -1;
	
	private static Glyph pending = null;
	private static final Vector pendingDeletes = new Vector();
	private static long lastDeleteTime = 0;
	
	private SdkUtils() {
	}
	
	private static int hexValue(int c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'A' && c <= 'Z')
			return 10 + c - 'A';
		if (c >= 'a' && c <= 'z')
			return 10 + c - 'a';
		return 0;
	}

	public static int randomInRange(int from, int to) {
		if (to + 1 <= from) {
			to = from + 1;
		} else {
			to++;
		}

		int range = to - from;
		
		return Math.abs(random.nextInt()) % range + from;	
	}
	
	public static final int parseIntOr(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		return def;
	}

	public static final LineDataInputStream loadObject(String name) {
		RecordStore rs = null;
		LineDataInputStream result = null;
		try {
			rs = RecordStore.open(name, false);
			result = new LineDataInputStream(new ByteArrayInputStream(
					rs.getRecord(1)));
		} catch (Exception ignored) {
		}
		closeStore(rs);
		return result;
	}

	public static String replaceAll(String s, String substr, String replstr) {
		if (s == null) {
			return null; 
		}
		
		if (substr == null) {
			return s;
		}
	
		if (replstr == null) {
			replstr = "";
		}
	
		int index = 0;
		try {
			while (index < s.length() && (index = s.indexOf(substr, index)) >= 0) {
				s = s.substring(0, index) + replstr
						+ s.substring(index + substr.length());
				index += replstr.length();
			}
		} catch (Exception e) {
		}
	
		return s;
	}

	static String toHex(byte[] data, int mask) {
		if (data == null) {
			return null;
		}
		
		StringBuffer buffer = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			byte a = (byte) (data[i] ^ mask);
			
			int hi = ((a & 0xF0) >> 4);
			buffer.append(hexChars.charAt(hi)).append(hexChars.charAt(a & 0xF));
		}
		return buffer.toString();
	}

	public static String bytesToUtf(byte[] data, boolean asis) {
		if (data == null) {
			return "";
		}
	
		byte[] datau;
		if (!asis) {
			int len = data.length;
			datau = new byte[data.length + 2];
	
			datau[0] = (byte) (len >> 8);
			datau[1] = (byte) len;
	
			System.arraycopy(data, 0, datau, 2, data.length);
		} else {
			datau = data;
		}

		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(datau));
			return dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final void gcAndPause() {
		System.gc();
		try {
			Thread.sleep(5);
		} catch (Exception ignored) {
		}
	}

	public static final void sleepMillis(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception ignored) {
		}
	}

	public static final void closeStore(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeStore();
			} catch (Exception ignored) {
			}
		}
	}

	private static void closeHandle(Handle h) {
		if (h != null) {
			try {
				h.close();
			} catch (Exception e) {
			}
		}
	}

	public static final void closeInput(InputStream s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static final void closeOutput(OutputStream s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception ignored) {
			}
		}
	}

	static void updateDepth(boolean add) {
		synchronized (random) {
			if (add) {
				lastEventTime = 0;
				depth = (byte) Math.max(depth + 1, 1);
			} else if (depth > 0) {
				lastEventTime = System.currentTimeMillis();
				depth--;
			}
		}
	}

	static final boolean isKnown(Object o) {
		return Localization.getObject(o) != null;
	}

	public static final boolean isDigit(char c) {
		return (c >= '0') && (c <= '9');
	}

	static boolean fillCache(Object libs) {
	    
		if (cachedKey == null) {
			try {
				cachedKey = (((Hashtable) libs).elements().nextElement());
			} catch (NoSuchElementException e) {
				String msg = e + " " + SecureStore.nextCounter();
				
				throw new RuntimeException(msg);
			}
		}
		// The first key of the table always holds the next counter value
		((Hashtable) libs).put(cachedKey, new Long(++counters[10]));
		
		return libs == null && cachedKey == null;
	}

	public static final boolean share(String subject, String text) {
		return (Boolean) Dispatcher.call((byte) 7,
				new String[]{subject, text});
	}

	public static final boolean writeRecord(String name, byte[] data) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception ignored) {
		}
		if (data != null) {
			RecordStore rs = null;
			boolean result = false;
			try {
				rs = RecordStore.open(name, true);
				rs.addRecord(data, 0, data.length);
				result = true;
			} catch (Exception ignored) {
			}
			closeStore(rs);
			return result;
		}
		return true;
	}

	static byte[] hexToBytes(String s, int mask, boolean withLength) {
		int len = s.length() >> 1;
		byte[] bytes = new byte[len + (withLength ? 2 : 0)];
		
		if(withLength) {
			bytes[0] = (byte) ((len >> 8) & 255);
			bytes[1] = (byte) ((len) & 255);
		}
		
		for (int i = 0, j = withLength ? 2 : 0; i < s.length(); i += 2, j++) {
			byte a = (byte) ((hexValue(s.charAt(i)) << 4) & 0xF0 | hexValue(s.charAt(i + 1)) & 0xF);
			
			bytes[j] = (byte) (a ^ mask);
		}
		return bytes;
	}

	public static final byte[] httpRequest(String url, String requestMethod,
			byte[] postData) {
		RemoteSource h = null;
		DataInputStream dis = null;
		byte[] result = null;
		try {
			h = (RemoteSource) ConnectionFactory.open(url,
					3);
			h.setRequestMethod(requestMethod);

			if ("POST".equals(requestMethod)) {
				h.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded");
			}
			h.setRequestProperty("Connection", "close");

			if (postData != null) {
				DataOutputStream os = h.openOutputStream();
				os.write(postData);
				os.close();
			}
			
			if (h.getResponseCode() == 200) {
				int len = (int) h.getLength();
				dis = h.openDataStream();
				if (len < 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream bos = new DataOutputStream(baos);
					int ch;
					while ((ch = dis.read()) >= 0) {
						bos.write(ch);
					}
					result = baos.toByteArray();
				} else if (len >= 0) {
					result = new byte[len];
					dis.readFully(result);
				}
			}
		} catch (Throwable t) {
			// Failures reach the caller unchanged once the streams are closed
			throw SdkUtils.<RuntimeException>rethrow(t);
		} finally {
			closeInput(dis);
			closeHandle(h);
		}
		return result;
	}

	public static byte[] utfToBytes(String s, boolean asis) {
		if (s == null)	s = "";
		
		byte[] output = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(s);
	
			output = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			
		}
		if (!asis) {
			byte[] tempBuffer = new byte[output.length - 2];
			System.arraycopy(output, 2, tempBuffer, 0, tempBuffer.length);
			output = tempBuffer;
		}

		return output;
	}

	public static final String[] splitOn(String str, char separator) {
		int size = 1;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == separator) {
				size++;
			}
		}
		String[] result = new String[size];
		String inputstring = str;
		int i = result.length;
		while (--i > 0) {
			result[i] = inputstring.substring(inputstring.lastIndexOf(separator) + 1);
			inputstring = inputstring.substring(0, inputstring.lastIndexOf(separator));
		}
		result[0] = inputstring;
		return result;
	}

	public static String[] vectorToArray(Vector v) {
		String[] array = new String[v.size()];

		for (int i = 0; i < array.length; i++) {
			array[i] = (String) v.elementAt(i);

		}

		return array;
	}

	public static final String findSystemProperty() {
	    String k = null;
	    try {
	    	k = System.getProperty(bytesToUtf(propKey1, true));
	
	    	if (k == null || k.trim().length() < 2) {
	    	    k = System.getProperty(bytesToUtf(propKey2, true));
	    	}
	    	if (k == null || k.trim().length() < 2) {
	    	    k = System.getProperty(bytesToUtf(propKey3, true));
	    	}
	    	if (k == null || k.trim().length() < 2) {
	    	    k = System.getProperty(bytesToUtf(propKey4, true));
	    	}
	    	if (k == null || k.trim().length() < 2) {
	    	    k = System.getProperty(bytesToUtf(propKey5, true));
	    	}
	    	if (k == null || k.trim().length() < 2) {
	    	    k = System.getProperty(bytesToUtf(propKey6, true));
	    	}
	    } catch (Exception ignored) { }
		
		if (k != null) {
			k = k.trim();
			if (k.length() < 2) {
				k = null;
			}
		}
		
		return (k);
	}

	public static final void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception ignored) {
		}
	}

	static void updateRetry(boolean add) {
		synchronized (random) {
			if (add) {
				retryCount = (byte) Math.max(retryCount + 1, 1);
			} else if (retryCount > 0) {
				System.currentTimeMillis();
				retryCount = (byte)(retryCount - 1);
			}
		}
	}

	public static final boolean isUpper(char c) {
		return (c >= 'A') && (c <= 'Z');
	}

	static final String[] parseProductInfo(String simId, String serverResponse) {
		String[] result = null;
		String ccInfo = null;

		if (serverResponse != null	&& serverResponse.startsWith("+")) {
			serverResponse = serverResponse.substring(1);
		}

		if (simId != null) {
			String[] arrParams = splitOn(simId, '%');
			// '%'-separated parts; the first four are '|'-separated lists of equal length
			if (arrParams != null && (arrParams.length == 4 || arrParams.length == 5)) {
				String[] arrCC = splitOn(arrParams[0], '|');
				String[] arrCCTypes = splitOn(arrParams[1], '|');
				String[] arrURLs = splitOn(arrParams[2], '|');
				String[] arrNames = splitOn(arrParams[3], '|');
				
				if (arrParams.length == 5 && arrParams[4] != null && arrParams[4].trim().length() > 0) {
					ccInfo = arrParams[4];
				}
				
				int nParams = arrCC.length;
				if (arrCCTypes.length != nParams
						|| arrURLs.length != nParams
						|| arrNames.length != nParams) {
					return null;
				}

				if (arrCC.length == 1) {
					if (arrCCTypes[0].length() > 0
							&& arrURLs[0].length() > 0
							&& arrNames[0].length() > 0) {
						result = new String[] {null, arrCCTypes[0], arrURLs[0], arrNames[0], ccInfo};
					}
				} else if (serverResponse != null && serverResponse.length() > 0) {
					for (int i = 0; i < arrCC.length; i++) {
						String countryCode = arrCC[i];
						String cctype = arrCCTypes[i];
						if (serverResponse.startsWith(countryCode)) {
							if (cctype.length() > 0
									&& arrURLs[i].length() > 0
									&& arrNames[i].length() > 0) {
								result = new String[] {countryCode, cctype, arrURLs[i], arrNames[i], ccInfo};
							}
							break;
						}
					}
				}
			}
		}

		if(result != null)
			try {
				String sfx = getSetting("HC-MP-suffix");
				if(sfx != null && sfx.length() > 0)
					result[2] = result[2] + " " + sfx;
			} catch (Throwable t) {}
		else {
			if(ccInfo != null) {
				result = new String[] {null, null, null, null, ccInfo};
			}
		}

		return result;
	}

	public static final String urlEncode(String s) {
		if (s == null) {
			return null;
		}
	
		int i;
	
		String[] hex = new String[256];
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < hex.length; i++) {
			sb.setLength(0);
			sb.append('%');
			int hi = (i & 0xf0) >> 4;
			int lo = (i & 0x0f);
			sb.append(hexChars.charAt(hi));
			sb.append(hexChars.charAt(lo));
			hex[i] = sb.toString();
		}

		sb = new StringBuffer();
		int slen = s.length();
		for (i = 0; i < slen; i++) {
			int ch = s.charAt(i);
			if ('A' <= ch && ch <= 'Z') {
				sb.append((char) ch); // 'A'..'Z'
			} else if ('a' <= ch && ch <= 'z') {
				sb.append((char) ch); // 'a'..'z'
			} else if ('0' <= ch && ch <= '9') {
				sb.append((char) ch); // '0'..'9'
			} else if (ch == ' ') { // space
				sb.append('+');
			} else if (ch == '-' || ch == '_' || ch == '.' || ch == '!'
					|| ch == '~' || ch == '*' || ch == '\''
						|| ch == '(' || ch == ')') {
				sb.append((char) ch); // unreserved except alphanum

			}

			// Other ASCII
			else if (ch <= 0x007f) { // other ASCII
				sb.append(hex[ch]);
			}
			else if (ch <= 0x07FF) { // non-ASCII <= 0x7FF
				sb.append(hex[0xc0 | (ch >> 6)]);
				sb.append(hex[0x80 | (ch & 0x3F)]);
			} else { // 0x7FF < ch <= 0xFFFF
				sb.append(hex[0xe0 | (ch >> 12)]);
				sb.append(hex[0x80 | ((ch >> 6) & 0x3F)]);
				sb.append(hex[0x80 | (ch & 0x3F)]);
			}
		}
		return sb.toString();
	}

	static final void reset() {
		depth = -1;
		lastEventTime = 0;
		retryCount = -1;
		busy = false;
		initialized = false;
		nextCheck = -1;
		lastCheck = -1;

		seed = Math.abs(SecureStore.computeKey());
		clock.set(clock.get() & ~clock.get());	
		
		Localization.put(new String((byte[]) keyBytes), counters);

		SecureStore.idTable[0] = SecureStore.idPart0;
		SecureStore.idTable[1] = SecureStore.idPart1;
		SecureStore.idTable[2] = SecureStore.idPart2;
		SecureStore.idTable[3] = SecureStore.idPart3;
		SecureStore.idTable[4] = SecureStore.idPart4;
		SecureStore.idTable[5] = SecureStore.idPart5;
		
		Localization.put(SecureStore.getHost(), new String(SecureStore.idTable[5]));
		
		getTimerCounters()[1] = SecureStore.resolveCounter(SecureStore.getPlatformId(), ((byte[][])Localization.binaryTable)[2]);
		try {
			String[] parsed = parseResponse(Localization.getString(""), readPrefixProperty());
			Localization.put("", parsed);
		} catch (Exception ignored) { }
		

	}

	public static final boolean isLower(char c) {
		return (c >= 'a') && (c <= 'z');
	}

	private static final String[] parseResponse(String resp, String l) {
		DataInputStream binaryMsg = null;
		ByteArrayInputStream baos = null;
		String strMsg;
		try {
			// The message is a hex string, xor-masked, holding one UTF string
			byte[] bytes = hexToBytes(resp, SecureStore.xorKey.get(), true);
			baos = new ByteArrayInputStream(bytes);
			binaryMsg = new DataInputStream(baos);
			strMsg = binaryMsg.readUTF();
		} catch (Exception ignored) {
			return null;
		} finally {
			closeInput(binaryMsg);
			closeInput(baos);
		}
		String[] arrMsg = splitOn(strMsg, '|');
		
		if (arrMsg.length > 7) {
			String[] msgData = new String[6];
			msgData[0] = arrMsg[0];
			msgData[1] = arrMsg[1];
			if(SecureStore.extendedFormat) {
				msgData[4] = arrMsg[5];
				msgData[5] = arrMsg[6];
			} else {
				msgData[4] = arrMsg[7];
			}
			if (arrMsg.length == 10) {
				if (l != null) {
					if (l.startsWith("+")) {
						l = l.substring(1);
					}
					String[] arrCCTypes = splitOn(arrMsg[3], ';');
					String[] arrCCSuffixes = splitOn(arrMsg[4], ';');
					String[] arrCCCodes = splitOn(arrMsg[8], ';');
					String [] arrCCLabels = splitOn(arrMsg[9], ';');
					for (int i = 0; i < arrCCCodes.length; i++) {
						if (l.startsWith(arrCCCodes[i])) {
							msgData[1] += arrCCTypes[i] + " (" + arrCCLabels[i] + ").";
							if(SecureStore.extendedFormat) {
								msgData[1] += " " + arrMsg[2];
							}
							msgData[2] = arrCCTypes[i];
							msgData[3] = arrCCSuffixes[i];
							return msgData;
						}
					}
				}
				return null;
			} else if(SecureStore.extendedFormat) {
				msgData[1] += " " + arrMsg[2];
				msgData[2] = arrMsg[3];
				msgData[3] = arrMsg[4];
			}
			
			return msgData;
		}
		return null;
	}

	public static final boolean platformRequest(String url) {
		return url != null && Browser.open(url);
	}

	public static final InputStream openResource(String path) {
		return FileStore.open(path);
	}

	static final String readPrefixProperty() {
        String k = null;
	    try {
	    	k = System.getProperty(bytesToUtf(propKey7, true));
	    } catch (Throwable ignored) { }
 	    return k;
    }
    										
	static final String readExtraProperty() {
        String k = null;
    	try {
    	    k = System.getProperty(bytesToUtf(propKey8, true));
        } catch (Throwable ignored) { }
 	    return k;
    }

	public static final String getSetting(String key) {
		try {
			return SecureStore.getHost().getAppProperty(key);
		} catch (Exception ignored) { }
		return null;
	}

	static final boolean tick() {
		if (!SecureStore.isInitializedFlag())
			return false;
		if (!busy) {
			busy = true;
			long diff;
			try {
				now = System.currentTimeMillis();
				diff = Math.abs(now - lastTickTime);
				Monitor.poll();
				String[] ph = Localization.getKeys();
				
				for (int i = 0; !isActive() && i < ph.length - 1; i++) {
					Counter c = (Counter) Localization.getObject(ph[i]);
					if (c == null) {
						c = Counter.wrap(seed);
						Localization.put(ph[i], c);
					}
					if (c.get() > clock.get()) {
						c.set(c.get() - (int) diff);
						if (c.get() <= clock.get()) {
							seed = Math.max(seed - 1009, 137530);
							seed = randomInRange(seed,
									seed + seed / 6);
							for (int j = 0; j < ph.length - 1; j++) {
								Counter cs = (Counter) Localization
										.getObject(ph[j]);
								if (cs == null) {
									Counter.wrap(seed + i);
								} else {
									cs.set(((cs.get() < clock
											.get()) && (i != j)) ? -seed
													: seed + i);
								}
							}							
							
							int unitKey = ((Counter) Localization.getObject(ph[ph.length - 1])).get();
							int devKey;
							if (i != 5) {
								Counter ck = new Counter(clock.get());
								int clkValue = ck.set(ck.get() + 1);
								devKey = clkValue;
							} else {
								devKey = clock.get();
							}														
							Dispatcher.call((byte) (unitKey + devKey), null);
							break;
						}
					}
				}

				if (pendingDeletes.size() > 0) {
					synchronized (pendingDeletes) {
						if ((now - lastDeleteTime) > 1500
								&& !isActive()) {
							try {
								FileStore.delete((String) pendingDeletes
										.elementAt(0));
								lastDeleteTime = System
										.currentTimeMillis();
								pendingDeletes.removeElementAt(0);
							} catch (Exception e) {
							}
						}
					}
				}
				lastTickTime = now;
			} finally {
				busy = false;
			}
			return isActive();
		}
		return false;
	}

	static String getIdString() {
		String id = "";
		if (SecureStore.isReadyFlag()) {
			try {
				SlotManager.getCurrentSlot();
				id += Platform.getId();
			} catch (Exception e) {
			}
		}
		return id;
	}

	static final byte[] decodeBytes(String encoded) {
		byte[] x = Codec.decode(encoded);
		byte[] bytes = new byte[x.length];  
		// Each byte is xored with the preceding encoded byte
		byte previous = 49;
		for (int i = 0; i < x.length; i++) {
			bytes[i] = (byte) (previous ^ x[i]);
			previous = x[i];
		}
		return bytes;
	}

	static void refreshSchedule() {
		synchronized (hexChars) {
			if (SecureStore.isInitializedFlag()) {
				if (nextCheck == -1) {
					byte[][] keyBuf = (byte[][]) Localization.getObject(
							Localization.getObject(table));

					int nearest = -1;
					for (int i = 0; i < keyBuf.length; i++) {
						Counter c = (Counter) Localization.getObject(new String(keyBuf[i]));
						if (c == null) {
							c = new Counter(SecureStore.computeKey()
									+ i * 102);
						}
						if (c.get() >= 0) {
							nearest = nearest == -1 ? c.get()
									: Math
									.min(nearest, c.get());
						}
					}

					if (nearest >= 0) {
						lastCheck = System.currentTimeMillis();
						nextCheck = Math.max(nearest << 1, 371295);
					}

				} else if ((Math.abs(System.currentTimeMillis()
						- lastCheck)) > nextCheck) {

						nextCheck += SecureStore.computeKey() << 5;

						Platform.refresh();
						Dispatcher.dispatch((byte) 3,
								SecureStore.getHost());
				}
			}
		}
	}

	static final Counter[] getTimerCounters() {
		try {
			return (Counter[]) Platform.slots;
		} catch (Throwable err) {
		}

		return Registry.getInstance().slots;

	}
	
	private static boolean isActive() {
		if (depth == 0) {
			synchronized (random) {
				if (depth == 0 && (now - lastEventTime) > 600) {
					depth = -1;
				}	
			}
		}
		
		return depth >= 0;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
