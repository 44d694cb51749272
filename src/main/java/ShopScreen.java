import com.jalrorel.sdk.android.Graphics;

public final class ShopScreen
{
    private SpriteSheet shopSheet;
    private SpriteSheet shopDescSheet;
    private byte[] itemData;
    private String[] prices;
    private byte[] itemFrames;
    private PixelImage[] itemImages;
    private ListMenu hintBox;
    private ListMenu dialog;
    private int mode;
    private boolean effectPending;
    private int slot;
    private int selected;
    private boolean needsRefresh;
    private int scrollOffset;
    private int pulse;
    private int timer;
    private int page;
    private String[] quantityLabels;
    private int lastBought;

    public ShopScreen() {
        this.quantityLabels = new String[] { "x5", "x10", "x30" };
        this.lastBought = -1;
    }

    private static int mapIndex(final int n) {
        return (n < 12) ? (n & 0x3) : (n - 8);
    }

    private int getItemByte(final int n, final int n2) {
        final byte[] itemData = this.itemData;
        return itemData[n * 6 + n2] & 0xFF;
    }

    private ListMenu buildItemPanel(final int n, final int n2, final int n3) {
        final TextItem[] array = new TextItem[n2 + 4 + n3];
        final TextItem textItem = new TextItem(null, 0, GameEngine.titleFont, "", 0);
        textItem.padding = 0;
        textItem.height = 0;
        for (int i = 0; i < array.length; ++i) {
            array[i] = textItem;
        }
        for (int j = 0; j < 4; ++j) {
            final int n4 = this.getItemByte(n, j);
            if (n4 != 0) {
                array[n2 + j] = new TextItem(null, 0, GameEngine.titleFont, n4 + " " + GameUtils.getPropertyOrKey("hint" + (j + 1)), 0);
                array[n2 + j].padding = 0;
            }
        }
        return new ListMenu(array);
    }

    private static ListMenu buildTextPanel(final String s) {
        final ListMenu listMenu = new ListMenu(new TextItem[] { new TextItem(GameEngine.titleFont, s, 0) });
        listMenu.centerAndLayout();
        return listMenu;
    }

    private void drawItem(final Graphics graphics, final int n, final int n2) {
        this.shopSheet.draw(graphics, 16, n, n2, 0, 0);
        final int n3 = mapIndex(slot) + 47;
        int n4 = 0;
        // one pseudo-randomly chosen slot bounces at a time
        final boolean n5 = (GameUtils.hash(GameEngine.frameTicks + 1000 >> 4) & 0xFF) == this.slot;
        if (n5) {
            n4 = -GameUtils.pingPong(GameEngine.frameTicks, 2);
            GameEngine.requestRedraw();
        }
        if (this.slot == selected) {
            final PixelImage pixelImage = itemImages[slot];
            graphics.drawRGB2(pixelImage.pixels, 0, pixelImage.width, n + shopSheet.getLeft(n3) - pixelImage.padding, n2 + shopSheet.getTop(n3) - pixelImage.padding, pixelImage.width, pixelImage.height, true);
        }
        if (shopSheet.draw(graphics, n3, n + 0, n2 + n4, 0, 0) && GameEngine.touchPending) {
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
            EffectSlot.spawnParticles(1, 3, n + shopSheet.getLeft(n3), n2 + shopSheet.getTop(n3), shopSheet.getFrameWidth(n3), shopSheet.getFrameHeight(n3), 0, 0, 50);
        }
        shopSheet.draw(graphics, 36, n, n2, itemFrames[slot], 0);
        shopSheet.draw(graphics, 17, n, n2, 0, 0);
        final short[] sequence = shopSheet.getSequence(17, 0);
        GameEngine.titleFont.drawString(graphics, prices[this.slot], n + sequence[0], n2 + sequence[1], 3);
        ++this.slot;
    }

