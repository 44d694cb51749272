import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The language choice (settings id 2 -> state 17 -> item 2 -> state 20): /translate holds "en" and "de"; choosing
 * "de" loads the "key_de" overrides, so the translated texts change, and the profile keeps the choice; the German
 * name entry takes typed letters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuLanguageTest {

    @Test
    public void choosingTheSecondLanguageChangesTheTexts() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);

        MenuPaths.open(game, 2, 17);
        assertEquals(Arrays.asList("Profiles", "Sound", "Language"), MenuPaths.texts());
        MenuPaths.choose(game, 2);
        game.waitForState(20, 5000);
        assertEquals(Arrays.asList("en", "de"), MenuPaths.texts());
        MenuPaths.choose(game, 1);
        game.waitForState(1, 5000);
        assertEquals("de", GameEngine.languageId);
        assertEquals("Mit Ton spielen?", GameUtils.getPropertyOrKey("soundq"));

        MenuPaths.open(game, 2, 17);
        assertEquals(Arrays.asList("Profile", "Ton", "Sprache"), MenuPaths.texts());

        // the German name entry (Profile -> Neues Profil) takes a typed letter in place of its placeholder
        MenuPaths.choose(game, 0);
        game.waitForState(31, 5000);
        MenuPaths.choose(game, 0);
        game.waitForState(22, 5000);
        game.tap(273, 150);   // C
        assertEquals("C", ((VirtualKeyboard) GameHarness.get(GameEngine.class, "nameEntry")).text);
        cdn.stop();
    }
}
