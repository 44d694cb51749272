final class HitBox {

    short x1;
    short y1;
    short x2;
    short y2;
    byte type;
    boolean solid;
    boolean blocking;
    boolean hintable;
    boolean visible;
    boolean flipX;
    boolean flipY;
}
