package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The paging and ending rules the screens rest on: the text box, the scripted dialog, cycle.
 */
public class UiTest {
    @BeforeClass
    public static void start() {
        org.microemu.app.Headless.main(new String[0]);
        GameCanvas.font = Font.getDefaultFont();
    }

    @Test
    public void textBoxPagesWithUpDownAndEndsOnFireAfterLastPage() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            text.append('\u5251');
        }
        // As the SMS page and GameMenuScreen state 13/14 open it.
        Ui.showMessage(text.toString(), 7, 40, 226, 90);
        Image screen = Image.createImage(240, 320);
        Ui.dialogBox.draw(screen.getGraphics(), 16777215, Ui.frameColours[0], Image.createImage("/db1.png"), Ui.panelCellSize, null, -1, -1, -1, false);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 100, 129, 1, 1);
        assertEquals(Ui.frameColours[0], pixel[0] & 0xffffff);
        // One long line is wrapped into more than one page: fire turns the first page.
        assertTrue(Ui.dialogBox.handleKey(8));
        // Up and down (the SMS confirm pages) never end the box.
        for (int i = 0; i < 30; i++) {
            assertTrue(Ui.dialogBox.handleKey(6));
        }
        assertTrue(Ui.dialogBox.handleKey(1));
        assertTrue(Ui.dialogBox.handleKey(8));
        assertFalse(Ui.dialogBox.handleKey(8));

        Ui.showMessage("\u5251", 7, 241, 226, 72);
        assertFalse(Ui.dialogBox.handleKey(8));
    }

    @Test
    public void dialogStepsThroughItsLinesAndEnds() {
        GameData.storyDefs = new EffectDef[3];
        for (int i = 0; i < 3; i++) {
            GameData.storyDefs[i] = new EffectDef();
            GameData.storyDefs[i].text = "line" + i;
        }
        Ui.setDialog(new short[] {2, 0}, 7, 241, 226, 72, null, -1);
        assertEquals(0, Ui.scriptLine);
        assertTrue(Ui.handleDialogKey(6));
        assertEquals(0, Ui.scriptLine);
        assertTrue(Ui.handleDialogKey(8));
        assertEquals(1, Ui.scriptLine);
        assertFalse(Ui.handleDialogKey(8));
    }

    @Test
    public void cycleWrapsAndKeepsAnEmptyListAtMinusOne() {
        assertEquals(0, Ui.cycle(true, (byte) 2, 2));
        assertEquals(2, Ui.cycle(false, (byte) 0, 2));
        assertEquals(1, Ui.cycle(false, (byte) 2, 2));
        assertEquals(-1, Ui.cycle(true, (byte) -1, -1));
    }
}
