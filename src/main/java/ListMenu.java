/*
 * Lays out, paints and drives a vertical list of TextItem rows, shown as one scrollable column or
 * split into pages. layout measures the rows, sizes the viewport and, when paged, builds
 * pageBounds, which paint, clampPage, scrollBy and handleInput then read, so it has to run first.
 * paint draws the visible rows, keeps the selection in view, takes touches and applies drag and
 * fling scrolling. handleInput turns key codes into moves and, on confirm, runs a short animation
 * before returning the chosen index. A static table keyed by a hash of the item texts keeps the
 * last selection of each list across instances.
 */
import com.jalrorel.sdk.android.Graphics;

final class ListMenu {
    TextItem[] items;
    /**
     * A negative value means no selection: scrollBy then scrolls the view instead, and touches and
     * confirm keys are ignored.
     */
    int selected;
    boolean shadeDisabled = true;
    boolean atTop = true;
    boolean atBottom = true;
    int originX;
    int originY;
    int width;
    int height;
    int gap;
    int separatorColor;
    boolean paged;
    boolean trackPositions;
    /**
     * Both are set only when trackPositions is on; lastVisible is exclusive.
     */
    int firstVisible;
    int lastVisible;
    /**
     * Screen y of each painted row, recorded by paint and reallocated by every layout.
     */
    short[] itemOffsets;
    int contentHeight;
    int pageIndex;
    /**
     * While it is non-negative and help is open, clampPage uses this page; page keys reset it to
     * -1.
     */
    public static int forcedPage;
    /**
     * While set, paint eases the view toward the selected row; a drag clears it.
     */
    private boolean scrollPending;
    private int scrollOffset;
    private int scrollVelocity;
    private boolean keyScrolled;
    /**
     * Start index of each page plus one final end index, so page p covers pageBounds[p] up to but
     * not including pageBounds[p + 1].
     */
    private byte[] pageBounds;
    /**
     * Holds -1 when idle; otherwise it counts the frames of the confirm animation, 0 to 20.
     */
    private int selectTimer;
    // pairs of (list key, last selected index)
    private static int[] savedIndices;
    
    static {
        ListMenu.forcedPage = -1;
        ListMenu.savedIndices = new int[0];
    }
    
    ListMenu(final TextItem[] items) {
        this.scrollPending = true;
        this.selectTimer = -1;
        this.items = items;
        // Restores the last index chosen in a list with the same texts, then starts the slide-in.
        this.selected = recallSelection(items);
        startSlideIn();
    }
    
    /**
     * Sums the text hash codes, skipping null texts, so two lists with the same texts in any order
     * share a key.
     */
    private static int computeKey(final TextItem[] items) {
        int key = 0;
        for (int j = 0; j < items.length; ++j) {
            if (items[j].text != null) {
                key += items[j].text.hashCode();
            }
        }
        return key;
    }
    
    /**
     * Updates the index of an existing key in place; otherwise it appends a new key and index
     * pair.
     */
    private static void rememberSelection(final TextItem[] items, final int index) {
        final int key = computeKey(items);
        if (ListMenu.savedIndices != null) {
            for (int i = 0; i < ListMenu.savedIndices.length; i += 2) {
                if (ListMenu.savedIndices[i] == key) {
                    ListMenu.savedIndices[i + 1] = index;
                    return;
                }
            }
        }
        final int[] savedIndices = GameUtils.resize(ListMenu.savedIndices, ListMenu.savedIndices.length + 2);
        savedIndices[savedIndices.length - 2] = key;
        savedIndices[savedIndices.length - 1] = index;
        ListMenu.savedIndices = savedIndices;
    }
    
