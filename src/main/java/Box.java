final class Box
{
  short x;
  short y;
  short width;
  short height;
}
