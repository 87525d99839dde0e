package unnamed;

/**
 * One sword (bag 0): its prices, the attack, defense and speed it lends the party, its two sword
 * skills with their uses, and for a forged sword the refine level and the sword, material and soul
 * it is forged from.
 */
public final class ItemInfo {

    public String name;
    public byte type;
    public short buyPrice; //价格
    public short sellPrice;
    public short attack; //攻击
    public short defense; //防御
    public byte primarySkill; //主剑技
    public byte primaryUses;
    public byte secondarySkill; //副剑技
    public byte secondaryUses;
    public byte imageIndex; //图标
    public String description;
    public short speed;
    public byte requiredLevel; //炼化等级
    public byte ingredientA; //合成素材1
    public byte ingredientB; //合成素材2
    public byte ingredientC; //合成素材3

    public ItemInfo() {
    }
}
