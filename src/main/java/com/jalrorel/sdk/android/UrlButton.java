/*
 * Draws one expandable news entry and handles clicks on it. The constructor calls setSize, which
 * builds the title, body and footer text widgets from the WindowInfo; loadImages fetches the logo
 * and animation images and hide drops them. A click either opens the entry's moreAction link or
 * toggles expansion, restarting a slide and, on first read, a background fade, which draw advances
 * from the clock each frame by changing height and colour.
 */
package com.jalrorel.sdk.android;

public final class UrlButton extends NodeContainer implements Clickable {

    /**
     * Collapsed height; the body starts at size - 6 and expansion adds the body and pulse height
     * to it.
     */
    private static int size = 60;

    /**
     * Background for read entries; colorOff is used for unread ones and as the fade's start
     * colour.
     */
    private static int colorOn = 0xFFFFFFFF;
	private static int colorOff = 0xFFDEDEDE;

	private WindowInfo info;
    private TextWidget footerWidget;
	private boolean expanded;
    private TextWidget titleWidget;
    private TextWidget bodyWidget;
	private AnimatedImage pulse;
    private GImage spinner;
    private GImage logo;

	public UrlButton(NodeContainer parent, WindowInfo info) {
        super(1,1);
        this.parent = parent;
		this.info = info;
        // Starting both at the full phase of 750 means the first draw neither slides nor fades;
        // the zero field initializers run before this body and are overwritten.
        this.slideProgress = 750;
        this.fadeProgress = 750;
		// info must be assigned first, because setSize builds the widgets from its title and
		// description.
		setSize(parent.getWidth(), size);
	}

    /* ================ ANIMATIONS ================ */

    /**
     * set while the background fades after the entry was read for the first time
     */
    private boolean fading = false;

    /**
     * elapsed time of the expand/collapse animation
     */
    private int slideProgress = 0;
    /**
     * variable time for cross-fading
     */
    private int fadeProgress = 0;

    /**
     * Clock time of the last toggle; slide and fade both measure elapsed time from it.
     */
    private int startTime = 0;

    /**
     * The pulse image is loaded only for entries with a non-empty moreAction, so draw treats it as
     * optional.
     */
    public final void loadImages() {
		AppConfig.overlayVisible = true;
        if (info.moreAction != null && !info.moreAction.equals("")) {
            pulse = AnimatedImage.loadFromAnimation(8, 0);
        } 
        spinner = AnimatedImage.loadFromAnimation(5, 0);
        logo = DownloadableImage.create(info.imageUrl, info.imageCache, 32, 35);
	}

    /**
     * The link area is the right third of the lower half: with width 300 and height 120, a click
     * at x >= 200 and y >= 60 opens the link when expanded.
     */
    @Override
    public final void onClick(int x, int y) {
        // a click in the lower right part of an expanded entry opens its link
        if (expanded && x >= (getWidth() * 2) / 3 && y >= getHeight() / 2 && info.moreAction != null && info.moreAction.length() > 0) {
            try {
                Browser.open(info.moreAction);
            } catch (Exception ex) {
                GameThread.current.log("UrlButton::onClick: cannot connect to " + info.moreAction);
            }
        } else {
            // Zeroing both progress values restarts the animations that draw advances each frame.
            expanded = !expanded;
            this.slideProgress = 0;
            this.fadeProgress = 0;
            this.startTime = Clock.getTimestamp();
            // first pressing: notify the platform that we want to read this entry
            if (!info.read) {
                this.fading = true;
                info.read = true;
                GameThread.fetcher.markRead(info.newsId);
            }
            ((ImageWidget)((NewsTabs)parent).menu.findByName("ID_WINDOW_LOGO")).setNewsCount(GameThread.fetcher.countUnread());
        }
    }

