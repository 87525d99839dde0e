/*
 * Keeps a sound volume step from 0 to 9 in static fields and drives the music player at ten times
 * that step. The constructor reads the stored setting, or on first run writes the default of sound
 * on at step 5. handleKey changes the step live and then either saves it or restores the step
 * saved before. The setting is two bytes in record 1 of the record store named setting: a sound-on
 * flag and the step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class VolumeMenu {
    private static final int[] MENU_COLORS = {0, 10831178, 16777215};
    /**
     * volume is the step being edited. savedVolume is the last step loaded or saved, and cancel
     * returns to it.
     */
    private static int volume;
    private static int savedVolume;
    public GameCanvas canvas;

    public VolumeMenu(GameCanvas canvas) {
        try {
            this.canvas = canvas;
            volume = 5;
            savedVolume = 5;
            syncVolumeRecord(false, canvas, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only for -7 (restore the saved step) and for -6 and 8 (save). The step changes
     * on 2 and 5 return false.
     */
    public final boolean handleKey(int action) {
        switch(action) {
            case -7:
                volume = savedVolume;
                canvas.music.setVolume(savedVolume * 10);
                return true;
            case -6:
            case 8:
                if (volume == 0) {
                    syncVolumeRecord(true, canvas, 0);
                } else {
                    syncVolumeRecord(true, canvas, 1);
                }

                return true;
            case 2:
                if (volume > 0) {
                    --volume;
                    canvas.music.setVolume(volume * 10);
                }

                // Reaching step 0 mutes and resets the music, which also forgets the current
                // track.
                if (volume <= 0 && !canvas.music.muted) {
                    canvas.music.setMuted(true);
                    canvas.music.reset();
                }
                break;
            case 5:
                if (volume < 9) {
                    ++volume;
                    canvas.music.setVolume(volume * 10);
                }
        }

        return false;
    }

    /**
     * soundState -1 means a first load with defaults; any other value is the flag stored with the
     * current step. Without forceWrite an existing record is read back. Otherwise the store is
     * deleted and rewritten, using the defaults if it had no records yet. The finally block
     * applies the result: flag 1 unmutes and takes the stored step, and any other flag mutes at
     * step 0.
     */
    private void syncVolumeRecord(boolean forceWrite, GameCanvas canvas, int soundState) {
        byte[] settings = new byte[]{0, 0, 0};
        if (soundState == -1) {
            settings[0] = 1;
            settings[1] = 5;
        } else {
            settings[0] = (byte)soundState;
            settings[1] = (byte)volume;
        }

        try {
            RecordStore store = RecordStore.openRecordStore("setting", true);
            // 0 here means no record has been added since the store was created.
            int recordCount = store.getNextRecordID() - 1;
            if (!forceWrite && recordCount != 0) {
                store.getRecord(1, settings, 0);
                store.closeRecordStore();
            } else {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("setting");
                store = RecordStore.openRecordStore("setting", true);
                if (recordCount == 0) {
                    settings[0] = 1;
                    settings[1] = 5;
                }

                store.addRecord(settings, 0, 2);
                store.closeRecordStore();
            }
        } catch (Exception e) {
        } finally {
            if (settings[0] == 1) {
                canvas.music.setMuted(false);
                volume = settings[1];
            } else {
                canvas.music.setMuted(true);
                volume = 0;
                settings[1] = 0;
            }

        }

        savedVolume = volume;
        canvas.music.setVolume(savedVolume * 10);
    }

    public static void drawVolumeScreen(Graphics g, Image frame) {
        Ui.drawPanel(g, 65, 136, 110, 48, frame, Ui.borderCellSize, Ui.frameColours[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(16246742);
        g.drawString("\u58f0\u97f3\u8bbe\u7f6e", 120, 141, 17);
        g.drawString("\u5c0f", 70, 161, 20);
        g.drawString("\u5927", 170, 161, 24);
        g.setColor(16246742);
        g.fillRect(88, 169, 64, 3);
        g.setColor(4865090);
        g.fillRect(89, 169, 62, 2);
        g.setColor(0);
        // The knob's x is 89 + step * 62 / 9 with integer division. Step 4 gives 116, and step 9
        // gives 151, the right end of the bar.
        g.fillRect(89 + volume * 62 / 9 - 2, 168, 5, 5);
        g.setColor(14605196);
        g.fillRect(89 + volume * 62 / 9 - 1, 169, 3, 3);
    }

    public static int getVolume() {
        return volume * 10;
    }

    public static boolean isSilent() {
        return volume <= 0;
    }
}
