/*
 * Drives the running MIDlet through GameHarness to check the start-up tables, the main menu, the
 * stored volume setting, each screen's music track and the help pages. One canvas is started once
 * for the class. The game's state is static and carries from test to test, so each test first
 * shows or resets the screen it needs. openMapSystemMenu opens one system-menu entry from the map:
 * 3 is sound settings and 4 is help.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, settings, music and help, through the running MIDlet.
 */
public class StartTest {
    /**
     * Shared by every test; set once by startGame.
     */
    private static GameCanvas c;

    @BeforeClass
    public static void startGame() {
        c = start();
    }

    private static void openMapSystemMenu(int entry) {
        // Reset and node 0 give each test the same map screen with nothing pending before the soft
        // key opens the menu.
        Player.reset();
        MapSelectScreen.currentMap = 0;
        show(c.mapSelectScreen);
        key(SOFT_LEFT);
        keys(DOWN, entry);
        key(FIRE);
    }

    @Test
    public void startLoadsTablesReadsSoundAndShowsMainMenu() {
        show(c.mainMenuScreen);
        assertSame(c.mainMenuScreen, c.current);
        assertTrue(GameData.swordDefs.length > 0 && GameData.hintTexts.length >= 5);
        assertNotNull(GameData.player);
        assertEquals(50, VolumeMenu.getVolume());
        String text = screenText();
        for (int i = 0; i < MainMenuScreen.menuLabels.length; i++) {
            assertTrue(text.contains(MainMenuScreen.menuLabels[i]));
        }
    }

    @Test
    public void settingsKeepAChangedVolumeAndRestoreOnRightSoftKey() throws Exception {
        openMapSystemMenu(3);
        int before = VolumeMenu.getVolume();
        key(RIGHT);
        // Each right press raises the volume by ten.
        assertEquals(before + 10, VolumeMenu.getVolume());
        key(SOFT_LEFT);
        RecordStore store = RecordStore.openRecordStore("setting", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Byte 1 of record 1 holds the volume in tens, so a volume of 50 raised to 60 is stored as
        // 50/10 + 1 = 6.
        assertEquals(before / 10 + 1, record[1]);
        // The next start reads the stored volume.
        new VolumeMenu(c);
        assertEquals(before + 10, VolumeMenu.getVolume());

        // Reopens the settings, lowers the volume by 20, then leaves with the right soft key,
        // which restores the kept value instead of storing the change.
        key(FIRE);
        keys(LEFT, 2);
        key(SOFT_RIGHT);
        assertEquals(before + 10, VolumeMenu.getVolume());
        assertFalse(VolumeMenu.isSilent());
    }

    @Test
    public void eachScreenPlaysItsTrackAndZeroMutes() {
        show(c.mainMenuScreen);
        assertEquals(0, c.music.currentTrack);
        // Home mutes on exit; the map must restart its own track unmuted.
        show(c.homeScreen);
        assertEquals(1, c.music.currentTrack);
        Player.reset();
        MapSelectScreen.currentMap = 0;
        show(c.mapSelectScreen);
        assertEquals(1, c.music.currentTrack);
        assertFalse(c.music.muted);

        openMapSystemMenu(3);
        // Ten presses reach zero from any volume up to 100.
        keys(LEFT, 10);
        assertTrue(c.music.muted);
        keys(RIGHT, 5);
        key(SOFT_LEFT);
        assertFalse(c.music.muted);
        assertEquals(1, c.music.currentTrack);
    }

    @Test
    public void helpPagesOpenFromTheSystemMenuAndCloseBack() {
        openMapSystemMenu(4);
        assertNotNull(c.helpScreen);
        String first = screenText();
        key(FIRE);
        assertFalse(first.equals(screenText()));
        // The first fire turned a page; two more close help and clear the screen reference.
        keys(FIRE, 2);
        assertNull(c.helpScreen);
        assertTrue(screenText().contains(MapSelectScreen.systemMenuItems[4]));
    }
}