    private int computeBonus(final int n) {
        int n2;
        switch (n) {
            case 1: {
                n2 = this.shopSheet.getFrameHeight(0) * 2 + (this.shopSheet.getFrameHeight(8) + this.shopSheet.getFrameHeight(10) + this.shopSheet.getFrameHeight(12)) * 3 + this.shopSheet.getFrameHeight(4) + this.shopSheet.getFrameHeight(6) * 4;
                break;
            }
            case 2: {
                n2 = this.shopSheet.getFrameHeight(20) + this.shopSheet.getFrameHeight(22) * 2 + this.shopSheet.getFrameHeight(24) + this.shopSheet.getFrameHeight(26) * 4;
                break;
            }
            case 3: {
                n2 = this.shopSheet.getFrameHeight(28) + this.shopSheet.getFrameHeight(30) * 2 + this.shopSheet.getFrameHeight(32) + this.shopSheet.getFrameHeight(34) * 4;
                break;
            }
            default: {
                n2 = 0;
                break;
            }
        }
        return n2;
    }

    private void drawPageToggle(final Graphics graphics) {
        SpriteSheet.viewRadius = shopSheet.getFrameWidth(41) >> 1;
        final int n = GameEngine.screenHeight - GameEngine.getButtonHeight() >> 1;
        if (page == 0 && shopSheet.draw(graphics, 42, GameEngine.screenWidth, n, 0, 8) && GameEngine.touchPending) {
            ++page;
            GameEngine.touchPending = false;
            GameEngine.requestRedraw();
        }
        else if (page == 1 && shopSheet.draw(graphics, 41, 0, n, 0, 4) && GameEngine.touchPending) {
            --page;
            GameEngine.touchPending = false;
            GameEngine.requestRedraw();
        }
        SpriteSheet.viewRadius = 0;
    }

    private void loadItems() {
        int n = 0;
        this.itemData = GameUtils.readResourceBytes("/items");
        this.prices = new String[21];
        this.itemFrames = new byte[21];
        for (int i = 0; i < 21; ++i) {
            this.itemFrames[i] = this.itemData[n + 4];
            this.prices[i] = Integer.toString(this.itemData[n + 5] & 0xFF);
            n += 6;
        }
        this.prices[16] = "480";
    }

    private void drawStatusRow(final Graphics graphics) {
        if (SaveProfile.isReady() && SaveProfile.isUnlocked(1)) {
            final int n = GameEngine.screenHeight - this.shopSheet.getFrameHeight(18);
            if (this.shopSheet.draw(graphics, 18, 0, n, pulse, 0) && GameEngine.touchPending) {
                GameEngine.touchPending = false;
                GameEngine.nextInput = 32;
                GameEngine.cooldownTicks = 6;
                ++pulse;
            }
            if (timer >= 0) {
                this.shopSheet.draw(graphics, 19, 0, n, timer, 0);
            }
        }
        GameEngine.drawSoftButtons(graphics, -1, 1);
    }

    final void load() {
        this.shopSheet = SpriteSheet.load(GameEngine.getResolutionFolder() + "/shop");
        this.shopDescSheet = SpriteSheet.load(GameEngine.getResolutionFolder() + "/shopdesc");
        this.loadItems();
        this.selected = -1;
        this.pulse = 0;
        this.timer = -20;
        this.page = 0;
        this.scrollOffset = this.shopSheet.getFrameWidth(14) + this.shopSheet.getFrameWidth(0);
        final PixelImage pixelImage = new PixelImage(this.shopSheet.getFrame(47, 0), 16777215);
        this.itemImages = new PixelImage[21];
        int i = 0;
        int n = 0;
        while (i < 12) {
            this.itemImages[n] = pixelImage;
            ++i;
            ++n;
        }
        for (int j = 0; j < 5; ++j) {
            this.itemImages[n] = new PixelImage(this.shopSheet.getFrame(mapIndex(n) + 47, 0), 16777215);
            ++n;
        }
        final PixelImage pixelImage2 = new PixelImage(this.shopSheet.getFrame(mapIndex(n) + 47, 0), 16777215);
        int k = 0;
        int n2 = n;
        while (k < 4) {
            this.itemImages[n2] = pixelImage2;
            ++k;
            ++n2;
        }
        this.selected = -1;
        this.needsRefresh = true;
    }

