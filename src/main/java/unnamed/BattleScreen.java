package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle started by the dungeon, the sect challenges and the prologue through setup().
 * state: 0 command menu, 1 target choice, 2 a round playing, 3 result message. Key handlers only
 * set flags or cursors, and update() carries out the action on the next frame.
 */
public final class BattleScreen extends GameScreen {
    private byte state;            // 战斗状态
    private byte menuCursor;       // 指令光标：0 攻击，1..actionCount 剑技，最后一项逃跑
    private byte menuTop;          // 指令列表的首行
    private byte targetCursor;     // 目标位置 0..2
    private boolean actionPending; // 延迟执行的操作标志
    private int chosenAction;      // -1 普通攻击，否则为 actionIds 的下标
    private byte[] order = new byte[4];  // 本回合行动顺序，3 是玩家
    private byte orderCount;
    private byte orderIndex;
    private int timer;
    private String message;        // 当前行动的文字
    private byte result;           // 0 未结束，1 胜利，2 失败，3 逃跑

    public int[] enemyIds = new int[3];     // enemyDefs 下标，-1 为空位
    public short[] enemyHp = new short[3];  // 敌人剩余生命
    public int background;      // 背景颜色 0..6
    public boolean random; // 迷宫遇敌，可逃跑
    public int boss;       // 掌门的门派序号，-1 普通，-2 序章

    public Image panelImage;   // db1
    public Image frameImage;  // db2

    // 每个迷宫/门派的背景颜色
    private static final int[] backColours = {0x203050, 0x502020, 0x404040, 0x302050, 0x103040, 0x304020, 0x000000};
    private static final int[] enemyColours = {0x80c060, 0xc06060, 0x6080c0};

    /**
     * left, middle and right are enemyDefs indices (-1 = empty place); background picks the background colour;
     * random allows flight; boss is the sect index of a sect master, -1 ordinary, -2 the prologue.
     */
    public final void setup(int left, int middle, int right, int background, boolean random, int boss) {
        enemyIds[0] = left;
        enemyIds[1] = middle;
        enemyIds[2] = right;
        for (int i = 0; i < 3; i++) {
            enemyHp[i] = enemyIds[i] > -1 ? GameData.enemyDefs[enemyIds[i]].maxHp : 0;
        }
        this.background = background;
        this.random = random;
        this.boss = boss;
        state = 0;
        menuCursor = 0;
        menuTop = 0;
        result = 0;
        message = null;
        timer = 0;
        actionPending = false;
    }

    public final void enter() {
        panelImage = GameCanvas.loadImage("/db1.png");
        frameImage = GameCanvas.loadImage("/db2.png");
        actionPending = false;
    }

    public final void exit() {
        panelImage = null;
        frameImage = null;
        actionPending = false;
        super.canvas.music.setMuted(true);
        Ui.musicDelay = 1;
    }

    /**
     * Rows of the command menu: attack, the party's sword skills, and flight in a random fight.
     */
    private int menuRows() {
        return 1 + Player.actionCount + (random ? 1 : 0);
    }

    /**
     * The skillDefs index of action k (index into actionIds): even id the primary skill, odd the
     * secondary.
     */
    private static int skillOf(int k) {
        int slot = Player.actionIds[k] >> 1;
        if (Player.actionIds[k] % 2 == 0) {
            return GameData.swordDefs[Player.partySlots[slot][0]].primarySkill;
        }
        return GameData.swordDefs[Player.partySlots[slot][0]].secondarySkill;
    }

    private static int usesOf(int k) {
        return Player.partySlots[Player.actionIds[k] >> 1][1 + Player.actionIds[k] % 2];
    }

    private boolean living(int i) {
        return enemyIds[i] > -1 && enemyHp[i] > 0;
    }

    private int firstLiving() {
        for (int i = 0; i < 3; i++) {
            if (living(i)) {
                return i;
            }
        }
        return -1;
    }

