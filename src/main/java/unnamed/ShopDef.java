package unnamed;

public final class ShopDef {
    // One battle enemy; exp and gold are the victory's reward; rank, tier, flag, discount unused
    public String name;
    public short maxHp;
    public short attack;
    public short defense;
    public byte speed;
    public byte level;
    public byte rank;
    public byte tier;
    public short exp;
    public short gold;
    public byte flag;
    public short discount;
}
