package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The help pages when help is true, drawn and driven by the screen that opened it; finished is set
 * once the last page is passed or the right soft key is pressed.
 */
public final class LoadingScreen {
    public boolean finished;
    private final boolean help;
    private int page;
    private GameCanvas canvas;

    public LoadingScreen(GameCanvas canvas, boolean help) {
        this.canvas = canvas;
        this.help = help;
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int action) {
        finished = true;
    }

    public void release() {
        canvas = null;
    }
}
