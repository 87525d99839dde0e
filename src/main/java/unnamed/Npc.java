package unnamed;

/**
 * One material (材料, bag 1); rollChest matches kind against a floor's chestMaterials.
 */
public final class Npc {
    public String name;
    public byte kind;
    public short sellPrice;
    public String description;
}
