package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SKELETON (lead): every member the screens call, empty. The Ui helper replaces the bodies.
 */
public final class Ui {
    public static StringBuffer sb = new StringBuffer();
    public static int musicDelay;
    public static int animPhase;
    public static int panelStyle;
    public static int borderStyle = 1;
    public static int[] frameStyles = {0, 0, 0};
    public static String[] statLabels = {"\u5251", "\u6750\u6599", "\u9b42", "\u9053\u5177"};
    public static Ui dialogBox = new Ui();
    public static String smsAddress;
    public static String smsContent;

    public static byte cycle(boolean forward, byte current, int max) {
        return current;
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, Image frame, int style, int colour) {
    }

    public static void drawHeader(Graphics g, Image frame, String title) {
    }

    public static void drawLabeledPanel(Graphics g, int x, int y, int w, int h, Image frame, int style, int colour, String label) {
    }

    public static void drawList(Graphics g, Image selector, Image frame, String[] items, byte cursor) {
    }

    public static void drawScrollbar(Graphics g, Image arrow, int count, int page, int firstRow) {
    }

    public static void drawStatus(Graphics g, Image panel, Image frame) {
    }

    public static void drawOverlay(Graphics g) {
    }

    public static void showMessage(String text, int x, int y, int w, int h) {
    }

    public void draw(Graphics g, int textColour, int colour, Image frame, int style, Image image, int a, int b, int c, boolean flag) {
    }

    public boolean handleKey(int action) {
        return false;
    }

    public static void setDialog(short[] script, int x, int y, int w, int h, Image image, int imageIndex) {
    }

    public static void drawDialog(Graphics g, Image frame, int style, Image image, int imageIndex, int map, boolean flag) {
    }

    public static boolean handleDialogKey(int action) {
        return false;
    }

    public static void prepareSaveSlots() {
    }

    public static void drawSaveSlots(Graphics g, Image panel, Image frame, Image selector, byte cursor, boolean save) {
    }

    public static void saveToSlot(byte slot) {
    }

    public static boolean loadFromSlot(byte slot) {
        return false;
    }

    public static String loadText(String key, GameCanvas canvas) {
        return "";
    }

    public static void setResult(boolean flag) {
    }

    public static void setSmsText(String text) {
    }

    public static boolean sendSms(String address, String content) {
        return false;
    }

    public static boolean isUnlocked(int sect) {
        return false;
    }

    public static void unlock(int sect) {
    }

    public static void resetState() {
    }
}
