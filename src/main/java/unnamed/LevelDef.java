package unnamed;

/**
 * One player level: base attack, defense, maxHp and speed; exp is the experience needed to reach
 * this level from the one before (GameData.levelPrefix).
 */
public final class LevelDef {
    public short attack;
    public short defense;
    public short maxHp;
    public short exp;
    public short speed;
}