    /**
     * Falls back to 0 when no key matches or when the stored index is not below items.length (a
     * stored 5 for 3 items gives 0).
     */
    private static int recallSelection(final TextItem[] items) {
        if (ListMenu.savedIndices == null) {
            return 0;
        }
        final int key = computeKey(items);
        for (int i = 0; i < ListMenu.savedIndices.length; i += 2) {
            if (ListMenu.savedIndices[i] == key) {
                final int index = ListMenu.savedIndices[i + 1];
                if (index < items.length) {
                    return index;
                }
            }
        }
        return 0;
    }
    
    static void startSlideIn() {
        // Pushes the list far to one side; handleInput steps springOffset on each idle frame.
        GameEngine.springOffset.x = 1024;
    }
    
    /**
     * With a selection, walks one row at a time and stops at the first row that is neither hidden
     * nor disabled, so steps only caps how far it looks. From row 2 with row 3 disabled, steps 1
     * finds nothing and keeps row 2, while steps 2 picks row 4. Reaching either end of the list
     * keeps the current selection.
     */
    private void scrollBy(final int steps) {
        if (this.selected >= 0) {
            int index = this.selected;
            final int step = (steps > 0) ? 1 : -1;
            int left = steps;
            while (left != 0) {
                index += step;
                left -= step;
                if (index >= 0 && index < this.items.length) {
                    if (this.items[index].hidden || this.items[index].disabled) {
                        continue;
                    }
                    this.selected = index;
                    if (!this.paged) {
                        this.scrollPending = true;
                        return;
                    }
                    // Finds the page whose start follows the selection: with bounds {0, 4, 8}, row
                    // 5 first fails at j = 2, giving page 1.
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
            // Without a selection, keys fling the view: steps 1 gives -32, and steps 50 gives
            // -1600, which a 240-pixel viewport clamps to -40.
            this.scrollVelocity = -steps * 32;
            this.scrollVelocity = GameUtils.clamp(this.scrollVelocity, -this.height / 6, this.height / 6);
        }
    }
    
    static void stopSlideIn() {
        GameEngine.springOffset.x = 0;
    }
    
    private void clampPage() {
        if (!this.paged) {
            return;
        }
        // pageBounds has one more entry than there are pages, so length - 2 is the last page.
        this.pageIndex = GameUtils.clamp(this.pageIndex, 0, this.pageBounds.length - 2);
        if (ListMenu.forcedPage >= 0 && GameEngine.helpOpen) {
            this.pageIndex = ListMenu.forcedPage;
        }
        if (this.selected >= 0) {
            // Keeps the selection on the page: page 1 with bounds 4 and 8 clamps it to rows 4 to
            // 7.
            this.selected = GameUtils.clamp(this.selected, this.pageBounds[this.pageIndex], this.pageBounds[this.pageIndex + 1] - 1);
        }
        this.atTop = (this.pageIndex == 0);
        this.atBottom = (this.pageIndex >= this.pageBounds.length - 2);
    }
    
    final void layout(final int originX, int originY, final int width, int height) {
        // Starting at -gap makes n visible rows add up to their heights plus n - 1 gaps: 3 rows of
        // 20 with gap 2 give 64.
        this.contentHeight = -this.gap;
        for (int i = 0; i < this.items.length; ++i) {
            final TextItem textItem = this.items[i];
            textItem.layout(width);
            if (!textItem.hidden) {
                this.contentHeight += this.gap + textItem.height;
            }
        }
        if (this.paged) {
            // split the items into pages that fit the available height
            this.pageBounds = new byte[this.items.length << 1];
            this.pageBounds[0] = 0;
            int count = 1;
            int j = 0;
            while (j < this.items.length) {
                int pageHeight = -this.gap;
                int next = j;
                for (int l = j; l < this.items.length; ++l) {
                    if (!this.items[l].hidden) {
                        pageHeight += this.gap + this.items[l].height;
                        // A row marked keepWithNext never ends a page, so it moves to the next
                        // page along with the row after it.
                        if (pageHeight <= height && !this.items[l].keepWithNext) {
                            next = l + 1;
                        }
                        if (pageHeight >= height) {
                            break;
                        }
                    }
                }
                // If no row qualified (too tall, or every one keepWithNext), one row is forced
                // onto the page so the loop still advances. With a height of 100, gap 0 and rows
                // of 40, 40 and 40, the result is {0, 2, 3}.
                if (next == j) {
                    ++j;
                }
                else {
                    j = next;
                }
                this.pageBounds[count++] = (byte)j;
            }
            this.pageBounds = GameUtils.resize(this.pageBounds, count);
            this.clampPage();
        }
        // Content shorter than the viewport is centred and the viewport shrinks to fit: height 200
        // with content 120 moves originY down by 40 and sets height to 120.
        if (this.contentHeight < height) {
            originY += (height - this.contentHeight >> 1);
            height = this.contentHeight;
        }
        this.width = width;
        this.originX = originX;
        this.originY = originY;
        this.height = height;
        if (this.trackPositions) {
            this.itemOffsets = new short[this.items.length];
        }
    }
    
    final void setItemDisabled(final int index, final boolean disabled) {
        this.items[index].disabled = disabled;
    }
    
    final void paint(final Graphics graphics) {
        // Compared at the end so that any scroll change requests another frame.
        final int oldScroll = this.scrollOffset;
        int y = this.originY + oldScroll;
        int first = 0;
        int end = this.items.length;
        if (this.paged) {
            first = this.pageBounds[this.pageIndex];
            end = this.pageBounds[this.pageIndex + 1];
            int pageHeight = -this.gap;
            for (int i = first; i < end; ++i) {
                if (!this.items[i].hidden) {
                    pageHeight += this.gap + this.items[i].height;
                }
            }
            // Paged lists ignore scrollOffset and centre the page's rows: a page of 150 in a
            // viewport of 200 starts 25 pixels down.
            y = this.originY + (this.height - pageHeight >> 1);
        }
        if (this.trackPositions) {
            this.firstVisible = first;
            this.lastVisible = end;
        }
        for (int j = first; j < end; ++j) {
            if (!this.items[j].hidden) {
                if (this.trackPositions) {
                    this.itemOffsets[j] = (short)y;
                }
                final int height = this.items[j].height;
                // Finds how far the selected row sits outside the viewport; a row taller than the
                // viewport is aligned to its top. The offset then moves toward it through
                // approachCapped with a limit of 60, and a redraw is requested while a shift
                // remains.
                if (j == this.selected && this.scrollPending) {
                    int shift = 0;
                    if (height >= this.height) {
                        shift = this.originY - y;
                    }
                    else {
                        if (y < this.originY) {
                            shift = this.originY - y;
                        }
                        if (y + height > this.originY + this.height) {
                            shift = this.originY + this.height - (y + height);
                        }
                    }
                    if (shift != 0) {
                        this.scrollOffset = GameUtils.approachCapped(this.scrollOffset, this.scrollOffset + shift, 60);
                        GameEngine.requestRedraw();
                    }
                }
                // Rows wholly outside the viewport only advance y, so they are neither drawn nor
                // touchable.
                if (y + height < this.originY || y > this.originY + this.height) {
                    y += this.gap + height;
                }
                else {
                    // Only rows that are partly outside get clipped, and the full-screen clip is
                    // restored after each one.
                    final boolean clipped = y < this.originY || y + height > this.originY + this.height;
                    if (clipped) {
                        graphics.setClip(this.originX, this.originY, this.width, this.height);
                    }
                    // During the confirm animation, a bar under the selected row shows selectTimer
                    // against 15.
                    if (this.keyScrolled && j == this.selected && this.selectTimer >= 0) {
                        final int inset = this.width >> 4;
                        EffectSlot.drawProgressBar(graphics, this.originX + inset, y + height, this.width - inset - inset, this.selectTimer, 15);
                    }
                    // A pending touch is taken only by an enabled row lying inside the viewport.
                    // It selects that row and sets nextInput to 16, the code that handleInput
                    // treats as confirm.
                    if (GameEngine.touchPending && SpriteSheet.inView(this.originX, y, this.width, height) && SpriteSheet.inView(this.originX, this.originY, this.width, this.height) && !this.items[j].disabled) {
                        if (this.selected >= 0) {
                            GameEngine.touchPending = false;
                            this.selected = j;
                            GameEngine.nextInput = 16;
                            GameEngine.requestRedraw();
                        }
                    }
                    // Separators are inset by width / 16 on both sides and skipped after the last
                    // item.
                    if (this.gap != 0 && this.separatorColor >= 0 && j != this.items.length - 1) {
                        graphics.setColor(this.separatorColor);
                        final int inset = this.width >> 4;
                        graphics.fillRect(this.originX + inset, y + height, this.width - inset - inset, this.gap);
                    }
                    this.items[j].paint(graphics, this.originX, y, this.width);
                    if (this.shadeDisabled && this.items[j].disabled) {
                        GameEngine.commonSprites.drawAnim(graphics, 0, this.originX, y, this.width, height, 0);
                    }
                    y += this.gap + height;
                    if (clipped) {
                        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                    }
                }
            }
        }
        // Drag scrolling applies only to unpaged content that is more than 15 pixels taller than
        // the viewport. While the pointer is down, the drag is applied directly and kept as the
        // fling velocity; afterwards, the velocity decays toward 0 with a limit of 30.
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
            // The offset stays between height - contentHeight and 0: a viewport of 200 with
            // content of 500 allows -300 to 0. The end flags allow 4 pixels of slack.
            this.scrollOffset = GameUtils.clamp(this.scrollOffset, this.height - this.contentHeight, 0);
            this.atTop = (this.scrollOffset > -4);
            this.atBottom = (this.scrollOffset < this.height - this.contentHeight + 4);
        }
        if (oldScroll != this.scrollOffset) {
            GameEngine.requestRedraw();
        }
    }
    
    /**
     * Width is the widest text plus lineHeight, clamped to between a third and seven eighths of
     * the screen, and height is seven eighths. On a 480 by 320 screen, text 100 wide with
     * lineHeight 20 gives 120, raised to 160, so the list is 160 by 280 at (160, 20).
     */
    final void centerAndLayout() {
        int max = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].text != null) {
                max = Math.max(max, this.items[i].font.stringWidth(this.items[i].text));
            }
        }
        final int width = GameUtils.clamp(GameEngine.lineHeight + max, GameEngine.screenWidth / 3, GameEngine.screenWidth - (GameEngine.screenWidth >> 3));
        final int height = GameEngine.screenHeight - (GameEngine.screenHeight >> 3);
        final int x = GameEngine.screenWidth - width >> 1;
        final int y = GameEngine.screenHeight - height >> 1;
        this.originX = x;
        this.originY = y;
        this.layout(x, y, width, height);
    }
    
    /**
     * Returns -1 while nothing is chosen, -2 for code 64, or the selected index once the confirm
     * animation ends.
     */
    final int handleInput() {
        if (this.selectTimer < 0) {
            if (GameEngine.stepPhysics(GameEngine.springOffset, 30, 30, 40, 40, 8, 8)) {
                GameEngine.requestRedraw();
            }
            if (this.paged) {
                switch (GameEngine.currentInput) {
                    case 4: {
                        --this.pageIndex;
                        ListMenu.forcedPage = -1;
                        break;
                    }
                    case 8: {
                        ++this.pageIndex;
                        ListMenu.forcedPage = -1;
                        break;
                    }
                }
                // Any non-zero code on a paged list re-clamps the page and the selection, even
                // codes that changed neither.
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
                    // Only rows with text can be confirmed; the choice is remembered before the
                    // animation starts.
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
        // Input is ignored during the animation. The timer reaches 21 on the 21st call after
        // confirm and returns the index, and calls 11 to 20 move springOffset.x a further 1000
        // pixels left in total.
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
