/*
 * Holds the game's tables in static fields, fills them from two binary streams read through
 * DataInputStream, and makes random chest and enemy rolls against them. loadMain reads the soul,
 * material, item, skill, sword, grade, enemy, level, sect and maze-floor tables in one fixed
 * order, and derives shopSwords, gradeRuns and levelPrefix as it goes. loadExtra reads the refine,
 * bag, control, master, story, script and hint tables, then creates player. Both streams are
 * purely positional, so every read must match the writer's field order and width. rollChest and
 * rollEnemy use mazeFloors, materialDefs and swordDefs, so they need loadMain to have run first;
 * rollChest reports through the shared rollResult array, not a return value.
 */
package unnamed;

import java.io.DataInputStream;

public final class GameData {
    public static ItemDef[] soulDefs;
    public static Npc[] materialDefs;
    public static SkillDef[] itemDefs;
    public static MapDef[] skillDefs;
    public static ItemInfo[] swordDefs;
    /**
     * Ten sizes with no count prefix; loadMain pairs entry i with entry i + 5 for each of five
     * grades to build gradeRuns.
     */
    public static byte[] gradeRunSizes;
    public static byte[] shopSwords;
    public static ShopDef[] enemyDefs;
    public static LevelDef[] levelDefs;
    public static int[] levelPrefix;
    /**
     * Exactly seven mazes; loadMain reads a count and that many floors for each maze.
     */
    public static StageData[][] mazeFloors = new StageData[7][];
    /**
     * sectKeySwords, sectNames and sectMasters are parallel arrays indexed by sect, all sized from
     * the same count byte.
     */
    public static byte[] sectKeySwords;
    public static String[] sectNames;
    public static byte[] sectMasters;
    public static Tag[] refineDefs;
    public static Message[] bagDefs;
    public static ChapterDef[] controlDefs;
    public static String[] masterNames;
    public static EffectDef[] storyDefs;
    /**
     * Ragged array: each row's length comes from its own byte in the stream, and its elements are
     * shorts.
     */
    public static short[][] dialogScripts;
    public static String[] hintTexts;
    public static byte[] gradeRuns;
    public static int[] rollResult;
    public static final String[] titles;
    /**
     * Null until loadExtra reaches its last statement.
     */
    public static Player player;

