/*
 * Runs a three-panel shop screen with 21 item slots, loaded from a resource of 6-byte item
 * records. load must run before render and updateShop. render draws the panels and handles touch
 * hit-tests. Each drawItem call takes the next slot index, so the call order in render fixes which
 * item sits where. render and drawItem exchange touch results through the selection fields and
 * GameEngine.nextInput. updateShop then reads GameEngine.currentInput to run a small mode machine
 * of browse, buy prompt, vitamin purchase and cannot-afford notice, and it returns true when the
 * shop should close.
 */
import com.jalrorel.sdk.android.Graphics;

public final class ShopScreen
{
    private SpriteSheet shopSheet;
    private SpriteSheet shopDescSheet;
    /**
     * Raw item records, 6 bytes each: fields 0–3 are counts shown as hint rows, field 4 is a frame
     * index and field 5 is the price.
     */
    private byte[] itemData;
    /**
     * Decimal price strings per item, parsed again whenever a price is compared or charged.
     */
    private String[] prices;
    private byte[] itemFrames;
    /**
     * Highlight images drawn behind the selected slot. Some entries share one PixelImage instance
     * (see load).
     */
    private PixelImage[] itemImages;
    private ListMenu hintBox;
    private ListMenu dialog;
    /**
     * 0 browsing, 1 item purchase prompt, 3 vitamin purchase prompt, 4 sending message, 5
     * cannot-afford notice. Any non-zero value makes render draw the dialog and block touches to
     * the slots.
     */
    private int mode;
    /**
     * Set after a successful vitamin purchase so the next render spawns one particle burst over
     * the balance.
     */
    private boolean effectPending;
    /**
     * Running slot counter, reset to 0 at the start of each render and advanced by every drawItem
     * call.
     */
    private int slot;
    /**
     * Index of the selected item, or -1 when none is selected.
     */
    private int selected;
    private boolean needsRefresh;
    /**
     * Horizontal offset added to all panel positions. render eases it toward the offset that
     * centers the current page.
     */
    private int scrollOffset;
    /**
     * 0 when idle. A status-row tap starts it at 1, and updateShop advances it each tick until
     * frame 18's duration, then resets it to 0.
     */
    private int pulse;
    /**
     * Negative values count up as a delay. From 0 upward it is the frame index of the status
     * overlay animation.
     */
    private int timer;
    private int page;
    private String[] quantityLabels;
    /**
     * Item just bought, consumed by drawItem to spawn a one-time particle burst over that slot.
     */
    private int lastBought;

    public ShopScreen() {
        this.quantityLabels = new String[] { "x5", "x10", "x30" };
        this.lastBought = -1;
    }

    /**
     * Items 0–11 (panel 1, four per row) repeat the four sprites 0–3, and items 12–20 map to 4–12.
     * For example, item 7 gives 3 and item 14 gives 6.
     */
    private static int mapIndex(final int item) {
        return (item < 12) ? (item & 0x3) : (item - 8);
    }

    /**
     * Reads one field of a 6-byte record as unsigned. For example, item 2, field 5 reads index 17.
     */
    private int getItemByte(final int item, final int field) {
        return this.itemData[item * 6 + field] & 0xFF;
    }

