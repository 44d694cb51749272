package com.jalrorel.sdk.android;

/**
 * A news item of the bundled /yourcraft/local_news_*.xml (type "local_news"). It is shown like the others,
 * but it is not a server item: it does not count as a stored news item and gives no last_id.
 */
public final class LocalNews extends WindowInfo {

   public LocalNews(byte kind) {
      super();
   }

   @Override
   public final boolean isValid() {
      return false;
   }
}
