import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;
import stubs.PlayStoreHost;

/** The mini-games menu of a new profile: games not met in the story are locked, and an unpaid store unlocks nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameMenuTest {

    @Test
    public void aLockedGameCannotBeStartedAndStaysLockedWhenThePurchaseIsUnpaid() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        PlayStoreHost.registerBilling(true);                 // the store answers: not paid
        game.toMainMenu();
        game.tapMainMenu(9);
        game.waitForState(27, 20000);
        game.runFor(1000);
        MiniGamesMenu menu = (MiniGamesMenu) GameHarness.get(GameEngine.class, "miniGamesMenu");
        assertEquals(0, GameHarness.field(menu, "unlockedMask"));
        assertTrue("the unlock is offered for sale, so choosing a locked game asks the store", SaveProfile.canPurchase(0));

        int[] slotX = (int[]) GameHarness.field(menu, "slotX");
        int slotY = (Integer) GameHarness.field(menu, "slotY");
        int slotWidth = (Integer) GameHarness.field(menu, "slotWidth");
        int slotHeight = (Integer) GameHarness.field(menu, "slotHeight");
        for (int i = 0; i < 3; i++) {                        // focus, then choose, then choose again
            game.tap(slotX[1] + slotWidth / 2, slotY + slotHeight / 2);
            game.runFor(800);
        }
        game.tapLeftSoft();
        game.runFor(2000);
        assertEquals(1, GameHarness.get(MiniGamesMenu.class, "focusIndex"));
        assertEquals("no game started", 27, GameHarness.state());
        assertEquals("no level picker", 0, GameHarness.field(menu, "state"));
        assertEquals(0, MiniGamesMenu.bonusMask);
        assertEquals(0, GameHarness.field(GameHarness.get(GameEngine.class, "miniGamesMenu"), "unlockedMask"));
        cdn.stop();
    }
}
