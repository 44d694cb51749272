package com.jalrorel.sdk.android;

import java.util.Calendar;

public final class PurchaseScreen extends NodeContainer implements Paintable {
    private WindowInfo info;
    private GImage titleImage;
    private int imageY;
    private int descriptionY;
    private int buttonsY;
    private int downloadY;
    private int previewY;
    private int backY;
    private BackButton backButton;
    private LinkButton downloadButton;
    private LinkButton moreButton;
    private GImage[] previewImages;
    private long lastSwitch;
    private int totalHeight;
    private GImage backgroundTile;
    private int backgroundColor;
    private TextWidget descriptionText;
    private TextWidget titleText;

    @Override
    public final void draw(Graphics g) {
        int x;
        int moreX;
        this.parent.setSize(this.parent.getWidth(), this.totalHeight);
        this.setSize(this.getWidth(), this.totalHeight);

        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        for (x = 0; x < this.getHeight(); x += this.backgroundTile.getHeight()) {
            this.backgroundTile.draw(g, 0, x, 0);
        }
        this.titleText.draw(g);

        if (this.titleImage != null) {
            x = Math.max(0, (this.getWidth() - this.titleImage.getWidth()) / 2);
            this.titleImage.draw(g, x, this.imageY, 0);
        }
        this.descriptionY = this.imageY + (this.titleImage != null ? this.titleImage.getHeight() : 0) + 4;
        this.descriptionText.setPosition(14, this.descriptionY);
        this.descriptionText.draw(g);
        this.buttonsY = this.descriptionY + this.descriptionText.getHeight() + 20;
        if (this.getWidth() > 432) {
            moreX = (this.getWidth() - 432) / 2;
            x = this.moreButton != null ? moreX + 200 + 16 : moreX;
            this.downloadY = this.buttonsY;
        } else {
            this.downloadY = this.moreButton != null ? this.buttonsY + 38 + 16 : this.buttonsY;
            moreX = 15;
            x = 15;
        }
        if (this.getChild("BTN_BUY") != null) {
            this.removeChild("BTN_BUY");
            this.addChild("BTN_BUY", this.moreButton, moreX, this.buttonsY);
        }
        if (this.getChild("BTN_DEMO") != null) {
            this.removeChild("BTN_DEMO");
            this.addChild("BTN_DEMO", this.downloadButton, x, this.downloadY);
        }
        this.previewY = this.downloadY + 34 + 12;
        int i;
        if (this.previewImages != null) {
            int maxPreviewHeight = this.previewImages[0].getHeight();
            for (i = 1; i < this.previewImages.length; ++i) {
                maxPreviewHeight = Math.max(maxPreviewHeight, this.previewImages[i].getHeight());
            }
            this.backY = this.previewY + maxPreviewHeight + 8;
            // one preview image per second, cycling through all of them
            long currentTime = Calendar.getInstance().getTime().getTime();
            long elapsed = currentTime - this.lastSwitch;
            if (elapsed >= 1000 * this.previewImages.length) {
                this.lastSwitch = currentTime;
                elapsed %= 1000 * this.previewImages.length;
            }
            i = (int) (elapsed / 1000L);
            x = Math.max(0, (this.getWidth() - this.previewImages[i].getWidth()) / 2);
            this.previewImages[i].draw(g, x, this.previewY, 0);
        } else {
            this.backY = this.previewY + 8;
        }
        this.removeChild("BACK");
        this.addChild("BACK", this.backButton, 16, this.backY);
        this.totalHeight = this.backY + 40 + 4;
    }

    @Override
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        int titleHeight = 0;
        int descHeight = 0;
        TextFont titleFont = FontFactory.getFont("YCHeadlineRed/1");
        FontFactory.getFont("YCDate/1");
        TextFont mainFont = FontFactory.getFont("YCMain/1");
        TextFont droidFont = FontFactory.getFont("Droid_Sans_w/Droid Sans_w");
        titleHeight = TextWidget.measureHeight(this.info.gameName != null ? this.info.gameName : this.info.title, titleFont, this.getWidth());
        this.titleText = new TextWidget(this.info.gameName, titleFont, 16, 10, this.getWidth(), 10 + titleHeight, 2);

