package unnamed;

/**
 * One sword skill (剑技): attack is added to the player's attack, cost is the repair price per
 * use, targetMode 1 strikes one enemy and any other value all. height and tiles are read but unused.
 */
public final class MapDef {
    public String name;
    public short attack;
    public short height;
    public byte[] tiles;
    public String description;
    public short cost;
    public byte targetMode;
}
