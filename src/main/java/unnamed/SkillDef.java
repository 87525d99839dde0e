package unnamed;

/**
 * One shop item (道具). type 0 is the return item, 1 to 5 heal by power (bag 3), 6 to 14 are
 * passive boosts kept in bag 4 (Player.recalcStats). price buys, sellPrice sells.
 */
public final class SkillDef {
    public String name;
    public byte type;
    public short power;
    public short price;
    public short sellPrice;
    public String description;
}
