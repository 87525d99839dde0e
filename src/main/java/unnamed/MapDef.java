package unnamed;

public final class MapDef {
    public String name;
    public short width;
    public short height;
    public byte[] tiles;
    public String label;
    public short seed;
    public byte flags;
    // SKELETON: read names, to be joined by the data helper
    public short attack;
    public short cost;
    public String description;
    public byte targetMode;
}