    private int livingCount() {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (living(i)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Attack against half the defense, at least 1, plus a spread of up to a tenth.
     */
    private static int damage(int attack, int defense) {
        int d = attack - defense / 2;
        if (d < 1) {
            d = 1;
        }
        return d + RandomUtil.roll(d / 10 + 1);
    }

    public final void paint(final Graphics g) {
        g.setColor(backColours[background]);
        g.fillRect(0, 0, 240, 320);
        // 敌人：简单的图形、名字和生命
        for (int i = 0; i < 3; i++) {
            if (living(i)) {
                int x = 40 + 80 * i;
                g.setColor(enemyColours[i]);
                g.fillRoundRect(x - 25, 70, 50, 60, 16, 16);
                g.setColor(16777215);
                g.drawString(GameData.enemyDefs[enemyIds[i]].name, x, 50, 17);
                Ui.sb.delete(0, Ui.sb.length());
                Ui.sb.append(enemyHp[i]);
                Ui.sb.append("/");
                Ui.sb.append(GameData.enemyDefs[enemyIds[i]].maxHp);
                g.drawString(Ui.sb.toString(), x, 134, 17);
                if (state == 1 && targetCursor == i) {
                    g.fillTriangle(x - 6, 36, x + 6, 36, x, 46);
                }
            }
        }
        Ui.drawPanel(g, 10, 160, 220, 36, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
        g.setColor(16777215);
        Ui.sb.delete(0, Ui.sb.length());
        Ui.sb.append("生命:");
        Ui.sb.append(Player.hp);
        Ui.sb.append("/");
        Ui.sb.append(Player.maxHp);
        g.drawString(Ui.sb.toString(), 16, 164, 20);
        if (message != null) {
            g.drawString(message, 16, 180, 20);
        }
        switch (state) {
            case 0:  // 指令菜单
            case 1:
                Ui.drawPanel(g, 10, 204, 220, 107, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                g.setColor(16777215);
                for (int row = menuTop; row < menuRows() && row < menuTop + 6; row++) {
                    int y = 208 + (row - menuTop) * 18;
                    if (row == 0) {
                        g.drawString("攻击", 30, y, 20);
                    } else if (row <= Player.actionCount) {
                        g.drawString(GameData.skillDefs[skillOf(row - 1)].name, 30, y, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append(usesOf(row - 1));
                        g.drawString(Ui.sb.toString(), 224, y, 24);
                    } else {
                        g.drawString("逃跑", 30, y, 20);
                    }
                    if (row == menuCursor) {
                        g.fillTriangle(16, y + 2, 16, y + 12, 24, y + 7);
                    }
                }
                break;
            case 3:  // 结果
                Ui.dialogBox.draw(g, 16777215, Ui.frameColours[0], panelImage, Ui.panelCellSize, null, -1, -1, -1, false);
                break;
        }
    }

    public final void keyPressed(final int keyCode) {
        int action = gameAction(keyCode);
        switch (state) {
            case 0:  // 指令菜单
                switch (action) {
                    case 1:  // 上
                        menuCursor = Ui.cycle(false, menuCursor, menuRows() - 1);
                        break;
                    case 6:  // 下
                        menuCursor = Ui.cycle(true, menuCursor, menuRows() - 1);
                        break;
                    case -6:
                    case 8:
                        actionPending = true;
                        break;
                }
                // 光标保持在可见的六行内
                if (menuCursor < menuTop) {
                    menuTop = menuCursor;
                } else if (menuCursor >= menuTop + 6) {
                    menuTop = (byte) (menuCursor - 5);
                }
                break;
            case 1:  // 选择目标
                switch (action) {
                    case 2:  // 左
                    case 5:  // 右
                        do {
                            targetCursor = (byte) ((targetCursor + (action == 5 ? 1 : 2)) % 3);
                        } while (!living(targetCursor));
                        break;
                    case -6:
                    case 8:
                        actionPending = true;
                        break;
                    case -7:  // 返回指令菜单
                        state = 0;
                        break;
                }
                break;
            case 2:  // 回合进行中：确定键跳过等待
                if (action == 8) {
                    timer = 12;
                }
                break;
            case 3:  // 结果文字结束后离开
                if (!Ui.dialogBox.handleKey(action)) {
                    actionPending = true;
                }
                break;
        }
    }

    public final void update() {
        // Countdown set by the previous screen's exit(); the battle track starts when it reaches 0.
        if (Ui.musicDelay > 0) {
            --Ui.musicDelay;
            if (Ui.musicDelay == 0) {
                super.canvas.music.setMuted(VolumeMenu.isSilent());
                super.canvas.music.setVolume(VolumeMenu.getVolume());
                super.canvas.music.play(3, -1);
            }
        }
        switch (state) {
            case 0:
                if (actionPending) {
                    actionPending = false;
                    message = null;
                    if (menuCursor > Player.actionCount) {  // 逃跑
                        result = 3;
                        finish("逃跑成功！");
                        return;
                    }
                    chosenAction = menuCursor - 1;
                    if (chosenAction > -1) {
                        // A skill with no use left is refused.
                        if (usesOf(chosenAction) <= 0) {
                            message = "剑技次数已用完！";
                            return;
                        }
                        if (GameData.skillDefs[skillOf(chosenAction)].targetMode != 1) {
                            startRound();
                            return;
                        }
                    }
                    targetCursor = (byte) firstLiving();
                    if (livingCount() > 1) {
                        state = 1;
                    } else {
                        startRound();
                    }
                }
                break;
            case 1:
                if (actionPending) {
                    actionPending = false;
                    startRound();
                }
                break;
            case 2:
                // Each action stays on screen for 12 frames, then the next one acts.
                if (++timer >= 12) {
                    timer = 0;
                    if (firstLiving() < 0) {
                        victory();
                    } else if (Player.hp <= 0) {
                        Player.hp = 0;
                        result = 2;
                        finish("战斗失败……");
                    } else if (orderIndex >= orderCount) {
                        state = 0;
                    } else {
                        step();
                    }
                }
                break;
            case 3:
                if (actionPending) {
                    actionPending = false;
                    leave();
                }
                break;
        }
    }

    /**
     * Heals a little when hasHeal is set, then orders the player and the living enemies by speed
     * (the player first on a tie) and plays the first action.
     */
    private void startRound() {
        if (Player.hasHeal && Player.hp < Player.maxHp) {
            Player.hp = (short) Math.min(Player.maxHp, Player.hp + Player.maxHp / 20 + 1);
        }
        orderCount = 0;
        order[orderCount++] = 3;
        for (byte i = 0; i < 3; i++) {
            if (living(i)) {
                int k = orderCount;
                while (k > 0 && speedOf(order[k - 1]) < GameData.enemyDefs[enemyIds[i]].speed) {
                    order[k] = order[k - 1];
                    k--;
                }
                order[k] = i;
                orderCount++;
            }
        }
        orderIndex = 0;
        timer = 0;
        state = 2;
        step();
    }

    private int speedOf(byte who) {
        return who == 3 ? Player.speed : GameData.enemyDefs[enemyIds[who]].speed;
    }

    /**
     * Plays the next action in order; enemies beaten earlier in the round are skipped.
     */
    private void step() {
        while (orderIndex < orderCount) {
            byte who = order[orderIndex++];
            if (who == 3) {
                playerAction();
                return;
            }
            if (enemyHp[who] > 0) {
                ShopDef e = GameData.enemyDefs[enemyIds[who]];
                int d = damage(e.attack, Player.defense);
                Player.hp = (short) (Player.hp - d);
                message = e.name + "攻击，伤害" + d;
                return;
            }
        }
    }

    private void playerAction() {
        int power = Player.attack + Player.bonusPower;
        boolean all = false;
        if (chosenAction > -1) {
            int skill = skillOf(chosenAction);
            // A use is spent: column 1 for an even id, column 2 for an odd one.
            Player.partySlots[Player.actionIds[chosenAction] >> 1][1 + Player.actionIds[chosenAction] % 2]--;
            power += GameData.skillDefs[skill].attack;
            all = GameData.skillDefs[skill].targetMode != 1;
            message = GameData.skillDefs[skill].name;
        } else {
            message = "攻击";
        }
        if (!living(targetCursor)) {
            targetCursor = (byte) firstLiving();
        }
        int total = 0;
        for (int i = 0; i < 3; i++) {
            if (living(i) && (all || i == targetCursor)) {
                int d = damage(power, GameData.enemyDefs[enemyIds[i]].defense);
                enemyHp[i] = (short) Math.max(0, enemyHp[i] - d);
                total += d;
            }
        }
        message = message + "，伤害" + total;
    }

    /**
     * Experience into exp with level ups, gold, and a first win over the current sect's
     * master marks the sect beaten (chapterProgress odd).
     */
    private void victory() {
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < 3; i++) {
            if (enemyIds[i] > -1) {
                exp += GameData.enemyDefs[enemyIds[i]].exp;
                gold += GameData.enemyDefs[enemyIds[i]].gold;
            }
        }
        Player.exp += exp;
        boolean levelUp = false;
        while (Player.levelUp()) {
            levelUp = true;
        }
        Player.gold += gold;
        Player.clampGold();
        if (boss >= 0 && boss == Player.chapterProgress >> 1 && Player.chapterProgress % 2 == 0) {
            Player.chapterProgress++;
        }
        result = 1;
        finish("战斗胜利！获得经验" + exp + "，金" + gold + (levelUp ? "。等级提升！" : "。"));
    }

    private void finish(String text) {
        Ui.showMessage(text, 7, 241, 226, 72);
        state = 3;
    }

    /**
     * The prologue always goes home; a defeat ends the run; otherwise back to where the fight
     * started.
     */
    private void leave() {
        if (boss == -2) {
            GameMenuScreen.prologueFinished = true;
            super.canvas.setScreen(super.canvas.homeScreen);
        } else if (result == 2) {
            super.canvas.setScreen(super.canvas.mainMenuScreen);
        } else if (random) {
            super.canvas.setScreen(super.canvas.mazeScreen);
        } else {
            super.canvas.setScreen(super.canvas.mapSelectScreen);
        }
    }

    public final boolean paintOverlay(Graphics g) {
        Ui.drawOverlay(g);
        return true;
    }
}
