import com.jalrorel.sdk.android.Graphics;

final class ListMenu {
    TextItem[] items;
    int selected;
    boolean drawCursor = true;
    boolean atTop = true;
    boolean atBottom = true;
    int originX;
    int originY;
    int width;
    int height;
    int gap;
    int scrollColor;
    boolean paged;
    boolean trackPositions;
    int firstVisible;
    int lastVisible;
    short[] itemOffsets;
    int contentHeight;
    int pageIndex;
    public static int forcedIndex;
    private boolean scrollPending;
    private int scrollOffset;
    private int scrollVelocity;
    private boolean keyScrolled;
    private byte[] pageBounds;
    private int selectTimer;
    // pairs of (list key, last selected index)
    private static int[] savedIndices;
    
    static {
        ListMenu.forcedIndex = -1;
        ListMenu.savedIndices = new int[0];
    }
    
    ListMenu(final TextItem[] items) {
        this.scrollPending = true;
        this.selectTimer = -1;
        this.items = items;
        this.selected = recallSelection(items);
        enableFastScroll();
    }
    
    private static int computeKey(final TextItem[] array) {
        int i = 0;
        for (int j = 0; j < array.length; ++j) {
            if (array[j].text != null) {
                i += array[j].text.hashCode();
            }
        }
        return i;
    }
    
    private static void rememberSelection(final TextItem[] array, final int n) {
        final int computeKey = computeKey(array);
        if (ListMenu.savedIndices != null) {
            for (int i = 0; i < ListMenu.savedIndices.length; i += 2) {
                if (ListMenu.savedIndices[i] == computeKey) {
                    ListMenu.savedIndices[i + 1] = n;
                    return;
                }
            }
        }
        final int[] savedIndices = GameUtils.resize(ListMenu.savedIndices, ListMenu.savedIndices.length + 2);
        final int[] savedIndices2 = savedIndices;
        savedIndices2[savedIndices2.length - 2] = computeKey;
        final int[] savedIndices3 = savedIndices;
        savedIndices3[savedIndices3.length - 1] = n;
        ListMenu.savedIndices = savedIndices;
    }
    
    private static int recallSelection(final TextItem[] array) {
        if (ListMenu.savedIndices == null) {
            return 0;
        }
        final int computeKey = computeKey(array);
        for (int i = 0; i < ListMenu.savedIndices.length; i += 2) {
            if (ListMenu.savedIndices[i] == computeKey) {
                final int n = ListMenu.savedIndices[i + 1];
                if (n < array.length) {
                    return n;
                }
            }
        }
        return 0;
    }
    
    static void enableFastScroll() {
        GameEngine.springOffset.x = 1024;
    }
    
    private void scrollBy(final int n) {
        if (this.selected >= 0) {
            int i = this.selected;
            final int n2 = (n > 0) ? 1 : -1;
            int n3 = n;
            while (n3 != 0) {
                i += n2;
                n3 -= n2;
                if (i >= 0 && i < this.items.length) {
                    if (this.items[i].selected || this.items[i].focused) {
                        continue;
                    }
                    this.selected = i;
                    if (!this.paged) {
                        this.scrollPending = true;
                        return;
                    }
                    for (int j = 0; j < this.pageBounds.length; ++j) {
                        if (this.selected < this.pageBounds[j]) {
                            this.pageIndex = j - 1;
                            return;
                        }
                    }
                    return;
                }
                else {
                    return;
                }
            }
        }
        else {
            this.scrollVelocity = -n * 32;
            this.scrollVelocity = GameUtils.clamp(this.scrollVelocity, -this.height / 6, this.height / 6);
        }
    }
    
    static void disableFastScroll() {
        GameEngine.springOffset.x = 0;
    }
    
    private void clampPage() {
        if (!this.paged) {
            return;
        }
        this.pageIndex = GameUtils.clamp(this.pageIndex, 0, this.pageBounds.length - 2);
        if (ListMenu.forcedIndex >= 0 && GameEngine.helpOpen) {
            this.pageIndex = ListMenu.forcedIndex;
        }
        if (this.selected >= 0) {
            this.selected = GameUtils.clamp(this.selected, this.pageBounds[this.pageIndex], this.pageBounds[this.pageIndex + 1] - 1);
        }
        this.atTop = (this.pageIndex == 0);
        this.atBottom = (this.pageIndex >= this.pageBounds.length - 2);
    }
    