    /**
     * Builds headRows blank rows, four count rows and tailRows blank rows. Each count row with a
     * non-zero count becomes "count hintN". For example, counts 3,0,5,0 give text rows only at
     * headRows+0 and headRows+2. Callers may overwrite the head and tail rows.
     */
    private ListMenu buildItemPanel(final int item, final int headRows, final int tailRows) {
        final TextItem[] rows = new TextItem[headRows + 4 + tailRows];
        // One shared zero-height row fills every slot. Slots are replaced rather than edited, so
        // sharing it does not leak changes between rows.
        final TextItem blank = new TextItem(null, 0, GameEngine.titleFont, "", 0);
        blank.padding = 0;
        blank.height = 0;
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = blank;
        }
        for (int j = 0; j < 4; ++j) {
            final int count = this.getItemByte(item, j);
            if (count != 0) {
                rows[headRows + j] = new TextItem(null, 0, GameEngine.titleFont, count + " " + GameUtils.getPropertyOrKey("hint" + (j + 1)), 0);
                rows[headRows + j].padding = 0;
            }
        }
        return new ListMenu(rows);
    }

    private static ListMenu buildTextPanel(final String text) {
        final ListMenu listMenu = new ListMenu(new TextItem[] { new TextItem(GameEngine.titleFont, text, 0) });
        listMenu.centerAndLayout();
        return listMenu;
    }

    /**
     * Draws the slot background, the item sprite, the item's field-4 frame and the price tag, and
     * hit-tests the sprite. It must be called once per item in index order, because it uses and
     * then advances this.slot.
     */
    private void drawItem(final Graphics graphics, final int x, final int y) {
        this.shopSheet.draw(graphics, 16, x, y, 0, 0);
        final int frame = mapIndex(slot) + 47;
        int bounce = 0;
        // one pseudo-randomly chosen slot bounces at a time
        final boolean bouncing = (GameUtils.hash(GameEngine.frameTicks + 1000 >> 4) & 0xFF) == this.slot;
        if (bouncing) {
            bounce = -GameUtils.pingPong(GameEngine.frameTicks, 2);
            GameEngine.requestRedraw();
        }
        // The highlight is drawn before the sprite so that it sits behind it, shifted up and left
        // by the image padding.
        if (this.slot == selected) {
            final PixelImage pixelImage = itemImages[slot];
            graphics.drawRGB(pixelImage.pixels, 0, pixelImage.width, x + shopSheet.getLeft(frame) - pixelImage.padding, y + shopSheet.getTop(frame) - pixelImage.padding, pixelImage.width, pixelImage.height, true);
        }
        // The first tap on a slot selects it and asks updateShop to rebuild the hint box. A tap on
        // the already selected slot injects input 16, which opens the buy prompt. Clearing
        // touchPending keeps later hit-tests and render's deselect check from seeing the same
        // touch.
        if (shopSheet.draw(graphics, frame, x, y + bounce, 0, 0) && GameEngine.touchPending) {
            if (selected != slot) {
                needsRefresh = true;
                selected = slot;
            }
            else {
                GameEngine.nextInput = 16;
            }
            GameEngine.touchPending = false;
        }
        if (this.slot == lastBought) {
            lastBought = -1;
            EffectSlot.spawnParticles(1, 3, x + shopSheet.getLeft(frame), y + shopSheet.getTop(frame), shopSheet.getFrameWidth(frame), shopSheet.getFrameHeight(frame), 0, 0, 50);
        }
        // The frame index comes from byte 4 of the item record, stored by loadItems.
        shopSheet.draw(graphics, 36, x, y, itemFrames[slot], 0);
        shopSheet.draw(graphics, 17, x, y, 0, 0);
        final short[] sequence = shopSheet.getSequence(17, 0);
        GameEngine.titleFont.drawString(graphics, prices[this.slot], x + sequence[0], y + sequence[1], 3);
        ++this.slot;
    }

    /**
     * Sums the frame heights stacked in each panel. render uses the sum to center the panel
     * vertically with (screenHeight - height) >> 1; for example, 320 and 200 give y = 60. Unknown
     * panel numbers give 0.
     */
    private int panelHeight(final int panel) {
        int height;
        switch (panel) {
            case 1: {
                height = this.shopSheet.getFrameHeight(0) * 2 + (this.shopSheet.getFrameHeight(8) + this.shopSheet.getFrameHeight(10) + this.shopSheet.getFrameHeight(12)) * 3 + this.shopSheet.getFrameHeight(4) + this.shopSheet.getFrameHeight(6) * 4;
                break;
            }
            case 2: {
                height = this.shopSheet.getFrameHeight(20) + this.shopSheet.getFrameHeight(22) * 2 + this.shopSheet.getFrameHeight(24) + this.shopSheet.getFrameHeight(26) * 4;
                break;
            }
            case 3: {
                height = this.shopSheet.getFrameHeight(28) + this.shopSheet.getFrameHeight(30) * 2 + this.shopSheet.getFrameHeight(32) + this.shopSheet.getFrameHeight(34) * 4;
                break;
            }
            default: {
                height = 0;
                break;
            }
        }
        return height;
    }

    /**
     * Shows only the arrow for the current page, so page stays in 0..1. Frame 42 is on the right
     * on page 0 and frame 41 on the left on page 1. The radius is reset to 0 afterwards so that
     * other draws are unaffected.
     */
    private void drawPageToggle(final Graphics graphics) {
        SpriteSheet.viewRadius = shopSheet.getFrameWidth(41) >> 1;
        // Subtraction binds before the shift, so this is (screenHeight - buttonHeight) / 2.
        final int y = GameEngine.screenHeight - GameEngine.getButtonHeight() >> 1;
        if (page == 0 && shopSheet.draw(graphics, 42, GameEngine.screenWidth, y, 0, 8) && GameEngine.touchPending) {
            ++page;
            GameEngine.touchPending = false;
            GameEngine.requestRedraw();
        }
        else if (page == 1 && shopSheet.draw(graphics, 41, 0, y, 0, 4) && GameEngine.touchPending) {
            --page;
            GameEngine.touchPending = false;
            GameEngine.requestRedraw();
        }
        SpriteSheet.viewRadius = 0;
    }

    /**
     * Fills prices and itemFrames for exactly 21 records. A shorter resource would throw here.
     */
    private void loadItems() {
        int offset = 0;
        this.itemData = GameUtils.readResourceBytes("/items");
        this.prices = new String[21];
        this.itemFrames = new byte[21];
        for (int i = 0; i < 21; ++i) {
            this.itemFrames[i] = this.itemData[offset + 4];
            this.prices[i] = Integer.toString(this.itemData[offset + 5] & 0xFF);
            offset += 6;
        }
        // A record's price byte can hold at most 255, so item 16, the top slot of panel 3, gets
        // its larger price set directly.
        this.prices[16] = "480";
    }

    /**
     * The tappable button and its timed overlay appear only when the profile is ready and
     * unlocked(1). A tap injects input 32, which opens the vitamin purchase prompt, and starts the
     * pulse animation.
     */
    private void drawStatusRow(final Graphics graphics) {
        if (SaveProfile.isReady() && SaveProfile.isUnlocked(1)) {
            final int statusY = GameEngine.screenHeight - this.shopSheet.getFrameHeight(18);
            if (this.shopSheet.draw(graphics, 18, 0, statusY, pulse, 0) && GameEngine.touchPending) {
                GameEngine.touchPending = false;
                GameEngine.nextInput = 32;
                GameEngine.cooldownTicks = 6;
                ++pulse;
            }
            if (timer >= 0) {
                this.shopSheet.draw(graphics, 19, 0, statusY, timer, 0);
            }
        }
        GameEngine.drawSoftButtons(graphics, -1, 1);
    }

    /**
     * Loads the sheets and item data, then resets selection, page and animation state. The
     * starting scrollOffset differs from the page-0 target, so render slides the panels into
     * place. The timer starts at -20, a short delay before the first overlay run.
     */
    final void load() {
        this.shopSheet = SpriteSheet.load(GameEngine.getResolutionFolder() + "/shop");
        this.shopDescSheet = SpriteSheet.load(GameEngine.getResolutionFolder() + "/shopdesc");
        this.loadItems();
        this.selected = -1;
        this.pulse = 0;
        this.timer = -20;
        this.page = 0;
        this.scrollOffset = this.shopSheet.getFrameWidth(14) + this.shopSheet.getFrameWidth(0);
        // Items 0–11 all share the frame-47 highlight, items 12–16 each get their own, and items
        // 17–20 share the frame-56 highlight.
        final PixelImage headImage = new PixelImage(this.shopSheet.getFrame(47, 0), 16777215);
        this.itemImages = new PixelImage[21];
        int i = 0;
        int item = 0;
        while (i < 12) {
            this.itemImages[item] = headImage;
            ++i;
            ++item;
        }
        for (int j = 0; j < 5; ++j) {
            this.itemImages[item] = new PixelImage(this.shopSheet.getFrame(mapIndex(item) + 47, 0), 16777215);
            ++item;
        }
        final PixelImage tailImage = new PixelImage(this.shopSheet.getFrame(mapIndex(item) + 47, 0), 16777215);
        int k = 0;
        int tailItem = item;
        while (k < 4) {
            this.itemImages[tailItem] = tailImage;
            ++k;
            ++tailItem;
        }
        this.selected = -1;
        this.needsRefresh = true;
    }

    /**
     * Draws the panels in slot order: panel 1 has 3 rows of 4 (slots 0–11), panel 2 has 2 rows of
     * 2 (12–15), and panel 3 has one top slot plus 2 rows of 2 (16–20). It then draws the balance
     * bar, hint box, controls and dialog. Touch hit-tests happen inside these draws, so drawing
     * order is also input priority.
     */
    final void render(final Graphics graphics) {
        GameEngine.drawBackground(graphics);
        final boolean dialogOpen = this.mode != 0;
        if (!dialogOpen) {
            // With no dialog open, the toggle and status row run first with null graphics. A touch
            // they claim clears touchPending before the item slots test it. They are drawn for
            // real after the panels.
            this.drawPageToggle(null);
            this.drawStatusRow(null);
        }
        this.slot = 0;
        // While a dialog is open, touches are hidden from the slots and restored after the panels,
        // so the dialog's own input still sees them.
        final boolean savedTouch = GameEngine.touchPending;
        if (dialogOpen) {
            GameEngine.touchPending = false;
        }
        SpriteSheet.viewRadius = shopSheet.getFrameWidth(47) >> 3;
        final int panel1X = this.scrollOffset + this.shopSheet.getFrameWidth(14);
        final int panel1Y = GameEngine.screenHeight - this.panelHeight(1) >> 1;
        final int panel1Half = this.shopSheet.getFrameWidth(8);
        this.shopSheet.draw(graphics, 0, panel1X, panel1Y, 0, 0);
        this.shopSheet.draw(graphics, 1, panel1X + panel1Half, panel1Y, 0, 0);
        int headerY = panel1Y + this.shopSheet.getFrameHeight(0);
        this.shopSheet.draw(graphics, 2, panel1X, headerY, 0, 0);
        this.shopSheet.draw(graphics, 3, panel1X + panel1Half, headerY, 0, 0);
        int rowY = headerY + this.shopSheet.getFrameHeight(0);
        for (int i = 0; i < 3; ++i) {
            this.shopSheet.draw(graphics, 14, panel1X, rowY, i, 0);
            // Right-edge pieces sit at X + 2 × half-width, the panel's full width.
            this.shopSheet.draw(graphics, 15, panel1X + panel1Half + panel1Half, rowY, i, 0);
            final short[] leftLabelAnchor = this.shopSheet.getSequence(14, 0);
            GameEngine.titleFont.drawString(graphics, this.quantityLabels[i], panel1X + leftLabelAnchor[0], rowY + leftLabelAnchor[1], 3);
            final short[] rightLabelAnchor = this.shopSheet.getSequence(15, 0);
            GameEngine.titleFont.drawString(graphics, this.quantityLabels[i], panel1X + panel1Half + panel1Half + rightLabelAnchor[0], rowY + rightLabelAnchor[1], 3);
            this.shopSheet.draw(graphics, 8, panel1X, rowY, 0, 0);
            this.shopSheet.draw(graphics, 9, panel1X + panel1Half, rowY, 0, 0);
            rowY += this.shopSheet.getFrameHeight(8);
            this.shopSheet.draw(graphics, 10, panel1X, rowY, i, 0);
            this.shopSheet.draw(graphics, 11, panel1X + panel1Half, rowY, i, 0);
            final int rowBottom = rowY + this.shopSheet.getFrameHeight(10);
            if (i != 2) {
                this.shopSheet.draw(graphics, 12, panel1X, rowBottom, 0, 0);
                this.shopSheet.draw(graphics, 13, panel1X + panel1Half, rowBottom, 0, 0);
            }
            final short[] rowItemAnchors = this.shopSheet.getSequence(10, 0);
            // The four items per row mirror two anchors around the panel's middle: a0, a2,
            // width−a2, width−a0.
            this.drawItem(graphics, panel1X + rowItemAnchors[0], rowY + rowItemAnchors[1]);
            this.drawItem(graphics, panel1X + rowItemAnchors[2], rowY + rowItemAnchors[3]);
            this.drawItem(graphics, panel1X + panel1Half + panel1Half - rowItemAnchors[2], rowY + rowItemAnchors[3]);
            this.drawItem(graphics, panel1X + panel1Half + panel1Half - rowItemAnchors[0], rowY + rowItemAnchors[1]);
            rowY = rowBottom;
            if (i != 2) {
                rowY += this.shopSheet.getFrameHeight(12);
            }
        }
        this.shopSheet.draw(graphics, 4, panel1X, rowY, 0, 0);
        this.shopSheet.draw(graphics, 5, panel1X + panel1Half, rowY, 0, 0);
        int footerY = rowY + this.shopSheet.getFrameHeight(4);
        for (int j = 0; j < 5; ++j) {
            this.shopSheet.draw(graphics, 6, panel1X, footerY, 0, 0);
            this.shopSheet.draw(graphics, 7, panel1X + panel1Half, footerY, 0, 0);
            footerY += this.shopSheet.getFrameHeight(6);
        }
        // Panel positions include scrollOffset, so subtracting it gives an offset-free target. For
        // page 0, panel1Center − scrollOffset = fw14 + fw0. The scroll then heads toward centerX −
        // fw14 − fw0, which puts panel1Center at centerX.
        final int panel1Center = panel1X + this.shopSheet.getFrameWidth(0);
        int pageCenter;
        if (page == 0) {
            pageCenter = panel1Center - this.scrollOffset;
        }
        else {
            pageCenter = 0;
        }
        // Panel 2 starts a fixed 200 pixels beyond panel 1's right side pieces.
        final int panel2X = panel1Center + this.shopSheet.getFrameWidth(0) + this.shopSheet.getFrameWidth(14) + 200;
        final int panel2Y = GameEngine.screenHeight - this.panelHeight(2) >> 1;
        final int panel2Half = this.shopSheet.getFrameWidth(20);
        this.shopSheet.draw(graphics, 20, panel2X, panel2Y, 0, 0);
        this.shopSheet.draw(graphics, 21, panel2X + panel2Half, panel2Y, 0, 0);
        int panel2RowY = panel2Y + this.shopSheet.getFrameHeight(20);
        for (int k = 0; k < 2; ++k) {
            this.shopSheet.draw(graphics, 22, panel2X, panel2RowY, 0, 0);
            this.shopSheet.draw(graphics, 23, panel2X + panel2Half, panel2RowY, 0, 0);
            final short[] panel2ItemAnchors = this.shopSheet.getSequence(22, 0);
            this.drawItem(graphics, panel2X + panel2ItemAnchors[0], panel2RowY + panel2ItemAnchors[1]);
            this.drawItem(graphics, panel2X + panel2Half + panel2Half - panel2ItemAnchors[0], panel2RowY + panel2ItemAnchors[1]);
            panel2RowY += this.shopSheet.getFrameHeight(22);
        }
        this.shopSheet.draw(graphics, 24, panel2X + panel2Half, panel2RowY, 0, 8);
        this.shopSheet.draw(graphics, 25, panel2X + panel2Half, panel2RowY, 0, 0);
        int panel2FooterY = panel2RowY + this.shopSheet.getFrameHeight(24);
        for (int l = 0; l < 6; ++l) {
            this.shopSheet.draw(graphics, 26, panel2X + panel2Half, panel2FooterY, 0, 8);
            this.shopSheet.draw(graphics, 27, panel2X + panel2Half, panel2FooterY, 0, 0);
            panel2FooterY += this.shopSheet.getFrameHeight(26);
        }
        // Page 1 centers the screen on panel3X by the same subtraction as page 0.
        final int panel3X = panel2X + this.shopSheet.getFrameWidth(28) + this.shopSheet.getFrameWidth(28);
        if (page == 1) {
            pageCenter = panel3X - this.scrollOffset;
        }
        final int panel3Y = GameEngine.screenHeight - this.panelHeight(3) >> 1;
        final int panel3Half = this.shopSheet.getFrameWidth(28);
        this.shopSheet.draw(graphics, 28, panel3X, panel3Y, 0, 0);
        this.shopSheet.draw(graphics, 29, panel3X + panel3Half, panel3Y, 0, 0);
        final short[] panel3TopAnchor = this.shopSheet.getSequence(28, 0);
        this.drawItem(graphics, panel3X + panel3TopAnchor[0], panel3Y + panel3TopAnchor[1]);
        int panel3RowY = panel3Y + this.shopSheet.getFrameHeight(28);
        for (int row = 0; row < 2; ++row) {
            this.shopSheet.draw(graphics, 30, panel3X, panel3RowY, 0, 0);
            this.shopSheet.draw(graphics, 31, panel3X + panel3Half, panel3RowY, 0, 0);
            final short[] panel3ItemAnchors = this.shopSheet.getSequence(30, 0);
            this.drawItem(graphics, panel3X + panel3ItemAnchors[0], panel3RowY + panel3ItemAnchors[1]);
            this.drawItem(graphics, panel3X + panel3Half + panel3Half - panel3ItemAnchors[0], panel3RowY + panel3ItemAnchors[1]);
            panel3RowY += this.shopSheet.getFrameHeight(30);
        }
        this.shopSheet.draw(graphics, 32, panel3X + panel3Half, panel3RowY, 0, 8);
        this.shopSheet.draw(graphics, 33, panel3X + panel3Half, panel3RowY, 0, 0);
        int panel3FooterY = panel3RowY + this.shopSheet.getFrameHeight(32);
        for (int part = 0; part < 6; ++part) {
            this.shopSheet.draw(graphics, 34, panel3X + panel3Half, panel3FooterY, 0, 8);
            this.shopSheet.draw(graphics, 35, panel3X + panel3Half, panel3FooterY, 0, 0);
            panel3FooterY += this.shopSheet.getFrameHeight(34);
        }
        SpriteSheet.viewRadius = 0;
        // A touch still pending here hit no slot or control, so it clears the selection and the
        // hint box.
        if (GameEngine.touchPending) {
            selected = -1;
            hintBox = null;
        }
        if (dialogOpen) {
            GameEngine.touchPending = savedTouch;
        }
        final int oldScroll = this.scrollOffset;
        // scrollOffset moves toward the target, with 30 given as the cap. A redraw is requested
        // only while it is still moving, which keeps the slide animating.
        this.scrollOffset = GameUtils.approachCapped(this.scrollOffset, GameEngine.centerX - pageCenter, 30);
        if (this.scrollOffset != oldScroll) {
            GameEngine.requestRedraw();
        }
        final BitmapFont bodyFont = GameEngine.bodyFont;
        // The shown balance is vitamins plus unlockCount, the same sum used for affordability.
        final String balance = Integer.toString(SaveProfile.instance.vitamins + SaveProfile.instance.unlockCount);
        final int pad = this.shopSheet.getFrameWidth(46) >> 2;
        final int stringWidth = bodyFont.stringWidth(balance);
        // Width is the larger of the text and "000", so short balances keep a stable bar. Added to
        // it are two edge frames with padding ((fw43 + pad) << 1, since + binds before <<) and the
        // icon plus one pad.
        final int barWidth = Math.max(stringWidth, bodyFont.stringWidth("000")) + ((this.shopSheet.getFrameWidth(43) + pad << 1) + this.shopSheet.getFrameWidth(46) + pad);
        LocationScreen.drawSpriteRow(graphics, 0, 0, this.shopSheet, 43, barWidth, 0);
        final int iconX = this.shopSheet.getFrameWidth(43) + pad;
        final int barY = this.shopSheet.getFrameHeight(43) >> 1;
        this.shopSheet.draw(graphics, 46, iconX, barY, 0, 2);
        final int textX = barWidth - this.shopSheet.getFrameWidth(43) - pad;
        bodyFont.drawString(graphics, balance, textX, barY, 10);
        // Fires once, then clears; the burst is a square as wide as the balance text.
        if (this.effectPending) {
            this.effectPending = false;
            EffectSlot.spawnParticles(2, 3, textX - stringWidth, barY - (stringWidth >> 1), stringWidth, stringWidth, 0, 0, 45);
        }
        if (this.selected < 0) {
            this.hintBox = null;
        }
        if (this.hintBox != null) {
            final int boxWidth = this.hintBox.width + (this.shopDescSheet.getFrameWidth(0) << 1);
            final int boxHeight = this.shopDescSheet.getFrameHeight(0);
            final int centerX = GameEngine.centerX;
            // Centering the box at screenHeight − boxHeight/2 puts its bottom edge on the screen
            // bottom.
            final int boxY = GameEngine.screenHeight - (boxHeight >> 1);
            LocationScreen.drawSpriteRow(graphics, centerX - (boxWidth >> 1), boxY - (boxHeight >> 1), this.shopDescSheet, 0, boxWidth, 0);
            this.hintBox.originX = centerX - (this.hintBox.width >> 1);
            this.hintBox.originY = boxY - (this.hintBox.height >> 1);
            this.hintBox.paint(graphics);
        }
        if (!dialogOpen) {
            this.drawPageToggle(graphics);
            this.drawStatusRow(graphics);
        }
        if (dialogOpen) {
            final int originX = dialog.originX;
            final int originY = dialog.originY;
            final int width = dialog.width;
            final int height = dialog.height;
            final int border = GameEngine.panelSheet.getFrameWidth(0) >> 1;
            // The frame extends half a panel-frame width beyond the dialog on every side. Mode 4
            // gets no soft buttons, and mode 5 gets a different left button from modes 1 and 3.
            GameEngine.drawNineSlice(graphics, originX - border, originY - border, width + border + border, height + border + border, GameEngine.panelSheet, 0, true, false);
            dialog.paint(graphics);
            switch (mode) {
                case 1:
                case 3: {
                    GameEngine.drawSoftButtons(graphics, 0, 2);
                    break;
                }
                case 5: {
                    GameEngine.drawSoftButtons(graphics, -1, 2);
                    break;
                }
            }
        }
    }

    /**
     * Handles one tick of input for the current mode and returns true only when input 64 arrives
     * in browse mode. Browse mode also advances the timer and pulse animations and rebuilds the
     * hint box.
     */
    final boolean updateShop() {
        if (mode != 0) {
            if (mode == 1) {
                switch (GameEngine.currentInput) {
                    case 32: {
                        final String[] labels = SaveProfile.instance.itemStock;
                        for (int i = 0; i < labels.length; ++i) {
                            // Each stock entry is combined with the selected item's field of the
                            // same index. Fields 0–3 are the counts shown in the prompt.
                            labels[i] = GameUtils.padNumber(labels[i], getItemByte(selected, i), 2);
                        }
                        // The price comes out of unlockCount first, and any shortfall comes out of
                        // vitamins. For example, with unlockCount 50, vitamins 200 and price 120,
                        // unlockCount goes to −70, then vitamins becomes 130 and unlockCount 0.
                        // The prompt only reached mode 1 when the sum covered the price.
                        SaveProfile.instance.unlockCount -= GameUtils.parseInt(prices[selected]);
                        if (SaveProfile.instance.unlockCount < 0) {
                            SaveProfile.instance.vitamins += SaveProfile.instance.unlockCount;
                            SaveProfile.instance.unlockCount = 0;
                        }
                        lastBought = selected;
                        // The count is raised on every purchase, and the award call repeats on
                        // each purchase once the threshold is reached.
                        if (++SaveProfile.instance.itemsBought >= GameEngine.getAwardParamA(20)) {
                            GameEngine.giveAward(20);
                        }
                        GameEngine.saveAll();
                        mode = 0;
                        break;
                    }
                    case 64: {
                        mode = 0;
                        break;
                    }
                }
            }
            else if (mode == 5) {
                if (GameEngine.currentInput != 0) {
                    mode = 0;
                }
            }
            else if (mode == 3) {
                switch (GameEngine.currentInput) {
                    case 32: {
                        boolean b4 = false;
                        // The sending panel and mode 4 are set before the refresh calls, so a
                        // repaint during them shows that panel while the check below runs.
                        dialog = buildTextPanel(GameUtils.getPropertyOrKey("sendingSms"));
                        mode = 4;
                        Main.game.refresh();
                        Main.game.refresh();
                        // with the property set, the purchase result is simulated
                        if (GameUtils.getIntProperty("FRPY", 0) > 0) {
                            GameUtils.sleep(500L);
                            b4 = (GameUtils.randomInRange(0, 100) < 80);
                        }
                        else if (SaveProfile.isUnlocked(1)) {
                            b4 = SaveProfile.instance.hasPurchase(1);
                        }
                        // On success, 100 is added to unlockCount, the balance burst is flagged
                        // and the profile is saved. Either way the dialog closes in this same
                        // call, so mode 4 never survives into the next tick.
                        if (b4) {
                            SaveProfile.instance.unlockCount += 100;
                            effectPending = true;
                            mode = 0;
                            SaveProfile.instance.save();
                        }
                        else {
                            mode = 0;
                        }
                        GameEngine.requestRedraw();
                        break;
                    }
                    case 64: {
                        mode = 0;
                        break;
                    }
                }
            }
        }
        else {
            dialog = null;
            // Counts up from a negative delay. At frame 19's duration it restarts with a new
            // random delay of about 200–300 ticks.
            if (++timer >= 0) {
                GameEngine.requestRedraw();
            }
            if (timer >= shopSheet.frameDuration(19)) {
                timer = -GameUtils.randomInRange(200, 300);
            }
            if (pulse > 0) {
                if (++pulse >= shopSheet.frameDuration(18)) {
                    pulse = 0;
                }
                GameEngine.requestRedraw();
            }
            // Set by drawItem on a new selection and by load. The hint box has no extra rows, only
            // the non-zero counts.
            if (needsRefresh && selected >= 0) {
                needsRefresh = false;
                (hintBox = buildItemPanel(selected, 0, 0)).centerAndLayout();
                GameEngine.requestRedraw();
            }
            switch (GameEngine.currentInput) {
                case 16: {
                    if (selected < 0) {
                        break;
                    }
                    // Comparing against the balance sum chooses the prompt. "neov" leads to mode
                    // 5, where any input closes it, and "buyThis1" leads to mode 1. '%' in the
                    // text is replaced with the price.
                    final boolean cannotAfford = SaveProfile.instance.vitamins + SaveProfile.instance.unlockCount < GameUtils.parseInt(prices[selected]);
                    final String prompt = GameUtils.replacePlaceholder(GameUtils.getPropertyOrKey(cannotAfford ? "neov" : "buyThis1"), '%', prices[selected]);
                    // Two head rows hold the prompt and the item sprite. The single tail row holds
                    // "buyThis2" only when affordable, otherwise it stays a zero-height blank.
                    dialog = buildItemPanel(selected, 2, 1);
                    dialog.items[0] = new TextItem(GameEngine.titleFont, prompt, 0);
                    dialog.items[1] = new TextItem(shopSheet, mapIndex(selected) + 47);
                    if (!cannotAfford) {
                        dialog.items[dialog.items.length - 1] = new TextItem(GameEngine.titleFont, GameUtils.getPropertyOrKey("buyThis2"), 0);
                    }
                    dialog.centerAndLayout();
                    if (cannotAfford) {
                        mode = 5;
                    }
                    else {
                        mode = 1;
                    }
                    hintBox = null;
                    GameEngine.requestRedraw();
                    break;
                }
                case 32: {
                    dialog = buildTextPanel(GameUtils.getPropertyOrKey("buyVitamins"));
                    mode = 3;
                    hintBox = null;
                    GameEngine.requestRedraw();
                    break;
                }
                case 64: {
                    // When settingsOpen is set, track 0 is started before leaving. The true return
                    // tells the caller to close the shop.
                    if (GameEngine.settingsOpen) {
                        GameEngine.playMusic(GameEngine.musicTracks[0]);
                        GameEngine.seqBlocking = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
