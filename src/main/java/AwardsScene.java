import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Platform;

// Awards / trophy viewer scene — scrollable trophy wall
final class AwardsScene {

    private SpriteSheet awardSprites;    // award frames, loaded from the localized data folder
    private SpriteSheet interfaceSprites; // interface frames (nine-slice panels, buttons)
    private SpriteSheet miscSprites;     // awards_misc — lock icon (frame 0)

    // Scroll state
    private int scrollOffsetX, scrollOffsetY;
    private int lastDeltaX, lastDeltaY;

    // Dimensions (computed in initLayout)
    private int viewWidth, viewHeight, viewX, viewY;
    private int panelHeight;

    // Popup info panel
    private ListMenu popupMenu;
    private boolean awardSelected;
    private int selectedAward = -1;     // -1 = no award selected
    private BitmapFont awardFont;

    // ── Initialise layout: load sprites, compute geometry ──
    final void initLayout() {
        interfaceSprites = SpriteSheet.load(GameEngine.getResolutionFolder() + "/interface", false);

        // Mark frames 12-21 for loading
        for (int f = 12; f <= 21; f++)
            interfaceSprites.markUsed(f, 0, Integer.MAX_VALUE);
        interfaceSprites.loadSprites(0);

        miscSprites = SpriteSheet.load("/awards_misc", 1, 2, false);
        awardSprites = SpriteSheet.load(GameEngine.getLocalizedDataDir() + "/awards", 1);
        // Award 0 is the wall itself, since its frame sets the scroll bounds. It is forced to
        // earned so it is drawn without a lock icon, and render never lets a tap select it.
        SaveProfile.instance.earnedAwards[0] = true;

        // Panel height = height of frame 13 + height of frame 19
        int panelH = interfaceSprites.getFrameHeight(13) + interfaceSprites.getFrameHeight(19);

        // Popup text panel height (4 rows of text)
        awardFont = GameEngine.titleFont;
        panelHeight = panelH + awardFont.lineHeightValue() * 4;

        // Let the panel fill the space below the award wall
        if (panelHeight + awardSprites.getFrameHeight(0) < GameEngine.screenHeight)
            panelHeight = GameEngine.screenHeight - awardSprites.getFrameHeight(0);

        viewY = 0;
        viewX = 0;
        viewWidth = GameEngine.screenWidth;
        // If the panel was stretched above, viewHeight equals the wall height, so the vertical
        // scroll range is 0.
        viewHeight = GameEngine.screenHeight - panelHeight;
    }

