/**
 * Mutable record of a hit region's home and current position, type byte and state flags.
 */
final class HitBox {

    short homeX;
    short homeY;
    short posX;
    short posY;
    byte type;
    boolean idleAnimated;
    boolean unscanned;
    boolean hintable;
    boolean visible;
    boolean moved;
    boolean marked;
}
