/*
 * Runs the game on one thread: each tick calls update() on the current screen under the canvas
 * lock, then repaints and waits for that paint to finish before sleeping out the rest of the tick.
 * Painting, key handling and screen changes take the same lock, so a screen switch never lands
 * partway through an update, a paint or a key handler. setScreen() always calls exit() on the old
 * screen before enter() on the new one. The constructor reads both data files and builds every
 * screen before start() launches the loop.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas: runs the loop, hands keys to the current screen and holds the screens, the music
 * player and the settings menu.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static Font font;

    public GameMIDlet midlet;
    public MusicPlayer music;
    public VolumeMenu settingsMenu;
    public LoadingScreen helpScreen;
    public BattleScreen battleScreen;
    public MapSelectScreen mapSelectScreen;
    public GameMenuScreen homeScreen;
    public MainMenuScreen mainMenuScreen;
    public DungeonScreen mazeScreen;
    public GameScreen current;
    public volatile boolean running;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getDefaultFont();
        GameData.loadMain(new DataInputStream(getClass().getResourceAsStream("/main.dat")));
        GameData.loadExtra(new DataInputStream(getClass().getResourceAsStream("/extra.dat")));
        music = new MusicPlayer();
        // VolumeMenu reads the "setting" store and applies it to music.
        settingsMenu = new VolumeMenu(this);
        battleScreen = new BattleScreen();
        mapSelectScreen = new MapSelectScreen();
        homeScreen = new GameMenuScreen();
        mainMenuScreen = new MainMenuScreen();
        mazeScreen = new DungeonScreen();
        // current is still null here, so no exit() runs and the main menu's enter() is the first
        // screen call.
        setScreen(mainMenuScreen);
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("image:" + path + " " + e);
            return null;
        }
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public synchronized void setScreen(GameScreen screen) {
        if (current != null) {
            current.exit();
        }
        // The back-reference is set before enter() so the screen can reach the music player and
        // other screens from its first call.
        screen.canvas = this;
        current = screen;
        screen.enter();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            synchronized (this) {
                current.update();
            }
            repaint();
            serviceRepaints();
            // The tick aims at 50 ms, e.g. 30 ms of work sleeps 20, while 48 ms of work leaves 2
            // and is raised to the 5 ms minimum.
            long rest = 50 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        current.paint(g);
        // The clip is reset because the screen's paint may leave a narrower one, which would cut
        // off the overlay.
        g.setClip(0, 0, 240, 320);
        current.paintOverlay(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        current.keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        current.keyReleased(keyCode);
    }

    /**
     * The soft keys come through as -6 and -7, which the screens compare with game actions.
     */
    public int getGameAction(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        try {
            // Codes that are not valid keys throw here and become 0, which matches none of the
            // actions the screens test.
            return super.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
