/*
 * Dialog screen that shows the given item strings as one option group and reports which option is
 * checked.
 */
package com.jalrorel.sdk.android;

public final class ListScreen extends DialogPanel
{
    private static Command defaultCommand;
    private OptionGroup listHolder;
    
    static {
        ListScreen.defaultCommand = new Command("", 4, 0);
    }
    
    public ListScreen(final String title, final int type, final String[] items, final Glyph[] images) {
        this.listHolder = null;
        this.setName(title);
        this.listHolder = new OptionGroup(null, 1, items, null);
        this.layout.addView(this.listHolder.getView());
    }
    
    /**
     * Scans the radio group and returns the index of the first checked option. It returns -1 when
     * the group's selectionMode is 2, when the group has no children, or when nothing is checked.
     */
    public final int getSelectedIndex() {
        final OptionGroup holder = this.listHolder;
        if (holder.selectionMode == 2) {
            return -1;
        }
        if (holder.radioGroup.getChildCount() == 0) {
            return -1;
        }
        for (int i = 0; i < holder.radioGroup.getChildCount(); ++i) {
            if (holder.isOptionChecked(i)) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public final void addCommand(final Command command) {
        super.addCommand(command);
    }
}