    /**
     * Height grows from size to size + pulseY while expanding and back while collapsing; e.g. body
     * height 40 and pulse height 16 give pulseY 60, so halfway (375 of 750) the height is 90.
     */
    @Override
    public final void draw(Graphics g) {
        int targetHeight = size - 6;

		int pulseWidth = pulse == null ? 0 : pulse.getWidth();
		int pulseHeight = pulse == null ? 0 : pulse.getHeight();

        int bodyX = getWidth() - pulseWidth - 10;
        int bodyY = bodyWidget.getHeight() + targetHeight + 4;
        int pulseY = bodyWidget.getHeight() + 4 + pulseHeight;

        boolean fullyMoved = true;

        // duration of the slide and fade animations
        int phase = 750;

        if (slideProgress < phase) {
            slideProgress = Math.min(Clock.getTimestampDelta(startTime), phase);

            if (!expanded) { // collapsing
                this.height = (( pulseY * (phase - slideProgress) / phase) + size) ;
            } else { // expanding
                this.height = (( pulseY * slideProgress / phase) + size) ;

            }
        }

        if (expanded && slideProgress == phase) {
            fullyMoved = true;
        } else {
            fullyMoved = false;
        }
        int fromColor;
        if (this.fading) {
            fromColor = colorOff;
        } else {
            fromColor = colorOn;
        }

        int toColor = colorOn;
 
        // Each channel is blended linearly; at d 0.5 red goes from 0xDE (222) toward 0xFF (255) as
        // 238.
        if (fadeProgress < phase && fading) {
            fadeProgress = Math.min(Clock.getTimestampDelta(startTime), phase);
            float d = fadeProgress / (float)phase;

            int bgClr = 0xFF000000;
            bgClr |= ((int)(((toColor >> 16) & 0xFF) * d + (1.0 - d) * ((fromColor >> 16) & 0xFF)) & 0xFF) << 16;
            bgClr |= ((int)(((toColor >> 8) & 0xFF) * d + (1.0 - d) * ((fromColor >> 8) & 0xFF)) & 0xFF) << 8;
            bgClr |= ((int)((toColor & 0xFF) * d + (1.0 - d) * (fromColor & 0xFF)) & 0xFF);
            g.setColor(bgClr);

        } else {
            // Once the fade finishes the flag is cleared and the colour follows info.read alone.
            this.fading = false;

            g.setColor(info.read ? colorOn : colorOff);
        }

        g.fillRect(0, 0, getWidth(), getHeight());

        if (logo != null) {
            logo.draw(g, size / 2, size / 2, 3);
        }

        if (titleWidget != null) {
            titleWidget.draw(g);
        }

        // bottom border
        g.setColor(0xFFD7D7D7);
        g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);

        g.setColor(0xFFC7C7C7);
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

        // body text and pulse are drawn only while sliding or when fully expanded
        if (slideProgress >= phase && !fullyMoved) {
            return;
        }

        // Clip to the current bounds so body text below the animated height is cut off; the saved
        // clip is restored at the end.
        int savex = g.getClipX();
        int savey = g.getClipY();
        int savew = g.getClipWidth();
        int saveh = g.getClipHeight();
        g.setClip(0, 0, getWidth(), getHeight());
        // The body is indented 16 on each side, matching the width - 32 it was measured with in
        // setSize; each translate is undone right after.
        g.translate(16, targetHeight);
		bodyWidget.draw(g);
		
		g.translate(-16, -targetHeight);

        g.translate(bodyX, bodyY);

        if(pulse != null) {
            pulse.drawFrame(g, 0, 0, Clock.getTimestamp() / 80);
        }

        g.translate(-bodyX, -bodyY);
        g.setClip(savex, savey, savew, saveh);
    }

	/**
	 * Clears the overlay flag set by loadImages and drops the images, so loadImages must run again
	 * before they show.
	 */
	@Override
	public final void hide() {
		AppConfig.overlayVisible = false;
		pulse = null;
		spinner = null;
        logo = null;
	}

	@Override
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;

        TextFont big = FontFactory.getFont(Engine.getInstance().getTitleFontId());
        TextFont small = FontFactory.getFont(Engine.getInstance().getTextFontId());

        this.titleWidget = new TextWidget(info.title, big, 55, 23, getWidth() - 75, 17, 2);

        int bodyHeight = TextWidget.measureHeight(info.description, small, this.getWidth() - 32);
        this.bodyWidget = new TextWidget(info.description, small, 0, 0, this.getWidth() - 32, bodyHeight, 2);

        // launchArgs must hold at least two entries; the second is the footer text.
        String[] args = GameThread.current.launchArgs;
        String readMore = args[1];
        this.footerWidget = new TextWidget(readMore, small, 0, 0, this.getWidth(), 16, 66);
    }
}
