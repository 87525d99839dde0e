package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LEFT;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_LEFT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.UP;
import static unnamed.GameHarness.key;
import static unnamed.GameHarness.keys;
import static unnamed.GameHarness.screenText;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The map (MapSelectScreen) and the dungeon (DungeonScreen), played with the keys
 * through the running canvas.
 */
public class WorldTest {
    private static GameCanvas c;
    private static DungeonScreen m;
    // key, dx, dy of one 8-px step
    private static final int[][] STEPS = {{UP, 0, -1}, {DOWN, 0, 1}, {LEFT, -1, 0}, {RIGHT, 1, 0}};

    @BeforeClass
    public static void start() {
        c = GameHarness.start();
        m = c.mazeScreen;
    }

    /** Polls the screen text for a line, up to n frames. */
    private static boolean shows(String line, int n) {
        for (int i = 0; i <= n; i++) {
            if (("\n" + screenText()).indexOf("\n" + line + "\n") >= 0) {
                return true;
            }
            GameHarness.frames(1);
        }
        return false;
    }

    private static void atMap(int map) {
        MapSelectScreen.currentMap = (byte) map;
        MapSelectScreen.subState = 0;
        c.mapSelectScreen.sectCleared = true;
        GameHarness.show(c.mapSelectScreen);
    }

    private static void fireUntil(GameScreen screen) {
        for (int i = 0; i < 20 && c.current != screen; i++) {
            key(FIRE);
        }
        assertSame(screen, c.current);
    }

    /** Waits for the battle, makes the player strong, then fires until it hands over. */
    private static void winBattle() {
        for (int i = 0; i < 20 && c.current != c.battleScreen; i++) {
            GameHarness.frames(1);
        }
        assertSame(c.battleScreen, c.current);
        Player.attack = Player.defense = Player.speed = Player.maxHp = Player.hp = 30000;
        for (int i = 0; i < 40 && c.current == c.battleScreen; i++) {
            key(FIRE);
        }
    }

    private static void enterMaze(int level) {
        Player.reset();
        MapSelectScreen.currentMap = 1;
        m.startLevel(level);
        GameHarness.show(m);
        waitState(1);
    }

    private static void waitState(int s) {
        for (int i = 0; i < 40 && DungeonScreen.state != s; i++) {
            GameHarness.frames(1);
        }
        assertEquals(s, DungeonScreen.state);
    }

