package unnamed;

/**
 * A short code paired with its text, filled by GameData.loadExtra.
 */
public final class Tag {
    public short cost;
    public String text;
}
