package com.jalrorel.sdk.android;

public final class ImageWidget extends BaseScreen implements Paintable, Clickable {
   private boolean hasNews = false;
   private boolean showAnimation = true;
   private int lastRefresh = 0;
   private AnimatedImage background;
   private GImage overlay;
   private TextWidget badge;

   public final void onClick(int x, int y) {
      GameThread.current.log("EVENT_OPEN_NEWS triggered");
      this.hide();
      NewsTabs newsLayout = (NewsTabs)this.menu.findByName("ID_WINDOW_NEWS");
      newsLayout.onActivate(false);
      this.menu.setViewport(newsLayout);
   }

   public final void draw(Graphics g) {
      int timer = Clock.getTimestamp() % 1250;
      if(timer < 100) {
         this.setNewsCount(GameThread.fetcher.countUnread());
      }

      this.background.draw(g, 0, 0, 0);
      // The unread badge blinks: shown only in the later part of each cycle.
      if(timer > 500 && GameThread.fetcher.countUnread() != 0) {
         this.overlay.draw(g, (int)((float)this.background.getWidth() * 0.8F), (int)((float)this.background.getHeight() * 0.75F), 0);
         this.badge.setPosition(Engine.getInstance().getBadgeX(), Engine.getInstance().getBadgeY());
         this.badge.draw(g);
      }

   }

   public final void paint(Graphics g, int dx) {
      if(Clock.getTimestampDelta(this.lastRefresh) >= 30000) {
         this.lastRefresh = Clock.getTimestamp();
         this.setNewsCount(GameThread.fetcher.countUnread());
      }

      g.translate(this.rootNode.left, this.rootNode.top);
      this.draw(g);
      g.translate(-this.rootNode.left, -this.rootNode.top);
   }

   public final void setNewsCount(int count) {
      this.hasNews = count != 0;
      this.badge = new TextWidget(String.valueOf(count), FontFactory.getFont(Engine.getInstance().getCounterPath()), 26, 25, 16, 16, 96);
   }

   public ImageWidget(String title, ScrollPanel menu) {
      this.rootNode.label = title;
      this.menu = menu;
      this.background = AnimatedImage.loadFromAnimation(9, 0);
      this.setSize(this.background.getWidth(), this.background.getHeight());
      this.overlay = AnimatedImage.loadFromAnimation(10, 0);
      this.setNewsCount(0);
      this.messageListeners.add("CLICK", new ClickMessageHandler(this));
   }
}