    /** Holds a key until the player has moved n steps, the floor changed or time ran out. */
    private static void hold(int code, int n) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int x = m.playerX, y = m.playerY, step = m.currentFloor;
        d.keyPressed(code);
        for (int i = 0; i < 400 && Math.abs(m.playerX - x) + Math.abs(m.playerY - y) < 8 * n
                && step == m.currentFloor && c.current == m && DungeonScreen.state == 1; i++) {
            sleep();
        }
        d.keyReleased(code);
        GameHarness.frames(2);
    }

    private static void sleep() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
        }
    }

    /** Whether the 16x16 box at (x, y) stands on floor tiles only. */
    private static boolean free(int x, int y) {
        byte[][] t = m.tileMap;
        return x >= 0 && y >= 0 && (x + 15) / 16 < t.length && (y + 15) / 16 < t[0].length && t[x / 16][y / 16] == 0
                && t[(x + 15) / 16][y / 16] == 0 && t[x / 16][(y + 15) / 16] == 0 && t[(x + 15) / 16][(y + 15) / 16] == 0;
    }

    /**
     * Walks to the tile (tx, ty) along a shortest free path of 8-px steps, one straight run at a
     * time; stops early when the floor or the screen changes. calm keeps random battles away.
     */
    private static void walkTo(int tx, int ty, boolean calm) {
        int step = m.currentFloor;
        for (int run = 0; run < 200 && c.current == m && step == m.currentFloor && DungeonScreen.state == 1; run++) {
            int w = m.tileMap.length * 2, h = m.tileMap[0].length * 2;
            int[] dist = new int[w * h];
            int[] queue = new int[w * h];
            java.util.Arrays.fill(dist, -1);
            int head = 0, tail = 0;
            dist[tx * 2 + ty * 2 * w] = 0;
            queue[tail++] = tx * 2 + ty * 2 * w;
            while (head < tail) {
                int p = queue[head++];
                for (int k = 0; k < 4; k++) {
                    int nx = p % w + STEPS[k][1], ny = p / w + STEPS[k][2];
                    if (free(nx * 8, ny * 8) && dist[nx + ny * w] < 0) {
                        dist[nx + ny * w] = dist[p] + 1;
                        queue[tail++] = nx + ny * w;
                    }
                }
            }
            int px = m.playerX / 8, py = m.playerY / 8;
            if (dist[px + py * w] <= 0) {
                return;
            }
            int dir = -1, n = 0;
            for (boolean on = true; on && n < 20; ) {
                on = false;
                for (int k = 0; k < 4; k++) {
                    int nx = px + STEPS[k][1], ny = py + STEPS[k][2];
                    if ((dir < 0 || dir == k) && free(nx * 8, ny * 8) && dist[nx + ny * w] == dist[px + py * w] - 1) {
                        dir = k;
                        px = nx;
                        py = ny;
                        n++;
                        on = true;
                        break;
                    }
                }
            }
            if (calm) {
                m.moveCount = 0;
            }
            hold(STEPS[dir][0], n);
        }
    }

    /** The first free tile of a row, two columns clear of the way back. */
    private static int freeInRow(int y) {
        int x = 3;
        while (!free(x * 16, y * 16)) {
            x++;
        }
        return x;
    }

    private static boolean has(byte[] table, int v) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** The nine nodes, the slide, the labels and the system menu. */
    @Test
    public void mapNodesSlideAndSystemMenu() {
        Player.reset();
        atMap(0);
        assertTrue(shows(MapSelectScreen.mapNames[0], 0));
        // Left from home wraps to the last node: a long slide with no label, which fire cuts short.
        key(LEFT);
        assertEquals(8, MapSelectScreen.currentMap);
        assertFalse(shows(MapSelectScreen.mapNames[8], 0));
        key(FIRE);
        assertTrue(shows(MapSelectScreen.mapNames[8], 0));
        for (int i = 0; i < 9; i++) {
            key(RIGHT);
            assertTrue(shows(MapSelectScreen.mapNames[i], 80));
            // The label sits opposite the node: bottom for nodes in the upper half.
            assertEquals(MapSelectScreen.nodePositions[i * 2 + 1] < 170 ? 302 : 11, c.mapSelectScreen.labelY);
        }
        key(SOFT_LEFT);
        for (int i = 0; i < 6; i++) {
            assertTrue(shows(MapSelectScreen.systemMenuItems[i], 0));
        }
        key(FIRE);
        assertTrue(shows(MapSelectScreen.mapNames[8], 0));
        key(SOFT_LEFT);
        key(DOWN);
        key(FIRE);
        assertTrue(shows("\u8fdb\u5ea63", 0));  // 进度3: the save slots
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        assertTrue(screenText().indexOf("\u79f0\u53f7:") >= 0);  // 称号: the status page
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertTrue(shows("\u58f0\u97f3\u8bbe\u7f6e", 0));  // 声音设置
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        assertTrue(shows("\u64cd\u4f5c\u8bf4\u660e", 0));  // 操作说明: the help pages
        keys(FIRE, 3);
        assertTrue(shows(MapSelectScreen.systemMenuItems[5], 0));
        key(DOWN);
        key(FIRE);
        assertSame(c.mainMenuScreen, c.current);
    }

    /** Only the mazes up to the chapter open; the chosen one starts at floor 1. */
    @Test
    public void mazeListOpensUpToTheChapter() {
        Player.reset();
        Player.chapterProgress = 2;
        atMap(1);
        key(FIRE);
        String text = screenText();
        // Closed mazes are drawn a second time in grey.
        assertEquals(text.indexOf(MapSelectScreen.mazeNames[1]), text.lastIndexOf(MapSelectScreen.mazeNames[1]));
        assertTrue(text.indexOf(MapSelectScreen.mazeNames[2]) != text.lastIndexOf(MapSelectScreen.mazeNames[2]));
        // 0, 1, back to 0, 1: the cursor wraps after the last open maze.
        keys(DOWN, 3);
        key(FIRE);
        waitState(1);
        assertSame(m, c.current);
        assertEquals(1, DungeonScreen.currentLevel);
        assertEquals(0, m.currentFloor);
        assertEquals(GameData.mazeFloors[1][0].columns, m.mazeCols);
    }

    /** A sect challenge: refused too early; confirm, dialog, boss fight, dialog; replay; 少林's second fight. */
    @Test
    public void sectChallenge() {
        Player.reset();
        atMap(3);
        key(FIRE);
        assertTrue(shows("\u5c1a\u4e0d\u80fd\u6311\u6218" + MapSelectScreen.mapNames[3] + "\u638c\u95e8\uff01", 0));
        key(FIRE);
        assertTrue(shows(MapSelectScreen.mapNames[3], 0));
        atMap(2);
        key(FIRE);
        assertTrue(shows("\u8981\u6311\u6218" + MapSelectScreen.mapNames[2] + "\u638c\u95e8" + GameData.masterNames[2] + "?", 0));
        key(SOFT_LEFT);
        String line = GameData.storyDefs[GameData.dialogScripts[1][0]].text;
        assertTrue(screenText().indexOf(line.substring(0, 4)) >= 0);
        fireUntil(c.battleScreen);
        assertEquals(GameData.sectMasters[0], c.battleScreen.enemyIds[1]);
        winBattle();
        assertSame(c.mapSelectScreen, c.current);
        assertEquals(1, Player.chapterProgress);
        GameHarness.frames(2);
        line = GameData.storyDefs[GameData.dialogScripts[2][0]].text;
        assertTrue(screenText().indexOf(line.substring(0, 4)) >= 0);
        key(FIRE);
        assertTrue(shows(MapSelectScreen.mapNames[2], 0));
        // A replay: its own dialog, no dialog after the fight.
        key(FIRE);
        key(SOFT_LEFT);
        line = GameData.storyDefs[GameData.dialogScripts[GameData.dialogScripts.length - 2][0]].text;
        assertTrue(screenText().indexOf(line.substring(0, 4)) >= 0);
        fireUntil(c.battleScreen);
        winBattle();
        assertTrue(shows(MapSelectScreen.mapNames[2], 5));
        assertEquals(1, Player.chapterProgress);
        // 少林正宗 (map 7) has a second master after the post-fight dialog.
        Player.chapterProgress = 10;
        Ui.unlock(4);
        atMap(7);
        key(FIRE);
        key(SOFT_LEFT);
        fireUntil(c.battleScreen);
        winBattle();
        assertEquals(11, Player.chapterProgress);
        fireUntil(c.battleScreen);
        assertEquals(GameData.sectMasters[5] + 1, c.battleScreen.enemyIds[1]);
        winBattle();
        GameHarness.frames(2);
        line = GameData.storyDefs[GameData.dialogScripts[18][0]].text;
        assertTrue(screenText().indexOf(line.substring(0, 4)) >= 0);
        key(FIRE);
        assertTrue(shows(MapSelectScreen.mapNames[7], 0));
    }

    /** Floors, walls, camera, the two markers, leaving at the start, the mini map. */
    @Test
    public void dungeonWalk() {
        enterMaze(0);
        byte[][] first = m.tileMap;
        assertEquals(17, first[m.startX][m.startY]);
        assertEquals(18, first[m.exitX][m.exitY]);
        assertEquals((m.startX + 1) * 16, m.playerX);
        // The mini map needs the item of kind 13 in bag 4.
        key(SOFT_RIGHT);
        assertFalse(m.showMiniMap);
        Player.itemLists[4].addElement(new Integer(13));  // 千里图
        Player.recalcStats();
        key(SOFT_RIGHT);
        assertTrue(m.showMiniMap);
        key(SOFT_RIGHT);
        assertFalse(m.showMiniMap);
        // Walls block: below the outer wall, up goes nowhere.
        walkTo(freeInRow(1), 1, true);
        int x = m.playerX;
        assertEquals(16, m.playerY);
        hold(UP, 1);
        assertEquals(x, m.playerX);
        assertEquals(16, m.playerY);
        assertEquals(0, m.facing);
        // Walk to the way on (the camera has followed the player to the right) and into it.
        walkTo(m.exitX - 1, m.exitY, true);
        if (m.currentFloor == 0) {
            assertTrue(m.cameraX > 0 && m.playerX - m.cameraX < 240);
            hold(RIGHT, 1);
        }
        waitState(1);
        assertEquals(1, m.currentFloor);
        assertEquals(GameData.mazeFloors[0][1].rows, m.mazeRows);
        assertEquals((m.startX + 1) * 16, m.playerX);
        // The way back: floor 1 again, a new maze, the player beside its way on.
        hold(LEFT, 1);
        waitState(1);
        assertEquals(0, m.currentFloor);
        assertTrue(first != m.tileMap);
        assertEquals((m.exitX - 1) * 16, m.playerX);
        // Back to the way back of floor 1 and out: the map.
        walkTo(m.startX + 1, m.startY, true);
        if (c.current == m) {
            hold(LEFT, 1);
        }
        GameHarness.frames(3);
        assertSame(c.mapSelectScreen, c.current);
    }

    /** A chest gives a kind from the floor's table; a full bag says so. */
    @Test
    public void chests() {
        enterMaze(0);
        StageData s = GameData.mazeFloors[0][0];
        byte[] weights = {s.goldWeight, s.materialWeight, s.itemWeight, s.swordWeight};
        int[] kinds = {3, 1, 0, 5};
        try {
            for (int i = 0; i < kinds.length; i++) {
                int k = kinds[i];
                // Only this kind is drawn (a failed search still falls back to gold).
                s.goldWeight = (byte) (k == 5 ? 1 : 0);
                s.materialWeight = (byte) (k == 1 ? 1 : 0);
                s.itemWeight = (byte) (k == 3 ? 1 : 0);
                s.swordWeight = (byte) (k == 0 ? 1 : 0);
                int gold = Player.gold;
                int size = Player.itemLists[k % 5].size();
                for (int tries = 0; tries < 15; tries++) {
                    openChest();
                    if (GameData.rollResult[0] == k) {
                        break;
                    }
                    key(FIRE);
                    gold = Player.gold;
                }
                assertEquals(k, GameData.rollResult[0]);
                assertTrue(screenText().indexOf("\u83b7\u5f97" + DungeonScreen.itemTypeNames[k]) >= 0);
                int id = GameData.rollResult[1];
                if (k == 5) {
                    assertEquals(gold + id, Player.gold);
                    assertTrue(id >= s.goldBase && id < s.goldBase + s.goldRange);
                } else {
                    assertEquals(size + 1, Player.itemLists[k].size());
                    assertTrue(shows("\u653e\u5165\u884c\u56ca\u3002", 0));  // 放入行囊。
                    byte[] table = k == 3 ? s.chestItems : k == 1 ? s.chestMaterials : s.chestSwords;
                    int v = k == 3 ? id : k == 1 ? GameData.materialDefs[id].kind : GameData.swordDefs[id].type;
                    assertTrue(has(table, v));
                }
                key(FIRE);
                waitState(1);
            }
            while (Player.canAddItem()) {
                Player.itemLists[1].addElement(new Integer(0));
            }
            s.goldWeight = s.materialWeight = s.swordWeight = 0;
            s.itemWeight = 1;
            int size = Player.itemLists[3].size();
            openChest();
            assertTrue(shows("\u884c\u56ca\u5df2\u6ee1\uff0c\u4e22\u5f03\uff01", 0));  // 行囊已满，丢弃！
            assertEquals(size, Player.itemLists[3].size());
        } finally {
            s.goldWeight = weights[0];
            s.materialWeight = weights[1];
            s.itemWeight = weights[2];
            s.swordWeight = weights[3];
        }
    }

    /** Puts a chest in front of the player (facing right on arrival) and opens it with fire. */
    private static void openChest() {
        assertEquals(1, m.facing);
        m.tileMap[m.playerX / 16 + 1][m.playerY / 16] = 16;
        key(FIRE);
        waitState(4);
        assertEquals(0, m.tileMap[m.playerX / 16 + 1][m.playerY / 16]);
    }

    /** Walking long enough starts a fight, which returns to the same spot. */
    @Test
    public void randomBattle() {
        enterMaze(0);
        for (int i = 0; i < 10 && c.current == m; i++) {
            walkTo(freeInRow(1), 1, false);
            walkTo(freeInRow(m.mapHeight - 2), m.mapHeight - 2, false);
        }
        for (int i = 0; i < 20 && c.current == m; i++) {
            GameHarness.frames(1);
        }
        assertSame(c.battleScreen, c.current);
        assertTrue(m.moveCount > 24);
        assertTrue(c.battleScreen.random);
        int x = m.playerX, y = m.playerY;
        byte[][] maze = m.tileMap;
        winBattle();
        assertSame(m, c.current);
        waitState(1);
        assertEquals(x, m.playerX);
        assertEquals(y, m.playerY);
        assertSame(maze, m.tileMap);
    }

    private static int[] paintOver(int color) {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
        synchronized (c) {
            c.current.paint(g);
        }
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** The dungeon menu, status, bag, settings, help, main menu. */
    @Test
    public void dungeonMenuAndBag() {
        enterMaze(0);
        Player.itemLists[0].addElement(new Integer(1));
        Player.itemLists[1].addElement(new Integer(2));
        Player.itemLists[2].addElement(new Integer(0));
        key(SOFT_LEFT);
        for (int i = 0; i < 6; i++) {
            assertTrue(shows(DungeonScreen.menuItems[i], 0));
        }
        // The menu panel is filled over the maze, not clipped to the walker.
        assertEquals(Ui.frameColours[1], paintOver(0)[100 * 240 + 180] & 0xffffff);
        key(DOWN);
        key(FIRE);
        assertTrue(screenText().indexOf("\u79f0\u53f7:") >= 0);
        // The status page covers the whole screen: nothing of the menu frame under it stays.
        assertArrayEquals(paintOver(0), paintOver(0xffffff));
        key(FIRE);
        key(DOWN);
        key(FIRE);
        // The bag opens on the items tab; left runs through souls, materials and swords.
        assertTrue(shows(GameData.itemDefs[1].name, 0));
        assertTrue(shows(GameData.itemDefs[0].name, 0));
        assertTrue(shows("5 / " + GameData.bagDefs[0].capacity, 0));
        key(LEFT);
        assertTrue(shows(GameData.soulDefs[0].name, 0));
        key(LEFT);
        assertTrue(shows(GameData.materialDefs[2].name, 0));
        key(LEFT);
        assertTrue(shows(GameData.swordDefs[0].name, 0));
        key(42);  // * discards
        assertEquals(0, Player.itemLists[0].size());
        key(LEFT);
        Player.hp = 1;
        key(35);  // # uses the healing item
        assertEquals(1 + GameData.itemDefs[1].power, Player.hp);
        assertEquals(0, Player.itemLists[3].size());
        key(FIRE);
        // Settings: the volume down to 0 stops the track; closing plays the dungeon's own, track 2.
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        keys(LEFT, 9);
        assertEquals(-1, c.music.currentTrack);
        key(SOFT_RIGHT);
        assertEquals(2, c.music.currentTrack);
        key(DOWN);
        key(FIRE);
        assertTrue(shows("\u64cd\u4f5c\u8bf4\u660e", 0));
        keys(FIRE, 3);
        assertTrue(shows(DungeonScreen.menuItems[4], 5));
        // The return item leaves for the map.
        keys(UP, 2);
        key(FIRE);
        key(35);
        assertSame(c.mapSelectScreen, c.current);
        assertEquals(0, Player.itemLists[4].size());
        m.startLevel(0);
        GameHarness.show(m);
        waitState(1);
        key(SOFT_LEFT);
        key(UP);
        key(FIRE);
        assertSame(c.mainMenuScreen, c.current);
    }
}
