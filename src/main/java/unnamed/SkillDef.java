package unnamed;

public final class SkillDef {
    public String name;
    public byte kind;
    public short power;
    public short range;
    public short cooldown;
    public String description;
    // SKELETON: read names, to be joined by the data helper
    public byte type;
    public short price;
    public short sellPrice;
    public short buyPrice;
    public short healAmount;
    public short value;
}
