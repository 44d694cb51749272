import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;

import com.jalrorel.sdk.android.AppCtrl;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.CdnServer;

/**
 * Sound and music: the /sounds_list groups load through SoundManager/SoundClip (SoundPool, MediaPlayer), the main
 * menu's music plays, a button plays its sound, Activity pause stops the music and resume plays it, and the sound
 * switch in the settings silences both. The Robolectric shadows of SoundPool and MediaPlayer record what played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuSoundTest {

    static String soundPath(String name) {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.jalrorel.scrubs/sounds/" + name + ".ogg";
    }

    /** The MediaPlayer the game made for a music track. */
    static MediaPlayer player(String name) {
        int id = (Integer) ((Hashtable<?, ?>) GameHarness.get(GameEngine.class, "soundIds")).get(name);
        SoundManager manager = (SoundManager) GameHarness.get(GameEngine.class, "soundPlayer");
        try {
            java.lang.reflect.Field f = SoundManager.class.getDeclaredField("players");
            f.setAccessible(true);
            return ((SoundClip[]) f.get(manager))[id].mediaPlayer;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final String[] MUSIC = {"music_menu", "music_1", "music_2", "music_3", "music_4", "music_match",
            "music_race", "music_ping"};

    /** A music track plays (the menu's, or the next of the rotation when one ends). */
    static boolean musicPlaying() {
        for (String music : MUSIC) {
            MediaPlayer p = player(music);
            if (p != null && p.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    static SoundPool pool() {
        return (SoundPool) GameHarness.get(SoundClip.class, "soundPool");
    }

    @Test
    public void soundsAndMusicPlayPauseWithTheActivityAndTheSwitchSilencesThem() throws Exception {
        for (String music : MUSIC) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundPath(music)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);

        // the main menu's music plays
        game.waitFor(() -> musicPlaying(), 10000, "menu music");
        // a button plays the "touch" sound through the SoundPool
        shadowOf(pool()).clearPlayed();
        MenuPaths.open(game, 2, 17);
        game.waitFor(() -> shadowOf(pool()).wasPathPlayed(soundPath("touch")), 5000, "touch sound");
        // a sound played three times repeats twice
        shadowOf(pool()).clearPlayed();
        SoundManager manager = (SoundManager) GameHarness.get(GameEngine.class, "soundPlayer");
        manager.playClip((Integer) ((Hashtable<?, ?>) GameHarness.get(GameEngine.class, "soundIds")).get("touch"), 3);
        game.waitFor(() -> shadowOf(pool()).wasPathPlayed(soundPath("touch")), 5000, "touch sound again");
        assertEquals(2, shadowOf(pool()).getPathPlaybacks(soundPath("touch")).get(0).loop);

        // the sound switch (settings item 1) asks again; "no" silences music and sounds
        MenuPaths.choose(game, 1);
        game.waitFor(() -> !SoundManager.enabled, 5000, "sound switched off");
        assertEquals(GameUtils.getPropertyOrKey("soundq"), game.waitForMessage(5000));
        game.tapRightSoft();   // no
        game.waitForMessageGone(5000);
        game.waitForState(1, 5000);
        game.runFor(1000);
        assertFalse("music stopped", musicPlaying());
        shadowOf(pool()).clearPlayed();
        MenuPaths.open(game, 2, 17);
        game.runFor(1000);
        assertFalse("no sound played", shadowOf(pool()).wasPathPlayed(soundPath("touch")));
        assertFalse("no music", musicPlaying());

        // "yes" switches it on again: the menu music plays
        MenuPaths.choose(game, 1);
        game.waitForMessage(5000);
        game.tapLeftSoft();   // yes
        game.waitFor(() -> SoundManager.enabled, 5000, "sound switched on");
        game.waitFor(() -> musicPlaying(), 10000, "menu music again");

        // Activity pause stops the music (through the SDK's StatusListener and Main.onPause)
        game.controller.pause();
        game.controller.windowFocusChanged(false);
        game.runFor(1000);
        assertFalse("music paused with the Activity", musicPlaying());

        // and resume (with the window's focus, as Android gives it back) plays it again, also when the game thread's
        // next frame comes before the main looper tells the players loaded again that they are prepared
        game.controller.resume();
        AppCtrl.midletview.onWindowFocusChanged(true);
        GameEngine.updateAudio();
        game.waitFor(() -> musicPlaying(), 10000, "music again after resume");
        cdn.stop();
    }
}
