package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HCLib profile slot: SlotManager creates one per stored slot from the application's slot class.
 * A slot keeps named values and the application's own data (write/read) in its record.
 */
public abstract class Platform implements BillingCallback {

	/** Fall-back counters of the HCLib timers (SdkUtils.getTimerCounters). */
	static Object slots = new Counter[6];

	private static final Hashtable options = new Hashtable();
	private static boolean locked = false;

	// login form of the online services (FormEventHandler)
	static TextInputField loginField = null;
	static TextInputField passwordField = null;
	static TextInputField confirmField = null;
	static final String optionKey = "register";
	ContainerView activeForm = null;
	OptionGroup optionGroup = null;
	Command okCommand = null;
	Command cancelCommand = null;
	int formMode = 0;
	volatile int formResult = 0;

	private String[] details = { "0", "" };
	private final Hashtable values = new Hashtable();

	static {
		Counter.fill((Counter[]) slots, 0);
	}

	protected Platform() {
	}

	/** Called when this slot becomes the current one. */
	protected void onActivate() {
	}

	/** Billing result for a product code: state 0 purchased, 1 cancelled, 2 refunded. */
	protected void onPurchaseStateChanged(int code, int state) {
	}

	protected abstract void write(DataWriter out) throws IOException;

	protected abstract void read(LineDataInputStream in) throws IOException;

	/** A server message: a help line, share subject and title, and text. */
	protected void onServerMessage(String helpLine, String subject, String title, String text) {
	}

	protected boolean isFeatureEnabled(int feature) {
		return true;
	}

	final boolean getFlag(String key, boolean def) {
		return values.containsKey(key) ? getValue(key) != 0 : def;
	}

	final void setFlag(String key, boolean value, boolean save) {
		setValue(key, value ? 1 : 0);
		if (save) {
			store();
		}
	}

	/** Fills the login form: name and password, and a repeated password when registering. */
	final void rebuildForm() {
		while (activeForm.getChildCount() > 0) {
			activeForm.removeChild(0);
		}
		activeForm.addChild(loginField = new TextInputField(Localization.getLocalized("login"), getName(), 32, 0));
		activeForm.addChild(passwordField = new TextInputField(Localization.getLocalized("password"), "", 32, 0x10000));
		if (formMode != 2) {
			activeForm.addChild(optionGroup);
			if (getFlag(optionKey, true)) {
				activeForm.addChild(confirmField = new TextInputField(Localization.getLocalized("password"), "", 32, 0x10000));
			}
		}
	}

	final int getSlotId() {
		return SdkUtils.parseIntOr(details[0], 0);
	}

	public final String getName() {
		return details[1];
	}

	final void setDetails(String[] slotDetails) {
		details = slotDetails;
	}

	public final void setValue(String key, int value) {
		values.put(key, new Integer(value));
	}

	final int getValue(String key) {
		Integer v = (Integer) values.get(key);
		return v == null ? 0 : v.intValue();
	}

	private String recordName() {
		return SlotManager.getStoragePath() + details[0];
	}

