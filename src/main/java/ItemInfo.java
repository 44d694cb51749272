/**
 * Plain holder of one item's attributes; toString prints the kind, the name, the description, the
 * tier and the range joined by a hyphen, the code, and then a plus or minus sign each for canFly,
 * canSwim, canBurrow, isHidden, isFlying and isMagic.
 */
final class ItemInfo {
    String name;
    String description;
    int code;
    byte tier;
    SpriteSheet source;
    short range;
    short cost;
    boolean locked;
    short damage;
    short armor;
    short speed;
    short accuracy;
    boolean canFly;
    boolean canSwim;
    boolean canBurrow;
    boolean isHidden;
    boolean isFlying;
    boolean isRanged;
    boolean isMagic;
    byte kind;
    short health;
    short mana;

    private static String sign(final boolean b) {
        return b ? "+" : "-";
    }

    @Override
    public final String toString() {
        return "(" + this.kind + " " + this.name + " " + this.description + " " + this.tier + "-" + this.range + " " + this.code + " " + sign(this.canFly) + sign(this.canSwim) + sign(this.canBurrow) + sign(this.isHidden) + sign(this.isFlying) + sign(this.isMagic) + ")";
    }
}
