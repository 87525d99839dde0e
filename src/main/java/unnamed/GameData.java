package unnamed;

import java.io.DataInputStream;

/**
 * Static tables filled from binary streams by loadMain and loadExtra; every field is shared global
 * state.
 */
public final class GameData {
    public static ItemDef[] itemDefs;
    public static Npc[] npcDefs;
    public static SkillDef[] skillDefs;
    public static MapDef[] mapDefs;
    public static ItemInfo[] enemyDefs;
    public static byte[] seedBytes;
    public static byte[] positiveIndices;
    public static ShopDef[] shopDefs;
    public static LevelDef[] levelDefs;
    public static int[] levelPrefix;
    /**
     * Exactly seven groups; loadMain reads a count and that many stages for each group.
     */
    public static StageData[][] encounterTable = new StageData[7][];
    public static byte[] labelFlagsA;
    public static String[] labels;
    public static byte[] labelFlagsB;
    public static Tag[] tagDefs;
    public static Message[] roleDefs;
    public static ChapterDef[] chapterDefs;
    public static String[] nameTable;
    public static EffectDef[] effectDefs;
    public static short[][] tableShorts;
    public static String[] extraNames;
    public static byte[] derivedStats;
    public static int[] rollResult;
    public static final String[] titles;
    public static Player story;

