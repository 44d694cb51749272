import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.SlotManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The first start: download from the CDN stand-in, name entry (a key moved down onto a shorter row lands on that
 * row's last key), sound question, main menu; packs whose entries lie in folders are unpacked into them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    @Test
    public void firstRunDownloadsTakesANameAsksForSoundAndShowsTheMainMenu() throws Exception {
        // the packs, each with an entry in folders that don't exist yet
        File packs = Files.createTempDirectory("packs").toFile();
        for (String set : new String[] {"small", "med", "big", "sounds"}) {
            File pack = new File(packs, set + ".zip");
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(GameHarness.PACKS, set + ".zip")));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pack))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    in.transferTo(out);
                }
                out.putNextEntry(new ZipEntry("extra/"));
                out.putNextEntry(new ZipEntry("extra/more/note.txt"));
                out.write('x');
            }
        }
        CdnServer cdn = new CdnServer(packs);
        GameHarness game = new GameHarness(cdn.url());
        game.waitForNameEntry(60000);   // after the language choice, when there is one

        String dir = Environment.getExternalStorageDirectory() + "/Android/data/" + AppCtrl.context.getPackageName();
        assertTrue(new File(dir, "075/extra/more/note.txt").isFile());
        assertTrue(new File(dir, "sounds/extra/more/note.txt").isFile());

        game.tap(173, 150);   // A
        game.tap(223, 150);   // B
        SpriteSheet keyTiles = ((VirtualKeyboard) GameHarness.get(GameEngine.class, "nameEntry")).tiles;
        game.tap(173 + 9 * keyTiles.getFrameWidth(12), 150 + 3 * keyTiles.getFrameHeight(12));   // 9, the last key of its row
        game.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);     // onto the short row below: its last key, "<"
        game.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);   // takes the 9 back
        assertEquals("AB", ((VirtualKeyboard) GameHarness.get(GameEngine.class, "nameEntry")).text);
        game.tapLeftSoft();   // OK
        String asked = game.waitForMessage(5000);
        assertEquals(GameUtils.getPropertyOrKey("soundq"), asked);
        game.tapLeftSoft();   // yes
        game.waitFor(() -> SoundManager.enabled, 20000, "sound switched on");
        game.waitForState(1, 20000);
        game.runFor(500);

        assertArrayEquals(new String[] {"AB"}, SlotManager.getNames());
        assertTrue("the main menu is painted", game.colours() > 3);
        cdn.stop();
    }
}
