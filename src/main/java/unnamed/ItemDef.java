package unnamed;

public final class ItemDef {
    public String name;
    public short price;
    public short sellPrice, value; // SKELETON
    public String description;
}
