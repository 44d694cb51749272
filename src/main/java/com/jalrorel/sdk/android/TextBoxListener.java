/*
 * Message handler bound to one TextBox. When the box has text and wrapping is on, it rewraps that
 * text against the width of the container that sent the message.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

final class TextBoxListener implements MessageHandler {

    private final TextBox owner;

    TextBoxListener(TextBox tb) {
        owner = tb;
    }

    @Override
    public final void handleMessage(NodeContainer container, Hashtable params) {
        // Null or empty text does nothing.
        if (owner.text != null && owner.text.length() != 0) {
            int width = container.getWidth();
            if (owner.wrapText) {
                Geometry.wrapText(owner.text, width - owner.marginLeft - owner.marginRight - 4, owner.font);
            }
        }
    }
}
