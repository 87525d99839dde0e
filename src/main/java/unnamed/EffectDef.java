package unnamed;

public final class EffectDef {
    public byte kind;
    public String description;
    // SKELETON: read names, to be joined by the data helper
    public String text;
}
