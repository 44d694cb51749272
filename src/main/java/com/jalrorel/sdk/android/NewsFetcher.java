package com.jalrorel.sdk.android;

import java.util.Vector;

public final class NewsFetcher extends Thread {
   private int gameId;
   private String gameVersion;
   private int platformId;
   private int screenId;
   private int userId;
   private String language;
   private int apiVersion;
   private NewsFeed request;
   private String storedCountKey;
   private String lastIdKey;
   private String newsKey;
   private long lastId;
   private long storedCount;
   private Vector newsItems = null;
   private boolean stopped = false;
   private int[] specialIds;

   public final void run() {
      this.fetchNews(true);

      while(!this.stopped) {
         try {
            Thread.sleep(300000L);
         } catch (InterruptedException e) {
            GameThread.current.log(this.getClass().getName() + ": interrupted (" + e.getMessage() + ")");
            this.stopped = true;
         }
      }

      DownloadThread.stopAll();
   }

   public final void addNews(Vector newsList) {
      if(newsList != null && newsList.size() != 0) {
         int numNewNews = newsList.size();
         GameThread.current.log("numNewNews = " + numNewNews);
         GameThread.current.log("numStoredNews = " + this.storedCount);
         if(this.newsItems == null) {
            this.newsItems = new Vector();
         }

         for(int i = 0; i < numNewNews; ++i) {
            this.newsItems.insertElementAt(newsList.elementAt(i), 0);
         }

         this.persistState();
      }

   }

   public final void markRead(int id) {
      for(int i = 0; i < this.newsItems.size(); ++i) {
         WindowInfo item = (WindowInfo)this.newsItems.elementAt(i);
         if(item.newsId == id) {
            item.read = true;
            GameThread.storage.saveNews(this.newsKey, this.newsItems);
            break;
         }
      }

   }

   public final int countUnread() {
      int unread = 0;
      if(this.newsItems == null) {
         return 0;
      } else {
         for(int i = 0; i < this.newsItems.size(); ++i) {
            WindowInfo news = (WindowInfo)this.newsItems.elementAt(i);
            if(!news.read) {
               ++unread;
            }
         }

         return unread;
      }
   }

   private void persistState() {
      if(this.countValid() != 0) {
         NewsStorage storage = GameThread.storage;
         String key = this.lastIdKey;
         int lastId = 0;
         if(this.newsItems != null) {
            for(int i = 0; i < this.newsItems.size(); ++i) {
               WindowInfo item = (WindowInfo)this.newsItems.elementAt(i);
               if(item.isValid()) {
                  lastId = item.newsId;
                  break;
               }
            }
         }

         storage.saveLong(key, lastId);
         GameThread.storage.saveNews(this.newsKey, this.newsItems);
         this.storedCount = this.countValid();
         GameThread.storage.saveLong(this.storedCountKey, this.storedCount);
      }
   }

   private int countValid() {
      int validCount = 0;
      if(this.newsItems == null) {
         return 0;
      } else {
         for(int i = 0; i < this.newsItems.size(); ++i) {
            WindowInfo item = (WindowInfo)this.newsItems.elementAt(i);
            if(item.isValid()) {
               ++validCount;
            }
         }

         return validCount;
      }
   }

   private void loadStoredNews(String language) {
      this.language = language;
      this.lastIdKey = "lstnid" + language;
      this.storedCountKey = "strnid" + language;
      this.newsKey = "newsst" + language;
      this.lastId = GameThread.storage.loadLong(this.lastIdKey, 0L);
      this.storedCount = GameThread.storage.loadLong(this.storedCountKey, 0L);
      if(this.storedCount != 0L) {
         this.newsItems = GameThread.storage.loadNews(this.newsKey, (int)this.storedCount);
      } else {
         this.newsItems = null;
      }

      GameThread.current.updateNews(this.countUnread(), this.newsItems, false);
   }

   public NewsFetcher(int gameId, String gameVersion, int platformId, int screenId, int userId, int vendor, String language, int[] specialIds) {
      this.gameId = gameId;
      this.gameVersion = gameVersion;
      this.platformId = platformId;
      this.screenId = screenId;
      this.userId = userId;
      this.language = language;
      this.apiVersion = 1;
      this.specialIds = specialIds;
      this.loadStoredNews(this.language);
   }

   private void fetchNews(boolean append) {
      String url = System.getProperty("news.url", "http://wap.publisher.example") + "/external/api/news/latest/?user_id=" + this.userId + "&game_version=" + this.gameVersion + "&lang=" + this.language + "&game_id=" + this.gameId + "&api_version=" + this.apiVersion + "&last_id=" + this.lastId;
      if(this.specialIds != null) {
         for(int i = 0; i < this.specialIds.length; ++i) {
            url = url + "&special=" + this.specialIds[i];
         }
      }

      this.request = NewsFeed.create(url, append);
   }
}
