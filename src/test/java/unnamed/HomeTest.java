package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LEFT;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_LEFT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.UP;
import static unnamed.GameHarness.key;
import static unnamed.GameHarness.keys;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;

/**
 * The pages of home (GameMenuScreen), played with the keys through the running
 * canvas, from the home list as the map's node 0 opens it.
 */
public class HomeTest {
    private static GameCanvas c;

    @BeforeClass
    public static void start() {
        c = GameHarness.start();
    }

    /** A new game's player with this much gold, at home on the home list. */
    private static void home(int gold) {
        // Under the canvas lock, so the page still shown is not painted with the new state.
        synchronized (c) {
            Player.reset();
            Player.bagLevel = 0;
            Player.gold = gold;
            MapSelectScreen.currentMap = 0;
            c.setScreen(c.homeScreen);
        }
        GameHarness.frames(3);
    }

    /** Moves the home cursor down to entry n and opens it. */
    private static void open(int entry) {
        keys(DOWN, entry);
        key(FIRE);
    }

    private static void shows(String text) {
        String screen = GameHarness.screenText();
        assertTrue(text + " not in:\n" + screen, screen.contains(text));
    }

    /** A sword in bag 0 as a bought or appraised one (odd) or as found (even). */
    private static void bag(int sword, boolean known) {
        Player.itemLists[0].addElement(new Integer(sword * 2 + (known ? 1 : 0)));
    }

    @Test
    public void healFromTheMapPaysAndRefuses() {
        home(400);
        GameHarness.show(c.mapSelectScreen);
        key(FIRE);
        assertSame(c.homeScreen, c.current);
        Player.hp = 1;
        key(FIRE);
        shows("\u7597\u4f24\u9700\u8981\u8017\u8d39100\u4e24");
        key(SOFT_LEFT);
        assertEquals(300, Player.gold);
        assertEquals(Player.maxHp, Player.hp);
        shows("\u6062\u590d\u5168\u90e8\u4f53\u529b");
        key(FIRE);
        Player.gold = 99;
        Player.hp = 1;
        key(FIRE);
        key(SOFT_LEFT);
        shows("\u94f6\u4e24\u4e0d\u8db3");
        assertEquals(99, Player.gold);
        assertEquals(1, Player.hp);
    }

    @Test
    public void forgeByRecipeClearsAndRefuses() {
        home(400);
        bag(12, true);
        bag(14, true);
        Player.itemLists[1].addElement(new Integer(2));
        Player.itemLists[1].addElement(new Integer(5));
        open(1);
        key(FIRE);
        // 青钢剑 and 玄铁, no soul: 玄铁重剑.
        key(FIRE);
        shows("\u9009\u4e2d\u5251:\u9752\u94a2\u5251");
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        shows("\u672a\u9009\u4e2d\u9b42");
        key('*');
        shows("\u70bc\u6210\u6b21\u54c1:\u7384\u94c1\u91cd\u5251");
        // 青钢剑, a shop sword of type above 5, stays in the bag.
        assertEquals("[25, 29, 5]", Player.itemLists[0].toString());
        // Any key starts over; # clears the picks.
        key(FIRE);
        key(LEFT);
        key(FIRE);
        shows("\u9009\u4e2d\u6750\u6599:\u706b\u9e9f\u89d2");
        key('#');
        shows("\u672a\u9009\u4e2d\u6750\u6599");
        // 寒铁剑 and 火麟角 make 火麟剑, which needs refine level 中品.
        key(FIRE);
        key(LEFT);
        key(DOWN);
        key(FIRE);
        key('*');
        shows("\u70bc\u5316\u7b49\u7ea7\u4e0d\u591f");
        assertEquals("[25, 29, 5]", Player.itemLists[0].toString());
        assertEquals(0, Player.itemLists[1].size());
        // 玄铁重剑 alone is no recipe; a sword of type 5 or below is used up.
        key(FIRE);
        keys(DOWN, 2);
        key(FIRE);
        key('*');
        shows("\u70bc\u5316\u5931\u8d25");
        assertEquals("[25, 29]", Player.itemLists[0].toString());
    }

