package unnamed;

public final class ShopDef {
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
