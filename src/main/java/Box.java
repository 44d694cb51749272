/**
 * Mutable pair of short coordinates with a short velocity per axis.
 */
final class Box
{
  short x;
  short y;
  short velocityX;
  short velocityY;
}
