package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (lead): the battle helper replaces this.
 */
public final class BattleScreen extends GameScreen {

    public final void setup(int left, int middle, int right, int level, boolean random, int boss) {
    }

    public final void enter() {
    }

    public final void exit() {
    }

    public final void paint(Graphics g) {
    }
}