    final void layout(final int originX, int originY, final int n, int contentHeight) {
        this.contentHeight = -this.gap;
        for (int i = 0; i < this.items.length; ++i) {
            final TextItem textItem = this.items[i];
            textItem.layout(n);
            if (!textItem.selected) {
                this.contentHeight += this.gap + textItem.height;
            }
        }
        if (this.paged) {
            // split the items into pages that fit the available height
            this.pageBounds = new byte[this.items.length << 1];
            this.pageBounds[0] = 0;
            int b = 1;
            int j = 0;
            while (j < this.items.length) {
                int k = -this.gap;
                int b2 = j;
                for (int l = j; l < this.items.length; ++l) {
                    if (!this.items[l].selected) {
                        k += this.gap + this.items[l].height;
                        if (k <= contentHeight && !this.items[l].enabled) {
                            b2 = l + 1;
                        }
                        if (k >= contentHeight) {
                            break;
                        }
                    }
                }
                if (b2 == j) {
                    ++j;
                }
                else {
                    j = b2;
                }
                this.pageBounds[b++] = (byte)j;
            }
            this.pageBounds = GameUtils.resize(this.pageBounds, b);
            this.clampPage();
        }
        if (this.contentHeight < contentHeight) {
            originY += (contentHeight - this.contentHeight >> 1);
            contentHeight = this.contentHeight;
        }
        this.width = n;
        this.originX = originX;
        this.originY = originY;
        this.height = contentHeight;
        if (this.trackPositions) {
            this.itemOffsets = new short[this.items.length];
        }
    }
    
    final void setItemDisabled(final int n, final boolean focused) {
        this.items[n].focused = focused;
    }
    
    final void paint(final Graphics graphics) {
        final int scrollOffset = this.scrollOffset;
        int originY = this.originY + scrollOffset;
        int n = 0;
        int length = this.items.length;
        if (this.paged) {
            n = this.pageBounds[this.pageIndex];
            length = this.pageBounds[this.pageIndex + 1];
            int n2 = -this.gap;
            for (int i = n; i < length; ++i) {
                if (!this.items[i].selected) {
                    n2 += this.gap + this.items[i].height;
                }
            }
            originY = this.originY + (this.height - n2 >> 1);
        }
        if (this.trackPositions) {
            this.firstVisible = n;
            this.lastVisible = length;
        }
        for (int j = n; j < length; ++j) {
            if (!this.items[j].selected) {
                if (this.trackPositions) {
                    this.itemOffsets[j] = (short)originY;
                }
                final int height = this.items[j].height;
                if (j == this.selected && this.scrollPending) {
                    int n3 = 0;
                    if (height >= this.height) {
                        n3 = this.originY - originY;
                    }
                    else {
                        if (originY < this.originY) {
                            n3 = this.originY - originY;
                        }
                        if (originY + height > this.originY + this.height) {
                            n3 = this.originY + this.height - (originY + height);
                        }
                    }
                    if (n3 != 0) {
                        this.scrollOffset = GameUtils.approachCapped(this.scrollOffset, this.scrollOffset + n3, 60);
                        GameEngine.requestRedraw();
                    }
                }
                if (originY + height < this.originY || originY > this.originY + this.height) {
                    originY += this.gap + height;
                }
                else {
                    final boolean b = originY < this.originY || originY + height > this.originY + this.height;
                    if (b) {
                        graphics.setClip(this.originX, this.originY, this.width, this.height);
                    }
                    if (this.keyScrolled && j == this.selected && this.selectTimer >= 0) {
                        final int n4 = this.width >> 4;
                        EffectSlot.drawProgressBar(graphics, this.originX + n4, originY + height, this.width - n4 - n4, this.selectTimer, 15);
                    }
                    if (GameEngine.touchPending && SpriteSheet.inView(this.originX, originY, this.width, height) && SpriteSheet.inView(this.originX, this.originY, this.width, this.height) && !this.items[j].focused) {
                        if (this.selected >= 0) {
                            GameEngine.touchPending = false;
                            this.selected = j;
                            GameEngine.nextInput = 16;
                            GameEngine.requestRedraw();
                        }
                    }
                    if (this.gap != 0 && this.scrollColor >= 0 && j != this.items.length - 1) {
                        graphics.setColor(this.scrollColor);
                        final int n5 = this.width >> 4;
                        graphics.fillRect(this.originX + n5, originY + height, this.width - n5 - n5, this.gap);
                    }
                    this.items[j].paint(graphics, this.originX, originY, this.width);
                    if (this.drawCursor && this.items[j].focused) {
                        GameEngine.commonSprites.drawAnim(graphics, 0, this.originX, originY, this.width, height, 0);
                    }
                    originY += this.gap + height;
                    if (b) {
                        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                    }
                }
            }
        }
        if (!this.paged && this.contentHeight > this.height + 15) {
            if (GameCanvas.pointerDown) {
                this.scrollOffset += GameCanvas.dragY;
                this.scrollVelocity = GameCanvas.dragY;
                GameCanvas.dragY = 0;
                this.scrollPending = false;
            }
            else if (this.scrollVelocity != 0) {
                this.scrollOffset += this.scrollVelocity;
                this.scrollVelocity = GameUtils.approachCapped(this.scrollVelocity, 0, 30);
                GameEngine.requestRedraw();
            }
            this.scrollOffset = GameUtils.clamp(this.scrollOffset, this.height - this.contentHeight, 0);
            this.atTop = (this.scrollOffset > -4);
            this.atBottom = (this.scrollOffset < this.height - this.contentHeight + 4);
        }
        if (scrollOffset != this.scrollOffset) {
            GameEngine.requestRedraw();
        }
    }
    
