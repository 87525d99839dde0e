package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in-process with no display, as RUNNING.md describes, and sends it keys.
 */
public final class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static GameCanvas canvas;

    public static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--device", "device/240x320.xml", "--appclassloader", "system",
                    "unnamed.GameMIDlet", "--propertiesjad", "game.jad"});
            for (int i = 0; i < 200 && canvas == null; i++) {
                frames(1);
                Object current = display().getCurrent();
                if (current instanceof GameCanvas && ((GameCanvas) current).current != null) {
                    canvas = (GameCanvas) current;
                }
            }
            frames(3);
        }
        return canvas;
    }

    public static GameCanvas canvas() {
        return canvas;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key on the event thread, then lets a few frames run. */
    public static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        frames(3);
    }

    public static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Switches screens the way a screen's own update() does. */
    public static void show(GameScreen screen) {
        canvas.setScreen(screen);
        frames(3);
    }

    /** The text the current screen draws in one frame, one string a line. */
    public static String screenText() {
        final StringBuffer text = new StringBuffer();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }

            public Font getFont() {
                return GameCanvas.font;
            }
        };
        synchronized (canvas) {
            canvas.current.paint(g);
            canvas.current.paintOverlay(g);
        }
        return text.toString();
    }

    public static void frames(int n) {
        try {
            Thread.sleep(60L * n);
        } catch (InterruptedException e) {
        }
    }
}
