package com.jalrorel.sdk.android;

/**
 * A window of the YC overlay, held by the ScrollPanel ({@link #menu}). Its frame is the rootNode:
 * label = window name, left/top = position, visible.
 */
public abstract class BaseScreen extends NodeContainer {
    public ScrollPanel menu = null;
    protected Command[] enterCommands = null;
    protected Command[] exitCommands = null;
    private Command[] commands = null;

    public BaseScreen() {
        super(0, 0);
    }

    @Override
    public void paint(Graphics g, int cull) {
        g.translate(rootNode.left, rootNode.top);
        super.paint(g, cull);
        g.translate(-rootNode.left, -rootNode.top);
    }

    public void setVisible(boolean visible) {
        rootNode.visible = visible;
    }

    /** Called when the window is opened. */
    public void onActivate(boolean activate) {
    }

    /** Scrolls the window content by dy; true when the window did the scrolling itself. */
    public boolean scrollContent(int dy) {
        return false;
    }

    /** Closes the window; true when it did. */
    public boolean close() {
        return false;
    }

    /** Puts the window's soft-key commands on the display canvas. */
    protected final void setCommands(Command[] newCommands, ActionListener commandListener) {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                menu.removeCommand(commands[i]);
            }
        }
        commands = newCommands;
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                menu.addCommand(commands[i]);
            }
        }
        menu.setListener(commandListener);
    }
}
