import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.jalrorel.sdk.android.Localization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Shop rules: the fire key with nothing selected does nothing (it read prices[-1]); buying with too few vitamins
 * shows "neov" and changes nothing; the SMS purchase of vitamins answered unpaid by the store stand-in adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuShopRulesTest {

    @Test
    public void nothingSelectedTooFewVitaminsAndAnUnpaidPurchaseChangeNothing() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = MenuPaths.toMainMenu(cdn);
        Localization.getTable().put("PRODUCT_1", "vitamins100");   // the vitamins pack is on sale
        SaveProfile.instance.vitamins = 5;
        String[] labels = SaveProfile.instance.itemStock.clone();

        MenuShopTest.toShop(game);
        // fire with nothing selected
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        game.runFor(500);
        assertNull(MenuShopTest.dialogText());
        assertNull("no error in the game thread", GameHarness.get(GameEngine.class, "errorText"));
        assertEquals(23, GameHarness.state());

        // too few vitamins: 5 for a price of 20
        int[] at = MenuShopTest.item(3);
        game.tap(at[0], at[1]);
        game.waitFor(() -> MenuPaths.field(GameEngine.shopScreen, "hintBox") != null, 5000, "hint box");
        game.tap(at[0], at[1]);
        game.waitFor(() -> MenuShopTest.dialogText() != null, 5000, "not enough");
        assertEquals(GameUtils.replacePlaceholder(GameUtils.getPropertyOrKey("neov"), '%', "20"), MenuShopTest.dialogText());
        game.tapRightSoft();
        game.waitFor(() -> MenuShopTest.dialogText() == null, 5000, "box closed");
        assertEquals(5, SaveProfile.instance.vitamins);
        assertEquals(java.util.Arrays.asList(labels), java.util.Arrays.asList(SaveProfile.instance.itemStock));

        // more vitamins by SMS: the store answers unpaid, nothing is added
        SpriteSheet s = (SpriteSheet) MenuPaths.field(GameEngine.shopScreen, "shopSheet");
        game.runFor(1500);
        game.tap(s.getLeft(18) + s.getFrameWidth(18) / 2, GameEngine.screenHeight - s.getFrameHeight(18) + s.getTop(18) + s.getFrameHeight(18) / 2);
        game.waitFor(() -> GameUtils.getPropertyOrKey("buyVitamins").equals(MenuShopTest.dialogText()), 5000, "buy vitamins");
        game.tapLeftSoft();   // yes
        game.waitFor(() -> MenuShopTest.dialogText() == null, 10000, "purchase answered");
        assertEquals(5, SaveProfile.instance.vitamins + SaveProfile.instance.unlockCount);
        cdn.stop();
    }
}