	/** Writes this slot's record. */
	final void store() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(bytes);
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeString(key);
				out.writeInt(((Integer) values.get(key)).intValue());
			}
			write(out);
			SdkUtils.closeOutput(out);
			SdkUtils.writeRecord(recordName(), bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Persists the current state. */
	public final void save() {
		store();
	}

	final boolean load(String[] slotDetails) {
		setDetails(slotDetails);
		LineDataInputStream in = SdkUtils.loadObject(recordName());
		if (in == null) {
			return false;
		}
		try {
			values.clear();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				String key = in.readSecureUtf();
				values.put(key, new Integer(in.readInt()));
			}
			read(in);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			SdkUtils.closeInput(in);
		}
	}

	final void activate() {
		onActivate();
	}

	final void delete() {
		SdkUtils.deleteStore(recordName());
	}

	static void lockDown() {
		locked = true;
	}

	static void setOption(int option, int value) {
		options.put(new Integer(option), new Integer(value));
	}

	static void release() {
		options.clear();
	}

	public static String getErrorMessage(int code) {
		String s = Localization.getString("err_" + code);
		return s != null ? s : "Error " + code;
	}

	static String getId() {
		Platform slot = SlotManager.getCurrentSlot();
		return slot == null ? "" : slot.details[0];
	}

	static void refresh() {
		Platform slot = SlotManager.getCurrentSlot();
		if (slot != null) {
			slot.store();
		}
	}

	// ---- purchases through in-app billing: product code n is sold as the setting PRODUCT_<n> ----

	private final Hashtable purchases = new Hashtable();

	private static String productId(int code) {
		return Localization.getString("PRODUCT_" + code);
	}

	/** The product is offered for sale. */
	public static boolean isUnlocked(int code) {
		return productId(code) != null;
	}

	public static boolean hasProfile() {
		return SlotManager.getCurrentSlot() != null;
	}

	public static boolean isReady() {
		return hasProfile() && SecureStore.isInitializedFlag();
	}

	/** The product is offered and the store's billing answers. */
	public static boolean canPurchase(int code) {
		Platform slot = SlotManager.getCurrentSlot();
		return isUnlocked(code) && slot != null && BillingManager.getInstance(slot) != null;
	}

	/** Asks the store to buy the product; true when the store took the request. */
	public final boolean buy(int code) {
		BillingPort billing = BillingManager.getInstance(this);
		return billing != null
				&& billing.requestPurchase(getName() + System.currentTimeMillis(), productId(code)) == ResponseCode.RESULT_OK.ordinal();
	}

	/** The store reported the product as purchased. */
	public final boolean hasPurchase(int code) {
		return Integer.valueOf(0).equals(purchases.get(new Integer(code)));
	}

	public final void commit() {
		store();
	}

	public final boolean onPurchaseStateChanged(int state, String product, String payload) {
		for (int code = 0; productId(code) != null; code++) {
			if (productId(code).equals(product)) {
				purchases.put(new Integer(code), new Integer(state));
				onPurchaseStateChanged(code, state);
				return true;
			}
		}
		return false;
	}

	// ---- online services of the current profile (the game server named by the SERVER_URL setting) ----

	private byte[] awards = new byte[0];

	/** Keeps the best score of a board. */
	public final void submitScore(String board, int score) {
		if (score > getValue(board)) {
			setValue(board, score);
			store();
		}
	}

	/** The page that the server last offered to open, or null. */
	public final String getPendingUrl() {
		return Localization.getString("PENDING_URL");
	}

	public static boolean isCloudEnabled() {
		return isEnabled(1L);
	}

	public final byte[] awardBytes() {
		return awards;
	}

	public final void setAwardBytes(byte[] flags) {
		awards = flags == null ? new byte[0] : flags;
	}

	public final String shareUrl() {
		return Localization.getString("SHARE_URL");
	}

	public static String supportUrl() {
		return Localization.getString("SUPPORT_URL");
	}

	private static String serverUrl(String path) {
		String base = System.getProperty("server.url", Localization.getString("SERVER_URL"));
		return base == null ? null : base + path;
	}

	private byte[] request(String path, byte[] post) throws HeroException {
		String url = serverUrl(path);
		if (url == null) {
			throw new HeroException(1001);
		}
		byte[] answer;
		try {
			answer = SdkUtils.httpRequest(url, post == null ? "GET" : "POST", post);
		} catch (Exception e) {
			throw new HeroException(1003);
		}
		if (answer == null) {
			throw new HeroException(1002);
		}
		return answer;
	}

	private String query(String board) {
		return "?board=" + SdkUtils.urlEncode(board) + "&name=" + SdkUtils.urlEncode(getName());
	}

	/** Sends the best score of a board and the award flags to the server. */
	public final void uploadScore(String board) throws HeroException {
		request("/score" + query(board) + "&score=" + getValue(board), awards);
	}

	/**
	 * The server's best scores of a board: rows of {place, name, score, marker} as SlotManager.listSlots gives them;
	 * null when it can't be reached.
	 */
	public final String[][] topScores(String board, int first, int above, int below, int count) {
		try {
			String[] lines = SdkUtils.splitOn(new String(request("/top" + query(board) + "&count=" + count, null), "UTF-8").trim(), '\n');
			String[][] rows = new String[lines.length][];
			for (int i = 0; i < lines.length; i++) {
				String[] row = SdkUtils.splitOn(lines[i], '\t');
				rows[i] = new String[] {row[0], row[1], row[2], ""};
			}
			return rows;
		} catch (Exception e) {
			return null;
		}
	}

	public final String scoresUrl(String board, int first, int above, int below, int count) {
		String page = Localization.getString("SCORES_URL");
		return page == null ? null : page + query(board);
	}

	/** The award flags kept on the server for this profile. */
	public final byte[] fetchAwards() throws HeroException {
		return request("/awards" + query(""), null);
	}

	/** Takes the server's award flags into this profile. */
	public final void downloadAwards() throws HeroException {
		setAwardBytes(fetchAwards());
	}

	public static boolean isEnabled(long feature) {
		Integer v = (Integer) options.get(new Integer((int) feature));
		// 1 = awards kept on the server, 2 = online scores: on while a game server is set
		return !locked && (v != null ? v.intValue() != 0 : (feature == 1L || feature == 2L) && serverUrl("") != null);
	}
}
