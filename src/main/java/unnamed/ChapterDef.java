package unnamed;

public final class ChapterDef {
    public short id;
    public byte level;
    public String title;
    // SKELETON: read names, to be joined by the data helper
    public byte slotCount;
    public short cost;
    public String description;
}
