/*
 * Shows a vertically scrolling list of UrlButton rows above a tab strip with a close button, and
 * sends each click to the button or row under it. Row positions are not stored. tabIndexAt,
 * tabOffsetAt, totalHeight and draw each walk the rows from -scrollOffset, adding up row heights,
 * while holding the lock on the tabs vector. setSize must run before draw or onClick because it
 * computes headerY and creates closeButton, which the constructor ensures.
 */
package com.jalrorel.sdk.android;

import java.util.Vector;

public final class NewsTabs extends BaseScreen implements Paintable, Clickable
{
    private Vector tabs;
    private GImage tabBackground;
    private NodeContainer closeButton;
    private NodeContainer unusedPage;
    private int scrollOffset;
    private boolean active;
    private int headerY;
    private int contentEnd;
    private int visibleRows;
    private int columnCount;

    public NewsTabs(String titleStr, ScrollPanel parentMenu)
    {
        scrollOffset = 0;
        tabBackground = null;
        unusedPage = null;
        closeButton = null;
        active = false;
        rootNode.label = titleStr;
        menu = parentMenu;
        tabBackground = AnimatedImage.loadFromAnimation(13, 0);
        setSize(parentMenu.getWidth(), parentMenu.getHeight());
        messageListeners.add("CLICK", new ClickMessageHandler(this));
    }

