package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The help pages (every caller passes help true), drawn and driven by the screen that opened it. Callers pass
 * either raw key codes or game actions, so any key but the right soft key turns the page; finished
 * is set once the last page is passed or on the right soft key.
 */
public final class LoadingScreen {
    private static final String[][] PAGES = {
            {"\u64cd\u4f5c\u8bf4\u660e", "\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u3001\u9009\u62e9", "\u786e\u5b9a\u952e\uff1a\u786e\u8ba4", "\u5de6\u8f6f\u952e\uff1a\u6253\u5f00\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de"},
            {"\u8ff7\u5bab\u63a2\u9669", "\u8d70\u52a8\u65f6\u53ef\u80fd\u9047\u5230\u654c\u4eba", "\u9762\u5bf9\u5b9d\u7bb1\u6309\u786e\u5b9a\u952e\u5f00\u542f", "\u627e\u5230\u51fa\u53e3\u524d\u5f80\u4e0b\u4e00\u5c42", "\u56de\u5230\u5165\u53e3\u53ef\u79bb\u5f00\u8ff7\u5bab"},
            {"\u6218\u6597\u8bf4\u660e", "\u9009\u62e9\u653b\u51fb\u3001\u5251\u6280\u6216\u9003\u8dd1", "\u5251\u6280\u4f1a\u7528\u53bb\u4f7f\u7528\u6b21\u6570", "\u5728\u5bb6\u4e2d\u4fee\u590d\u53ef\u8865\u6ee1", "\u6218\u8d25\u5219\u56de\u5230\u4e3b\u9009\u5355"}};
    public boolean finished;
    private int page;
    private Image frame;

    public LoadingScreen(GameCanvas canvas, boolean help) {
        frame = GameCanvas.loadImage("/db1.png");
    }

    public void paint(Graphics g) {
        Ui.drawPanel(g, 10, 40, 220, 240, frame, Ui.panelCellSize, Ui.frameColours[0]);
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        String[] lines = PAGES[page];
        g.drawString(lines[0], 120, 50, 17);
        for (int i = 1; i < lines.length; i++) {
            g.drawString(lines[i], 24, 60 + 30 * i, 20);
        }
        g.drawString((page + 1) + "/" + PAGES.length, 120, 255, 17);
    }

    public void keyPressed(int key) {
        if (key == -7 || ++page >= PAGES.length) {
            finished = true;
            page = PAGES.length - 1;
        }
    }

    public void release() {
        frame = null;
    }
}
