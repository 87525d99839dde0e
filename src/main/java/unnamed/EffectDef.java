package unnamed;

/**
 * One story text; dialog scripts (GameData.dialogScripts) list indices of these.
 */
public final class EffectDef {
    public byte kind;
    public String text;
}