    /**
     * Reads the tables in a fixed order, so reordering any read shifts every later value. Each
     * section starts with a signed byte count, so a count above 127 reads as negative and aborts
     * loading. A failure is only printed, leaving earlier tables filled and later ones unchanged.
     */
    public static void loadMain(final DataInputStream input) {
        try {
            int i = 0;
            final byte b = input.readByte();
            itemDefs = new ItemDef[b];
            for (i = 0; i < b; ++i) {
                (GameData.itemDefs[i] = new ItemDef()).name = input.readUTF();
                GameData.itemDefs[i].sellPrice = input.readShort();
                GameData.itemDefs[i].description = input.readUTF();
            }
            final byte b2 = input.readByte();
            npcDefs = new Npc[b2];
            for (i = 0; i < b2; ++i) {
                (GameData.npcDefs[i] = new Npc()).name = input.readUTF();
                GameData.npcDefs[i].kind = input.readByte();
                GameData.npcDefs[i].sellPrice = input.readShort();
                GameData.npcDefs[i].description = input.readUTF();
            }
            final byte b3 = input.readByte();
            skillDefs = new SkillDef[b3];
            for (i = 0; i < b3; ++i) {
                (GameData.skillDefs[i] = new SkillDef()).name = input.readUTF();
                GameData.skillDefs[i].type = input.readByte();
                GameData.skillDefs[i].power = input.readShort();
                GameData.skillDefs[i].price = input.readShort();
                GameData.skillDefs[i].sellPrice = input.readShort();
                GameData.skillDefs[i].description = input.readUTF();
            }
            final byte b4 = input.readByte();
            mapDefs = new MapDef[b4];
            for (i = 0; i < b4; ++i) {
                (GameData.mapDefs[i] = new MapDef()).name = input.readUTF();
                GameData.mapDefs[i].attack = input.readShort();
                GameData.mapDefs[i].height = input.readShort();
                GameData.mapDefs[i].tiles = new byte[input.readByte()];
                for (int j = 0; j < GameData.mapDefs[i].tiles.length; ++j) {
                    GameData.mapDefs[i].tiles[j] = input.readByte();
                }
                // Unused byte, read only to keep the stream aligned with the next field.
                input.readByte();
                GameData.mapDefs[i].description = input.readUTF();
                GameData.mapDefs[i].cost = input.readShort();
                GameData.mapDefs[i].targetMode = input.readByte();
            }
            final byte byte2 = input.readByte();
            // Holds indices of entries with attack above zero; there is room for two, so the data
            // may hold at most two such entries.
            positiveIndices = new byte[2];
            int n = 0;
            enemyDefs = new ItemInfo[byte2];
            for (i = 0; i < byte2; ++i) {
                (GameData.enemyDefs[i] = new ItemInfo()).name = input.readUTF();
                GameData.enemyDefs[i].type = input.readByte();
                GameData.enemyDefs[i].attack = input.readShort();
                GameData.enemyDefs[i].defense = input.readShort();
                GameData.enemyDefs[i].maxHp = input.readShort();
                GameData.enemyDefs[i].price = input.readShort();
                GameData.enemyDefs[i].primarySkill = input.readByte();
                GameData.enemyDefs[i].tier = input.readByte();
                GameData.enemyDefs[i].secondarySkill = input.readByte();
                GameData.enemyDefs[i].element = input.readByte();
                GameData.enemyDefs[i].imageIndex = input.readByte();
                GameData.enemyDefs[i].description = input.readUTF();
                GameData.enemyDefs[i].exp = input.readShort();
                GameData.enemyDefs[i].requiredLevel = input.readByte();
                GameData.enemyDefs[i].ingredientA = input.readByte();
                GameData.enemyDefs[i].ingredientB = input.readByte();
                GameData.enemyDefs[i].ingredientC = input.readByte();
                // Unused short, read only to keep the stream aligned.
                input.readShort();
                if (GameData.enemyDefs[i].attack > 0) {
                    GameData.positiveIndices[n] = (byte)i;
                    ++n;
                }
            }
            (GameData.seedBytes = new byte[10])[0] = input.readByte();
            GameData.seedBytes[1] = input.readByte();
            GameData.seedBytes[2] = input.readByte();
            GameData.seedBytes[3] = input.readByte();
            GameData.seedBytes[4] = input.readByte();
            GameData.seedBytes[5] = input.readByte();
            GameData.seedBytes[6] = input.readByte();
            GameData.seedBytes[7] = input.readByte();
            GameData.seedBytes[8] = input.readByte();
            GameData.seedBytes[9] = input.readByte();
            // Per group: the pair sum, then the running sums of the seed bytes before i and before i + 5
            derivedStats = new byte[15];
            // With seedBytes 1 to 10, group 1 gets 2 + 7 = 9, then 1, then 1 + 2 + 3 + 4 + 5 + 6 =
            // 21. Sums are stored as bytes and wrap past 127.
            for (i = 0; i < 5; ++i) {
                GameData.derivedStats[i * 3] = GameData.seedBytes[i];
                final byte[] derivedStats = GameData.derivedStats;
                final int n2 = i * 3;
                derivedStats[n2] += GameData.seedBytes[i + 5];
                GameData.derivedStats[i * 3 + 1] = 0;
                for (int j = 0; j < i; ++j) {
                    final byte[] derivedStats2 = GameData.derivedStats;
                    final int n3 = i * 3 + 1;
                    derivedStats2[n3] += GameData.seedBytes[j];
                }
                GameData.derivedStats[i * 3 + 2] = 0;
                for (int j = 0; j < i + 5; ++j) {
                    final byte[] derivedStats3 = GameData.derivedStats;
                    final int n4 = i * 3 + 2;
                    derivedStats3[n4] += GameData.seedBytes[j];
                }
            }
            final byte byte3 = input.readByte();
            shopDefs = new ShopDef[byte3];
            for (i = 0; i < byte3; ++i) {
                (GameData.shopDefs[i] = new ShopDef()).name = input.readUTF();
                // Unused byte, read only to keep the stream aligned.
                input.readByte();
                GameData.shopDefs[i].stock = input.readShort();
                GameData.shopDefs[i].restock = input.readShort();
                GameData.shopDefs[i].limit = input.readShort();
                GameData.shopDefs[i].category = input.readByte();
                GameData.shopDefs[i].minLevel = input.readByte();
                GameData.shopDefs[i].rank = input.readByte();
                GameData.shopDefs[i].tier = input.readByte();
                GameData.shopDefs[i].cost = input.readShort();
                GameData.shopDefs[i].bonus = input.readShort();
                GameData.shopDefs[i].flag = input.readByte();
                GameData.shopDefs[i].discount = input.readShort();
            }
            final byte byte4 = input.readByte();
            levelDefs = new LevelDef[byte4];
            // One entry fewer than levelDefs: levelPrefix[i - 1] is the running weight sum of
            // levels 1 to i, leaving out level 0. Weights 5, 3, 4, 2 give 3, 7, 9. A count of zero
            // makes the size negative and aborts loading.
            levelPrefix = new int[byte4 - 1];
            for (i = 0; i < byte4; ++i) {
                GameData.levelDefs[i] = new LevelDef();
                GameData.levelDefs[i].attack = input.readShort();
                GameData.levelDefs[i].defense = input.readShort();
                GameData.levelDefs[i].maxHp = input.readShort();
                GameData.levelDefs[i].weight = input.readShort();
                GameData.levelDefs[i].bonus = input.readShort();
                if (i > 0) {
                    if (i == 1) {
                        levelPrefix[i - 1] = GameData.levelDefs[i].weight;
                    }
                    else {
                        levelPrefix[i - 1] = levelPrefix[i - 2] + GameData.levelDefs[i].weight;
                    }
                }
            }
            final byte byte5 = input.readByte();
            labels = new String[byte5];
            labelFlagsA = new byte[byte5];
            labelFlagsB = new byte[byte5];
            for (i = 0; i < byte5; ++i) {
                GameData.labels[i] = input.readUTF();
                GameData.labelFlagsA[i] = input.readByte();
                GameData.labelFlagsB[i] = input.readByte();
            }
            // Seven groups, matching the fixed size of encounterTable; each stage array is
            // preceded by its own byte length.
            for (int j = 0; j < 7; ++j) {
                final byte byte6 = input.readByte();
                encounterTable[j] = new StageData[(int)byte6];
                for (int k = 0; k < byte6; ++k) {
                    GameData.encounterTable[j][k] = new StageData();
                    GameData.encounterTable[j][k].type = input.readByte();
                    GameData.encounterTable[j][k].layer = input.readByte();
                    GameData.encounterTable[j][k].flags = input.readByte();
                    GameData.encounterTable[j][k].tiles = new byte[input.readByte()];
                    for (int l = 0; l < GameData.encounterTable[j][k].tiles.length; ++l) {
                        GameData.encounterTable[j][k].tiles[l] = input.readByte();
                    }
                    GameData.encounterTable[j][k].width = input.readByte();
                    GameData.encounterTable[j][k].collision = new byte[input.readByte()];
                    for (int n5 = 0; n5 < GameData.encounterTable[j][k].collision.length; ++n5) {
                        GameData.encounterTable[j][k].collision[n5] = input.readByte();
                    }
                    GameData.encounterTable[j][k].height = input.readByte();
                    GameData.encounterTable[j][k].startX = input.readShort();
                    GameData.encounterTable[j][k].startY = input.readShort();
                    GameData.encounterTable[j][k].spawnCount = input.readByte();
                    GameData.encounterTable[j][k].spawns = new byte[input.readByte()];
                    for (int n6 = 0; n6 < GameData.encounterTable[j][k].spawns.length; ++n6) {
                        GameData.encounterTable[j][k].spawns[n6] = input.readByte();
                    }
                    GameData.encounterTable[j][k].music = input.readByte();
                    GameData.encounterTable[j][k].events = new byte[input.readByte()];
                    for (int n7 = 0; n7 < GameData.encounterTable[j][k].events.length; ++n7) {
                        GameData.encounterTable[j][k].events[n7] = input.readByte();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads the second table stream, then builds story from the last chapter's level.
     */
    public static void loadExtra(final DataInputStream in) {
        try {
            int i = 0;
            final byte b = in.readByte();
            tagDefs = new Tag[b];
            for (i = 0; i < b; ++i) {
                (GameData.tagDefs[i] = new Tag()).cost = in.readShort();
                GameData.tagDefs[i].text = in.readUTF();
            }
            final byte b2 = in.readByte();
            GameData.roleDefs = new Message[b2];
            for (i = 0; i < b2; ++i) {
                GameData.roleDefs[i] = new Message();
                GameData.roleDefs[i].cost = in.readShort();
                GameData.roleDefs[i].name = in.readByte();
                GameData.roleDefs[i].label = in.readUTF();
            }
            final byte b3 = in.readByte();
            GameData.chapterDefs = new ChapterDef[b3];
            for (i = 0; i < b3; ++i) {
                GameData.chapterDefs[i] = new ChapterDef();
                GameData.chapterDefs[i].cost = in.readShort();
                GameData.chapterDefs[i].slotCount = in.readByte();
                GameData.chapterDefs[i].description = in.readUTF();
            }
            final byte b4 = in.readByte();
            GameData.nameTable = new String[b4];
            for (i = 0; i < b4; ++i) {
                GameData.nameTable[i] = in.readUTF();
            }
            // The only count read as a short, so this table may hold more than 127 entries.
            final short short1 = in.readShort();
            GameData.effectDefs = new EffectDef[short1];
            for (i = 0; i < short1; ++i) {
                GameData.effectDefs[i] = new EffectDef();
                GameData.effectDefs[i].kind = in.readByte();
                GameData.effectDefs[i].text = in.readUTF();
            }
            final byte b5 = in.readByte();
            GameData.tableShorts = new short[b5][];
            for (i = 0; i < b5; ++i) {
                GameData.tableShorts[i] = new short[in.readByte()];
                for (int j = 0; j < GameData.tableShorts[i].length; ++j) {
                    GameData.tableShorts[i][j] = in.readShort();
                }
            }
            final byte b6 = in.readByte();
            GameData.extraNames = new String[b6];
            for (i = 0; i < b6; ++i) {
                GameData.extraNames[i] = in.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so it runs even after a read failure; it needs chapterDefs loaded with
        // at least one entry.
        GameData.story = new Player(GameData.chapterDefs[GameData.chapterDefs.length - 1].slotCount);
    }
    
    /**
     * Picks an outcome for stage n2 of group n and writes it to rollResult: slot 0 holds the kind,
     * slot 1 the chosen index or value. The stage's spawnCount, height, width and music act as
     * weights for kinds 5, 1, 3 and 0.
     */
    public static void rollAction(final int n, final int n2) {
        // With spawnCount 2, height 3, width 4 and music 1 the total is 10; if the roll falls in 0
        // to 9, then 0 to 1 pick kind 5, 2 to 4 kind 1, 5 to 8 kind 3 and 9 kind 0.
        final int n3 = encounterTable[n][n2].width + encounterTable[n][n2].height + encounterTable[n][n2].spawnCount + encounterTable[n][n2].music;
        final int roll = RandomUtil.roll(n3);
        if (roll < encounterTable[n][n2].spawnCount) {
            GameData.rollResult[0] = 5;
            // Kind 5 stores startX offset by a roll on startY; it is also the fallback whenever a
            // search below fails.
            GameData.rollResult[1] = encounterTable[n][n2].startX + RandomUtil.roll(encounterTable[n][n2].startY);
            return;
        }
        if (roll < encounterTable[n][n2].spawnCount + encounterTable[n][n2].height) {
            GameData.rollResult[0] = 1;
            final int roll2 = RandomUtil.roll(encounterTable[n][n2].collision.length);
            int roll3 = RandomUtil.roll(npcDefs.length);
            // Up to ten steps toward an entry whose kind equals the chosen target; stepping down
            // when too high and up when too low only homes in if npcDefs is sorted by ascending
            // kind.
            for (int i = 0; i < 10; ++i) {
                if (npcDefs[roll3].kind > encounterTable[n][n2].collision[roll2]) {
                    roll3 -= RandomUtil.roll(1, roll3);
                }
                else if (npcDefs[roll3].kind < encounterTable[n][n2].collision[roll2]) {
                    roll3 += RandomUtil.roll(1, npcDefs.length - roll3);
                }
                else if (npcDefs[roll3].kind == encounterTable[n][n2].collision[roll2]) {
                    break;
                }
            }
            // After ten misses the result falls back to kind 5.
            if (npcDefs[roll3].kind == encounterTable[n][n2].collision[roll2]) {
                GameData.rollResult[1] = roll3;
                return;
            }
            GameData.rollResult[0] = 5;
            GameData.rollResult[1] = encounterTable[n][n2].startX + RandomUtil.roll(encounterTable[n][n2].startY);
            return;
        }
        else {
            // Same as roll < spawnCount + height + width.
            if (roll < n3 - encounterTable[n][n2].music) {
                GameData.rollResult[0] = 3;
                final int roll4 = RandomUtil.roll(encounterTable[n][n2].tiles.length);
                GameData.rollResult[1] = encounterTable[n][n2].tiles[roll4];
                return;
            }
            GameData.rollResult[0] = 0;
            final int roll5 = RandomUtil.roll(encounterTable[n][n2].spawns.length);
            // Same bounded search as for npcDefs, this time over enemyDefs by type.
            int roll6 = RandomUtil.roll(enemyDefs.length);
            for (int j = 0; j < 10; ++j) {
                if (enemyDefs[roll6].type > encounterTable[n][n2].spawns[roll5]) {
                    roll6 -= RandomUtil.roll(1, roll6);
                }
                else if (enemyDefs[roll6].type < encounterTable[n][n2].spawns[roll5]) {
                    roll6 += RandomUtil.roll(1, enemyDefs.length - roll6);
                }
                else if (enemyDefs[roll6].type == encounterTable[n][n2].spawns[roll5]) {
                    break;
                }
            }
            if (enemyDefs[roll6].type == encounterTable[n][n2].spawns[roll5]) {
                GameData.rollResult[1] = roll6;
                return;
            }
            GameData.rollResult[0] = 5;
            GameData.rollResult[1] = encounterTable[n][n2].startX + RandomUtil.roll(encounterTable[n][n2].startY);
            return;
        }
    }
    
    /**
     * Returns a random entry of the stage's events, or -1 when the roll is negative.
     */
    public static int rollExtraByte(final int n, final int n2) {
        final int roll = RandomUtil.roll(-2, encounterTable[n][n2].events.length);
        if (roll > -1) {
            return encounterTable[n][n2].events[roll];
        }
        return -1;
    }
    
    /**
     * Index before n, or -1 when n is zero or below.
     */
    public static int prevIndex(final int n) {
        int n2 = -1;
        if (n - 1 > -1) {
            n2 = n - 1;
        }
        return n2;
    }
    
    static {
        // Shared two-slot result written by rollAction and overwritten on every call.
        GameData.rollResult = new int[2];
        titles = new String[] { "", "\u5251\u5ba2", "\u5251\u8c6a", "\u5251\u5723", "\u5251\u4ed9", "\u7b11\u50b2\u6c5f\u6e56", "\u7834\u5929\u4e00\u5251", "\u4ec1\u8005\u65e0\u654c", "\u5929\u4e0b\u65e0\u53cc" };
    }
}
