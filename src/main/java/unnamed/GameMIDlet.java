/*
 * Builds the canvas only on the first startApp(), so a resume after pauseApp() keeps the same
 * game; destroying stops the loop and resets the music player.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one GameCanvas full screen and ends on request.
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // Clearing the flag lets the loop thread end after its current tick.
            canvas.running = false;
            canvas.music.reset();
        }
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
