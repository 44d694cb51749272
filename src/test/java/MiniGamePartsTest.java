import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * Body parts (state 8; reached through GameEngine.setState after the main menu, as the story's "m c" line does):
 * every part named wrongly gives award 35 and the wrong-count text, then every part named rightly completes it
 * and the story goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGamePartsTest {

    @Test
    public void allWrongGivesAward35AndAllRightCompletesTheLevel() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        game.setStateHeld(8);
        game.waitForState(8, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini2"), game.dismissMessage());
        PartsPuzzleScene parts = (PartsPuzzleScene) GameHarness.get(GameEngine.class, "partsPuzzle");
        int[][] placements = (int[][]) GameHarness.field(parts, "placements");

        for (int part = 0; part < 12; part++) {
            for (int col = 0; col < 3; col++) {
                place(game, parts, part, col, (col + 1) % 3);
            }
        }
        assertTrue("award 35", SaveProfile.instance.earnedAwards[35]);
        assertTrue((Boolean) GameHarness.field(parts, "hasWrongParts"));
        assertEquals(0, GameHarness.field(parts, "score"));

        int level = SaveProfile.instance.sequenceIndex;
        for (int part = 0; part < 12; part++) {
            for (int col = 0; col < 3; col++) {
                assertTrue("not complete before the last part", !(Boolean) GameHarness.field(parts, "levelDone"));
                place(game, parts, part, col, col);
                assertEquals(col, placements[part][col]);
            }
        }
        assertTrue((Boolean) GameHarness.field(parts, "levelDone"));
        game.waitFor(() -> GameHarness.state() != 8, 20000, "next story step");
        assertEquals(level + 1, SaveProfile.instance.sequenceIndex);
        cdn.stop();
    }

    /** Taps the part in the column, then the option slot showing the wanted option. */
    private static void place(GameHarness game, PartsPuzzleScene parts, int part, int col, int option) {
        SpriteSheet sprites = (SpriteSheet) GameHarness.field(parts, "partSprites");
        SpriteSheet slots = (SpriteSheet) GameHarness.field(parts, "slotSprites");
        int[] columnOffsets = (int[]) GameHarness.field(parts, "columnOffsets");
        int partWidth = (Integer) GameHarness.field(parts, "partWidth");
        int slotHeight = (Integer) GameHarness.field(parts, "slotHeight");
        int colW = slots.getFrameWidth(11);
        int oX = ((GameEngine.screenWidth - partWidth - colW * 2) >> 1) + colW * col;
        int oY = (GameEngine.screenHeight - slotHeight) >> 1;
        int x = sprites.getLeft(part) + (sprites.getFrameWidth(part) >> 1) + oX - columnOffsets[0];
        int y = sprites.getTop(part) + (sprites.getFrameHeight(part) >> 1) + oY;
        game.tap(x, y);
        assertEquals("part chosen", part, GameHarness.field(parts, "selectedRow"));
        assertEquals("column chosen", col, GameHarness.field(parts, "selectedColumn"));
        int[] rowOrder = (int[]) GameHarness.field(parts, "rowOrder");
        int slot = 0;
        while (rowOrder[slot] != option) {
            slot++;
        }
        int[] slotY = {(Integer) GameHarness.field(parts, "slot1Y"), (Integer) GameHarness.field(parts, "slot2Y"),
            (Integer) GameHarness.field(parts, "slot3Y")};
        game.tap((Integer) GameHarness.field(parts, "slotX") + (Integer) GameHarness.field(parts, "slotBlockWidth") / 2,
                slotY[slot] + (Integer) GameHarness.field(parts, "slotBlockHeight") / 2);
        assertEquals(option, ((int[][]) GameHarness.field(parts, "placements"))[part][col]);
    }
}