    @Test
    public void repairRefillsBothSkillsForGold() {
        home(400);
        // 青钢剑 in the party: 刺击 1 of 4 uses (5 a use), 横扫 0 of 2 (8 a use).
        Player.partySlots[0][0] = 12;
        Player.partySlots[0][1] = 1;
        Player.partySlots[0][2] = 0;
        open(1);
        key(DOWN);
        key(FIRE);
        shows("\u523a\u51fb \u6a2a\u626b");
        shows("\u4fee\u590d\u9700\u8981\u82b1\u8d3931\u4e24");
        key(FIRE);
        shows("\u4fee\u590d\u6210\u529f");
        assertEquals(369, Player.gold);
        assertEquals(4, Player.partySlots[0][1]);
        assertEquals(2, Player.partySlots[0][2]);
        key(FIRE);
        Player.partySlots[0][1] = 0;
        Player.gold = 10;
        key(DOWN);
        key(FIRE);
        shows("\u65e0\u6cd5\u4fee\u590d");
        assertEquals(10, Player.gold);
        assertEquals(0, Player.partySlots[0][1]);
    }

    @Test
    public void appraiseMakesAFoundSwordKnown() {
        home(400);
        bag(13, false);
        bag(15, false);
        open(1);
        keys(DOWN, 2);
        key(FIRE);
        shows("\u9274\u5b9a\u9700\u8981\u82b1\u8d39300\u4e24");
        key(FIRE);
        shows("\u606d\u559c\u83b7\u5f97\u77ed\u950b\u5251");
        assertEquals(100, Player.gold);
        assertEquals("[27, 30]", Player.itemLists[0].toString());
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("\u65e0\u6cd5\u9274\u5b9a");
        assertEquals(100, Player.gold);
        assertEquals("[27, 30]", Player.itemLists[0].toString());
    }

    @Test
    public void secretScrollOpensForGoldAndShowsTheRecipe() {
        home(250);
        open(1);
        keys(DOWN, 3);
        key(FIRE);
        // Tab 次 lists the starters and the two forged swords, then two found ones: the fifth is
        // 青钢剑, which no recipe makes.
        keys(DOWN, 4);
        shows("\u6253\u5f00\u5bc6\u4f20\u9700\u8981100\u4e24");
        key(FIRE);
        assertEquals(150, Player.gold);
        assertEquals(1, Player.swordStates[12][4]);
        key(FIRE);
        shows("\u4e0d\u80fd\u953b\u9020\uff01");
        // The third is 玄铁重剑.
        keys(UP, 2);
        shows("\u6253\u5f00\u5bc6\u4f20\u9700\u8981100\u4e24");
        key(FIRE);
        assertEquals(50, Player.gold);
        assertEquals(1, Player.swordStates[2][4]);
        shows(GameData.swordDefs[2].description);
        key(FIRE);
        shows("\u9752\u94a2\u5251 + \u7384\u94c1");
        // Five grade tabs; 旷世 costs 500.
        keys(RIGHT, 4);
        shows("\u6253\u5f00\u5bc6\u4f20\u9700\u8981500\u4e24");
        key(FIRE);
        shows("\u65e0\u6cd5\u6253\u5f00");
        assertEquals(50, Player.gold);
    }

    @Test
    public void upgradesRiseForGoldUpToTheLastLevel() {
        home(999999);
        open(2);
        int spent = 0;
        for (int track = 0; track < 3; track++) {
            for (int i = 0; i < 5; i++) {
                key(FIRE);
                key(FIRE);
            }
            shows("(\u6700\u9ad8\u7ea7!)");
            key(DOWN);
        }
        assertEquals(GameData.refineDefs.length - 1, Player.refineLevel);
        assertEquals(GameData.bagDefs.length - 1, Player.bagLevel);
        assertEquals(GameData.controlDefs.length - 1, Player.swordLevel);
        for (int i = 1; i < GameData.refineDefs.length; i++) {
            spent += GameData.refineDefs[i].cost;
        }
        for (int i = 1; i < GameData.bagDefs.length; i++) {
            spent += GameData.bagDefs[i].cost;
        }
        for (int i = 1; i < GameData.controlDefs.length; i++) {
            spent += GameData.controlDefs[i].cost;
        }
        assertEquals(999999 - spent, Player.gold);
        // Too little gold: nothing rises.
        home(100);
        open(2);
        shows("\u9700\u8981" + GameData.refineDefs[1].cost + "\u4e24");
        key(FIRE);
        shows("\u5347\u7ea7\u5931\u8d25");
        assertEquals(0, Player.refineLevel);
        assertEquals(100, Player.gold);
    }