    /**
     * Reads the first table stream in a single pass; nothing is reset beforehand, so a second call
     * replaces each table only as far as its reads succeed.
     */
    public static void loadMain(final DataInputStream input) {
        try {
            int i = 0;
            // Every count in this method is a signed byte, so a table holds at most 127 entries; a
            // count byte above 127 unsigned reads as negative, the array allocation throws, and
            // loading stops at that table.
            final byte soulCount = input.readByte();
            soulDefs = new ItemDef[soulCount];
            for (i = 0; i < soulCount; ++i) {
                GameData.soulDefs[i] = new ItemDef();
                GameData.soulDefs[i].name = input.readUTF();
                GameData.soulDefs[i].sellPrice = input.readShort();
                GameData.soulDefs[i].description = input.readUTF();
            }
            final byte materialCount = input.readByte();
            materialDefs = new Npc[materialCount];
            for (i = 0; i < materialCount; ++i) {
                GameData.materialDefs[i] = new Npc();
                GameData.materialDefs[i].name = input.readUTF();
                GameData.materialDefs[i].kind = input.readByte();
                GameData.materialDefs[i].sellPrice = input.readShort();
                GameData.materialDefs[i].description = input.readUTF();
            }
            final byte itemCount = input.readByte();
            itemDefs = new SkillDef[itemCount];
            for (i = 0; i < itemCount; ++i) {
                GameData.itemDefs[i] = new SkillDef();
                GameData.itemDefs[i].name = input.readUTF();
                GameData.itemDefs[i].type = input.readByte();
                GameData.itemDefs[i].power = input.readShort();
                GameData.itemDefs[i].price = input.readShort();
                GameData.itemDefs[i].sellPrice = input.readShort();
                GameData.itemDefs[i].description = input.readUTF();
            }
            final byte skillCount = input.readByte();
            skillDefs = new MapDef[skillCount];
            for (i = 0; i < skillCount; ++i) {
                GameData.skillDefs[i] = new MapDef();
                GameData.skillDefs[i].name = input.readUTF();
                GameData.skillDefs[i].attack = input.readShort();
                GameData.skillDefs[i].height = input.readShort();
                // tiles is stored as a one-byte length followed by that many bytes.
                GameData.skillDefs[i].tiles = new byte[input.readByte()];
                for (int j = 0; j < GameData.skillDefs[i].tiles.length; ++j) {
                    GameData.skillDefs[i].tiles[j] = input.readByte();
                }
                // One byte between tiles and description is read and discarded so the following
                // fields line up.
                input.readByte();
                GameData.skillDefs[i].description = input.readUTF();
                GameData.skillDefs[i].cost = input.readShort();
                GameData.skillDefs[i].targetMode = input.readByte();
            }
            final byte swordCount = input.readByte();
            // Holds indices of swords with a buy price above zero; there is room for two, so the data
            // may hold at most two such entries.
            shopSwords = new byte[2];
            int shopSwordCount = 0;
            // When a sword's buyPrice is above zero, its index goes into shopSwords in stream
            // order. Any slot left unfilled stays 0, which is also the index of the first sword.
            swordDefs = new ItemInfo[swordCount];
            for (i = 0; i < swordCount; ++i) {
                GameData.swordDefs[i] = new ItemInfo();
                GameData.swordDefs[i].name = input.readUTF();
                GameData.swordDefs[i].type = input.readByte();
                GameData.swordDefs[i].buyPrice = input.readShort();
                GameData.swordDefs[i].sellPrice = input.readShort();
                GameData.swordDefs[i].attack = input.readShort();
                GameData.swordDefs[i].defense = input.readShort();
                GameData.swordDefs[i].primarySkill = input.readByte();
                GameData.swordDefs[i].primaryUses = input.readByte();
                GameData.swordDefs[i].secondarySkill = input.readByte();
                GameData.swordDefs[i].secondaryUses = input.readByte();
                GameData.swordDefs[i].imageIndex = input.readByte();
                GameData.swordDefs[i].description = input.readUTF();
                GameData.swordDefs[i].speed = input.readShort();
                GameData.swordDefs[i].requiredLevel = input.readByte();
                GameData.swordDefs[i].ingredientA = input.readByte();
                GameData.swordDefs[i].ingredientB = input.readByte();
                GameData.swordDefs[i].ingredientC = input.readByte();
                // Trailing short of each sword record, read and discarded to keep the stream
                // aligned.
                input.readShort();
                if (GameData.swordDefs[i].buyPrice > 0) {
                    GameData.shopSwords[shopSwordCount] = (byte)i;
                    ++shopSwordCount;
                }
            }
            // Exactly ten bytes, read back to back.
            GameData.gradeRunSizes = new byte[10];
            GameData.gradeRunSizes[0] = input.readByte();
            GameData.gradeRunSizes[1] = input.readByte();
            GameData.gradeRunSizes[2] = input.readByte();
            GameData.gradeRunSizes[3] = input.readByte();
            GameData.gradeRunSizes[4] = input.readByte();
            GameData.gradeRunSizes[5] = input.readByte();
            GameData.gradeRunSizes[6] = input.readByte();
            GameData.gradeRunSizes[7] = input.readByte();
            GameData.gradeRunSizes[8] = input.readByte();
            GameData.gradeRunSizes[9] = input.readByte();
            // Per grade: the pair sum, then the running sums of the run sizes before i and before i + 5
            gradeRuns = new byte[15];
            // With gradeRunSizes 1 to 10, grade 1 gets 2 + 7 = 9, then 1, then 1 + 2 + 3 + 4 + 5 + 6 =
            // 21. Sums are stored as bytes and wrap past 127.
            for (i = 0; i < 5; ++i) {
                GameData.gradeRuns[i * 3] = GameData.gradeRunSizes[i];
                GameData.gradeRuns[i * 3] += GameData.gradeRunSizes[i + 5];
                GameData.gradeRuns[i * 3 + 1] = 0;
                for (int j = 0; j < i; ++j) {
                    GameData.gradeRuns[i * 3 + 1] += GameData.gradeRunSizes[j];
                }
                GameData.gradeRuns[i * 3 + 2] = 0;
                for (int j = 0; j < i + 5; ++j) {
                    GameData.gradeRuns[i * 3 + 2] += GameData.gradeRunSizes[j];
                }
            }
            final byte enemyCount = input.readByte();
            enemyDefs = new ShopDef[enemyCount];
            for (i = 0; i < enemyCount; ++i) {
                GameData.enemyDefs[i] = new ShopDef();
                GameData.enemyDefs[i].name = input.readUTF();
                // The byte after an enemy's name is consumed but not kept.
                input.readByte();
                GameData.enemyDefs[i].maxHp = input.readShort();
                GameData.enemyDefs[i].attack = input.readShort();
                GameData.enemyDefs[i].defense = input.readShort();
                GameData.enemyDefs[i].speed = input.readByte();
                GameData.enemyDefs[i].level = input.readByte();
                GameData.enemyDefs[i].rank = input.readByte();
                GameData.enemyDefs[i].tier = input.readByte();
                GameData.enemyDefs[i].exp = input.readShort();
                GameData.enemyDefs[i].gold = input.readShort();
                GameData.enemyDefs[i].flag = input.readByte();
                GameData.enemyDefs[i].discount = input.readShort();
            }
            final byte levelCount = input.readByte();
            levelDefs = new LevelDef[levelCount];
            // One entry fewer than levelDefs: levelPrefix[i - 1] is the running exp sum of
            // levels 1 to i, leaving out level 0. Values 5, 3, 4, 2 give 3, 7, 9. A count of zero
            // makes the size negative and aborts loading.
            levelPrefix = new int[levelCount - 1];
            for (i = 0; i < levelCount; ++i) {
                GameData.levelDefs[i] = new LevelDef();
                GameData.levelDefs[i].attack = input.readShort();
                GameData.levelDefs[i].defense = input.readShort();
                GameData.levelDefs[i].maxHp = input.readShort();
                GameData.levelDefs[i].exp = input.readShort();
                GameData.levelDefs[i].speed = input.readShort();
                // Level 0's fields are stored, but its exp never enters levelPrefix.
                if (i > 0) {
                    if (i == 1) {
                        levelPrefix[i - 1] = GameData.levelDefs[i].exp;
                    }
                    else {
                        // The sum is an int of shorts, so unlike gradeRuns it does not wrap at
                        // byte range; a negative exp short lowers the running total.
                        levelPrefix[i - 1] = levelPrefix[i - 2] + GameData.levelDefs[i].exp;
                    }
                }
            }
            final byte sectCount = input.readByte();
            sectNames = new String[sectCount];
            sectKeySwords = new byte[sectCount];
            sectMasters = new byte[sectCount];
            // The name, key-sword byte and master byte of each sect are interleaved in the stream.
            for (i = 0; i < sectCount; ++i) {
                GameData.sectNames[i] = input.readUTF();
                GameData.sectKeySwords[i] = input.readByte();
                GameData.sectMasters[i] = input.readByte();
            }
            // Seven mazes, matching the fixed size of mazeFloors; each floor array is
            // preceded by its own byte length.
            for (int j = 0; j < 7; ++j) {
                final byte floorCount = input.readByte();
                mazeFloors[j] = new StageData[floorCount];
                for (int k = 0; k < floorCount; ++k) {
                    // Each floor record is columns, rows and chestCount, then four length-prefixed
                    // byte lists (chestItems, chestMaterials, chestSwords, enemies), each followed
                    // by its weight, with goldBase, goldRange and goldWeight between the material
                    // and sword lists.
                    GameData.mazeFloors[j][k] = new StageData();
                    GameData.mazeFloors[j][k].columns = input.readByte();
                    GameData.mazeFloors[j][k].rows = input.readByte();
                    GameData.mazeFloors[j][k].chestCount = input.readByte();
                    GameData.mazeFloors[j][k].chestItems = new byte[input.readByte()];
                    for (int l = 0; l < GameData.mazeFloors[j][k].chestItems.length; ++l) {
                        GameData.mazeFloors[j][k].chestItems[l] = input.readByte();
                    }
                    GameData.mazeFloors[j][k].itemWeight = input.readByte();
                    GameData.mazeFloors[j][k].chestMaterials = new byte[input.readByte()];
                    for (int l = 0; l < GameData.mazeFloors[j][k].chestMaterials.length; ++l) {
                        GameData.mazeFloors[j][k].chestMaterials[l] = input.readByte();
                    }
                    GameData.mazeFloors[j][k].materialWeight = input.readByte();
                    GameData.mazeFloors[j][k].goldBase = input.readShort();
                    GameData.mazeFloors[j][k].goldRange = input.readShort();
                    GameData.mazeFloors[j][k].goldWeight = input.readByte();
                    GameData.mazeFloors[j][k].chestSwords = new byte[input.readByte()];
                    for (int l = 0; l < GameData.mazeFloors[j][k].chestSwords.length; ++l) {
                        GameData.mazeFloors[j][k].chestSwords[l] = input.readByte();
                    }
                    GameData.mazeFloors[j][k].swordWeight = input.readByte();
                    GameData.mazeFloors[j][k].enemies = new byte[input.readByte()];
                    for (int l = 0; l < GameData.mazeFloors[j][k].enemies.length; ++l) {
                        GameData.mazeFloors[j][k].enemies[l] = input.readByte();
                    }
                }
            }
        }
        catch (Exception ex) {
            // The trace is printed and the method returns normally, so callers get no signal.
            // Tables after the failing read keep their previous value (null on a first load), and
            // the table being read may hold null entries past the failure point.
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads the second table stream, then builds player from the last sword-control level.
     */
    public static void loadExtra(final DataInputStream in) {
        try {
            int i = 0;
            final byte refineCount = in.readByte();
            refineDefs = new Tag[refineCount];
            for (i = 0; i < refineCount; ++i) {
                GameData.refineDefs[i] = new Tag();
                GameData.refineDefs[i].cost = in.readShort();
                GameData.refineDefs[i].text = in.readUTF();
            }
            final byte bagCount = in.readByte();
            GameData.bagDefs = new Message[bagCount];
            for (i = 0; i < bagCount; ++i) {
                GameData.bagDefs[i] = new Message();
                GameData.bagDefs[i].cost = in.readShort();
                GameData.bagDefs[i].capacity = in.readByte();
                GameData.bagDefs[i].text = in.readUTF();
            }
            final byte controlCount = in.readByte();
            GameData.controlDefs = new ChapterDef[controlCount];
            for (i = 0; i < controlCount; ++i) {
                GameData.controlDefs[i] = new ChapterDef();
                GameData.controlDefs[i].cost = in.readShort();
                GameData.controlDefs[i].slotCount = in.readByte();
                GameData.controlDefs[i].description = in.readUTF();
            }
            final byte masterCount = in.readByte();
            GameData.masterNames = new String[masterCount];
            for (i = 0; i < masterCount; ++i) {
                GameData.masterNames[i] = in.readUTF();
            }
            // The only count read as a short, so storyDefs can hold up to 32767 entries where the
            // other tables stop at 127.
            final short storyCount = in.readShort();
            GameData.storyDefs = new EffectDef[storyCount];
            for (i = 0; i < storyCount; ++i) {
                GameData.storyDefs[i] = new EffectDef();
                GameData.storyDefs[i].kind = in.readByte();
                GameData.storyDefs[i].text = in.readUTF();
            }
            final byte scriptCount = in.readByte();
            GameData.dialogScripts = new short[scriptCount][];
            for (i = 0; i < scriptCount; ++i) {
                // Row length is a signed byte, so one script holds at most 127 shorts.
                GameData.dialogScripts[i] = new short[in.readByte()];
                for (int j = 0; j < GameData.dialogScripts[i].length; ++j) {
                    GameData.dialogScripts[i][j] = in.readShort();
                }
            }
            final byte hintCount = in.readByte();
            GameData.hintTexts = new String[hintCount];
            for (i = 0; i < hintCount; ++i) {
                GameData.hintTexts[i] = in.readUTF();
            }
        }
        catch (Exception ex) {
            // As in loadMain, the failure is only printed. Execution then falls through to the
            // player construction, which needs controlDefs.
            ex.printStackTrace();
        }
        // Outside the try, so it runs even after a read failure; it needs controlDefs loaded with
        // at least one entry.
        GameData.player = new Player(GameData.controlDefs[GameData.controlDefs.length - 1].slotCount);
    }
    
    /**
     * Picks what a chest on the given floor of the given maze holds and writes it to rollResult:
     * slot 0 holds the kind, slot 1 the chosen index or value. The floor's goldWeight,
     * materialWeight, itemWeight and swordWeight act as weights for kinds 5, 1, 3 and 0.
     */
    public static void rollChest(final int maze, final int floor) {
        // With goldWeight 2, materialWeight 3, itemWeight 4 and swordWeight 1 the total is 10; if the roll falls in 0
        // to 9, then 0 to 1 pick kind 5, 2 to 4 kind 1, 5 to 8 kind 3 and 9 kind 0.
        final int total = mazeFloors[maze][floor].itemWeight + mazeFloors[maze][floor].materialWeight + mazeFloors[maze][floor].goldWeight + mazeFloors[maze][floor].swordWeight;
        // The roll is compared against running sums of the weights in the order gold, material,
        // item, sword.
        final int roll = RandomUtil.roll(total);
        if (roll < mazeFloors[maze][floor].goldWeight) {
            GameData.rollResult[0] = 5;
            // Kind 5 stores goldBase offset by a roll on goldRange; it is also the fallback whenever a
            // search below fails.
            GameData.rollResult[1] = mazeFloors[maze][floor].goldBase + RandomUtil.roll(mazeFloors[maze][floor].goldRange);
            return;
        }
        if (roll < mazeFloors[maze][floor].goldWeight + mazeFloors[maze][floor].materialWeight) {
            GameData.rollResult[0] = 1;
            // pick selects which target kind this chest wants from the floor's chestMaterials
            // list.
            final int pick = RandomUtil.roll(mazeFloors[maze][floor].chestMaterials.length);
            // The search starts at a random index across all materials, not only those of the
            // target kind.
            int material = RandomUtil.roll(materialDefs.length);
            // Up to ten steps toward an entry whose kind equals the chosen target; stepping down
            // when too high and up when too low only homes in if materialDefs is sorted by ascending
            // kind.
            for (int i = 0; i < 10; ++i) {
                if (materialDefs[material].kind > mazeFloors[maze][floor].chestMaterials[pick]) {
                    // Step sizes are random, so the walk can overshoot and bounce between sides;
                    // the ten-step cap bounds the work when no match is reached.
                    material -= RandomUtil.roll(1, material);
                }
                else if (materialDefs[material].kind < mazeFloors[maze][floor].chestMaterials[pick]) {
                    material += RandomUtil.roll(1, materialDefs.length - material);
                }
                else if (materialDefs[material].kind == mazeFloors[maze][floor].chestMaterials[pick]) {
                    break;
                }
            }
            // Tested again because the loop can also end by running out of its ten steps without a
            // match.
            if (materialDefs[material].kind == mazeFloors[maze][floor].chestMaterials[pick]) {
                GameData.rollResult[1] = material;
                return;
            }
            // Both slots are rewritten, so a miss reports as gold, never as kind 1 with a stale
            // index.
            GameData.rollResult[0] = 5;
            GameData.rollResult[1] = mazeFloors[maze][floor].goldBase + RandomUtil.roll(mazeFloors[maze][floor].goldRange);
            return;
        }
        else {
            // Same as roll < goldWeight + materialWeight + itemWeight.
            if (roll < total - mazeFloors[maze][floor].swordWeight) {
                GameData.rollResult[0] = 3;
                // Items need no search: the chosen chestItems byte itself is stored as the result.
                final int pick = RandomUtil.roll(mazeFloors[maze][floor].chestItems.length);
                GameData.rollResult[1] = mazeFloors[maze][floor].chestItems[pick];
                return;
            }
            // Kind 0 is set before the search and replaced by kind 5 below if no sword of the
            // target type is found.
            GameData.rollResult[0] = 0;
            final int pick = RandomUtil.roll(mazeFloors[maze][floor].chestSwords.length);
            // Same bounded search as for materialDefs, this time over swordDefs by type.
            int sword = RandomUtil.roll(swordDefs.length);
            for (int j = 0; j < 10; ++j) {
                if (swordDefs[sword].type > mazeFloors[maze][floor].chestSwords[pick]) {
                    sword -= RandomUtil.roll(1, sword);
                }
                else if (swordDefs[sword].type < mazeFloors[maze][floor].chestSwords[pick]) {
                    sword += RandomUtil.roll(1, swordDefs.length - sword);
                }
                else if (swordDefs[sword].type == mazeFloors[maze][floor].chestSwords[pick]) {
                    break;
                }
            }
            // Same re-check as for materials: the loop may have stopped after ten steps with no
            // match.
            if (swordDefs[sword].type == mazeFloors[maze][floor].chestSwords[pick]) {
                GameData.rollResult[1] = sword;
                return;
            }
            GameData.rollResult[0] = 5;
            GameData.rollResult[1] = mazeFloors[maze][floor].goldBase + RandomUtil.roll(mazeFloors[maze][floor].goldRange);
            return;
        }
    }
    
    /**
     * Returns a random entry of the floor's enemies, or -1 when the roll is negative.
     */
    public static int rollEnemy(final int maze, final int floor) {
        // The lower bound of -2 is what allows a negative result, which this method maps to -1.
        final int roll = RandomUtil.roll(-2, mazeFloors[maze][floor].enemies.length);
        if (roll > -1) {
            // Enemy entries are signed bytes, so a stored -1 cannot be told apart from the
            // no-enemy result.
            return mazeFloors[maze][floor].enemies[roll];
        }
        return -1;
    }
    
    /**
     * Returns n - 1 for n of 1 or more and -1 otherwise: 3 gives 2, while 0 and -5 both give -1.
     * For Integer.MIN_VALUE, n - 1 wraps to Integer.MAX_VALUE, passes the check and is returned.
     */
    public static int prevIndex(final int n) {
        int previous = -1;
        if (n - 1 > -1) {
            previous = n - 1;
        }
        return previous;
    }
    
    static {
        // Shared two-slot result written by rollChest and overwritten on every call.
        GameData.rollResult = new int[2];
        // Nine fixed entries, indexed 0 to 8. The field is final, so the array reference cannot be
        // reassigned, but its entries can still be written.
        titles = new String[] { "", "\u5251\u5ba2", "\u5251\u8c6a", "\u5251\u5723", "\u5251\u4ed9", "\u7b11\u50b2\u6c5f\u6e56", "\u7834\u5929\u4e00\u5251", "\u4ec1\u8005\u65e0\u654c", "\u5929\u4e0b\u65e0\u53cc" };
    }
}
