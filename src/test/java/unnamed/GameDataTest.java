package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the shipped tables as GameCanvas does and checks the rules the screens rest on.
 */
public class GameDataTest {
    static int mainLeft;
    static int extraLeft;

    @BeforeClass
    public static void load() throws IOException {
        DataInputStream in = new DataInputStream(GameDataTest.class.getResourceAsStream("/main.dat"));
        GameData.loadMain(in);
        mainLeft = in.available();
        in = new DataInputStream(GameDataTest.class.getResourceAsStream("/extra.dat"));
        GameData.loadExtra(in);
        extraLeft = in.available();
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = GameDataTest.class.getResourceAsStream(name);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            b.write(c);
        }
        return b.toByteArray();
    }

    @Test
    public void shippedTablesAreTheWritersOutputAndReadToTheEnd() throws IOException {
        assertArrayEquals(DataWriter.makeMain(), resource("/main.dat"));
        assertArrayEquals(DataWriter.makeExtra(), resource("/extra.dat"));
        // loadMain/loadExtra swallow read errors; a stream read to its last byte means the order held.
        assertEquals(0, mainLeft);
        assertEquals(0, extraLeft);
        assertEquals(7, GameData.sectMasters.length);
        assertEquals(9, GameData.masterNames.length);
        assertEquals(5, GameData.hintTexts.length);
    }

    /** Every sword sits in exactly one registry tab, by the cursor mapping GameMenuScreen uses. */
    @Test
    public void gradeTabsCoverEverySwordOnce() {
        int n = GameData.swordDefs.length;
        boolean[] seen = new boolean[n];
        for (int t = 0; t < 5; t++) {
            for (int cursor = 0; cursor < GameData.gradeRuns[t * 3]; cursor++) {
                int index = cursor >= GameData.gradeRunSizes[t]
                        ? GameData.gradeRuns[t * 3 + 2] + cursor - GameData.gradeRunSizes[t]
                        : GameData.gradeRuns[t * 3 + 1] + cursor;
                assertTrue("index " + index, index >= 0 && index < n && !seen[index]);
                seen[index] = true;
            }
        }
        for (int i = 0; i < n; i++) {
            assertTrue("sword " + i + " in no tab", seen[i]);
            ItemInfo s = GameData.swordDefs[i];
            assertTrue(s.imageIndex >= 0 && s.imageIndex < 13);
            // A skill and its uses are given together; skills index skillDefs.
            assertEquals(s.primarySkill < 0, s.primaryUses < 0);
            assertEquals(s.secondarySkill < 0, s.secondaryUses < 0);
            assertTrue(s.primarySkill < GameData.skillDefs.length && s.secondarySkill < GameData.skillDefs.length);
        }
        assertTrue(GameData.shopSwords[0] != GameData.shopSwords[1]);
    }

    /**
     * Sword types as the code reads them: the chest search homes in only on a table ascending by
     * type, the forge page names types 1 to 5, and chest swords (above 5) stay in the bag when
     * forged with.
     */
    @Test
    public void swordTypesFitTheForgePageAndTheChestSearch() {
        for (int i = 0; i < GameData.swordDefs.length; i++) {
            ItemInfo s = GameData.swordDefs[i];
            assertTrue("sword " + i, i == 0 || s.type >= GameData.swordDefs[i - 1].type);
            assertTrue("sword " + i, s.requiredLevel == -1 || s.type >= 1 && s.type <= 5);
        }
        for (int m = 0; m < 7; m++) {
            for (int f = 0; f < GameData.mazeFloors[m].length; f++) {
                byte[] swordTypes = GameData.mazeFloors[m][f].chestSwords;
                for (int i = 0; i < swordTypes.length; i++) {
                    assertTrue("maze " + m, swordTypes[i] >= 6);
                }
            }
        }
    }

    /** Each floor's chest roll gives a kind and an index or amount the dungeon can hand out. */
    @Test
    public void chestRollsGiveValidLoot() {
        for (int m = 0; m < 7; m++) {
            assertTrue(GameData.mazeFloors[m].length > 1);
            for (int f = 0; f < GameData.mazeFloors[m].length; f++) {
                StageData st = GameData.mazeFloors[m][f];
                // The mini map draws 7 px per cell from (3, 3) on 240x320.
                assertTrue(st.columns >= 5 && 5 + st.columns * 7 <= 240 && st.rows >= 5 && 5 + st.rows * 7 <= 320);
                assertTrue(st.chestCount > 0 && st.enemies.length > 0);
                for (int i = 0; i < st.enemies.length; i++) {
                    assertTrue(st.enemies[i] >= 1 && st.enemies[i] < GameData.enemyDefs.length);
                }
                for (int r = 0; r < 300; r++) {
                    GameData.rollChest(m, f);
                    int id = GameData.rollResult[1];
                    switch (GameData.rollResult[0]) {
                        case 0:
                            assertTrue(contains(st.chestSwords, GameData.swordDefs[id].type));
                            break;
                        case 1:
                            assertTrue(contains(st.chestMaterials, GameData.materialDefs[id].kind));
                            break;
                        case 3:
                            // Chest items go to bag 3, the healing bag.
                            assertTrue(contains(st.chestItems, id) && GameData.itemDefs[id].type >= 1 && GameData.itemDefs[id].type <= 5);
                            break;
                        case 5:
                            assertTrue(id >= st.goldBase && id < st.goldBase + st.goldRange);
                            break;
                        default:
                            assertTrue("kind " + GameData.rollResult[0], false);
                    }
                }
            }
        }
    }

    static boolean contains(byte[] list, int v) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** Whether some chest roll on the mazes open in chapter c gives this kind and id. */
    static boolean found(int chapter, int kind, int id) {
        for (int m = 0; m <= chapter; m++) {
            for (int f = 0; f < GameData.mazeFloors[m].length; f++) {
                for (int r = 0; r < 3000; r++) {
                    GameData.rollChest(m, f);
                    if (GameData.rollResult[0] == kind && GameData.rollResult[1] == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each chapter's key sword is forged by Player.findRecipe from a shop sword or a chest sword of
     * the open mazes and a chest material, at a refine level the upgrades reach.
     */
    @Test
    public void everyKeySwordCanBeForgedInItsChapter() {
        for (int c = 0; c < 6; c++) {
            int key = GameData.sectKeySwords[c];
            ItemInfo k = GameData.swordDefs[key];
            assertTrue(k.requiredLevel >= 1 && k.requiredLevel <= GameData.refineDefs.length);
            assertEquals(-1, k.ingredientC);
            int sword = k.ingredientA;
            assertTrue("key " + c, sword == GameData.shopSwords[0] || sword == GameData.shopSwords[1] || found(c, 0, sword));
            assertTrue("material of key " + c, found(c, 1, k.ingredientB));
            Player.reset();
            Player.itemLists[0].addElement(new Integer(sword * 2 + 1));
            Player.itemLists[1].addElement(new Integer(k.ingredientB));
            Player.refineLevel = (byte) (k.requiredLevel - 2);
            assertEquals(-2, Player.findRecipe((byte) 0, (byte) 0, (byte) -1));
            Player.reset();
            Player.itemLists[0].addElement(new Integer(sword * 2 + 1));
            Player.itemLists[1].addElement(new Integer(k.ingredientB));
            Player.refineLevel = (byte) (k.requiredLevel - 1);
            assertEquals(key, Player.findRecipe((byte) 0, (byte) 0, (byte) -1));
        }
        Player.reset();
    }

    @Test
    public void newGameAndLevelsWork() {
        Player.startPrologue();
        assertEquals(GameData.swordDefs.length - 1, Player.partySlots[1][0]);
        Player.reset();
        assertEquals(0, GameData.itemDefs[(Integer) Player.itemLists[4].elementAt(0)].type);
        int heal = GameData.itemDefs[(Integer) Player.itemLists[3].elementAt(0)].type;
        assertTrue(heal >= 1 && heal <= 5);
        // Both shop swords are affordable at some point and the first one at the start.
        assertTrue(GameData.player.buyItem(0, GameData.shopSwords[0]));
        // Phases need level 30; thresholds rise and no stat falls.
        assertTrue(GameData.levelDefs.length > 30);
        for (int i = 1; i < GameData.levelDefs.length; i++) {
            LevelDef a = GameData.levelDefs[i - 1];
            LevelDef b = GameData.levelDefs[i];
            assertTrue(b.attack >= a.attack && b.defense >= a.defense && b.maxHp >= a.maxHp && b.speed >= a.speed);
            assertTrue(i == 1 || GameData.levelPrefix[i - 1] > GameData.levelPrefix[i - 2]);
        }
        Player.exp = GameData.levelPrefix[0];
        assertTrue(Player.levelUp());
        assertEquals(1, Player.level);
        assertTrue(!Player.levelUp());
        Player.reset();
    }

    @Test
    public void upgradesRiseAndFitTheirNames() {
        assertTrue(GameData.refineDefs.length <= 5 && GameData.bagDefs.length <= 4 && GameData.controlDefs.length <= 4);
        for (int i = 1; i < GameData.refineDefs.length; i++) {
            assertTrue(GameData.refineDefs[i].cost > GameData.refineDefs[i - 1].cost);
        }
        for (int i = 1; i < GameData.bagDefs.length; i++) {
            assertTrue(GameData.bagDefs[i].cost > GameData.bagDefs[i - 1].cost && GameData.bagDefs[i].capacity > GameData.bagDefs[i - 1].capacity);
        }
        for (int i = 1; i < GameData.controlDefs.length; i++) {
            ChapterDef a = GameData.controlDefs[i - 1];
            ChapterDef b = GameData.controlDefs[i];
            assertTrue(b.cost > a.cost && b.slotCount > a.slotCount);
        }
        // The prologue party needs two slots at level 1; the status page shows five.
        assertTrue(GameData.controlDefs[1].slotCount >= 2);
        assertEquals(5, GameData.controlDefs[GameData.controlDefs.length - 1].slotCount);
        for (int t = 0; t <= 14; t++) {
            boolean sold = false;
            for (int i = 0; i < GameData.itemDefs.length; i++) {
                sold |= GameData.itemDefs[i].type == t && GameData.itemDefs[i].price > 0;
            }
            assertTrue("item type " + t, sold);
        }
        assertTrue(GameData.itemDefs.length >= 15);
    }

    /** Sect fights, dungeon enemies and the dialog scripts point at entries that exist. */
    @Test
    public void sectsAndDialogsPointAtExistingEntries() {
        int last = GameData.enemyDefs.length - 1;
        for (int s = 0; s < 7; s++) {
            int master = GameData.sectMasters[s];
            assertTrue(master >= 1 && master < last);
            assertEquals(GameData.masterNames[s + 2], GameData.enemyDefs[master].name);
            assertTrue(GameData.sectKeySwords[s] >= 0 && GameData.sectKeySwords[s] < GameData.swordDefs.length);
        }
        assertTrue(GameData.sectMasters[5] + 1 < last);
        for (int i = 0; i <= last; i++) {
            ShopDef e = GameData.enemyDefs[i];
            assertTrue(e.maxHp > 0 && e.attack > 0 && e.speed > 0);
        }
        int texts = GameData.storyDefs.length;
        assertTrue(GameData.dialogScripts.length >= 24);
        for (int i = 0; i < GameData.dialogScripts.length; i++) {
            assertTrue(GameData.dialogScripts[i].length > 0);
            for (int j = 0; j < GameData.dialogScripts[i].length; j++) {
                // Dialog lines lie between the intro and the three texts read from the end.
                assertTrue(GameData.dialogScripts[i][j] >= 1 && GameData.dialogScripts[i][j] < texts - 3);
            }
        }
    }
}
