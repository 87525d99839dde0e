/*
 * Keys in states 0 and 1 only move a cursor or raise actionPending, and update() consumes that
 * flag on the next frame: in state 1 it loads the chosen slot, otherwise it acts on the main
 * cursor. A failed load opens a message box, and state 2 waits for it to close before the slot
 * list returns. This menu's track 0 starts from update() once the one-frame musicDelay set in
 * enter() runs out, and exit() mutes the music and rearms the delay for the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu: new game, continue (one of the three save slots) and exit. state 0 is the menu, 1 the
 * save slots, 2 the message for an empty slot. Keys set a flag and update() carries it out.
 */
public final class MainMenuScreen extends GameScreen {
    /**
     * The order matters: update() treats cursor 0 as a new game, 1 as opening the save slots and 2
     * as quitting.
     */
    public static final String[] menuLabels = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    private byte state;
    private byte cursor;
    private byte slotCursor;
    private boolean actionPending;
    private Image background;
    private Image panelImage;
    private Image frameImage;
    private Image selectorImage;

    public final void enter() {
        // slotCursor is not reset here because it is set to 0 each time the slot list opens.
        state = 0;
        cursor = 0;
        actionPending = false;
        background = GameCanvas.loadImage("/home.png");
        panelImage = GameCanvas.loadImage("/db1.png");
        frameImage = GameCanvas.loadImage("/db2.png");
        selectorImage = GameCanvas.loadImage("/menuselector.png");
        // The previous screen's exit() muted the music; update() restarts it on the next frame.
        Ui.musicDelay = 1;
    }

    public final void exit() {
        background = null;
        panelImage = null;
        frameImage = null;
        selectorImage = null;
        canvas.music.setMuted(true);
        Ui.musicDelay = 1;
    }

    public final void paint(Graphics g) {
        // Anchor 20 is TOP | LEFT, so the background covers the screen from the corner.
        g.drawImage(background, 0, 0, 20);
        switch (state) {
            case 0:
                Ui.drawList(g, selectorImage, frameImage, menuLabels, cursor);
                break;
            case 1:
                Ui.drawSaveSlots(g, panelImage, frameImage, selectorImage, slotCursor, false);
                break;
            case 2:
                Ui.drawSaveSlots(g, panelImage, frameImage, selectorImage, slotCursor, false);
                Ui.dialogBox.draw(g, 16777215, Ui.frameColours[0], panelImage, Ui.panelCellSize, null, -1, -1, -1, false);
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        int action = gameAction(keyCode);
        switch (state) {
            case 0:
                if (action == 1) {
                    cursor = Ui.cycle(false, cursor, menuLabels.length - 1);
                } else if (action == 6) {
                    cursor = Ui.cycle(true, cursor, menuLabels.length - 1);
                } else if (action == 8 || action == -6) {
                    actionPending = true;
                }
                break;
            case 1:
                if (action == 1) {
                    // A maximum of 2 gives the three save slots 0 to 2.
                    slotCursor = Ui.cycle(false, slotCursor, 2);
                } else if (action == 6) {
                    slotCursor = Ui.cycle(true, slotCursor, 2);
                } else if (action == 8 || action == -6) {
                    actionPending = true;
                } else if (action == -7) {
                    state = 0;
                }
                break;
            case 2:
                // Once handleKey returns false, the state goes back to 1 and the slot list shows
                // again.
                if (!Ui.dialogBox.handleKey(action)) {
                    state = 1;
                }
                break;
        }
    }

    public final void update() {
        if (Ui.musicDelay > 0) {
            --Ui.musicDelay;
            if (Ui.musicDelay == 0) {
                // The saved silence and volume settings are applied before play, so the track
                // starts at the chosen level.
                canvas.music.setMuted(VolumeMenu.isSilent());
                canvas.music.setVolume(VolumeMenu.getVolume());
                canvas.music.play(0, -1);
            }
        }
        if (!actionPending) {
            return;
        }
        // The flag is cleared first so one key press gives exactly one action, even when the
        // branch below switches screens.
        actionPending = false;
        if (state == 1) {
            if (Ui.loadFromSlot(slotCursor)) {
                // A loaded game always starts the map selection at map 0.
                MapSelectScreen.currentMap = 0;
                canvas.setScreen(canvas.mapSelectScreen);
            } else {
                // "This slot holds no saved game"
                Ui.showMessage("\u6b64\u680f\u4f4d\u6ca1\u6709\u5b58\u6863\uff01", 7, 241, 226, 72);
                // State 2 keeps drawing the slot list under the message box.
                state = 2;
            }
            return;
        }
        switch (cursor) {
            case 0:
                // The prologue plays with the last sword; the home screen's enter() starts it.
                Player.startPrologue();
                GameMenuScreen.newGameRequested = true;
                MapSelectScreen.currentMap = 0;
                canvas.setScreen(canvas.homeScreen);
                break;
            case 1:
                // The slot data is prepared before state 1, whose paint draws the slots.
                Ui.prepareSaveSlots();
                slotCursor = 0;
                state = 1;
                break;
            case 2:
                // quit() stops the loop and the music, then ends the MIDlet.
                canvas.midlet.quit();
                break;
        }
    }
}
