/*
 * Holds the whole game state in static fields: base stats, gold, story phase, five bags of Integer
 * entries, the party slots and a state row for each sword. The constructor sizes the arrays and
 * has to run before any other method. reset and startPrologue build a new game, the buy, sell, add
 * and forge methods edit the bags, and addToParty and removeFromParty move sword skill uses
 * between swordStates and partySlots. recalcStats derives attack, defense, maxHp, speed, item
 * effects and the party action list from the level table, bag 4 and the party, so it must run
 * after any such change. save and load write and read the stored fields in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class Player {
    //基础属性
    public static byte level = 0; //等级
    /**
     * levelUp compares exp with levelPrefix[level] and never subtracts from it, so exp only grows.
     */
    public static int exp = 0;
    /**
     * attack, defense, maxHp and speed are rebuilt by recalcStats from levelDefs plus item and
     * party bonuses. Values written here directly last only until the next call.
     */
    public static short attack = 0; //攻击力
    public static short defense = 0; //防御力
    public static short maxHp = 0; //生命上限
    /**
     * hp is saved and loaded as is. recalcStats only lowers it to maxHp, while reset and levelUp
     * refill it.
     */
    public static short hp = 0; //现在生命
    public static short speed = 0; //速度
    /**
     * clampGold caps gold at 999999, and recalcStats calls clampGold.
     */
    public static int gold = 0; //金钱

    //道具使用效果
    public static short bonusPower = 0; //额外的攻击加成
    /**
     * recalcStats sets this when bag 4 holds an item of type 13, and sets hasHeal the same way for
     * type 14.
     */
    public static boolean hasBarrier = false;
    public static boolean hasHeal = false;

    //核心信息
    public static byte phase = 0; //剧情阶段
    public static byte chapterProgress = 0;
    /**
     * findRecipe accepts a recipe only when its requiredLevel is at most refineLevel + 1.
     */
    public static byte refineLevel = 0; //炼化等级
    /**
     * Indexes GameData.bagDefs. canAddItem compares that entry's capacity with the total of all
     * five bags.
     */
    public static byte bagLevel = 0;
    /**
     * Indexes GameData.controlDefs. Its slotCount bounds the party slots that addToParty fills and
     * recalcStats reads.
     */
    public static byte swordLevel = 0;
    
    /**
     * Bag 0 holds swords as (id << 1) plus a flag bit. Bought swords have the bit set and swords
     * from addItem have it clear, and only flagged entries can be sold, unlocked or forged. The
     * other bags hold plain ids.
     */
    public static Vector[] itemLists = new Vector[5]; //不同类型的背包
    /**
     * -1 marks an empty slot or column. Columns 1 and 2 hold the skill uses left while the sword
     * is in the party.
     */
    public static byte[][] partySlots; //[角色][0 ID / 1 主剑技次数 / 2 副剑技次数]
    /**
     * A row of -1 is a sword not yet owned. Column 0 becomes 1 once the sword is owned, and column
     * 1 is 1 while it sits in a party slot.
     */
    public static byte[][] swordStates; //[单位][0 获取状态 / 1 战斗状态 / 2 主剑技次数 / 3 副剑技次数 / 4 密传]
    
    /**
     * unlockUnit sets this once every sword is owned. After that unlockUnit unlocks nothing more,
     * and recalcStats can move phase from 7 to 8.
     */
    public static boolean allUnlocked = false;
	
	/**
	 * recalcStats fills this with 2 * slot for a usable primary skill and 2 * slot + 1 for a
	 * usable secondary skill. Only the first actionCount entries are valid; slot 2, for example,
	 * gives 4 and 5.
	 */
	public static byte[] actionIds; //定义宠物栏可操作性
	public static byte actionCount;

    /**
     * slotCount must be at least the last sword level's slotCount, because save and load index that
     * many rows, and at least 5 for removeFromParty's scan.
     */
    public Player(int slotCount) {
    	//背包
        itemLists[0] = new Vector(); //队伍
        itemLists[1] = new Vector(); //NPC
        itemLists[2] = new Vector(); //道具
        itemLists[3] = new Vector(); //技能书
        itemLists[4] = new Vector(); //技能
        //宠物栏
        partySlots = new byte[slotCount][3];

        int index;
        // Every column starts at -1, so all slots begin empty.
        for (index = 0; index < slotCount; ++index) {
            partySlots[index][0] = -1;
            partySlots[index][1] = -1;
            partySlots[index][2] = -1;
        }
        //宠物栏可操作性
        actionIds = new byte[slotCount << 1];
        //宠物状态
        swordStates = new byte[GameData.swordDefs.length][5];
        // GameData.swordDefs must already be loaded, since its length sets the number of sword
        // rows.
        for (index = 0; index < GameData.swordDefs.length; ++index) {
            swordStates[index][0] = -1;
            swordStates[index][1] = -1;
            swordStates[index][2] = -1;
            swordStates[index][3] = -1;
            swordStates[index][4] = -1;
        }
    }

    /**
     * Starts from a fresh reset, then also grants the last unit. swordLevel is set to 1 first, so
     * addToParty searches sword level 1's slot count.
     */
    public static void startPrologue() {
        // reset first rebuilds the default bags and the party with unit 0 in slot 0, so the last
        // unit lands in the next free slot.
        reset();
        int last = GameData.swordDefs.length - 1;
        swordStates[last][0] = 1;
        swordStates[last][1] = -1;
        swordStates[last][2] = GameData.swordDefs[last].primaryUses;
        swordStates[last][3] = GameData.swordDefs[last].secondaryUses;
        swordLevel = 1;
        addToParty((byte)last);
        // Folds the new party member into attack, defense, speed and the action list. reset alone
        // does not call recalcStats.
        recalcStats();
    }

    /**
     * Base stats come from level 0. Units 0 and 1 become owned but only unit 0 joins the party,
     * which must happen after swordLevel is zeroed because addToParty reads the sword level's slot
     * count.
     */
    public static void reset() {
        // level is zeroed before it indexes levelDefs, so the stats come from the first row.
        level = 0;
        exp = 0;
        attack = GameData.levelDefs[level].attack;
        defense = GameData.levelDefs[level].defense;
        maxHp = GameData.levelDefs[level].maxHp;
        hp = maxHp;
        speed = GameData.levelDefs[level].speed;
        phase = 0;
        chapterProgress = 0;
        refineLevel = 0;
        swordLevel = 0;

        int index;
        for (index = 0; index < itemLists.length; ++index) {
            // Bag entries, party slots and sword rows are all wiped before the starting ones are
            // put back.
            itemLists[index].removeAllElements();
        }

        for (index = 0; index < partySlots.length; ++index) {
            partySlots[index][0] = -1;
            partySlots[index][1] = -1;
            partySlots[index][2] = -1;
        }

        for (index = 0; index < GameData.swordDefs.length; ++index) {
            swordStates[index][0] = -1;
            swordStates[index][1] = -1;
            swordStates[index][2] = -1;
            swordStates[index][3] = -1;
            swordStates[index][4] = -1;
        }

        // Units 0 and 1 start owned, each with the full skill uses from its swordDefs entry.
        swordStates[0][0] = 1;
        swordStates[0][1] = -1;
        swordStates[0][2] = GameData.swordDefs[0].primaryUses;
        swordStates[0][3] = GameData.swordDefs[0].secondaryUses;
        swordStates[1][0] = 1;
        swordStates[1][1] = -1;
        swordStates[1][2] = GameData.swordDefs[1].primaryUses;
        swordStates[1][3] = GameData.swordDefs[1].secondaryUses;
        addToParty((byte) 0);
        // Bag 4 starts with item 0 and bag 3 with item 1.
        itemLists[4].addElement( new Integer(0));
        itemLists[3].addElement(new Integer(1));
        gold = 400;
    }

    public static boolean canAddItem() {
        // Counts the entries in all five bags against one capacity. With capacity 20, 19 entries
        // still allow one more and 20 refuse it.
        return itemLists[0].size() + itemLists[1].size() + itemLists[2].size() + itemLists[3].size() + itemLists[4].size() < GameData.bagDefs[bagLevel].capacity;
    }

    /**
     * A sword costs its buyPrice and is stored with the low bit set. Item types 1 to 5 go to bag 3
     * and the rest to bag 4. Any other type returns false, and buying does not
     * refresh recalcStats totals.
     */
    public final boolean buyItem(int type, int id) {
        // Bag space is checked before price, so a full bag refuses a purchase even when there is
        // enough gold.
        if (canAddItem()) {
            switch(type) {
                case 0:
                    if (gold >= GameData.swordDefs[id].buyPrice) {
                        // Sword id 3 is stored as (3 << 1) + 1 = 7.
                        itemLists[0].addElement(new Integer((id << 1) + 1));
                        gold -= GameData.swordDefs[id].buyPrice;
                        return true;
                    }
                    break;
                case 3:
                    if (gold >= GameData.itemDefs[id].price) {
                        if (GameData.itemDefs[id].type > 0 && GameData.itemDefs[id].type < 6) {
                            itemLists[3].addElement(new Integer(id));
                        } else {
                            itemLists[4].addElement(new Integer(id));
                        }

                        gold -= GameData.itemDefs[id].price;
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * A sword's sell price is its sellPrice, and only entries with the low bit set can be sold.
     * A price of zero or less means unsellable. Gold is capped later by recalcStats.
     */
    public static boolean sellItem(int type, int index) {
        // index must be valid for that bag, because elementAt runs before any check.
        int value = (Integer)itemLists[type].elementAt(index);
        switch(type) {
            case 0:
                // Entry 7 is sword 3 with the flag set, so it sells. Entry 6, added by addItem, is
                // refused.
                if (GameData.swordDefs[value >> 1].sellPrice > 0 && value % 2 == 1) {
                    gold += GameData.swordDefs[value >> 1].sellPrice;
                    itemLists[type].removeElementAt(index);
                    return true;
                }
                break;
            case 1:
                // Bags 1 and 2 price their ids from materialDefs and soulDefs, and bags 3 and 4
                // both use itemDefs.
                if (GameData.materialDefs[value].sellPrice > 0) {
                    gold += GameData.materialDefs[value].sellPrice;
                    itemLists[type].removeElementAt(index);
                    return true;
                }
                break;
            case 2:
                if (GameData.soulDefs[value].sellPrice > 0) {
                    gold += GameData.soulDefs[value].sellPrice;
                    itemLists[type].removeElementAt(index);
                    return true;
                }
                break;
            case 3:
                if (GameData.itemDefs[value].sellPrice > 0) {
                    gold += GameData.itemDefs[value].sellPrice;
                    itemLists[type].removeElementAt(index);
                    return true;
                }
                break;
            case 4:
                if (GameData.itemDefs[value].sellPrice > 0) {
                    gold += GameData.itemDefs[value].sellPrice;
                    itemLists[type].removeElementAt(index);
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Only lowers gold and never raises it.
     */
    public static void clampGold() {
        if (gold > 999999) {
            gold = 999999;
        }
    }

    /**
     * Bag 0 entries get the flag bit clear; sword 3, for example, becomes 6, so it cannot be sold,
     * unlocked or forged. Other bags store the id itself. Returns false when the shared capacity
     * is full.
     */
    public final boolean addItem(int type, int id) {
        if (canAddItem()) {
            if (type == 0) {
                itemLists[type].addElement(new Integer(id << 1));
            } else {
                itemLists[type].addElement(new Integer(id));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * An out-of-range type or index is ignored, not thrown.
     */
    public static void removeItem(byte type, byte index) {
        if (type > -1 && type < itemLists.length && index > -1 && index < itemLists[type].size()) {
            itemLists[type].removeElementAt(index);
        }
    }

    /**
     * Takes the first empty slot within the current sword level's slotCount. It copies the unit's
     * columns 2 and 3 into the slot and marks the unit as in battle; it returns false when every
     * slot is taken.
     */
    public static boolean addToParty(byte unitId) {
        int freeSlot = -1;

        // Slots beyond the current sword level's slotCount are never filled, even when the array
        // is longer.
        for (int slot = 0; slot < GameData.controlDefs[swordLevel].slotCount; ++slot) {
            if (partySlots[slot][0] == -1) {
                freeSlot = slot;
                break;
            }
        }

        if (freeSlot > -1) {
            partySlots[freeSlot][0] = unitId;
            // The slot takes over the sword's remaining skill uses, and removeFromParty copies
            // them back.
            partySlots[freeSlot][1] = swordStates[unitId][2];
            partySlots[freeSlot][2] = swordStates[unitId][3];
            swordStates[unitId][1] = 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the sword is owned and in battle, finds its slot among the first five. It then copies
     * that slot's remaining uses back into swordStates, clears the slot and marks the sword out of
     * battle.
     */
    public static void removeFromParty(int unitId) {
        byte slot = 0;
        byte i;
        if (swordStates[unitId][1] == 1 && swordStates[unitId][0] == 1) {
            for (i = 0; i < 5; ++i) {
                if (partySlots[i][0] == unitId) {
                    slot = i;
                    break;
                }
            }
        }

        swordStates[unitId][1] = -1;
        swordStates[unitId][2] = partySlots[slot][1];
        swordStates[unitId][3] = partySlots[slot][2];
        partySlots[slot][0] = -1;
        partySlots[slot][1] = -1;
        partySlots[slot][2] = -1;
    }

    public static boolean unlockUnit(int index) {
        // index must be valid for bag 0.
        int value = (Integer)itemLists[0].elementAt(index);
        // An entry without the flag bit is refused and stays in the bag.
        if (value % 2 == 0) {
            return false;
        } else {
            boolean unlocked = false;
            // Only a sword not yet owned is unlocked: its bag entry is consumed and it gets full
            // skill uses. An entry for a sword already owned stays in the bag, and the call
            // returns false.
            if (!allUnlocked && swordStates[value >> 1][0] == -1) {
                swordStates[value >> 1][0] = 1;
                swordStates[value >> 1][1] = -1;
                swordStates[value >> 1][2] = GameData.swordDefs[value >> 1].primaryUses;
                swordStates[value >> 1][3] = GameData.swordDefs[value >> 1].secondaryUses;
                itemLists[0].removeElementAt(index);
                unlocked = true;
            }

            int count;
            // The loop stops at the first unowned sword, so count equals the sword total only when
            // every sword is owned.
            for (count = 0; count < GameData.swordDefs.length && swordStates[count][0] != -1; ++count) {
                ;
            }
            if (count == GameData.swordDefs.length) {
                allUnlocked = true;

                try {
                    // Opening with create set to true leaves a record store named sword in place.
                    // Nothing is written to it.
                    RecordStore store = RecordStore.openRecordStore("sword", true);
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    ;
                }
            }

            return unlocked;
        }
    }

    public static boolean levelUp() {
        // Needs a next level and exp of at least levelPrefix[level]. hp is refilled after
        // recalcStats because recalcStats only lowers it.
        if (level + 1 < GameData.levelDefs.length && exp >= GameData.levelPrefix[level]) {
            level++;
            recalcStats();
            hp = maxHp;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The field order is the file format and must match load exactly. Party rows are written for
     * the last sword level's slot count whatever the current one. Derived stats are not stored.
     */
    public static void save(DataOutputStream out) {
        try {
            // The layout starts with chapterProgress and level as bytes, gold and exp as ints, and
            // hp as a short. Then come refineLevel, bagLevel and swordLevel as bytes.
            out.writeByte(chapterProgress);
            out.writeByte(level);
            out.writeInt(gold);
            out.writeInt(exp);
            out.writeShort(hp);
            out.writeByte(refineLevel);
            out.writeByte(bagLevel);
            out.writeByte(swordLevel);

            int i;
            for (i = 0; i < itemLists.length; ++i) {
                int size = itemLists[i].size();
                // Each bag is written as its size as an int, followed by that many int entries.
                out.writeInt(size);

                int j;
                for (j = 0; j < size; ++j) {
                    out.writeInt(((Integer) itemLists[i].elementAt(j)).intValue());
                }
            }
			
            for (i = 0; i < GameData.controlDefs[GameData.controlDefs.length - 1].slotCount; ++i) {
                out.writeByte(partySlots[i][0]);
                out.writeByte(partySlots[i][1]);
                out.writeByte(partySlots[i][2]);
            }

            for (i = 0; i < GameData.swordDefs.length; ++i) {
                // Each sword takes five bytes, in swordDefs order, so a save can only be read back
                // while the sword table keeps its length.
                out.writeByte(swordStates[i][0]);
                out.writeByte(swordStates[i][1]);
                out.writeByte(swordStates[i][2]);
                out.writeByte(swordStates[i][3]);
                out.writeByte(swordStates[i][4]);
            }

            out.writeBoolean(allUnlocked);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the layout that save writes. If reading fails partway, the fields read so far keep
     * their new values and the rest keep their old ones. recalcStats runs either way, rebuilding
     * the unsaved stats and capping hp.
     */
    public static void load(DataInputStream in) {
        try {
            chapterProgress = in.readByte();
            level = in.readByte();
            gold = in.readInt();
            exp = in.readInt();
            hp = in.readShort();
            refineLevel = in.readByte();
            bagLevel = in.readByte();
            swordLevel = in.readByte();

            int i;
            for (i = 0; i < itemLists.length; ++i) {
                // Each bag is emptied before its entries are read, so load replaces the bag's
                // contents and does not append.
                itemLists[i].removeAllElements();
                int size = in.readInt();

                for (int j = 0; j < size; ++j) {
                    itemLists[i].addElement(new Integer(in.readInt()));
                }
            }

            for (i = 0; i < GameData.controlDefs[GameData.controlDefs.length - 1].slotCount; ++i) {
                partySlots[i][0] = in.readByte();
                partySlots[i][1] = in.readByte();
                partySlots[i][2] = in.readByte();
            }

            for (i = 0; i < GameData.swordDefs.length; ++i) {
                swordStates[i][0] = in.readByte();
                swordStates[i][1] = in.readByte();
                swordStates[i][2] = in.readByte();
                swordStates[i][3] = in.readByte();
                swordStates[i][4] = in.readByte();
            }

            allUnlocked = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recalcStats();
    }

    /**
     * Each index picks an entry from bag 0, 1 or 2, or is -1 for none. An unused ingredient stays
     * -1 and must match a recipe's -1. A bag 0 entry without the flag bit returns -1 before
     * anything is removed. Otherwise the chosen entries are taken out before the search, so they
     * are spent whether or not a recipe matches; swords of type above 5 are the exception and stay
     * in bag 0. Returns the first matching sword id.
     */
    public static byte findRecipe(byte unitIndex, byte npcIndex, byte itemIndex) {
        byte result = -1;
        int unitId = -1;
        int npcId = -1;
        int itemId = -1;
        if (unitIndex > -1) {
            if ((Integer)itemLists[0].elementAt(unitIndex) % 2 == 0) {
                return -1;
            }

            unitId = (Integer)itemLists[0].elementAt(unitIndex) >> 1;
            if (GameData.swordDefs[unitId].type <= 5) {
                itemLists[0].removeElementAt(unitIndex);
            }
        }

        if (npcIndex > -1) {
            npcId = (Integer)itemLists[1].elementAt(npcIndex);
            itemLists[1].removeElementAt(npcIndex);
        }

        if (itemIndex > -1) {
            itemId = (Integer)itemLists[2].elementAt(itemIndex);
            itemLists[2].removeElementAt(itemIndex);
        }

        byte i;
        for (i = 0; i < GameData.swordDefs.length; ++i) {
            // A requiredLevel of -1 marks a sword with no recipe.
            if (GameData.swordDefs[i].requiredLevel != -1 && unitId == GameData.swordDefs[i].ingredientA && npcId == GameData.swordDefs[i].ingredientB && itemId == GameData.swordDefs[i].ingredientC) {
                result = i;
                break;
            }
        }

        // Returns -2 when the recipe needs a higher refineLevel, e.g. refineLevel 2 allows requiredLevel up to
        // 3.
        if (result > -1 && GameData.swordDefs[result].requiredLevel > refineLevel + 1) {
            result = -2;
        }

        return result;
    }

    /**
     * Items do not stack: each type keeps only its highest power, with types 6 to 9 sharing one
     * hp bonus. From the party, attack takes the highest sword attack, defense the highest sword
     * defense, and speed the sum of the swords' speed.
     */
    public static void recalcStats() {
        // All item effects are cleared at the start of each call, so an item removed from bag 4
        // loses its effect on the next call.
        bonusPower = 0;
        hasBarrier = false;
        hasHeal = false;
        short skillHp = 0;
        short skillAttack = 0;
        short skillDefense = 0;
        short partySpeed = 0;
        short partyAttack = 0;
        short partyDefense = 0;

        byte i;
        int id;
        // Only bag 4 is scanned, so items in bag 3 add nothing here.
        for (i = 0; i < itemLists[4].size(); ++i) {
            id = (Integer)itemLists[4].elementAt(i);
            switch(GameData.itemDefs[id].type) {
                case 6:
                case 7:
                case 8:
                case 9:
                    if (skillHp < GameData.itemDefs[id].power) {
                        skillHp = GameData.itemDefs[id].power;
                    }
                    break;
                case 10:
                    if (skillAttack < GameData.itemDefs[id].power) {
                        skillAttack = GameData.itemDefs[id].power;
                    }
                    break;
                case 11:
                    if (skillDefense < GameData.itemDefs[id].power) {
                        skillDefense = GameData.itemDefs[id].power;
                    }
                    break;
                case 12:
                    if (bonusPower < GameData.itemDefs[id].power) {
                        bonusPower = GameData.itemDefs[id].power;
                    }
                    break;
                case 13:
                    hasBarrier = true;
                    break;
                case 14:
                    hasHeal = true;
            }
        }

        // actionCount restarts at 0, and the list is rebuilt from the current party.
        actionCount = 0;
        for (i = 0; i < GameData.controlDefs[swordLevel].slotCount; ++i) {
            if (partySlots[i][0] > -1) {
                if (partyAttack < GameData.swordDefs[partySlots[i][0]].attack) {
                    partyAttack = GameData.swordDefs[partySlots[i][0]].attack;
                }

                if (partyDefense < GameData.swordDefs[partySlots[i][0]].defense) {
                    partyDefense = GameData.swordDefs[partySlots[i][0]].defense;
                }

                // Speed adds up over every occupied slot, unlike attack and defense, which take
                // the best value.
                partySpeed += GameData.swordDefs[partySlots[i][0]].speed;
            }
			
            // An empty slot must have columns 1 and 2 at -1 too, since these tests index swordDefs
            // by column 0.
            if (partySlots[i][1] > -1 && GameData.swordDefs[partySlots[i][0]].primarySkill > -1) {
				actionIds[actionCount] = (byte)(i + i); //可以攻击宠物栏
                ++actionCount;
            }

            if (partySlots[i][2] > -1 && GameData.swordDefs[partySlots[i][0]].secondarySkill > -1) {
				actionIds[actionCount] = (byte)(i + i + 1); //可以使用技能
                ++actionCount;
            }
        }

        // Base values come from the current level's row, and the bonuses are added after. For
        // example, base attack 10, a type 10 item of power 5 and a best party attack of 12 give
        // 27.
        attack = GameData.levelDefs[level].attack;
        defense = GameData.levelDefs[level].defense;
        maxHp = GameData.levelDefs[level].maxHp;
        speed = GameData.levelDefs[level].speed;
        attack += skillAttack + partyAttack;
        defense += skillDefense + partyDefense;
        maxHp += skillHp;
        speed += partySpeed;
        clampGold();
        if (hp > maxHp) {
            hp = maxHp;
        }

        // Advances at most one phase per call, e.g. level 12 from phase 0 needs two calls to reach
        // 2. Phases 5 to 7 also need chapterProgress >> 1 to equal 5, 6 and 7.
        switch(phase) {
            case 0:
                if (level >= 5) {
                    phase = 1;
                }
                break;
            case 1:
                if (level >= 10) {
                    phase = 2;
                }
                break;
            case 2:
                if (level >= 15) {
                    phase = 3;
                }
                break;
            case 3:
                if (level >= 20) {
                    phase = 4;
                }
                break;
            default:
                if (phase == 4 && level >= 20 && chapterProgress >> 1 == 5) {
                    phase = 5;
                } else if (phase == 5 && level >= 25 && chapterProgress >> 1 == 6) {
                    phase = 6;
                } else if (phase == 6 && level >= 30 && chapterProgress >> 1 == 7) {
                    phase = 7;
                } else if (phase == 7 && allUnlocked) {
                    phase = 8;
                }
        }

    }
}
