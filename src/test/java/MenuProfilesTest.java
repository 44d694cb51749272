import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrorel.sdk.android.SdkUtils;
import com.jalrorel.sdk.android.SlotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Profiles (settings id 2 -> state 17 -> profiles 31): a new profile by the name entry, switching back to the
 * first profile brings its progress back, renaming keeps it, and deleting the current profile deletes its record
 * and makes the other one current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuProfilesTest {

    static void toProfiles(GameHarness game) {
        MenuPaths.open(game, 2, 17);
        MenuPaths.choose(game, 0);
        game.waitForState(31, 5000);
    }

    @Test
    public void newSwitchRenameAndDeleteProfiles() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);
        SaveProfile.instance.vitamins = 77;   // A's progress: vitamins

        // new profile "CD": the name entry, then a fresh profile
        toProfiles(game);
        MenuPaths.choose(game, 0);
        game.waitForState(22, 5000);
        game.tap(273, 150);   // C
        game.tap(323, 150);   // D
        game.tapLeftSoft();   // OK
        game.waitForState(1, 5000);
        assertArrayEquals(new String[] {"A", "CD"}, SlotManager.getNames());
        assertEquals("CD", SaveProfile.instance.getName());
        assertEquals(0, SaveProfile.instance.vitamins);

        // switch back to A: its progress comes back
        toProfiles(game);
        MenuPaths.choose(game, 3);
        game.waitForState(33, 5000);
        MenuPaths.choose(game, 0);
        game.waitForState(31, 5000);
        assertEquals("A", SaveProfile.instance.getName());
        assertEquals(77, SaveProfile.instance.vitamins);

        // rename A to E: the progress stays with it
        MenuPaths.choose(game, 2);
        game.waitForState(22, 5000);
        game.tap(373, 150);   // E
        game.tapLeftSoft();   // OK
        game.waitForState(1, 5000);
        assertArrayEquals(new String[] {"E", "CD"}, SlotManager.getNames());
        assertEquals(77, SaveProfile.instance.vitamins);

        // delete the current profile E: confirmed, its records go, CD becomes current
        game.runFor(1000);
        java.lang.reflect.Method path = SlotManager.class.getDeclaredMethod("getStoragePath");
        path.setAccessible(true);
        String record = path.invoke(null) + "0";   // E's slot record (A was the first slot)
        assertNotNull(SdkUtils.loadObject(record));
        toProfiles(game);
        MenuPaths.choose(game, 1);
        assertEquals(GameUtils.getPropertyOrKey("Delete_profile_Q"), game.waitForMessage(5000));
        game.tapLeftSoft();   // yes
        game.waitForState(31, 5000);
        assertArrayEquals(new String[] {"CD"}, SlotManager.getNames());
        assertEquals("CD", SaveProfile.instance.getName());
        assertNull(SdkUtils.loadObject(record));
        assertEquals(0, SaveProfile.instance.vitamins);
        cdn.stop();
    }
}
