package unnamed;

/**
 * For units, Player reads attack as buy price, defense as sell price, and maxHp, price and
 * exp as party bonuses.
 */
public final class ItemInfo {

    public String name;
    public byte type;
    public short attack; //攻击
    public short defense; //防御
    public short maxHp; //生命
    public short price; //价格
    public byte primarySkill; //主剑技
    public byte tier;
    public byte secondarySkill; //副剑技
    public byte element; //属性
    public byte imageIndex; //图标
    public String description;
    public short exp; //精灵附加经验
    public byte requiredLevel; //合成精灵等级
    public byte ingredientA; //合成素材1
    public byte ingredientB; //合成素材2
    public byte ingredientC; //合成素材3

    public ItemInfo() {
    }
}
