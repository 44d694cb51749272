package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WindowInfo implements Marker {
   private int formatVersion = 256;
   public int newsId = -1;
   public String title = null;
   private String pubDate = null;
   public String gameName = null;
   public String bannerUrl = null;
   public String bannerCache = null;
   public String description = null;
   public String imageUrl = null;
   public String imageCache = null;
   public String screenshotsUrl = null;
   public String screenshotsCache = null;
   public int screenshotCount = 0;
   public String moreText = null;
   public String moreAction = null;
   public String downloadText = null;
   public String downloadAction = null;
   public boolean read = false;

   public final Marker parse(XmlPullParser parser) throws IOException {
      try {
      parser.nextTag();

      do {
         parser.require(XmlPullParser.START_TAG, null, null);
         String tag = parser.getName();
         if(tag.equals("guid")) {
            this.newsId = Integer.valueOf(parser.nextText());
         } else if(tag.equals("title")) {
            this.title = parser.nextText();
         } else if(tag.equals("pubDate")) {
            this.pubDate = parser.nextText();
         } else if(tag.equals("gameName")) {
            this.gameName = parser.nextText();
         } else if(tag.equals("banner")) {
            this.bannerUrl = parser.getAttributeValue(null, "url");
            this.bannerCache = parser.getAttributeValue(null, "cache");
            parser.nextText();
         } else if(tag.equals("description")) {
            this.description = parser.nextText();
         } else if(tag.equals("image")) {
            this.imageUrl = parser.getAttributeValue(null, "url");
            this.imageCache = parser.getAttributeValue(null, "cache");
            parser.nextText();
         } else if(tag.equals("screenshots")) {
            this.screenshotsUrl = parser.getAttributeValue(null, "url");
            this.screenshotCount = Integer.valueOf(parser.getAttributeValue(null, "count"));
            this.screenshotsCache = parser.getAttributeValue(null, "cache");
            parser.nextText();
         } else if(tag.equals("more")) {
            this.moreText = parser.getAttributeValue(null, "text");
            this.moreAction = parser.getAttributeValue(null, "action");
            parser.nextText();
         } else if(tag.equals("download")) {
            this.downloadText = parser.getAttributeValue(null, "text");
            this.downloadAction = parser.getAttributeValue(null, "action");
            parser.nextText();
         }
      } while(parser.nextTag() != XmlPullParser.END_TAG);
      } catch (XmlPullParserException ex) {
         throw new IOException(ex.getMessage());
      }

      if(this.bannerUrl == null || this.bannerCache == null) {
         this.bannerUrl = null;
         this.bannerCache = null;
      }

      if(this.imageUrl == null || this.imageCache == null) {
         this.imageUrl = null;
         this.imageCache = null;
      }

      if(this.screenshotsUrl == null || this.screenshotsCache == null || this.screenshotCount == 0) {
         this.screenshotsUrl = null;
         this.screenshotsCache = null;
         this.screenshotCount = 0;
      }

      if(this.moreAction == null || this.moreText == null) {
         this.moreAction = null;
         this.moreText = null;
      }

      if(this.downloadAction == null || this.downloadText == null) {
         this.downloadAction = null;
         this.downloadText = null;
      }

      return this;
   }

   public void writeTo(DataOutputStream os) {
      try {
         os.writeInt(this.formatVersion);
         os.writeInt(this.newsId);
         os.writeUTF(this.title);
         os.writeUTF(this.pubDate);
         if(this.gameName != null) {
            os.writeUTF(this.gameName);
         } else {
            os.writeUTF("");
         }

         if(this.bannerUrl != null) {
            os.writeUTF(this.bannerUrl);
            os.writeUTF(this.bannerCache);
         } else {
            os.writeUTF("");
            os.writeUTF("");
         }

         os.writeUTF(this.description);
         os.writeUTF(this.imageUrl);
         os.writeUTF(this.imageCache);
         if(this.screenshotsUrl != null) {
            os.writeUTF(this.screenshotsUrl);
            os.writeUTF(this.screenshotsCache);
            os.writeInt(this.screenshotCount);
         } else {
            os.writeUTF("");
            os.writeUTF("");
            os.writeInt(0);
         }

         if(this.moreAction != null) {
            os.writeUTF(this.moreText);
            os.writeUTF(this.moreAction);
         } else {
            os.writeUTF("");
            os.writeUTF("");
         }

         if(this.downloadAction != null) {
            os.writeUTF(this.downloadText);
            os.writeUTF(this.downloadAction);
         } else {
            os.writeUTF("");
            os.writeUTF("");
         }

         os.writeBoolean(this.read);
      } catch (IOException ex) {
         GameThread.current.log("News::save:  cannot serialize to file");
      }

   }

   public boolean isValid() {
      return true;
   }

   public WindowInfo() {
   }

   public WindowInfo(DataInputStream is) {
      try {
         this.newsId = is.readInt();
         this.title = is.readUTF();
         this.pubDate = is.readUTF();
         this.gameName = is.readUTF();
         if(this.gameName.equals("")) {
            this.gameName = null;
         }

         this.bannerUrl = is.readUTF();
         this.bannerCache = is.readUTF();
         if(this.bannerUrl.equals("")) {
            this.bannerUrl = null;
            this.bannerCache = null;
         }

         this.description = is.readUTF();
         this.imageUrl = is.readUTF();
         this.imageCache = is.readUTF();
         this.screenshotsUrl = is.readUTF();
         this.screenshotsCache = is.readUTF();
         this.screenshotCount = is.readInt();
         if(this.screenshotCount == 0) {
            this.screenshotsUrl = null;
            this.screenshotsCache = null;
         }

         this.moreText = is.readUTF();
         this.moreAction = is.readUTF();
         if(this.moreAction.equals("")) {
            this.moreAction = null;
            this.moreText = null;
         }

         this.downloadText = is.readUTF();
         this.downloadAction = is.readUTF();
         if(this.downloadAction.equals("")) {
            this.downloadAction = null;
            this.downloadText = null;
         }

         this.read = is.readBoolean();
      } catch (IOException ex) {
         GameThread.current.log("News::News:  cannot deserialize from file");
      }

   }
}
