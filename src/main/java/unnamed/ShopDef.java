package unnamed;

public final class ShopDef {
    // Enemy: stock max HP, restock attack, limit defense, category speed, minLevel level shown, cost experience, bonus gold; rank, tier, flag, discount unused
    public String name;
    public short stock;
    public short restock;
    public short limit;
    public byte category;
    public byte minLevel;
    public byte rank;
    public byte tier;
    public short cost;
    public short bonus;
    public byte flag;
    public short discount;
}