    /**
     * Bounds are inclusive at both ends, so a point on a boundary goes to the upper row. With
     * scrollOffset 30 and 60-pixel rows, py 10 falls in row 0, which spans -30 to 30.
     */
    private int tabIndexAt(int py)
    {
        int y0 = -scrollOffset;
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                {
                    UrlButton tab = (UrlButton)tabs.elementAt(i);
                    if(py >= y0 && py <= y0 + tab.getHeight())
                        return i;
                    y0 += tab.getHeight();
                }

            }
        }
        return -1;
    }

    /**
     * Returns the top of the row under py, found by the same walk, or 0 when no row matches. In
     * the example above it returns -30, so the row receives local y 40.
     */
    private int tabOffsetAt(int py)
    {
        int y0 = -scrollOffset;
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                {
                    UrlButton tab = (UrlButton)tabs.elementAt(i);
                    if(py >= y0 && py <= y0 + tab.getHeight())
                        return y0;
                    y0 += tab.getHeight();
                }

            }
        }
        return 0;
    }

    private int totalHeight()
    {
        int h = 0;
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                    h += ((UrlButton)tabs.elementAt(i)).getHeight();

            }
        }
        return h;
    }

    @Override
    public final void onClick(int x, int y)
    {
        // The close button is tested first and wins over any row beneath it; coordinates are made
        // relative to its root position.
        if(closeButton != null && x >= closeButton.rootNode.left && x <= closeButton.rootNode.left + closeButton.getWidth() && y >= closeButton.rootNode.top && y <= closeButton.rootNode.top + closeButton.getHeight())
            ((Clickable)closeButton).onClick(x - closeButton.rootNode.left, y - closeButton.rootNode.top);
        else
        {
            int ind = tabIndexAt(y);
            if(tabs != null && ind != -1)
                ((UrlButton)tabs.elementAt(ind)).onClick(x, y - tabOffsetAt(y));
        }
    }

    @Override
    public final void draw(Graphics g)
    {
        g.setColor(-1);
        g.fillRect(0, 0, getWidth(), getHeight());
        int th = totalHeight();
        int hd = headerY + 18;
        // Pulls scrollOffset back when the list would end above the view bottom hd. With th 300,
        // headerY 200 and scrollOffset 150, 150 + 218 exceeds 300, so the offset becomes 150 - 68
        // = 82 and the last row ends exactly at hd.
        if(th > 0 && scrollOffset > 0 && scrollOffset + hd > th)
            scrollOffset = Math.max(0, scrollOffset - (hd - (th - scrollOffset)));
        // Rows are clipped above headerY + 18 so they never paint over the tab strip.
        g.setClip(0, 0, getWidth(), headerY + 18);
        int y0 = -scrollOffset;
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                {
                    UrlButton tab = (UrlButton)tabs.elementAt(i);
                    g.translate(0, y0);
                    tab.paint(g, 0);
                    g.translate(0, -y0);
                    y0 += tab.getHeight();
                }

            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
        if(getChild("NEWS_PAGE") == null)
        {
            g.setColor(-3488829);
            g.fillRect(0, headerY + 18, getWidth(), (getHeight() - headerY) - 18);
            for(int i = 0; i < getWidth(); i += tabBackground.getWidth() - 1)
                tabBackground.draw(g, i, headerY, 0);

        }
        // The close button is painted last, on top of rows and strip.
        g.translate(closeButton.rootNode.left, closeButton.rootNode.top);
        closeButton.paint(g, 0);
        g.translate(-closeButton.rootNode.left, -closeButton.rootNode.top);
    }

    public final void setTabs(Vector news, boolean append)
    {
        // A null news with append false clears the list. An empty vector returns before anything
        // changes, even when not appending.
        if(!append && news == null)
            tabs = null;
        if(news != null)
        {
            if(news.size() == 0)
                return;
            if(!append)
                tabs = null;
            // When appending to an existing list, the offset grows by 60 per new row so the rows
            // already on screen stay in place; three new items move it by 180.
            if(!append)
                scrollOffset = 0;
            else
            if(tabs != null)
                scrollOffset += news.size() * 60;
            if(tabs == null)
                tabs = new Vector();
            synchronized(tabs)
            {
                for(int i = 0; i < news.size(); i++)
                {
                    WindowInfo item = (WindowInfo)news.elementAt(i);
                    UrlButton tabButton = new UrlButton(this, item);
                    // Inserting each item at index 0 leaves new items above old ones, in reverse
                    // order of news.
                    tabs.insertElementAt(tabButton, 0);
                    tabButton.messageListeners.add("CLICK", new ClickMessageHandler(this));
                }

            }
        }
    }

    @Override
    public final void onActivate(boolean activate)
    {
        setCommands(enterCommands, null);
        rootNode.visible = true;
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                    ((UrlButton)tabs.elementAt(i)).loadImages();

            }
        }
    }

    @Override
    public final boolean close()
    {
        // Clears active and hides every row before hiding the screen. It then shows the menu logo,
        // clears the menu viewport and always returns true.
        active = false;
        removeChild("NEWS_PAGE");
        if(tabs != null)
        {
            synchronized(tabs)
            {
                for(int i = 0; i < tabs.size(); i++)
                    ((UrlButton)tabs.elementAt(i)).hide();

            }
        }
        hide();
        ((ImageWidget)menu.findByName("ID_WINDOW_LOGO")).setVisible(true);
        menu.setViewport((BaseScreen)null);
        return true;
    }

    @Override
    public final boolean scrollContent(int dy)
    {
        int maxOffset;
        // Scrolling up stops at 0. Scrolling down stops where the last row meets the view bottom,
        // or at 0 when content is shorter; with total 600 and headerY 200 the limit is 382.
        if(dy <= 0)
            scrollOffset = Math.max(0, scrollOffset + dy);
        else
        {
            maxOffset = (totalHeight() - headerY) - 18;
            scrollOffset = Math.min(maxOffset >= 0 ? maxOffset : 0, scrollOffset + dy);
        }
        return true;
    }

    @Override
    public final void hide()
    {
        setCommands(exitCommands, null);
        rootNode.visible = false;
    }

    @Override
    public final void setSize(int w, int h)
    {
        width = w;
        height = h;
        TextFont f = FontFactory.getFont(Engine.getInstance().getFontId());
        int backIconHeight = AnimatedImage.loadFromAnimation(1, 0).getHeight();
        int tabHeight = tabBackground.getHeight();
        // With h 480, a 40-pixel back icon and a 20-pixel tab strip, headerY is first 436. That
        // gives 7 visible rows, then headerY becomes 416 after the strip is subtracted, and
        // contentEnd 440.
        headerY = (h - backIconHeight) - 4;
        visibleRows = headerY / 60;
        columnCount = w / 60;
        headerY = headerY - tabHeight;
        contentEnd = headerY + 4 + tabHeight;
        String closeText = GameThread.current.launchArgs[0];
        // A new close button is built on every resize, labelled with the first launch argument and
        // placed at x 14, y contentEnd.
        closeButton = new ActionButton(this, getWidth() - 16, backIconHeight, AnimatedImage.loadFromAnimation(0, 0), AnimatedImage.loadFromAnimation(1, 0), AnimatedImage.loadFromAnimation(2, 0), new TextWidget(closeText, f, 2, 2, getWidth() - 8 - 2, backIconHeight - 6, 96));
        closeButton.setRootPosition(14, contentEnd);
        if(tabs != null)
        {
            // While a page is active, only the page is resized, to 54 pixels narrower, and the
            // close button is hidden. Otherwise every row is resized to full width and 60 pixels.
            if(active)
            {
                ((PurchaseScreen)getChild("NEWS_PAGE").container).setSize(w - 54, h);
                closeButton.hide();
            } else
            {
                synchronized(tabs)
                {
                    for(int i = 0; i < tabs.size(); i++)
                    {
                        UrlButton tab = (UrlButton)tabs.elementAt(i);
                        if(tab != null)
                            tab.setSize(w, 60);
                    }

                }
            }
        }
    }

    protected final void resetActive(boolean hide)
    {
        active = false;
    }

}
