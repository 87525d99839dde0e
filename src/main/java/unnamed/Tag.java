package unnamed;

/**
 * One refine level (炼化等级): the gold it costs and the text shown after upgrading.
 */
public final class Tag {
    public short cost;
    public String text;
}