    final void centerAndLayout() {
        int max = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].text != null) {
                max = Math.max(max, this.items[i].font.stringWidth(this.items[i].text));
            }
        }
        final int clamp = GameUtils.clamp(GameEngine.lineHeight + max, GameEngine.screenWidth / 3, GameEngine.screenWidth - (GameEngine.screenWidth >> 3));
        final int n = GameEngine.screenHeight - (GameEngine.screenHeight >> 3);
        final int n2 = GameEngine.screenWidth - clamp >> 1;
        final int n3 = GameEngine.screenHeight - n >> 1;
        this.originX = n2;
        this.originY = n3;
        this.layout(n2, n3, clamp, n);
    }
    
    final int handleInput() {
        if (this.selectTimer < 0) {
            if (GameEngine.stepPhysics(GameEngine.springOffset, 30, 30, 40, 40, 8, 8)) {
                GameEngine.requestRedraw();
            }
            if (this.paged) {
                switch (GameEngine.currentInput) {
                    case 4: {
                        --this.pageIndex;
                        ListMenu.forcedIndex = -1;
                        break;
                    }
                    case 8: {
                        ++this.pageIndex;
                        ListMenu.forcedIndex = -1;
                        break;
                    }
                }
                if (GameEngine.currentInput != 0) {
                    this.clampPage();
                }
            }
            else {
                switch (GameEngine.currentInput) {
                    case 4: {
                        this.scrollBy(-50);
                        this.keyScrolled = true;
                        break;
                    }
                    case 8: {
                        this.scrollBy(50);
                        this.keyScrolled = true;
                        break;
                    }
                }
            }
            switch (GameEngine.currentInput) {
                case 1: {
                    this.scrollBy(-1);
                    this.keyScrolled = true;
                    break;
                }
                case 2: {
                    this.scrollBy(1);
                    this.keyScrolled = true;
                    break;
                }
                case 16:
                case 32: {
                    if (this.selected >= 0 && this.items[this.selected].text != null) {
                        rememberSelection(this.items, this.selected);
                        this.selectTimer = 0;
                        GameEngine.playSound("select");
                        break;
                    }
                    break;
                }
                case 64: {
                    if (this.selected >= 0) {
                        rememberSelection(this.items, this.selected);
                        return -2;
                    }
                    break;
                }
            }
            return -1;
        }
        GameEngine.requestRedraw();
        this.keyScrolled = true;
        if (++this.selectTimer > 20) {
            this.selectTimer = -1;
            return this.selected;
        }
        if (this.selectTimer > 10) {
            GameEngine.springOffset.x -= 100;
        }
        return -1;
    }
}
