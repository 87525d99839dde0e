package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New game and prologue, continue and save, through the main menu and the system menus.
 */
public class SaveTest {
    private static GameCanvas c;

    @BeforeClass
    public static void startGame() {
        c = start();
    }

    private static void makeProgress(int gold) {
        Player.reset();
        Player.gold = gold;
        Player.level = 2;
        Player.itemLists[1].addElement(new Integer(0));
        Player.swordLevel = 1;
        Player.addToParty((byte) 1);
        Player.recalcStats();
    }

    private static int savedGold(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        return ((record[2] & 255) << 24) | ((record[3] & 255) << 16) | ((record[4] & 255) << 8) | (record[5] & 255);
    }

    @Test
    public void newGamePlaysThePrologueAndEndsOnTheHomeList() {
        show(c.mainMenuScreen);
        key(FIRE);
        assertSame(c.homeScreen, c.current);
        // The intro text: right soft key skips it; then the intro message leads to the battle.
        key(SOFT_RIGHT);
        for (int i = 0; i < 20 && c.current == c.homeScreen; i++) {
            key(FIRE);
        }
        assertSame(c.battleScreen, c.current);
        // The prologue is fought with the last sword in the party.
        assertEquals(1, Player.swordStates[GameData.swordDefs.length - 1][1]);
        for (int i = 0; i < 200 && c.current == c.battleScreen; i++) {
            key(FIRE);
        }
        // Back home: the message, the god scene and the chapter title, then the home list.
        assertSame(c.homeScreen, c.current);
        assertEquals(400, Player.gold);
        for (int i = 0; i < 40 && !screenText().contains(GameMenuScreen.mainMenuLabels[7]); i++) {
            key(FIRE);
        }
        frames(50);
        String text = screenText();
        for (int i = 0; i < GameMenuScreen.mainMenuLabels.length; i++) {
            assertTrue(text.contains(GameMenuScreen.mainMenuLabels[i]));
        }
    }

    @Test
    public void continueLoadsASavedSlotAndRefusesAnEmptyOne() {
        makeProgress(1234);
        Ui.saveToSlot((byte) 1);
        Player.reset();
        show(c.mainMenuScreen);
        key(DOWN);
        key(FIRE);
        // Slot 0 is empty: refused with a message, still on the main menu.
        key(FIRE);
        assertSame(c.mainMenuScreen, c.current);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertSame(c.mapSelectScreen, c.current);
        assertEquals(1234, Player.gold);
        assertEquals(2, Player.level);
        assertEquals(1, Player.itemLists[1].size());
        assertEquals(1, Player.partySlots[1][0]);
    }

    @Test
    public void bothSystemMenusSaveToTheChosenSlot() throws Exception {
        makeProgress(777);
        MapSelectScreen.currentMap = 0;
        show(c.mapSelectScreen);
        key(SOFT_LEFT);
        key(DOWN);
        key(FIRE);
        keys(DOWN, 2);
        key(FIRE);
        assertEquals(777, savedGold("save2"));

        Player.gold = 555;
        show(c.homeScreen);
        key(SOFT_LEFT);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals(555, savedGold("save0"));
    }
}
