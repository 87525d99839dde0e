/*
 * Runs the world-map screen, where the player steps through nine map nodes, picks a maze, opens a
 * system menu (save, status, settings, help, main menu) or challenges a sect master. One state
 * byte decides what paint draws and how keyPressed reacts. keyPressed mostly moves cursors and
 * sets actionPending, and update then carries out the choice, runs the slide animation between
 * nodes and starts battles or other screens. The static currentMap and subState outlive the
 * screen, so when a battle returns, enter() resumes the challenge flow where it stopped. Images
 * are loaded in enter() and dropped in exit().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapSelectScreen extends GameScreen {
    /**
     * Kept within 0 to chapterProgress >> 1, so only open mazes can be chosen.
     */
    private byte mazeCursor;    // 迷宫选择的光标位置
    /**
     * Static, so the selected node outlives screen changes. Ranges 0 to 8 and indexes
     * scrollOffsets, mapNames, GameData.masterNames and nodePositions (times two).
     */
    public static byte currentMap = 0;  // 当前选中的地图索引
    private byte previousMap;  // 上一个选中的地图索引
    private byte menuCursor;  // 当前选中的菜单项
    /**
     * Values used: 0 map, 1 slide animation, 2 maze list, 3 system menu, 4 save slots, 5 settings,
     * 6 help, 7 challenge, 8 save before main menu, 9 leave for main menu, 10 status, 11 SMS
     * confirm.
     */
    private byte state;        // 当前屏幕状态（地图选择、动画、子菜单等）
    private byte slotCursor;  // 存档栏位的光标位置
    private int scrollX;       // 地图滚动偏移量
    private int slideX;        // 指示器平移偏移量 X
    private int slideY;        // 指示器平移偏移量 Y
    /**
     * Number of 4-pixel scroll frames between the two nodes. Zero sends update down the
     * vertical-only slide path.
     */
    private int slideSteps;  // 指示器滑动步数
    /**
     * Values used: 0 check, 1 confirm, 2 refused, 3 pre-battle dialog, 4 back from battle, 5
     * after-battle dialog, 6 second battle, 7 closing dialog. Static so enter() can read it after
     * a battle screen returns.
     */
    public static byte subState;  // 挑战流程的子状态
    /**
     * Set by keyPressed and consumed by update on the next frame, which performs the confirmed
     * action.
     */
    private boolean actionPending;  // 延迟执行的操作标志
    public static boolean savePromptPending = false;  // 进入时是否先显示存档选择
    /**
     * True when the chosen sect is already beaten. The battle is then a replay and no follow-up
     * dialog plays.
     */
    public boolean sectCleared = false;  // 是否已通过该门派的挑战

    public Image mapTileA;         // 地图背景图片
    public Image mapTileB;         // 地图背景图片
    public Image mapSelector;      // 地图选择指示器图片
    public Image menuIcon;         // 菜单按钮图标
    public Image menuSelector;    // 菜单选择框图片
    public Image frameImage;  // 菜单边框图片（db2）
    public Image panelImage;        // 对话框边框图片（db1）

    public int selectorX;  // 菜单选择框 X 坐标
    public int selectorBaseY;  // 菜单选择框基准 Y 坐标
    public int labelY;  // 地图名称标签 Y 坐标（根据指示器位置调整）

    // 每个地图节点的坐标，按 (x, y) 成对存放
    public static final short[] nodePositions = {414, 177, 324, 140, 420, 260, 196, 120, 242, 40, 384, 58, 265, 206, 130, 264, 140, 95};
    // 每个地图的滚动偏移量
    public static final short[] scrollOffsets = {240, 204, 240, 76, 122, 240, 145, 0, 10};
    // 地图名字
    public static final String[] mapNames = {"\u5bb6", "\u4e94\u884c\u4e7e\u5764\u51a2", "\u6cf0\u5c71\u6d3e",
            "\u6052\u5c71\u6d3e", "\u8861\u5c71\u6d3e", "\u5d69\u5c71\u6d3e", "\u534e\u5c71\u6d3e", "\u5c11\u6797\u6b63\u5b97", "\u6843\u82b1\u5c9b"};
    // 迷宫名字
    public static final String[] mazeNames = {"\u5343\u80dc\u5c9b", "\u706b\u9e9f\u6d1e", "\u5fc5\u5362\u5ca9",
            "\u79b9\u795e\u51a2", "\u6f5c\u9f99\u6e0a", "\u627f\u5f71\u5c71", "\u8f69\u8f95\u5893"};
    /**
     * menuCursor indexes this list, and update's state 3 switch maps each index to its action.
     * Entry 3 also serves as the settings header.
     */
    public static final String[] systemMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u50a8\u5b58\u8fdb\u5ea6",
            "\u4eba\u7269\u72b6\u6001", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u9009\u5355"};

    /**
     * 进入地图选择屏幕，初始化状态
     */
    public final void enter() {
        previousMap = 0;
        state = 0;
        // 需要先存档时，直接进入存档选择
        if (savePromptPending) {
            savePromptPending = false;
            // Same slot preparation as the menu's save item, done before the slot panel is shown.
            Ui.prepareSaveSlots();
            // Three save slots; slotCursor runs 0..2.
            state = 8;
            slotCursor = 0;
        }
        mazeCursor = 0;
        scrollX = 0;
        slideX = 0;
        slideY = 0;
        mapTileA = GameCanvas.loadImage("/map1.png");           // 加载地图背景
        mapTileB = GameCanvas.loadImage("/map2.png");
        mapSelector = GameCanvas.loadImage("/mapselector.png");    // 加载地图指示器
        menuIcon = GameCanvas.loadImage("/menuicon.png");      // 加载菜单图标
        menuSelector = GameCanvas.loadImage("/menuselector.png");        // 加载菜单选择框
        frameImage = GameCanvas.loadImage("/db2.png");            // 加载菜单边框
        panelImage = GameCanvas.loadImage("/db1.png");           // 加载对话框边框
        // 计算选择框位置
        selectorX = 80 + menuSelector.getWidth() - 11;
        selectorBaseY = 122;
        labelY = 302;

        // 当前位于门派地图时，继续挑战流程
        if (currentMap >= 2) {
            // This runs after the savePromptPending check, so standing on a sect map (index 2 or higher)
            // overrides state 8 with the challenge flow.
            state = 7;
            // subState 6 is set just before the second battle, so seeing it here means that battle
            // has just ended.
            if (subState == 6) {
                // Each sect map owns three dialogScripts entries at (currentMap - 2) * 3 + 1, + 2
                // and + 3: before the challenge, after the first battle and after the second. Map
                // 4 uses 7, 8 and 9.
                Ui.setDialog(GameData.dialogScripts[(currentMap - 2) * 3 + 3], 7, 241, 226, 72, null, -1);
                subState = 7;
            } else {
                // Any other return, such as from the first battle, resumes at subState 4, where
                // update decides whether an after-battle dialog follows.
                subState = 4;
            }
        }
        Ui.resetState();
        actionPending = false;
    }

    /**
     * 退出地图选择屏幕，释放资源
     */
    public final void exit() {
        mapTileA = null;
        mapTileB = null;
        mapSelector = null;
        menuIcon = null;
        menuSelector = null;
        frameImage = null;
        panelImage = null;
        actionPending = false;
        // Music stays muted until update counts Ui.musicDelay down from 1 and restarts it.
        super.canvas.music.setMuted(true);
        Ui.musicDelay = 1;
        Player.recalcStats();
    }

    /**
     * 绘制地图选择屏幕
     */
    public final void paint(final Graphics g) {
        // tileB sits 240 pixels right of tileA, and both shift left by the selected map's offset.
        // Map 0's offset of 240 puts tileA at -240 and tileB at 0. Anchor 20 is TOP|LEFT.
        g.drawImage(mapTileA, -scrollOffsets[currentMap], 0, 20);
        g.drawImage(mapTileB, 240 - scrollOffsets[currentMap], 0, 20);

        switch (state) {
            case 0:  // 正常地图导航
                // Map 0 puts the selector at 414 - 240 = 174, 177.
                g.drawImage(mapSelector, nodePositions[currentMap * 2] - scrollOffsets[currentMap], nodePositions[currentMap * 2 + 1], 20);
                Ui.drawPanel(g, 80, labelY + 1, 80, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                g.setColor(16777215);
                // 绘制地图名称居中显示
                g.drawString(mapNames[currentMap], 240 - 16 * mapNames[currentMap].length() >> 1, labelY - 6, 20);
                // 绘制菜单图标（左下角）
                g.drawImage(menuIcon, 0, 320 - menuIcon.getHeight(), 20);
                break;

            case 1:  // 地图切换动画状态
                // Redrawn over the base tiles with an offset that moves from the previous map's
                // offset toward the current one's as update changes scrollX.
                g.drawImage(mapTileA, -(scrollOffsets[previousMap] + scrollX), 0, 20);
                g.drawImage(mapTileB, 240 - (scrollOffsets[previousMap] + scrollX), 0, 20);
                // The selector starts at the previous node and reaches the current node as slideX
                // and slideY reach the full distance.
                g.drawImage(mapSelector, nodePositions[previousMap << 1] + slideX - (scrollOffsets[previousMap] + scrollX), nodePositions[previousMap * 2 + 1] + slideY, 20);
                break;

            case 2:  // 迷宫选择菜单
            {
                Ui.drawHeader(g, frameImage, "\u9009\u62e9\u8ff7\u5bab");
                Ui.drawList(g, menuSelector, frameImage, mazeNames, mazeCursor);
                // With seven mazes this gives (320 - 143) >> 1 = 88, the top of a 22-pixel-per-row
                // list centred vertically.
                int menuY = (320 - (22 * mazeNames.length - 11)) >> 1;
                g.setColor(8421504);
                // 尚未开放的迷宫以灰色绘制
                for (int i = (Player.chapterProgress >> 1) + 1; i < mazeNames.length; i++) {
                    // Grey text drawn over every maze past index chapterProgress >> 1. Anchor 17 is
                    // TOP|HCENTER.
                    g.drawString(mazeNames[i], 120, menuY + 22 * i - 6, 17);
                }
            }
            break;

            case 3:  // 系统菜单状态
                Ui.drawHeader(g, frameImage, "\u7cfb\u7edf\u83dc\u5355");
                Ui.drawList(g, menuSelector, frameImage, systemMenuItems, menuCursor);
                break;

            case 4:  // 储存进度的存档选择
            case 8:  // 返回主菜单前的存档选择
                // Both states use the same panel. They differ only in what confirm and cancel lead
                // to.
                Ui.drawSaveSlots(g, panelImage, frameImage, menuSelector, slotCursor, true);
                break;

            case 5:  // 游戏设置
                Ui.drawHeader(g, frameImage, systemMenuItems[3]);
                VolumeMenu.drawVolumeScreen(g, frameImage);
                break;

            case 6:  // 游戏帮助
                // The help screen is created by the system menu's help item just before state 6 is
                // entered.
                super.canvas.helpScreen.paint(g);
                break;

            case 7:  // 地图挑战状态
                // subStates 0, 4 and 6 add nothing over the map, because update moves on from them
                // without waiting for a key.
                switch (subState) {
                    case 4:
                        break;
                    case 1:  // 确认是否挑战（是/否）
                        Ui.drawPanel(g, 10, 256, 220, 54, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        // Ui.sb is shared and must be emptied before reuse.
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("要挑战");
                        Ui.sb.append(mapNames[currentMap]);
                        Ui.sb.append("掌门");
                        Ui.sb.append(GameData.masterNames[currentMap]);
                        Ui.sb.append("?");
                        g.drawString(Ui.sb.toString(), 120, 264, 17);
                        g.drawString("是", 10, 292, 20);
                        // Anchor 24 is TOP|RIGHT, so the text ends at x 230.
                        g.drawString("否", 230, 292, 24);
                        break;

                    case 3:  // 挑战前对话
                        // subStates 3, 5 and 7 draw the same box. Its text comes from the last
                        // Ui.setDialog call.
                        Ui.drawDialog(g, panelImage, Ui.panelCellSize, null, -1, currentMap, true);
                        break;

                    case 7:  // 对话
                        Ui.drawDialog(g, panelImage, Ui.panelCellSize, null, -1, currentMap, true);
                        break;

                    case 5:  // 对话
                        Ui.drawDialog(g, panelImage, Ui.panelCellSize, null, -1, currentMap, true);
                        break;

                    case 2:  // 尚不能挑战的提示
                        Ui.drawPanel(g, 10, 256, 220, 54, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("尚不能挑战");
                        Ui.sb.append(mapNames[currentMap]);
                        Ui.sb.append("掌门！");
                        g.drawString(Ui.sb.toString(), 120, 264, 17);
                        g.drawString("返回", 230, 292, 24);
                        break;
                }
                break;

            case 10:  // 查看角色状态
                Ui.drawHeader(g, frameImage, "\u72b6\u6001");
                Ui.drawStatus(g, panelImage, frameImage);
                break;

            case 11:  // 短信确认
                // Draws the message box set up when update entered state 11.
                Ui.dialogBox.draw(g, 16777215, Ui.frameColours[0], panelImage, Ui.panelCellSize, null, -1, -1, -1, false);
                Ui.drawLabeledPanel(g, 11, 292, 16, 18, panelImage, Ui.panelCellSize, Ui.frameColours[0], "是");
                Ui.drawLabeledPanel(g, 214, 292, 16, 18, panelImage, Ui.panelCellSize, Ui.frameColours[0], "否");
                break;
        }
    }

    /**
     * 处理键盘按下事件
     */
    public final void keyPressed(final int keyCode) {
        // Converted once; every state below switches on the action, not the raw key code.
        int action = gameAction(keyCode);

        switch (state) {
            // 正常地图导航状态
            case 0:
                switch (action) {
                    case -6:  // 左软键：打开系统菜单
                        state = 3;
                        menuCursor = 0;
                        break;
                    case 1:  // 向上/右键：下一张地图
                    case 5:
                        // Post-increment keeps the old index in previousMap, and map 8 wraps to 0.
                        previousMap = currentMap++;
                        if (currentMap > 8) {
                            currentMap = 0;
                        }
                        state = 1;
                        // Clears the offsets left by the last animation so the new slide starts at
                        // the previous node.
                        scrollX = slideX = slideY = 0;
                        // Going from map 0 to map 1 gives |204 - 240| / 4 = 9 frames.
                        slideSteps = Math.abs(scrollOffsets[currentMap] - scrollOffsets[previousMap]) / 4;
                        break;
                    case 2:  // 向下/左键：上一张地图
                    case 6:
                        previousMap = currentMap;
                        --currentMap;
                        if (currentMap < 0) {
                            // Map 0 wraps back to map 8.
                            currentMap = 8;
                        }
                        state = 1;
                        scrollX = slideX = slideY = 0;
                        slideSteps = Math.abs(scrollOffsets[currentMap] - scrollOffsets[previousMap]) / 4;
                        break;
                    case 8:  // 中间键：进入对应地图功能
                        switch (currentMap) {
                            case 0:  // 回"家"
                                super.canvas.setScreen(super.canvas.homeScreen);
                                break;
                            case 1:  // 五行乾坤冢：选择迷宫
                                state = 2;
                                break;
                            case 2:  // 各门派：挑战掌门
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                state = 7;
                                // Starting at subState 0 makes update check on the next frame
                                // whether this sect may be challenged.
                                subState = 0;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Nodes above y 170 put the name label at the bottom (302) and lower nodes put it
                // at the top (11): map 1 at y 140 gives 302, map 0 at y 177 gives 11.
                labelY = nodePositions[currentMap * 2 + 1] < 170 ? 302 : 11;
                break;

            case 1:  // 地图切换动画期间，按确认键结束动画
                // Skips the slide; state 0 draws everything at the current map's offset directly.
                if (action == 8) state = 0;
                break;

            case 2:  // 迷宫选择菜单
                switch (action) {
                    case 1:  // 向上
                    case 2:
                        --mazeCursor;
                        if (mazeCursor < 0) {
                            // Only mazes 0..chapterProgress >> 1 are open, so the cursor wraps within
                            // that range.
                            mazeCursor = (byte) (Player.chapterProgress >> 1);
                        }
                        break;
                    case 5:  // 向下
                    case 6:
                        ++mazeCursor;
                        if (mazeCursor > (Player.chapterProgress >> 1)) {
                            mazeCursor = 0;
                        }
                        break;
                    case -7:  // 右键：返回地图导航
                        state = 0;
                        break;
                    case -6:  // 左键：确认
                    case 8:  // 中间键：确认
                        // update starts the chosen level on its next frame.
                        actionPending = true;
                        break;
                }
                break;

            // 系统菜单
            case 3:
                switch (action) {
                    case 1:  // 方向上
                        --menuCursor;
                        if (menuCursor < 0) {
                            // Wraps from the first item to the last, index 5.
                            menuCursor = (byte) (systemMenuItems.length - 1);
                        }
                        break;
                    case 6:  // 方向下
                        ++menuCursor;
                        if (menuCursor > systemMenuItems.length - 1) {
                            menuCursor = 0;
                        }
                        break;
                    case -6:  // 左键：确认选择
                    case 8:
                        actionPending = true;
                        break;
                    case -7:  // 右键：返回地图
                        state = 0;
                        break;
                }
                break;

            // 存档选择界面
            case 4:
                switch (action) {
                    case 1:  // 方向上
                        --slotCursor;
                        if (slotCursor < 0) {
                            slotCursor = 2;
                        }
                        break;
                    case 6:  // 方向下
                        ++slotCursor;
                        if (slotCursor > 2) {
                            slotCursor = 0;
                        }
                        break;
                    case -6:  // 左键：确认
                    case 8:
                        actionPending = true;
                        break;
                    case -7:  // 右键：返回系统菜单
                        state = 3;
                        break;
                }
                break;

            // 游戏设置
            case 5:
                try {
                    // A true result means the settings view was closed. The player returns to the
                    // menu, and the chosen mute and volume are applied before music restarts. If
                    // an exception is thrown, the state stays 5.
                    if (super.canvas.settingsMenu.handleKey(action)) {
                        state = 3;
                        super.canvas.music.setMuted(VolumeMenu.isSilent());
                        super.canvas.music.setVolume(VolumeMenu.getVolume());
                        super.canvas.music.play(1, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:  // 游戏帮助
                // Receives the game action, not the raw key code.
                super.canvas.helpScreen.keyPressed(action);
                break;

            case 7:  // 地图挑战选项
                switch (subState) {
                    case 1:  // 确认是否挑战
                        switch (action) {
                            case -6:  // 左键：确认挑战
                                // Plays the dialog chosen in update's subState 0. The battle
                                // starts once it ends.
                                subState = 3;
                                return;
                            case -7:  // 右键：取消
                                state = 0;
                                return;
                        }
                        break;

                    case 3:  // 挑战前对话
                        // The code treats a false result as the dialog being over, and update then
                        // starts the battle.
                        if (!Ui.handleDialogKey(action)) {
                            actionPending = true;
                            return;
                        }
                        break;

                    case 5:  // 对话结束后，少林正宗继续下一段流程
                        if (!Ui.handleDialogKey(action)) {
                            // Only map 7 goes on to a second battle; every other map returns to
                            // the map view.
                            if (7 != currentMap) {
                                state = 0;
                                return;
                            }
                            state = 7;
                            // subState 6 makes update start the second battle on the next frame.
                            subState = 6;
                        }
                        break;

                    case 2:  // 尚不能挑战：任意键返回
                        state = 0;
                        return;

                    case 7:
                        if (!Ui.handleDialogKey(action)) {
                            // Ends the closing dialog that enter() plays after the second battle.
                            state = 0;
                            return;
                        }
                        break;
                }
                break;

            case 8:  // 返回主菜单前的存档选择
                switch (action) {
                    case 1:  // 方向上
                        --slotCursor;
                        if (slotCursor < 0) {
                            slotCursor = 2;
                        }
                        break;
                    case 6:  // 方向下
                        ++slotCursor;
                        if (slotCursor > 2) {
                            slotCursor = 0;
                        }
                        break;
                    case -6:  // 左键：确认
                    case 8:
                        actionPending = true;
                        break;
                    case -7:  // 右键：不存档直接返回
                        // State 9 leaves for the main menu on the next update without saving.
                        state = 9;
                        break;
                }
                break;

            case 10:  // 角色状态查看
                // Any key closes the status view.
                state = 3;
                break;

            case 11:  // 短信确认
                switch (action) {
                    case -6:  // 左键：确认
                        actionPending = true;
                        break;
                    case -7:  // 右键：取消
                        state = 0;
                        break;
                    case 1:  // 方向键
                    case 6:
                        // Up and down scroll the message box.
                        Ui.dialogBox.handleKey(action);
                        break;
                }
                break;
        }
    }

    /**
     * 每帧更新逻辑
     */
    public final void update() {
        int delta;

        // Counts frames down. At zero, mute and volume from VolumeMenu are reapplied and music 1
        // is played again, the same steps as closing settings. exit() sets the count to 1.
        if (Ui.musicDelay > 0) {
            --Ui.musicDelay;
            if (Ui.musicDelay == 0) {
                super.canvas.music.setMuted(VolumeMenu.isSilent());
                super.canvas.music.setVolume(VolumeMenu.getVolume());
                super.canvas.music.play(1, -1);
            }
        }

        switch (state) {
            case 0:
                break;

            case 1:  // 地图切换动画
                if (slideSteps != 0) {
                    // From map 0 to map 1, offsets 240 to 204: scrollX falls by 4 each frame and
                    // reaches -36 after 9 frames, when 240 - 36 <= 204 ends the animation.
                    if (MapSelectScreen.scrollOffsets[previousMap] > MapSelectScreen.scrollOffsets[currentMap]) {
                        scrollX -= 4;
                        if (MapSelectScreen.scrollOffsets[previousMap] + scrollX <= MapSelectScreen.scrollOffsets[currentMap]) {
                            state = 0;
                        }
                    } else if (MapSelectScreen.scrollOffsets[previousMap] < MapSelectScreen.scrollOffsets[currentMap]) {
                        scrollX += 4;
                        if (MapSelectScreen.scrollOffsets[previousMap] + scrollX >= MapSelectScreen.scrollOffsets[currentMap]) {
                            state = 0;
                        }
                    }
                    delta = MapSelectScreen.nodePositions[currentMap << 1] - MapSelectScreen.nodePositions[previousMap << 1];
                    // Scales the node distance by progress |scrollX| / (slideSteps * 4). From map
                    // 0 to map 1 the first frame gives -90 * 4 / 36 = -10 and the last gives -90.
                    slideX = delta * Math.abs(scrollX) / (slideSteps * 4);
                    delta = MapSelectScreen.nodePositions[(currentMap << 1) + 1] - MapSelectScreen.nodePositions[(previousMap << 1) + 1];
                    slideY = delta * Math.abs(scrollX) / (slideSteps * 4);
                    return;
                }
                // 地图不需要滚动时，按纵向距离移动指示器
                delta = Math.abs(MapSelectScreen.nodePositions[currentMap * 2 + 1] - MapSelectScreen.nodePositions[previousMap * 2 + 1]) / 4;
                if (MapSelectScreen.nodePositions[previousMap * 2 + 1] > MapSelectScreen.nodePositions[currentMap * 2 + 1]) {
                    slideY -= 4;
                    if (MapSelectScreen.nodePositions[previousMap * 2 + 1] + slideY <= MapSelectScreen.nodePositions[currentMap * 2 + 1]) {
                        state = 0;
                    }
                } else {
                    slideY += 4;
                    if (MapSelectScreen.nodePositions[previousMap * 2 + 1] + slideY >= MapSelectScreen.nodePositions[currentMap * 2 + 1]) {
                        state = 0;
                    }
                }
                slideX = (MapSelectScreen.nodePositions[currentMap << 1] - MapSelectScreen.nodePositions[previousMap << 1]) * Math.abs(slideY) / (delta * 4);
                return;

            case 2:  // 迷宫选择确认
                if (actionPending) {
                    actionPending = false;
                    // mazeCursor can only hold an open maze index.
                    super.canvas.mazeScreen.startLevel(mazeCursor);
                    canvas.setScreen(super.canvas.mazeScreen);
                    return;
                }
                break;

            case 3:  // 系统菜单确认
                if (actionPending) {
                    actionPending = false;
                    switch (menuCursor) {
                        case 0:  // 继续游戏
                            state = 0;
                            break;
                        case 1:  // 储存进度
                            Ui.prepareSaveSlots();
                            state = 4;
                            slotCursor = 0;
                            break;
                        case 2:  // 人物状态
                            Player.recalcStats();
                            state = 10;
                            break;
                        case 3:  // 游戏设置
                            state = 5;
                            break;
                        case 4:  // 游戏帮助
                            // A fresh help screen is built each time; it is released and cleared
                            // once it reports finished.
                            super.canvas.helpScreen = new LoadingScreen(super.canvas, true);
                            state = 6;
                            break;
                        case 5:  // 回主菜单
                            // Leaves without a save prompt. State 8 is reached only through
                            // savePromptPending in enter().
                            canvas.setScreen(super.canvas.mainMenuScreen);
                            break;
                    }
                    return;
                }
                break;

            case 4:  // 存档确认
                if (actionPending) {
                    actionPending = false;
                    // Saves to the chosen slot and returns to the system menu.
                    Ui.saveToSlot(slotCursor);
                    state = 3;
                    return;
                }
                break;

            case 6:  // 游戏帮助
                if (super.canvas.helpScreen.finished) {
                    super.canvas.helpScreen.release();
                    super.canvas.helpScreen = null;
                    state = 3;
                    return;
                }
                break;

            case 7:  // 地图挑战状态
                switch (subState) {
                    case 0:  // 判断挑战
                        // chapterProgress >> 1 is the number of sects passed and chapterProgress % 2 marks the
                        // current one as beaten. With chapterProgress 5, map 5 needs 3 and is refused,
                        // while map 4 counts as cleared.
                        if (Player.chapterProgress >> 1 < currentMap - 2) {  // 进度不足，无法挑战
                            subState = 2;
                            return;
                        }

                        // The SMS check applies only after the first sect is passed. The unlock
                        // flag is at currentMap - 3, so map 4 checks flag 1.
                        if (Player.chapterProgress >> 1 > 0 && !Ui.isUnlocked(currentMap - 3)) {  // 尚未解锁，显示短信提示
                            Ui.showMessage(Ui.loadText("SMS-Intro8", super.canvas), 7, 62, 226, 90);
                            // State 11 shows the message and waits for the left or right soft key.
                            state = 11;
                            return;
                        }

                        subState = 1;  // 允许挑战
                        // Replays use the second-to-last dialogScripts entry and set sectCleared
                        // so no follow-up dialog plays after the battle.
                        if (Player.chapterProgress >> 1 > currentMap - 2 || Player.chapterProgress >> 1 == currentMap - 2 && Player.chapterProgress % 2 == 1) {  // 已通关
                            Ui.setDialog(GameData.dialogScripts[GameData.dialogScripts.length - 2], 7, 241, 226, 72, null, -1);
                            sectCleared = true;
                        } else {  // 尚未通关
                            Ui.setDialog(GameData.dialogScripts[(currentMap - 2) * 3 + 1], 7, 241, 226, 72, null, -1);
                            sectCleared = false;
                        }
                        return;

                    case 3:  // 对话结束，进入战斗
                        // Set when the pre-battle dialog ended in keyPressed.
                        if (actionPending) {
                            // Map 8 passes -1 where the other maps pass prevIndex of their
                            // sectMasters entry.
                            if (currentMap < 8) {
                                super.canvas.battleScreen.setup(GameData.prevIndex(GameData.sectMasters[currentMap - 2]), GameData.sectMasters[currentMap - 2], GameData.prevIndex(GameData.sectMasters[currentMap - 2]), currentMap - 2, false, currentMap - 2);
                            } else {
                                super.canvas.battleScreen.setup(-1, GameData.sectMasters[currentMap - 2], -1, currentMap - 2, false, currentMap - 2);
                            }
                            // When the battle ends, enter() runs again and sets subState 4, or
                            // after the second battle plays the closing dialog.
                            canvas.setScreen(super.canvas.battleScreen);
                        }
                        break;

                    case 4:  // 战斗结束后
                        // Replays go straight back to the map with no dialog.
                        if (sectCleared) {
                            state = 0;
                            return;
                        }
                        subState = 5;
                        // keyPressed's subState 5 handling decides what follows this dialog.
                        Ui.setDialog(GameData.dialogScripts[(currentMap - 2) * 3 + 2], 7, 241, 226, 72, null, -1);
                        return;

                    case 6:  // 进入下一场战斗
                        super.canvas.battleScreen.setup(-1, GameData.sectMasters[currentMap - 2] + 1, -1, currentMap - 2, false, currentMap - 2);
                        // The second battle uses the next sectMasters value. enter() sees subState
                        // 6 on return.
                        canvas.setScreen(super.canvas.battleScreen);
                        break;
                }
                // Every challenge subState ends the update here, so the generic breaks below are
                // never reached from state 7.
                return;

            case 8:  // 返回主菜单前的存档确认
                if (actionPending) {
                    actionPending = false;
                    Ui.saveToSlot(slotCursor);
                    // Saves, then state 9 moves to the main menu on the next frame.
                    state = 9;
                    return;
                }
                break;

            case 9:  // 返回主菜单
                // Reached from state 8, either after saving or by skipping the save.
                super.canvas.setScreen(super.canvas.mainMenuScreen);
                return;

            case 11:  // 短信确认处理
                if (actionPending) {
                    actionPending = false;
                    boolean ok;
                    Ui.setResult(true);
                    Ui.setSmsText(Ui.loadText(Ui.sb.toString(), super.canvas));
                    // On success this sect's flag is unlocked and the flow reruns the subState 0
                    // check, which now passes. On failure the player returns to the map.
                    if (ok = Ui.sendSms(Ui.smsAddress, Ui.smsContent)) {
                        Ui.unlock(currentMap - 3);
                        state = 7;
                        subState = 0;
                    } else {
                        state = 0;
                    }
                    break;
                }
                break;
        }
    }

    /**
     * 绘制额外覆盖图层
     */
    public final boolean paintOverlay(Graphics g) {
        // Always draws Ui's overlay and reports true, unlike the base class, which reports false.
        Ui.drawOverlay(g);
        return true;
    }
}
