/*
 * Saves and loads the player's profile through the platform's write and read callbacks, and
 * answers purchase, server-message and feature queries from the platform. read must consume fields
 * in exactly the order and types write produces them, so a change to one needs the same change to
 * the other. onActivate stores the active instance in a static field, which the purchase callback
 * uses to save. Both the purchase handling and the feature check turn on MiniGamesMenu.bonusMask
 * being 63.
 */
import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.LineDataInputStream;
import com.jalrorel.sdk.android.Platform;

import java.io.IOException;

public class SaveProfile extends Platform
{
    /**
     * Set in onActivate; onPurchaseStateChanged saves through it, so activation must come first.
     */
    public static SaveProfile instance;
    String[] sequence;
    long lastSaved;
    int storyIndex;
    boolean[] restartFlags;
    boolean[] unlockedFlags;
    short vitamins;
    byte[] levelVitamins;
    byte[] replays;
    int[] bestTimes;
    boolean[] visitedFlags;
    boolean[] seenFlags;
    boolean[] allVitaminsFound;
    short coins;
    boolean[] hintFree;
    boolean[] mistakeFree;
    short itemsBought;
    int mapLocation;
    boolean[] earnedAwards;
    String[] itemStock;
    boolean[] completed;
    LocationScreen locationScreen;
    int sequenceIndex;
    short unlockCount;
    
    /**
     * sequenceIndex starts at -1; it is saved as a byte and read back with readByte, so -1
     * survives the round trip.
     */
    public SaveProfile() {
        this.locationScreen = null;
        this.sequenceIndex = -1;
        this.unlockCount = 0;
    }
    
    @Override
    protected final void onActivate() {
        SaveProfile.instance = this;
    }
    
    @Override
    protected final void onPurchaseStateChanged(final int code, final int state) {
        System.out.println("onPurchaseStateChanged");
        // State 0 for item 0 sets bonusMask to 63, its six low bits, and saves; state 2 clears it,
        // but only if it was exactly 63.
        if (code == 0 && state == 0) {
            MiniGamesMenu.bonusMask = 63;
            SaveProfile.instance.save();
        }
        else if (code == 0 && state == 2 && MiniGamesMenu.bonusMask == 63) {
            MiniGamesMenu.bonusMask = 0;
            SaveProfile.instance.save();
        }
    }
    
    @Override
    protected final void write(final DataWriter writer) throws IOException {
        GameEngine.saveLog("saveNRProfile");
        // bonusMask and unlockCount come first, as shorts, in both methods.
        writer.writeShort((int)MiniGamesMenu.bonusMask);
        writer.writeShort(this.unlockCount);
        GameEngine.saveLog("saveProfile");
        writer.writeString(GameEngine.languageId);
        writer.writeLong(this.lastSaved);
        writer.writeByte(this.sequenceIndex);
        // storyIndex is read back with readUnsignedByte, so only 0 to 255 round-trips; mapLocation
        // is read signed.
        writer.writeByte(this.storyIndex);
        writer.writeShort(this.vitamins);
        GameUtils.writeStrings(writer, this.itemStock);
        GameUtils.writeBooleans(writer, this.unlockedFlags);
        GameUtils.writeBytes(writer, this.levelVitamins);
        GameUtils.writeBytes(writer, this.replays);
        GameUtils.writeInts(writer, this.bestTimes);
        GameUtils.writeBooleans(writer, this.visitedFlags);
        GameUtils.writeBooleans(writer, this.completed);
        // collectedMask sits between the completed and earnedAwards arrays in both methods.
        writer.writeInt(MiniGamesMenu.collectedMask);
        GameUtils.writeBooleans(writer, this.earnedAwards);
        GameUtils.writeBooleans(writer, this.allVitaminsFound);
        writer.writeShort(this.coins);
        GameUtils.writeBooleans(writer, this.hintFree);
        GameUtils.writeBooleans(writer, this.mistakeFree);
        writer.writeShort(this.itemsBought);
        GameEngine.saveLog("saveRestartInfo");
        writer.writeByte(this.mapLocation);
        GameUtils.writeBooleans(writer, this.restartFlags);
    }
    
    @Override
    protected final void read(final LineDataInputStream reader) throws IOException {
        GameEngine.saveLog("loadNRProfile");
        MiniGamesMenu.bonusMask = reader.readShort();
        this.unlockCount = (short)reader.readShort();
        GameEngine.saveLog("loadProfile");
        GameEngine.languageId = reader.readSecureUtf();
        this.lastSaved = reader.readLong();
        this.sequenceIndex = reader.readByte();
        this.storyIndex = reader.readUnsignedByte();
        this.vitamins = reader.readShort();
        this.itemStock = GameUtils.readStrings(reader);
        this.unlockedFlags = GameUtils.readBooleans(reader);
        this.levelVitamins = GameUtils.readBytes(reader);
        this.replays = GameUtils.readBytes(reader);
        this.bestTimes = GameUtils.readInts(reader);
        this.visitedFlags = GameUtils.readBooleans(reader);
        // seenFlags is not saved; each load recreates it all false, sized to visitedFlags.
        this.seenFlags = new boolean[this.visitedFlags.length];
        this.completed = GameUtils.readBooleans(reader);
        MiniGamesMenu.collectedMask = reader.readInt();
        this.earnedAwards = GameUtils.readBooleans(reader);
        this.allVitaminsFound = GameUtils.readBooleans(reader);
        this.coins = reader.readShort();
        this.hintFree = GameUtils.readBooleans(reader);
        this.mistakeFree = GameUtils.readBooleans(reader);
        this.itemsBought = reader.readShort();
        GameEngine.saveLog("loadRestartInfo");
        this.mapLocation = reader.readByte();
        this.restartFlags = GameUtils.readBooleans(reader);
    }
    
    @Override
    protected final void onServerMessage(final String helpLine, final String subject, final String title, final String text) {
        // A non-null help line replaces helpLines with a one-element array.
        if (helpLine != null) {
            GameEngine.helpLines = new String[1];
            GameEngine.helpLines[0] = helpLine;
        }
        // Ads are enabled only when subject and title are both null; otherwise both are stored
        // even if one is null, text is kept only when non-null, and the state switches to 41 in
        // every case.
        if (subject == null && title == null) {
            GameEngine.adsEnabled = true;
        }
        else {
            GameEngine.shareSubject = subject;
            GameEngine.shareTitle = title;
            GameEngine.adsEnabled = false;
        }
        if (text != null) {
            GameEngine.shareText = text;
        }
        GameEngine.setState(41);
    }
    
    @Override
    protected final boolean isFeatureEnabled(final int feature) {
        // Returns false only for feature 0 while bonusMask is 63; every other feature, and feature
        // 0 otherwise, is enabled.
        return feature == 1 || (feature != 0 || MiniGamesMenu.bonusMask != 63);
    }
}
