package unnamed;

public final class LevelDef {
    public short width;
    public short height;
    public short seed;
    public short weight;
    public short bonus;
    // SKELETON: read names, to be joined by the data helper
    public short attack;
    public short defense;
    public short maxHp;
}
