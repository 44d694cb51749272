import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The shop (id 0, state 23): a tap on an item shows its hint box, a second tap asks to buy it, "yes" adds its hints
 * and takes its price; the purchase that reaches the "Shopper" award shows the award toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuShopTest {

    static int shopInt(String name) {
        return (Integer) MenuPaths.field(GameEngine.shopScreen, name);
    }

    /** Centre on screen of shop item 0..11 (first page), as ShopScreen.render places it. */
    static int[] item(int index) {
        ShopScreen shop = GameEngine.shopScreen;
        SpriteSheet s = (SpriteSheet) MenuPaths.field(shop, "shopSheet");
        int n = shopInt("scrollOffset") + s.getFrameWidth(14);
        int bonus = s.getFrameHeight(0) * 2 + (s.getFrameHeight(8) + s.getFrameHeight(10) + s.getFrameHeight(12)) * 3
                + s.getFrameHeight(4) + s.getFrameHeight(6) * 4;
        int y = (GameEngine.screenHeight - bonus >> 1) + 2 * s.getFrameHeight(0);
        int row = index / 4;
        for (int i = 0; i < row; i++) {
            y += s.getFrameHeight(8) + s.getFrameHeight(10) + s.getFrameHeight(12);
        }
        y += s.getFrameHeight(8);
        short[] q = s.getSequence(10, 0);
        int fw = s.getFrameWidth(8);
        int[] xs = {n + q[0], n + q[2], n + fw + fw - q[2], n + fw + fw - q[0]};
        int[] ys = {y + q[1], y + q[3], y + q[3], y + q[1]};
        int frame = (index & 3) + 47;
        return new int[] {xs[index % 4] + s.getLeft(frame) + s.getFrameWidth(frame) / 2,
                ys[index % 4] + s.getTop(frame) + s.getFrameHeight(frame) / 2};
    }

    static String dialogText() {
        ListMenu dialog = (ListMenu) MenuPaths.field(GameEngine.shopScreen, "dialog");
        return dialog == null ? null : dialog.items[0].text;
    }

    static void toShop(GameHarness game) {
        MenuPaths.open(game, 0, 23);
        game.runFor(2000);   // the shelf slides in
    }

    @Test
    public void buyingAnItemAddsItsHintsTakesItsPriceAndCanEarnAnAward() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);
        SaveProfile.instance.vitamins = 50;
        SaveProfile.instance.itemsBought = (short) (GameEngine.getAwardParamA(20) - 1);
        String hints = SaveProfile.instance.itemStock[1];

        toShop(game);
        int[] at = item(1);   // 5 magnifiers for 10
        game.tap(at[0], at[1]);
        game.waitFor(() -> MenuPaths.field(GameEngine.shopScreen, "hintBox") != null, 5000, "hint box");
        game.tap(at[0], at[1]);
        game.waitFor(() -> dialogText() != null, 5000, "buy question");
        assertEquals(GameUtils.replacePlaceholder(GameUtils.getPropertyOrKey("buyThis1"), '%', "10"), dialogText());
        game.tapLeftSoft();   // yes
        game.waitFor(() -> SaveProfile.instance.vitamins == 40, 5000, "price taken");
        assertEquals(GameUtils.padNumber(hints, 5, 2), SaveProfile.instance.itemStock[1]);

        // the fifth purchase earns the "Shopper" award: its toast shows
        game.waitFor(() -> GameHarness.get(GameEngine.class, "awardBox") != null, 5000, "award toast");
        ListMenu toast = (ListMenu) GameHarness.get(GameEngine.class, "awardBox");
        assertTrue(toast.items[0].text, toast.items[0].text.endsWith(GameUtils.getPropertyOrKey("aw20")));
        assertTrue(SaveProfile.instance.earnedAwards[20]);

        game.key(KeyEvent.KEYCODE_BACK);
        game.waitForState(1, 5000);
        cdn.stop();
    }
}