    @Test
    public void shopBuysAndSellsWithRefusals() {
        home(250);
        bag(0, false);
        open(3);
        key(FIRE);
        // The first shop sword, 青钢剑, for 200; the second one is too dear now.
        shows("200");
        key(FIRE);
        shows("\u9752\u94a2\u5251\u653e\u5165\u884c\u56ca");
        assertEquals(50, Player.gold);
        assertEquals("[0, 25]", Player.itemLists[0].toString());
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("\u4e0d\u80fd\u8d2d\u4e70");
        assertEquals(2, Player.itemLists[0].size());
        // A full bag refuses even what gold pays for.
        Player.gold = 999999;
        while (Player.canAddItem()) {
            Player.itemLists[2].addElement(new Integer(0));
        }
        key(FIRE);
        key(FIRE);
        shows("\u4e0d\u80fd\u8d2d\u4e70");
        Player.itemLists[2].removeAllElements();
        Player.gold = 0;
        // Sell: an unknown sword is refused; 青钢剑 is listed at the price selling pays.
        key(FIRE);
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        shows("\u4ea4\u6613\u5931\u8d25");
        assertEquals(0, Player.gold);
        key(FIRE);
        key(DOWN);
        int price = GameData.swordDefs[12].sellPrice;
        shows("\u9752\u94a2\u5251\n" + price + "\n");
        key(FIRE);
        shows("\u4ea4\u6613\u6210\u529f");
        assertEquals(price, Player.gold);
        assertEquals("[0]", Player.itemLists[0].toString());
        // Tab 3 holds the two item bags; the starting 金疮药 sells.
        key(FIRE);
        keys(RIGHT, 3);
        key(FIRE);
        assertEquals(price + GameData.itemDefs[1].sellPrice, Player.gold);
    }

    @Test
    public void statusShowsStatsTitlePartyAndSkillUses() {
        home(400);
        Player.level = 5;
        Player.swordLevel = 1;
        // Slot 1: 青钢剑 with 刺击 at 2 of 4 uses and 横扫 at 1 of 2.
        Player.partySlots[1][0] = 12;
        Player.partySlots[1][1] = 2;
        Player.partySlots[1][2] = 1;
        open(4);
        shows("\u79f0\u53f7:" + GameData.titles[1]);
        shows("\u7b49\u7ea7:6");
        shows("\u653b\u51fb:" + Player.attack);
        shows("\u4f53\u529b:" + Player.hp + " / " + Player.maxHp);
        shows("\u7af9\u5251\n\u9752\u94a2\u5251");
        key(SOFT_LEFT);
        assertEquals(3, Player.actionCount);
        shows("\u523a\u51fb\n3 / 3\n");
        shows("\u523a\u51fb\n2 / 4\n");
        // The odd action id is the secondary skill, shown against its own maximum.
        shows("\u6a2a\u626b\n1 / 2\n");
        keys(DOWN, 2);
        shows(GameData.skillDefs[1].description);
        shows("\u653b\u51fb\u65b9\u5f0f:\u5168\u4f53");
    }

    @Test
    public void hintsShowFiveTextsPaged() {
        home(400);
        open(5);
        String list = GameMenuScreen.helpMenuLabels[4];
        for (int i = 0; i < 5; i++) {
            key(FIRE);
            shows(GameData.hintTexts[i].substring(0, 8));
            // Fire turns the pages, then the list returns.
            for (int n = 0; n < 9 && !GameHarness.screenText().contains(list); n++) {
                key(FIRE);
            }
            shows(list);
            key(DOWN);
        }
        key(FIRE);
        shows("\u5bb6");
    }

    /** Fire until the screen shows the text (the dialog steps on). */
    private static void fireUntil(String text) {
        for (int n = 0; n < 20 && !GameHarness.screenText().contains(text); n++) {
            key(FIRE);
        }
        shows(text);
    }

