/*
 * Starts the game, picks the main menu's exit row, and checks that the canvas stopped running and
 * the game MIDlet is no longer current.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.GameHarness.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit from the main menu ends the MIDlet.
 */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        GameCanvas c = start();
        keys(DOWN, 2);
        key(FIRE);
        // Runs a few frames so the exit can take effect before the checks.
        frames(5);
        assertFalse(c.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
