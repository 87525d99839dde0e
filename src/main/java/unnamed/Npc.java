package unnamed;

/**
 * One entry of npcDefs; rollAction matches kind against a stage's collision bytes.
 */
public final class Npc {
    public String name;
    public byte kind;
    public short sellPrice;
    public String description;
}
