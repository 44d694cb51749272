/**
 * Moves a point along a flat array of x,y waypoint pairs in whole-unit steps. start seeds the
 * position from the first pair, or the last when reversed, only while it is still 0,0, keeps the
 * old speed when given 0, then calls advance. direction doubles as a signed waypoint counter:
 * forward it targets pairs at 2, 4, …; reversed at length-2, length-4, …. Each leg takes
 * sqrt(dx²+dy²)/speed steps of dx/steps and dy/steps, and advance returns false once the counter
 * leaves the array.
 */
final class PathFollower
{
  private short[] points;
  private byte direction;
  short currentX;
  short currentY;
  byte stepX;
  byte stepY;
  boolean fading;
  private byte speed;
  byte col;
  byte row;
  int stepsLeft;
  int elapsed;
  int step;
  int fadeTime;

  final void start(final short[] path, final byte newSpeed, final boolean reverse)
  {
    points = path;
    if(newSpeed != 0)
      speed = newSpeed;
    direction = (byte) (reverse ? -1 : 1);
    if(this.currentX == 0 && this.currentY == 0)
      if(reverse)
      {
        this.currentX = path[path.length - 2];
        this.currentY = path[path.length - 1];
      }
      else
      {
        this.currentX = path[0];
        this.currentY = path[1];
      }
    this.advance();
  }

  final boolean advance()
  {
    while(this.stepsLeft <= 0)
    {
      int pos;
      if(direction >= 0)
      {
        pos = direction + direction;
        ++direction;
      }
      else
      {
        pos = points.length + direction + direction;
        --direction;
      }
      if(pos >= this.points.length)
        return false;

      if(pos < 0)
        return false;

      final int dx = this.points[pos] - this.currentX;
      final int dy = this.points[pos + 1] - this.currentY;
      this.stepsLeft = GameUtils.sqrt(dx * dx + dy * dy) / this.speed;
      if(this.stepsLeft > 0)
      {
        this.stepX = (byte) (dx / this.stepsLeft);
        this.stepY = (byte) (dy / this.stepsLeft);
      }
    }
    --this.stepsLeft;
    this.currentX += this.stepX;
    this.currentY += this.stepY;
    return true;
  }
}
