package unnamed;

/**
 * One soul (魂, bag 2), filled by GameData.loadMain; sellPrice 0 means unsellable.
 */
public final class ItemDef {
    public String name;
    public short sellPrice;
    public String description;
}
