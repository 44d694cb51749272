final class MovingPoint
{
  short x;
  short y;
  short velocityX;
  short velocityY;
}
