package com.jalrorel.sdk.android;

public final class ListScreen extends ScreenBase
{
    private static Command defaultCommand;
    private ListHolder listHolder;
    
    static {
        ListScreen.defaultCommand = new Command("", 4, 0);
    }
    
    public ListScreen(final String s, final int n, final String[] array, final Glyph[] array2) {
        this.listHolder = null;
        this.setTitle(s);
        this.listHolder = new ListHolder(null, 1, array, null);
        this.content.addView(this.listHolder.getView());
    }
    
    public final int getSelectedIndex() {
        final ListHolder holder = this.listHolder;
        if (holder.mode == 2) {
            return -1;
        }
        if (holder.items.getChildCount() == 0) {
            return -1;
        }
        for (int i = 0; i < holder.items.getChildCount(); ++i) {
            if (holder.isChecked(i)) {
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
