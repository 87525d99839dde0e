package unnamed;

/**
 * One sword-control level (御剑等级): the gold it costs, the swords it lets the party hold, and
 * the text shown after upgrading.
 */
public final class ChapterDef {
    public short cost;
    public byte slotCount;
    public String description;
}