        if (this.info.imageUrl != null && !this.info.imageUrl.equals("")) {
            this.titleImage = DownloadableImage.create(this.info.imageUrl, this.info.imageCache, 128, 40);
            this.imageY = 10 + titleHeight + 8;
        } else {
            this.imageY = 0;
        }
        this.descriptionY = this.imageY + (this.titleImage != null ? this.titleImage.getHeight() : 0) + 4;
        descHeight = 16 + TextWidget.measureHeight(this.info.description, mainFont, this.getWidth() - 16);
        this.descriptionText = new TextWidget(this.info.description, mainFont, 14, this.descriptionY, this.getWidth() - 16, descHeight, 2);
        this.buttonsY = this.descriptionY + descHeight + 20;
        this.moreButton = null;
        if (this.info.moreText != null && !this.info.moreText.equals("")) {
            this.moreButton = new LinkButton(202, 34, AnimatedImage.loadFromAnimation(0, 0), AnimatedImage.loadFromAnimation(1, 0), AnimatedImage.loadFromAnimation(2, 0), new TextWidget(this.info.moreText, droidFont, 26, 7, 154, 30, 32), AnimatedImage.loadFromAnimation(3, 0), 8, -15, this.info.moreAction);
        }
        this.downloadButton = null;
        if (this.info.downloadText != null && !this.info.downloadText.equals("")) {
            this.downloadButton = new LinkButton(202, 34, AnimatedImage.loadFromAnimation(0, 0), AnimatedImage.loadFromAnimation(1, 0), AnimatedImage.loadFromAnimation(2, 0), new TextWidget(this.info.downloadText, droidFont, 16, 2, 154, 30, 96), AnimatedImage.loadFromAnimation(4, 0), 0, -17, this.info.downloadAction);
        }
        int buttonsHeight;
        if (this.getWidth() > 416) {
            int startX = (this.getWidth() - 416) / 2;
            if (this.moreButton != null) {
                this.addChild("BTN_BUY", this.moreButton, startX, this.buttonsY);
            }
            this.downloadY = this.buttonsY;
            if (this.downloadButton != null) {
                this.addChild("BTN_DEMO", this.downloadButton, startX + 200 + 16, this.buttonsY);
            }
            buttonsHeight = 38;
        } else {
            if (this.moreButton != null) {
                this.addChild("BTN_BUY", this.moreButton, 15, this.buttonsY);
                this.downloadY = this.buttonsY + 38 + 16;
            } else {
                this.downloadY = this.buttonsY;
            }
            if (this.downloadButton != null) {
                this.addChild("BTN_DEMO", this.downloadButton, 15, this.downloadY);
            }
            buttonsHeight = 88;
        }
        if (this.info.screenshotsUrl != null && !this.info.screenshotsUrl.equals("")) {
            this.previewImages = new DownloadableImage[this.info.screenshotCount];
            for (int i = 0; i < this.info.screenshotCount; ++i) {
                char digit = String.valueOf(i + 1).charAt(0);
                String imageUrl = this.info.screenshotsUrl.replace('#', digit);
                String cacheName = this.info.screenshotsCache.replace('#', digit);
                this.previewImages[i] = DownloadableImage.create(imageUrl, cacheName, 32, 32);
            }
            this.previewY = this.buttonsY + buttonsHeight + 12;
            this.backY = this.previewY + this.previewImages[0].getHeight() + 8;
        } else {
            this.backY = this.previewY + 8;
        }
        this.backButton = new BackButton(80, 40, AnimatedImage.loadFromAnimation(0, 0), AnimatedImage.loadFromAnimation(1, 0), AnimatedImage.loadFromAnimation(2, 0), new TextWidget("\u041d\u0430\u0437\u0430\u0434", droidFont, 4, 2, 56, 30, 96));
        this.addChild("BACK", this.backButton, 16, this.backY);
        this.totalHeight = this.backY + 40 + 4;
    }

    protected PurchaseScreen() {
        super(0, 0);
    }
}
