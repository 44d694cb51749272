/**
 * Holds item ids with per-item screen positions, all starting at one point: the first item's frame
 * centre from baseX, at baseY.
 */
final class ItemStrip {

    final OptionMenu owner;
    int[] items;
    int[] xPositions;
    int[] yPositions;
    int rowIndex;
    boolean visible;

    ItemStrip(OptionMenu menu, int[] items, int baseX, int baseY) {
        this.owner = menu;
        // Shifting right by one halves the frame width, so width 40 with baseX 100 gives 120;
        // items must be non-empty because items[0] is read.
        int centerX = (menu.layer.getFrameWidth(items[0]) >> 1) + baseX;
        this.items = items;
        this.xPositions = new int[items.length];
        this.yPositions = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            this.xPositions[i] = centerX;
            this.yPositions[i] = baseY;
        }
    }
}
