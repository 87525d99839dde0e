package unnamed;

/**
 * Plain data holder for one stage; public fields and no behaviour.
 */
public final class StageData {

    public byte type;
    public byte layer;
    public byte flags;
    public byte[] tiles;
    public byte width;
    public byte[] collision;
    public byte height;
    public short startX;
    public short startY;
    public byte spawnCount;
    public byte[] spawns;
    public byte music;
    public byte[] events;

    public StageData() {
    }
}
