/*
 * Queues a news URL with DownloadThread and, when saveData receives the result, parses the XML
 * into news entries and passes them to GameThread. A missing or non-Ok download is replaced by a
 * bundled local news file picked by the game's language. The one XmlPullParser is static and
 * created on the first create call. Parsing locks it, so feeds that finish together do not share
 * its input.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

// DataStore implementation for the news feed
public final class NewsFeed implements DataStore {

    private static XmlPullParser parser = null;

    private String url;
    private boolean loaded = false;
    private boolean append;

    private NewsFeed(String url, boolean append) {
        this.url = url;
        this.append = append;
    }

    public static NewsFeed create(String url, boolean append) {
        if (parser == null) {
            parser = android.util.Xml.newPullParser();
        }

        NewsFeed feed = new NewsFeed(url, append);
        DownloadThread.enqueue(feed);

        return feed;
    }

    @Override
    public final void saveData(byte[] data, String status) {

        final Vector newsEntries = new Vector();

        // Success needs a status starting with "Ok". A language of "ru" picks the _ru file; any
        // other language picks _en.
        if (data == null || !status.startsWith("Ok")) {
            // fall back to the bundled local news file
            String suffix = GameThread.current.getLanguage().equals("ru") ? "ru" : "en";
            InputStream localSrc = null;

            // If the resource cannot be read, data may stay null; the parse below then fails and
            // is logged, and an empty list is still published.
            try {
                localSrc = Geometry.openResource("/yourcraft/local_news_" + suffix + ".xml");
                data = Geometry.readAll(localSrc);
            } catch (Exception ex) {
            } finally {
                try {
                    localSrc.close();
                } catch (Exception ex) {
                }
            }
        }

        synchronized (parser) {
            try {
                // The expected shape is a newsList root holding one or more item elements; an
                // empty newsList fails the item require and is logged.
                parser.setInput(new ByteArrayInputStream(data), "UTF8");

                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "newsList");
                parser.nextTag();
                do {
                    parser.require(XmlPullParser.START_TAG, null, "item");
                    // Only items with exactly one attribute, type, equal to news_new_game_1 or
                    // local_news are parsed. Their parse calls are expected to leave the parser on
                    // the item's end tag.
                    if (parser.getAttributeCount() == 1) {
                        String attrName = parser.getAttributeName(0);
                        String attrVal = parser.getAttributeValue(0);
                        if (attrName.equals("type")) {
                            if (attrVal.equals("news_new_game_1")) {
                                newsEntries.addElement((new WindowInfo()).parse(parser));
                            } else if (attrVal.equals("local_news")) {
                                newsEntries.addElement((new LocalNews((byte) 0)).parse(parser));

                            }

                        }
                    }
                    // an item of another kind: skip it whole
                    for (int depth = parser.getEventType() == XmlPullParser.START_TAG ? 1 : 0; depth > 0; ) {
                        // Depth counts nested start and end tags, so the loop stops on the item's
                        // own end tag, e.g. <item><a/></item> goes 1, 2, 1, 0.
                        int event = parser.next();
                        depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
                    }
                    parser.require(XmlPullParser.END_TAG, null, "item");
                } while (parser.nextTag() != XmlPullParser.END_TAG);

                parser.require(XmlPullParser.END_TAG, null, "newsList");

                // Only the end of the document may follow the closing newsList.
                parser.next();
                parser.require(XmlPullParser.END_DOCUMENT, null, null);
            } catch (Exception e) {
                // Entries collected before the error are still published below.
                GameThread.current.log("NewsFeed::onDlComplete: " + e.getMessage());
            }
        }

        // update news container
        loaded = true;
        // Entries go to the fetcher first, so its unread count already includes them when
        // updateNews runs.
        GameThread.fetcher.addNews(newsEntries);
        GameThread.current.updateNews(GameThread.fetcher.countUnread(), newsEntries, append);
    }

    @Override
    public final String getCacheName() {
        return null;
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
