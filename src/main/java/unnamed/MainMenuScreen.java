package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (lead).
 */
public final class MainMenuScreen extends GameScreen {
    public final void enter() {
    }

    public final void exit() {
    }

    public final void paint(Graphics g) {
    }
}