    @Test
    public void registryEquipsStoresAndPlaysTheChapters() {
        home(400);
        Player.chapterProgress = 1;
        bag(3, true);
        bag(2, true);
        open(6);
        // 御剑, tab 次: 竹剑 is in the party; its attack and defense are what the party gains.
        key(FIRE);
        shows("\u653b\u51fb:" + GameData.swordDefs[0].attack + "\n\u9632\u5fa1:" + GameData.swordDefs[0].defense + "\n");
        key(FIRE);
        shows("\u5378\u4e0b\u5251:\u7af9\u5251");
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("\u88c5\u5907\u5251:\u94c1\u5251");
        assertEquals(1, Player.partySlots[0][0]);
        // One sword at sword-control level 0.
        key(FIRE);
        key(UP);
        key(FIRE);
        shows("\u5df2\u8fbe\u4e0a\u9650\uff0c\u9700\u63d0\u5347\u5fa1\u5251\u7b49\u7ea7");
        assertEquals(-1, Player.swordStates[0][1]);
        // 入库: 游龙剑 is stored; 玄铁重剑, chapter 1's key sword, plays the scene and the next title.
        key(FIRE);
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        shows("\u795e\u5175\u5165\u5e93");
        assertEquals(1, Player.swordStates[3][0]);
        key(FIRE);
        key(FIRE);
        shows(GameData.storyDefs[GameData.dialogScripts[3][0]].text.substring(0, 6));
        assertEquals(2, Player.chapterProgress);
        fireUntil(GameMenuScreen.chapterNames[2]);
        shows(GameMenuScreen.chapterNames[3]);
        key(FIRE);
        shows("\u5bb6");
        // The last key sword: the ending text, the end picture, the save slots, the main menu.
        home(400);
        Player.chapterProgress = 11;
        bag(GameData.sectKeySwords[5], true);
        open(6);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        fireUntil(GameData.storyDefs[GameData.storyDefs.length - 1].text.substring(0, 8));
        key(SOFT_RIGHT);
        assertEquals("", GameHarness.screenText());
        key(FIRE);
        assertSame(c.mapSelectScreen, c.current);
        shows("\u50a8\u5b58\u8fdb\u5ea6");
        key(FIRE);
        assertSame(c.mainMenuScreen, c.current);
        Player.chapterProgress = 0;
        assertTrue(Ui.loadFromSlot((byte) 0));
        assertEquals(12, Player.chapterProgress);
    }

    @Test
    public void smsPageAnswersUnpaidAndSaysWhenCapped() {
        home(1000);
        key(SOFT_RIGHT);
        shows(GameMenuScreen.smsMenuLabels[4]);
        // 短信升级: the offer, then the send; the emulator has no SMS service.
        key(DOWN);
        key(FIRE);
        shows(Ui.loadText("SMS-Intro3", c).substring(0, 8));
        key(SOFT_LEFT);
        assertEquals(Ui.loadText("SMS-Text1", c), Ui.smsContent);
        assertEquals(Ui.loadText("SMS-Number", c), Ui.smsAddress);
        assertEquals(0, Player.level);
        shows(GameMenuScreen.smsMenuLabels[4]);
        // Capped: gold near the limit.
        Player.gold = 999000;
        keys(DOWN, 2);
        key(FIRE);
        shows("\u91d1\u4e0d\u80fd\u8d85\u8fc7999999");
        key(FIRE);
        assertEquals(999000, Player.gold);
        shows(GameMenuScreen.smsMenuLabels[4]);
        // The catalog: materials at 1 yuan; buying one grants nothing unpaid.
        key(DOWN);
        key(FIRE);
        shows(GameData.materialDefs[0].name + "\n1\u5143");
        key(FIRE);
        key(SOFT_LEFT);
        assertEquals(0, Player.itemLists[1].size());
    }

    @Test
    public void smsPagePaidByATestServiceGrantsOnce() {
        SmsTest.SmsService service = new SmsTest.SmsService();
        ImplFactory.registerGCF("sms", service);
        try {
            home(1000);
            key(SOFT_RIGHT);
            keys(DOWN, 2);
            key(FIRE);
            shows(Ui.loadText("SMS-Intro4", c).substring(0, 8));
            key(SOFT_LEFT);
            assertEquals(Ui.loadText("SMS-Text1", c), Ui.smsContent);
            GameHarness.frames(5);
            assertEquals(4000, Player.gold);
            shows(GameMenuScreen.smsMenuLabels[2]);
        } finally {
            ImplFactory.unregistedGCF("sms", service);
        }
    }
}