    // ── Render scrollable award wall + popup info panel ──
    final void render(Graphics g) {
        int wallW, wallH;
        int hoverDistSq, hoverIdx, bestDistSq;

        // Drag-to-scroll: accumulate finger movement into scroll offsets
        if (GameCanvas.pointerDown && SpriteSheet.inView(viewX, viewY, viewWidth, viewHeight)) {
            scrollOffsetX -= GameCanvas.dragX;
            scrollOffsetY -= GameCanvas.dragY;
            lastDeltaX = GameCanvas.dragX;
            lastDeltaY = GameCanvas.dragY;
            // Clear the accumulated drag so the next frame applies only new movement.
            GameCanvas.dragX = 0;
            GameCanvas.dragY = 0;
        } else {
            // Inertia: decelerate scroll after finger lifted
            if (lastDeltaX != 0) {
                scrollOffsetX -= lastDeltaX;
                GameEngine.requestRedraw();
            }
            if (lastDeltaY != 0) {
                scrollOffsetY -= lastDeltaY;
                GameEngine.requestRedraw();
            }
            // After the finger lifts, the last drag delta keeps scrolling while approachCapped
            // moves it toward 0 with a cap of 30. Redraws are requested only while a delta is
            // non-zero.
            lastDeltaX = GameUtils.approachCapped(lastDeltaX, 0, 30);
            lastDeltaY = GameUtils.approachCapped(lastDeltaY, 0, 30);
        }

        // Clamp scroll to wall bounds
        wallW = awardSprites.getFrameWidth(0);
        wallH = awardSprites.getFrameHeight(0);
        // Scroll runs from 0 to wall size minus view size. At 0 the view shows the wall's top-left
        // corner.
        scrollOffsetX = GameUtils.clamp(scrollOffsetX, 0, wallW - viewWidth);
        scrollOffsetY = GameUtils.clamp(scrollOffsetY, 0, wallH - viewHeight);

        // Hit-test cursor for award selection
        boolean touching = GameEngine.touchPending && SpriteSheet.inView(viewX, viewY, viewWidth, viewHeight);
        bestDistSq = Integer.MAX_VALUE;
        hoverIdx = 0;

        // Draw every award; locked ones get a lock icon
        int maxCards = awardSprites.animRanges.length >> 1;
        // animRanges holds two entries per award, so 20 entries give 10 awards. earnedAwards needs
        // at least that many slots.
        for (int i = 0; i < maxCards; i++) {
            // Center of current card relative to viewport
            int dx = awardSprites.getLeft(i) - scrollOffsetX + (awardSprites.getFrameWidth(i) >> 1);
            int dy = awardSprites.getTop(i) - scrollOffsetY + (awardSprites.getFrameHeight(i) >> 1);

            if (SaveProfile.instance.earnedAwards[i]) {
                // Unlocked award: draw it
                if (awardSprites.draw(g, i, -scrollOffsetX, -scrollOffsetY, 0, 0))
                    if (touching && i != 0) {
                        // When draw reports true for an earned award during a touch, that award
                        // takes the hover. bestDistSq drops to half the tap threshold (rowHeight
                        // 40 gives 800 against 1600), so a locked card must be nearer than that to
                        // win, and a later earned hit overrides both.
                        hoverIdx = i;
                        bestDistSq = GameEngine.rowHeight * GameEngine.rowHeight >> 1;
                    }
            } else if (touching) {
                // Locked: check if cursor is near this card center
                int tx = GameCanvas.lastX - dx;
                int ty = GameCanvas.lastY - dy;
                hoverDistSq = tx * tx + ty * ty;
                if (hoverDistSq < bestDistSq) {
                    bestDistSq = hoverDistSq;
                    hoverIdx = i;
                }
            }

            // Lock icon on locked cards
            if (!SaveProfile.instance.earnedAwards[i])
                miscSprites.draw(g, 0, dx, dy, 0, 3);
        }

        // Select on tap (within one row height)
        if (touching && bestDistSq < GameEngine.rowHeight * GameEngine.rowHeight) {
            // A locked card is selected only within one row height of its center (squared distance
            // under rowHeight squared). An earned award is selected on a draw hit.
            selectedAward = hoverIdx;
            awardSelected = true;
            // Consume the touch so the same tap is not handled again.
            GameEngine.touchPending = false;
        }

        // Draw selection cursor around the selected award
        if (selectedAward >= 0) {
            int sel = selectedAward;
            if (SaveProfile.instance.earnedAwards[sel]) {
                GameEngine.drawCornerFrame(g,
                        awardSprites.getLeft(sel) - scrollOffsetX, awardSprites.getTop(sel) - scrollOffsetY,
                        awardSprites.getFrameWidth(sel), awardSprites.getFrameHeight(sel), 0x12);
            } else {
                // A locked award gets a fixed 36x36 frame centered on its card, around the lock
                // icon, instead of the card's full bounds.
                int cx = awardSprites.getLeft(sel) - scrollOffsetX + (awardSprites.getFrameWidth(sel) >> 1);
                int cy = awardSprites.getTop(sel) - scrollOffsetY + (awardSprites.getFrameHeight(sel) >> 1);
                GameEngine.drawCornerFrame(g, cx - 18, cy - 18, 36, 36, 0);
            }
        }

        // Bottom panel background (nine-sliced) and popup content
        GameEngine.drawNineSlice(g, 0, GameEngine.screenHeight - panelHeight,
                GameEngine.screenWidth, panelHeight, interfaceSprites, 12, true, false);

        // popupMenu stays null until handleInput first builds it for a selection.
        if (popupMenu != null)
            popupMenu.paint(g);

        // Frame 21 anchored at the bottom-right corner
        interfaceSprites.draw(g, 21, GameEngine.screenWidth, GameEngine.screenHeight, 0, 40);
        GameEngine.drawSoftButtons(g, Platform.isEnabled(1L) ? 4 : -1, 1);
    }

    // ── Handle input: popup panel for the selected award, then back/confirm ──
    final boolean handleInput() {
        // An award is selected: show info popup
        if (awardSelected && selectedAward >= 0) {
            // Lines from "aw<i>" followed by the "d<i>" text
            String[] info = GameUtils.splitLines("aw" + selectedAward);
            // Grow the array by one so the description becomes the last popup line.
            info = GameUtils.resize(info, info.length + 1);
            info[info.length - 1] = GameUtils.getPropertyOrKey("d" + selectedAward);
            TextItem[] items = new TextItem[info.length];
            for (int i = 0; i < items.length; i++)
                items[i] = new TextItem(awardFont, info[i], 0);
            popupMenu = new ListMenu(items);
            popupMenu.gap = 1;
            popupMenu.selected = -1;
            // Lay out the popup inside the bottom panel
            int leftPad = interfaceSprites.getFrameHeight(13);
            // The horizontal margin is ten frame-13 heights on each side, so the width is reduced
            // by twenty. Vertically the popup is inset by one such height at the top and bottom.
            popupMenu.layout(leftPad * 10, GameEngine.screenHeight - panelHeight + leftPad,
                    GameEngine.screenWidth - leftPad * 20, panelHeight - leftPad - leftPad);
            GameEngine.requestRedraw();
        }

        // Code 64 is reported as handled even when levelDone is false. Only with levelDone set
        // does it clear the flag and advance.
        boolean handled = false;
        // Input code 64 leaves the scene
        if (GameEngine.currentInput == 64 && GameEngine.levelDone) {
            GameEngine.levelDone = false;
            GameEngine.advanceSequence();
            handled = true;
        } else if (GameEngine.currentInput == 64) {
            handled = true;
        }
        return handled;
    }
}
