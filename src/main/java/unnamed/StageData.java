package unnamed;

/**
 * One maze floor: its size and chest count, what its chests hold with the weight of each kind, and
 * the enemies met on it (1-based enemy ids).
 */
public final class StageData {

    public byte columns;
    public byte rows;
    public byte chestCount;
    public byte[] chestItems;
    public byte itemWeight;
    public byte[] chestMaterials;
    public byte materialWeight;
    public short goldBase;
    public short goldRange;
    public byte goldWeight;
    public byte[] chestSwords;
    public byte swordWeight;
    public byte[] enemies;

    public StageData() {
    }
}