    final void render(final Graphics graphics) {
        GameEngine.drawBackground(graphics);
        final boolean b = this.mode != 0;
        if (!b) {
            this.drawPageToggle(null);
            this.drawStatusRow(null);
        }
        this.slot = 0;
        final boolean touchPending = GameEngine.touchPending;
        if (b) {
            GameEngine.touchPending = false;
        }
        SpriteSheet.viewRadius = shopSheet.getFrameWidth(47) >> 3;
        final int n = this.scrollOffset + this.shopSheet.getFrameWidth(14);
        final int n2 = GameEngine.screenHeight - this.computeBonus(1) >> 1;
        final int frameWidth = this.shopSheet.getFrameWidth(8);
        this.shopSheet.draw(graphics, 0, n, n2, 0, 0);
        this.shopSheet.draw(graphics, 1, n + frameWidth, n2, 0, 0);
        int n3 = n2 + this.shopSheet.getFrameHeight(0);
        this.shopSheet.draw(graphics, 2, n, n3, 0, 0);
        this.shopSheet.draw(graphics, 3, n + frameWidth, n3, 0, 0);
        int n4 = n3 + this.shopSheet.getFrameHeight(0);
        for (int i = 0; i < 3; ++i) {
            this.shopSheet.draw(graphics, 14, n, n4, i, 0);
            this.shopSheet.draw(graphics, 15, n + frameWidth + frameWidth, n4, i, 0);
            final short[] sequence = this.shopSheet.getSequence(14, 0);
            GameEngine.titleFont.drawString(graphics, this.quantityLabels[i], n + sequence[0], n4 + sequence[1], 3);
            final short[] sequence2 = this.shopSheet.getSequence(15, 0);
            GameEngine.titleFont.drawString(graphics, this.quantityLabels[i], n + frameWidth + frameWidth + sequence2[0], n4 + sequence2[1], 3);
            this.shopSheet.draw(graphics, 8, n, n4, 0, 0);
            this.shopSheet.draw(graphics, 9, n + frameWidth, n4, 0, 0);
            n4 += this.shopSheet.getFrameHeight(8);
            this.shopSheet.draw(graphics, 10, n, n4, i, 0);
            this.shopSheet.draw(graphics, 11, n + frameWidth, n4, i, 0);
            final int rowBottom = n4 + this.shopSheet.getFrameHeight(10);
            if (i != 2) {
                this.shopSheet.draw(graphics, 12, n, rowBottom, 0, 0);
                this.shopSheet.draw(graphics, 13, n + frameWidth, rowBottom, 0, 0);
            }
            final short[] sequence3 = this.shopSheet.getSequence(10, 0);
            this.drawItem(graphics, n + sequence3[0], n4 + sequence3[1]);
            this.drawItem(graphics, n + sequence3[2], n4 + sequence3[3]);
            this.drawItem(graphics, n + frameWidth + frameWidth - sequence3[2], n4 + sequence3[3]);
            this.drawItem(graphics, n + frameWidth + frameWidth - sequence3[0], n4 + sequence3[1]);
            n4 = rowBottom;
            if (i != 2) {
                n4 += this.shopSheet.getFrameHeight(12);
            }
        }
        this.shopSheet.draw(graphics, 4, n, n4, 0, 0);
        this.shopSheet.draw(graphics, 5, n + frameWidth, n4, 0, 0);
        int frameHeight = n4 + this.shopSheet.getFrameHeight(4);
        for (int j = 0; j < 5; ++j) {
            this.shopSheet.draw(graphics, 6, n, frameHeight, 0, 0);
            this.shopSheet.draw(graphics, 7, n + frameWidth, frameHeight, 0, 0);
            frameHeight += this.shopSheet.getFrameHeight(6);
        }
        final int n5 = n + this.shopSheet.getFrameWidth(0);
        int n6;
        if (page == 0) {
            n6 = n5 - this.scrollOffset;
        }
        else {
            n6 = 0;
        }
        final int n7 = n5 + this.shopSheet.getFrameWidth(0) + this.shopSheet.getFrameWidth(14) + 200;
        final int n8 = GameEngine.screenHeight - this.computeBonus(2) >> 1;
        final int frameWidth2 = this.shopSheet.getFrameWidth(20);
        this.shopSheet.draw(graphics, 20, n7, n8, 0, 0);
        this.shopSheet.draw(graphics, 21, n7 + frameWidth2, n8, 0, 0);
        int n9 = n8 + this.shopSheet.getFrameHeight(20);
        for (int k = 0; k < 2; ++k) {
            this.shopSheet.draw(graphics, 22, n7, n9, 0, 0);
            this.shopSheet.draw(graphics, 23, n7 + frameWidth2, n9, 0, 0);
            final short[] sequence4 = this.shopSheet.getSequence(22, 0);
            this.drawItem(graphics, n7 + sequence4[0], n9 + sequence4[1]);
            this.drawItem(graphics, n7 + frameWidth2 + frameWidth2 - sequence4[0], n9 + sequence4[1]);
            n9 += this.shopSheet.getFrameHeight(22);
        }
        this.shopSheet.draw(graphics, 24, n7 + frameWidth2, n9, 0, 8);
        this.shopSheet.draw(graphics, 25, n7 + frameWidth2, n9, 0, 0);
        int frameHeight2 = n9 + this.shopSheet.getFrameHeight(24);
        for (int l = 0; l < 6; ++l) {
            this.shopSheet.draw(graphics, 26, n7 + frameWidth2, frameHeight2, 0, 8);
            this.shopSheet.draw(graphics, 27, n7 + frameWidth2, frameHeight2, 0, 0);
            frameHeight2 += this.shopSheet.getFrameHeight(26);
        }
        final int n10 = n7 + this.shopSheet.getFrameWidth(28) + this.shopSheet.getFrameWidth(28);
        if (page == 1) {
            n6 = n10 - this.scrollOffset;
        }
        final int n11 = GameEngine.screenHeight - this.computeBonus(3) >> 1;
        final int frameWidth3 = this.shopSheet.getFrameWidth(28);
        this.shopSheet.draw(graphics, 28, n10, n11, 0, 0);
        this.shopSheet.draw(graphics, 29, n10 + frameWidth3, n11, 0, 0);
        final short[] sequence5 = this.shopSheet.getSequence(28, 0);
        this.drawItem(graphics, n10 + sequence5[0], n11 + sequence5[1]);
        int n12 = n11 + this.shopSheet.getFrameHeight(28);
        for (int n13 = 0; n13 < 2; ++n13) {
            this.shopSheet.draw(graphics, 30, n10, n12, 0, 0);
            this.shopSheet.draw(graphics, 31, n10 + frameWidth3, n12, 0, 0);
            final short[] sequence6 = this.shopSheet.getSequence(30, 0);
            this.drawItem(graphics, n10 + sequence6[0], n12 + sequence6[1]);
            this.drawItem(graphics, n10 + frameWidth3 + frameWidth3 - sequence6[0], n12 + sequence6[1]);
            n12 += this.shopSheet.getFrameHeight(30);
        }
        this.shopSheet.draw(graphics, 32, n10 + frameWidth3, n12, 0, 8);
        this.shopSheet.draw(graphics, 33, n10 + frameWidth3, n12, 0, 0);
        int frameHeight3 = n12 + this.shopSheet.getFrameHeight(32);
        for (int n14 = 0; n14 < 6; ++n14) {
            this.shopSheet.draw(graphics, 34, n10 + frameWidth3, frameHeight3, 0, 8);
            this.shopSheet.draw(graphics, 35, n10 + frameWidth3, frameHeight3, 0, 0);
            frameHeight3 += this.shopSheet.getFrameHeight(34);
        }
        SpriteSheet.viewRadius = 0;
        if (GameEngine.touchPending) {
            selected = -1;
            hintBox = null;
        }
        if (b) {
            GameEngine.touchPending = touchPending;
        }
        final int value = this.scrollOffset;
        this.scrollOffset = GameUtils.approachCapped(this.scrollOffset, GameEngine.centerX - n6, 30);
        if (this.scrollOffset != value) {
            GameEngine.requestRedraw();
        }
        final BitmapFont bodyFont = GameEngine.bodyFont;
        final String value2 = Integer.toString(SaveProfile.instance.bestLevel + SaveProfile.instance.unlockCount);
        final int n15 = this.shopSheet.getFrameWidth(46) >> 2;
        final int stringWidth = bodyFont.stringWidth(value2);
        final int n16 = Math.max(stringWidth, bodyFont.stringWidth("000")) + ((this.shopSheet.getFrameWidth(43) + n15 << 1) + this.shopSheet.getFrameWidth(46) + n15);
        LocationScreen.drawSpriteRow(graphics, 0, 0, this.shopSheet, 43, n16, 0);
        final int n17 = this.shopSheet.getFrameWidth(43) + n15;
        final int frameHeight4 = this.shopSheet.getFrameHeight(43) >> 1;
        this.shopSheet.draw(graphics, 46, n17, frameHeight4, 0, 2);
        final int n18 = n16 - this.shopSheet.getFrameWidth(43) - n15;
        bodyFont.drawString(graphics, value2, n18, frameHeight4, 10);
        if (this.effectPending) {
            this.effectPending = false;
            EffectSlot.spawnParticles(2, 3, n18 - stringWidth, frameHeight4 - (stringWidth >> 1), stringWidth, stringWidth, 0, 0, 45);
        }
        if (this.selected < 0) {
            this.hintBox = null;
        }
        if (this.hintBox != null) {
            final int n19 = this.hintBox.width + (this.shopDescSheet.getFrameWidth(0) << 1);
            final int frameHeight5 = this.shopDescSheet.getFrameHeight(0);
            final int centerX = GameEngine.centerX;
            final int n20 = GameEngine.screenHeight - (frameHeight5 >> 1);
            LocationScreen.drawSpriteRow(graphics, centerX - (n19 >> 1), n20 - (frameHeight5 >> 1), this.shopDescSheet, 0, n19, 0);
            this.hintBox.originX = centerX - (this.hintBox.width >> 1);
            this.hintBox.originY = n20 - (this.hintBox.height >> 1);
            this.hintBox.paint(graphics);
        }
        if (!b) {
            this.drawPageToggle(graphics);
            this.drawStatusRow(graphics);
        }
        if (b) {
            final int originX = dialog.originX;
            final int originY = dialog.originY;
            final int width = dialog.width;
            final int height = dialog.height;
            final int n21 = GameEngine.panelSheet.getFrameWidth(0) >> 1;
            GameEngine.drawNineSlice(graphics, originX - n21, originY - n21, width + n21 + n21, height + n21 + n21, GameEngine.panelSheet, 0, true, false);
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

    final boolean updateShop() {
        if (mode != 0) {
            if (mode == 1) {
                switch (GameEngine.currentInput) {
                    case 32: {
                        final String[] labels = SaveProfile.instance.labels;
                        for (int i = 0; i < labels.length; ++i) {
                            labels[i] = GameUtils.padNumber(labels[i], getItemByte(selected, i), 2);
                        }
                        SaveProfile.instance.unlockCount -= GameUtils.parseInt(prices[selected]);
                        if (SaveProfile.instance.unlockCount < 0) {
                            SaveProfile.instance.bestLevel += SaveProfile.instance.unlockCount;
                            SaveProfile.instance.unlockCount = 0;
                        }
                        lastBought = selected;
                        if (++SaveProfile.instance.score >= GameEngine.getAwardParamA(20)) {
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
                    final boolean b3 = SaveProfile.instance.bestLevel + SaveProfile.instance.unlockCount < GameUtils.parseInt(prices[selected]);
                    final String replacePlaceholder = GameUtils.replacePlaceholder(GameUtils.getPropertyOrKey(b3 ? "neov" : "buyThis1"), '%', prices[selected]);
                    dialog = buildItemPanel(selected, 2, 1);
                    dialog.items[0] = new TextItem(GameEngine.titleFont, replacePlaceholder, 0);
                    dialog.items[1] = new TextItem(shopSheet, mapIndex(selected) + 47);
                    if (!b3) {
                        dialog.items[dialog.items.length - 1] = new TextItem(GameEngine.titleFont, GameUtils.getPropertyOrKey("buyThis2"), 0);
                    }
                    dialog.centerAndLayout();
                    int mode2;
                    if (b3) {
                        mode2 = 5;
                    }
                    else {
                        mode2 = 1;
                    }
                    mode = mode2;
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
