/*
 * Owns one SoundClip per sound name and starts a clip only while sound is enabled and the
 * application is not paused. Effects and other clips are tracked in two separate three-entry
 * histories, and starting a new clip stops the oldest entry of its history first. As an
 * application status listener, it stops every clip on pause and accepts new requests after resume.
 * release unregisters the listener and unloads every clip.
 */
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.StatusListener;

public final class SoundManager implements StatusListener {

    private static int modeIdle = 0;
    private static int modeQueued = 1;
    private static int modePlaying = 2;
    private static int modeStopping = 3;
    private static int modeClosed = 4;

    public static boolean enabled = false;

    /**
     * Static, so all instances share it; the pause callback sets it and the resume callback clears
     * it.
     */
    static boolean paused = false;

    static final Object playRequest = new Object();
    static final Object stopRequest = new Object();

    private SoundClip[] players = null;
    private int[] effectSlots = new int[3];
    private int[] musicSlots = new int[3];

    private SoundManager(String[] sounds) {
        AppCtrl.addApplicationStatusListener(this);
        this.players = new SoundClip[sounds.length];
        for (int i = 0; i < sounds.length; ++i)
            this.players[i] = createPlayer(sounds[i], sounds[i].indexOf("music") >= 0);
        for (int i = 0; i < 3; ++i)
            this.effectSlots[i] = this.musicSlots[i] = -1;
    }

    public SoundManager(String[] sounds, int maxSimultaneous, boolean enabled) {
        this(sounds);
    }

    /**
     * A clip that fails to load leaves a null entry, which every other method checks for.
     */
    private static SoundClip createPlayer(String name, boolean longSound) {
        SoundClip player = null;
        try {
            player = new SoundClip(name, longSound);
        } catch (Exception ignored) { }
        return player;
    }

    /**
     * Shifts the history left, dropping the oldest entry, then appends value; an existing copy of
     * value becomes -1. Example: pushing 5 onto [2, 5, 7] gives [-1, 7, 5].
     */
    private static void pushSlot(int[] slots, int value) {
        for (int i = 0; i < slots.length - 1; ++i)
            slots[i] = (slots[i + 1] == value) ? -1 : slots[i + 1];
        slots[slots.length - 1] = value;
    }

    private void stopPlayer(int slot) {
        if (slot >= this.players.length || this.players[slot] == null) return;
        this.players[slot].stop();
    }

    @Override
    public final void onApplicationPaused() {
        paused = true;
        try {
            for (int i = 0; i < this.players.length; ++i)
                if (this.players[i] != null)
                    this.players[i].stop();
        } catch (Exception ignored) { }
    }

    public final void playClip(int slot, int loopCount) {
        if (paused || !enabled || slot >= this.players.length || this.players[slot] == null) return;
        if (this.players[slot].isEffect) {
            // The oldest entry is stopped before pushSlot shifts it out.
            if (this.effectSlots[0] != -1)
                stopPlayer(this.effectSlots[0]);
            pushSlot(this.effectSlots, slot);
        } else {
            // A non-effect clip that is already playing is left alone rather than restarted.
            if (this.players[slot].isPlaying()) return;
            if (this.musicSlots[0] != -1)
                stopPlayer(this.musicSlots[0]);
            pushSlot(this.musicSlots, slot);
        }
        this.players[slot].startLooped(loopCount);
    }

    public final void stopAll(boolean immediate) {
        for (int i = 0; i < this.players.length; ++i)
            if (this.players[i] != null)
                stopPlayer(i);
    }

    public final boolean isPlaying(int slot) {
        if (slot >= this.players.length || this.players[slot] == null) return false;
        return this.players[slot].isPlaying();
    }

    @Override
    public final void onApplicationResumed() {
        // Clips stopped on pause are not restarted here; they play again only on a new playClip
        // call.
        paused = false;
    }

    public final void release() {
        AppCtrl.removeApplicationStatusListener(this);
        if (this.players != null) {
            for (int i = 0; i < this.players.length; ++i) {
                if (this.players[i] != null) {
                    this.players[i].unload();
                    this.players[i] = null;
                }
            }
            this.players = null;
        }
        SoundClip.releaseResources();
    }
}
