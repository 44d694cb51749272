/*
 * Plain record of one image entry's descriptive fields and its Glyph geometry; toString prints
 * only the descriptive fields.
 */
import com.jalrorel.sdk.android.Glyph;

final class ImageItemInfo
{
  byte kind;
  short id;
  String title;
  String subtitle;
  int count;
  byte level;
  Glyph image;
  int width;
  int height;
  int originX;
  int originY;
  int frameCount;

  @Override
  public final String toString()
  {
    return "(" + kind + " " + id + " " + title + " " + subtitle + " " + count + " " + level + ")";
  }
}
