package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fights set up as the dungeon and the map select screen set them up, played with the keys through
 * the running canvas.
 */
public class BattleScreenTest {
    private static GameCanvas c;

    @BeforeClass
    public static void start() {
        c = GameHarness.start();
        // A dungeon fight starts from a maze and returns to it.
        c.mazeScreen.startLevel(0);
        GameHarness.show(c.mazeScreen);
    }

    @Before
    public void fresh() {
        Player.reset();
        Player.actionCount = 0;
    }

    /** Sets up a one-enemy fight, shows it, then makes the player strong and fast. */
    private static void fight(int enemy, boolean random, int boss) {
        c.battleScreen.setup(-1, enemy, -1, random ? 0 : boss, random, boss);
        GameHarness.show(c.battleScreen);
        Player.attack = 30000;
        Player.defense = 30000;
        Player.speed = 30000;
        Player.maxHp = 30000;
        Player.hp = 30000;
    }

    /** Fire until the battle hands over to another screen. */
    private static void fireToEnd() {
        for (int i = 0; i < 40 && c.current == c.battleScreen; i++) {
            GameHarness.key(GameHarness.FIRE);
        }
    }

    @Test
    public void dungeonWinGivesExperienceGoldAndLevelUp() {
        ShopDef e = GameData.enemyDefs[0];
        Player.exp = GameData.levelPrefix[0] - e.exp;
        Player.gold = 100;
        fight(0, true, -1);
        fireToEnd();
        assertSame(c.mazeScreen, c.current);
        assertEquals(GameData.levelPrefix[0], Player.exp);
        assertTrue(Player.level >= 1);
        assertEquals(Player.maxHp, Player.hp);
        assertEquals(100 + e.gold, Player.gold);
    }

    @Test
    public void skillUseSpendsAUseAndIsRefusedAtZero() {
        Player.partySlots[0][0] = (byte) (GameData.swordDefs.length - 1);
        Player.partySlots[0][1] = 1;
        Player.actionIds[0] = 0;
        Player.actionCount = 1;
        fight(0, true, -1);
        c.battleScreen.enemyHp[1] = 30000;
        Player.attack = 0;
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.frames(40);
        assertEquals(0, Player.partySlots[0][1]);
        assertTrue(c.battleScreen.enemyHp[1] < 30000);
        short enemyHp = c.battleScreen.enemyHp[1];
        short hp = Player.hp;
        GameHarness.key(GameHarness.FIRE);
        GameHarness.frames(30);
        // Refused: no round was played.
        assertEquals(0, Player.partySlots[0][1]);
        assertEquals(enemyHp, c.battleScreen.enemyHp[1]);
        assertEquals(hp, Player.hp);
        assertSame(c.battleScreen, c.current);
        GameHarness.key(GameHarness.DOWN);
        fireToEnd();
    }

    @Test
    public void flightOnlyInRandomFights() {
        int progress = Player.exp;
        fight(0, true, -1);
        // Up from the first row wraps to the last one: flight.
        GameHarness.key(GameHarness.UP);
        fireToEnd();
        assertSame(c.mazeScreen, c.current);
        assertEquals(progress, Player.exp);
        fight(0, false, 0);
        // In a sect fight the last row is the attack.
        GameHarness.key(GameHarness.UP);
        fireToEnd();
        assertSame(c.mapSelectScreen, c.current);
        assertEquals(progress + GameData.enemyDefs[0].exp, Player.exp);
    }

    @Test
    public void defeatLeadsToMainMenu() {
        fight(0, false, 0);
        Player.hp = 1;
        Player.defense = 0;
        Player.attack = 0;
        Player.speed = Short.MIN_VALUE;
        fireToEnd();
        assertSame(c.mainMenuScreen, c.current);
        assertEquals(0, Player.chapterProgress);
    }

    @Test
    public void sectMasterFirstWinMarksBeatenReplayDoesNot() {
        Player.chapterProgress = 2;
        int master = GameData.sectMasters[1];
        fight(master, false, 1);
        fireToEnd();
        assertSame(c.mapSelectScreen, c.current);
        assertEquals(3, Player.chapterProgress);
        fight(master, false, 1);
        fireToEnd();
        assertEquals(3, Player.chapterProgress);
    }
}
