/*
 * Base class for the game's screens. Each subclass draws itself in paint and loads or frees its
 * resources in enter and exit, and may override the empty per-frame, key and overlay hooks.
 * gameAction reads the canvas field, so that field must be set before any key is converted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
    public byte screenId;  // 屏幕ID
    public GameCanvas canvas;  // 游戏画布引用

    public GameScreen() {
        screenId = -1;
    }

    /**
     * 绘制游戏屏幕
     */
    public abstract void paint(Graphics g);

    /**
     * 屏幕进入时调用
     */
    public abstract void enter();

    /**
     * 屏幕退出时调用
     */
    public abstract void exit();


    /**
     * 每帧更新逻辑
     */
    public void update() {
    }

    /**
     * 按键按下时调用
     */
    public void keyPressed(int keyCode) {
    }

    /**
     * 按键松开时调用
     */
    public void keyReleased(int keyCode) {
    }

    /**
     * 绘制额外的覆盖层
     */
    public boolean paintOverlay(Graphics g) {
        // False tells the caller that no overlay was drawn.
        return false;
    }

    /**
     * 在指定位置绘制文字标签
     */
    public static final void drawLabel(final Graphics g, final String text, final int x, final int y) {
        // Anchor 20 is TOP|LEFT, and the text is raised one pixel above the given y.
        g.drawString(text, x, y - 1, 20);
    }

    /**
     * 将原始按键码转换为游戏动作码
     */
    public final int gameAction(final int keyCode) {
        return canvas.getGameAction(keyCode);
    }
}
