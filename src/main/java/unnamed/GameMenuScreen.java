/*
 * Runs the in-town menus as one state machine. screenState picks the page: the home list, healing,
 * forging and its repair, appraisal and secret sub-pages, upgrades, the shop, status, help, sword
 * storage, the system menu, story dialogs, scrolling text, chapter titles and offers confirmed
 * through Ui.sendSms. subState and focusState step through each page. keyPressed only moves
 * cursors and sets flags, and update does the work those flags ask for on its next call, such as
 * charging gold, changing item lists or rebuilding infoText when dirty is set. paint draws from
 * the same fields, and transitionPending carries a finish signal from keyPressed or paint to
 * update. enter must run first to load images and pick the starting page, and exit releases them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every page shares the cursor, tab and list fields below, so each page sets tabIndex, itemCursor
 * and itemCount as it opens. setScreenState clears only subState and menuIndex. Any other field
 * keeps the value left by the last page visited.
 */
public final class GameMenuScreen extends GameScreen {
    /**
     * Layout scratch written only by paint, for the heal page and the status party columns;
     * nothing reads them between calls.
     */
    public int textX;
    public int textY;
    /**
     * Name of the current forge tab's pick. update looks it up while forging is browsed, paint
     * prints it after the pick label, and exit sets it back to null.
     */
    public String selectedItemName;
    /**
     * Seven-row page that paint draws, set by update as itemCursor / 7, or menuIndex / 7 on the
     * status skill list. Example: cursor 9 gives page 1, which holds rows 7 to 13. A cursor of -1
     * gives page 0, because Java integer division truncates toward zero.
     */
    public int pageIndex;
    /**
     * Set by keyPressed, or by paint when the scroll text runs out. update reads and clears it in
     * states 8, 10, 12, 13, 14, 15 and 18. exit clears it as well, so a signal left unread when
     * the screen closes does not carry into the next visit.
     */
    public static boolean transitionPending = false;
    /**
     * Set by the main menu's new game; read and cleared by enter. When set, enter starts the scroll
     * text in state 8 and sets up the prologue battle, which state 13 opens.
     */
    public static boolean newGameRequested = false;
    /**
     * Read and cleared by enter. When set, enter resets the player and opens a dialog in
     * state 14, which leads on to state 9.
     */
    public static boolean prologueFinished = false;
    /**
     * subState is the step within the current screenState. menuIndex is the cursor of a plain
     * list. itemCursor is an absolute index across pages, or -1 for an empty list. itemCount is a
     * byte, so list sizes above 127 do not fit. craftedIndex holds the forge result, and
     * selectedSwordIndex holds a swordDefs index or -1.
     */
    private byte screenState, subState, menuIndex, tabIndex, itemCursor, itemCount, filteredCount, craftedIndex, selectedSwordIndex;
    /**
     * Cursor over the three save slots on system subState 2. keyPressed wraps it within 0 to 2 by
     * hand, and update sets it back to 0 each time the slot page opens.
     */
    private byte saveSlotCursor;
    /**
     * Cursor on the home list, kept apart from menuIndex because setScreenState zeroes menuIndex.
     * Action 8 passes it straight to setScreenState, so entry n opens screenState n. Entry 7 opens
     * state 7, which update turns into a switch to the map select screen.
     */
    private byte homeCursor;
    /**
     * Phase within the forge sub-pages. For repair, appraisal and secrets it runs 0 (update
     * prepares the list), 1 (browse), 2 (confirmed, and update charges and acts) and 3 (result
     * shown, and any key returns to 1). For forging, 0 is browsing, the star key sets 1, update
     * forges and sets 2, and any key in 2 returns to 0.
     */
    private byte focusState;
    /**
     * One list index per forge tab, in partNames order, or -1 when that tab has no pick. When the
     * star key is pressed, update passes all three to Player.findRecipe in that order.
     */
    private byte[] forgePicks;
    /**
     * Party slot numbers whose column 0 holds a sword, gathered by update when repair opens. Only
     * the first filteredCount entries are valid. enter sizes the array to
     * Player.partySlots.length, which is the most the scan can add.
     */
    private byte[] filteredIndices;
    /**
     * One line of detail for the current page, such as skill names, prices, descriptions or a
     * result message. update writes it and paint draws it, on several pages clipped to a single
     * 230-pixel-wide box.
     */
    private String infoText;
    /**
     * Set by keyPressed when a cursor or tab moves or a page opens. It tells update to rebuild
     * infoText, itemCount or the selection on its next call, and update clears it when done. In
     * state 0 it instead means healing was paid and hp must be refilled.
     */
    private boolean dirty;
    /**
     * True when the highlighted storage grade row has swordStates column 0 equal to 1. keyPressed
     * lets action 8 toggle the party only for such a sword, and paint shows stats only for it.
     */
    private boolean swordOwned;
    /**
     * Outcomes of the last repair, appraisal and secret opening. update sets each one to false
     * before it tries the action, and paint reads them in focusState 3.
     */
    private boolean repairSucceeded;
    private boolean appraiseSucceeded;
    private boolean secretOpened;
    /**
     * Images loaded by enter and set to null by exit. paint uses them without null checks, so it
     * relies on enter having run.
     */
    private Image homeBackground;
    private Image panelImage;
    private Image frameImage;
    private Image tabImage;
    private Image selectorImage;
    private Image pitchMarkerImage;
    private Image arrowImage;
    private Image menuIconImage;
    private Image[] swordIcons;
    private Image godImage;
    private Image endImage;
    private Image smsImage;
    /**
     * Counts update calls in state 16 and reaches 44 at most before the screen returns home, well
     * inside byte range. It is not reset by setScreenState, so code that enters state 16 zeroes
     * it.
     */
    private byte tickCounter;
    /**
     * Text split by wrapText for the scroll states. lineStarts and lineLengths hold one substring
     * range per line, and lineCount of them are valid. clearText drops all three.
     */
    private String wrappedText = null;
    /**
     * scrollOffset is the pixel offset of the scroll text and is negative while the first line is
     * still below the top of the band. update adds scrollSpeed to it on each call. scrollSpeed is
     * 1 normally and 8 while action 8 or -6 is held.
     */
    private int scrollOffset, scrollSpeed;
    private int lineCount;
    private int[] lineStarts;
    private int[] lineLengths;
    /**
     * Gold needed to restore both skills of the highlighted repair sword, summed by update. A
     * value of 0 means nothing is missing, and keyPressed then ignores action 8.
     */
    private int repairCost;
    /**
     * Five entries; choosing index n sets subState n + 1. update handles 1 by going home, 2 by
     * preparing the save slots, 4 by creating the help loader and 5 by switching to the main menu
     * screen. Entry 3 is run from keyPressed through canvas.settingsMenu.
     */
    public static final String[] systemMenuLabels = {"\u7ee7\u7eed\u6e38\u620f", "\u50a8\u5b58\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u9009\u5355"};
    /**
     * Order matches screenState: action 8 on the home list enters the state equal to homeCursor,
     * and headers use mainMenuLabels[screenState].
     */
    public static final String[] mainMenuLabels = {"\u7597\u4f24", "\u795e\u5175", "\u63d0\u5347", "\u6742\u8d27", "\u72b6\u6001", "\u6307\u70b9\u8ff7\u6d25", "\u65f7\u4e16\u795e\u5175\u5f55", "\u79bb\u5f00"};
    /**
     * Index n opens forge subState n + 1: 1 is forging, 2 repair, 3 appraisal and 4 secrets. Index
     * 4, the last entry, returns home.
     */
    public static final String[] forgeMenuLabels = {"\u70bc\u5316", "\u4fee\u590d", "\u9274\u5b9a", "\u5bc6\u4f20", "\u8fd4\u56de"};
    /**
     * One entry per forging tab, in the same order as the forgePicks entries and the first three
     * itemLists.
     */
    public static final String[] partNames = {"\u5251", "\u6750\u6599", "\u9b42"};
    /**
     * Five grade tabs shared by the secret and storage lists, where tab t reads gradeRuns[t * 3]
     * and gradeRunSizes[t]. A forged sword's type 1 to 4 selects gradeNames[type - 1], and type 5
     * selects gradeNames[4].
     */
    public static final String[] gradeNames = {"\u6b21", "\u4e2d", "\u4e0a", "\u6781", "\u65f7\u4e16"};
    /**
     * Indices 0 to 2 pick the refine, bag and sword-control tracks in update. Index 3 passes
     * through the confirm step and ends at home.
     */
    public static final String[] upgradeMenuLabels = {"\u70bc\u5316", "\u884c\u56ca", "\u5fa1\u5251", "\u8fd4\u56de"};
    /**
     * Choosing index n sets storage subState n + 2. 2 is the grade list for adding and removing
     * party swords, 3 is the bag sword list for moving a sword into storage, and 4 sends update
     * home.
     */
    public static final String[] storageMenuLabels = {"\u5fa1\u5251", "\u5165\u5e93", "\u8fd4\u56de"};
    /**
     * Choosing index n sets shop subState n + 2: 2 is the buy list, 3 the sell list and 4 home.
     */
    public static final String[] shopMenuLabels = {"\u8d2d\u4e70", "\u51fa\u552e", "\u8fd4\u56de"};
    /**
     * Indexed by refineLevel and refineLevel + 1, so it needs at least GameData.refineDefs.length
     * entries.
     */
    public static final String[] itemGradeNames = {"\u6b21\u54c1", "\u4e2d\u54c1", "\u4e0a\u54c1", "\u6781\u54c1", "\u81f3\u5c0a"};
    /**
     * Indexed by bagLevel and bagLevel + 1, so it needs at least GameData.bagDefs.length
     * entries.
     */
    public static final String[] levelNames = {"\u4e00\u7ea7", "\u4e8c\u7ea7", "\u4e09\u7ea7", "\u56db\u7ea7"};
    /**
     * Indexed by swordLevel and swordLevel + 1, so it needs at least GameData.controlDefs.length
     * entries.
     */
    public static final String[] swordGradeNames = {"\u4e00\u67c4", "\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7"};
    /**
     * Indices 0 to 4 open help subState 1 to 5 and show GameData.hintTexts at the same index.
     * Index 5 gives subState 6, which update sends home.
     */
    public static final String[] helpMenuLabels = {"\u8ff7\u5bab\u63a2\u9669", "\u6218\u6597\u8bf4\u660e", "\u795e\u5175\u6307\u5357", "\u7269\u54c1\u88c5\u5907", "\u80fd\u529b\u63d0\u5347", "\u8fd4\u56de"};
    /**
     * Two entries per chapter, read at (chapterProgress >> 1) * 2 and the next index, so chapterProgress >> 1
     * must stay at 6 or below.
     */
    public static final String[] chapterNames = {"\u521d\u7ae0", "\u6f5c\u9f99\u98de\u5347", "\u6b21\u7ae0", "\u706b\u9e9f\u4e4b\u6012", "\u4e09\u7ae0", "\u4e5d\u5929\u96f7\u52a8", "\u56db\u7ae0", "\u79b9\u795e\u51a2", "\u4e94\u7ae0", "\u5251\u626b\u4e94\u5cb3", "\u7ec8\u7ae0", "\u7834\u5929\u4e00\u5251", "\u9690\u85cf", "\u72ec\u5b64\u5251\u4ed9"};
    /**
     * update handles index n under menuIndex n: 0 goes home, 1 is a level offer, 2 a gold offer, 3
     * the item catalog and 4 a combined level and gold offer. Offers that pass their caps move on
     * to state 18 for confirmation.
     */
    public static final String[] smsMenuLabels = {"\u7ee7\u7eed\u6e38\u620f", "\u77ed\u4fe1\u5347\u7ea7", "\u5151\u6362\u91d1\u94b1", "\u9053\u5177\u6750\u6599", "\u7834\u5929\u793c\u5305"};
    
    /**
     * scrollSpeed starts at 1, the normal rate that keyReleased and exit also restore.
     */
    public GameMenuScreen() {
        selectedItemName = null;
        tickCounter = 0;
        scrollSpeed = 1;
    }
    
    /**
     * Resets only subState and menuIndex. focusState, tabIndex, itemCursor, itemCount and
     * tickCounter keep their values. Callers that need them fresh set them after this call, as the
     * state 16 entries do with tickCounter and the storage store step does with subState.
     */
    private void setScreenState(byte newState) {
        screenState = newState;
        subState = 0;
        menuIndex = 0;
    }
    
    // Splits the text into lines at newlines, literal "\n" sequences and the screen width.
    private void wrapText(String text) {
        // The line tables hold 200 entries, so the text must wrap to at most 200 lines. Each pass
        // of the loop either ends the current line before pos or adds the character's width to
        // lineW and moves on.
        wrappedText = text;
        lineStarts = new int[200];
        lineLengths = new int[200];
        int start = 0;
        int pos = 0;
        int lineW = 0;
        int line = 0;
        int nlSkip = 0;
        boolean breakNow;
        while (pos < wrappedText.length()) {
            breakNow = false;
            // A real newline ends the line just before it and is skipped as one character.
            if (text.charAt(pos) == '\n') {
                breakNow = true;
                nlSkip = 1;
            }
            // Character code 92 is the backslash, so a backslash followed by n ends the line and
            // both characters are skipped.
            if (pos < text.length() - 1 && text.charAt(pos) == 92 && text.charAt(pos + 1) == 'n') {
                breakNow = true;
                nlSkip = 2;
            }
            int charWidth = GameCanvas.font.charWidth(text.charAt(pos));
            // The width test runs last, so its nlSkip of 0 wins. The character that would reach
            // 240 pixels is not consumed and begins the next line. Example: at lineW 232, a
            // 10-pixel character gives 242, so the line ends and that character opens the next
            // one.
            if (lineW + charWidth >= 240) {
                breakNow = true;
                nlSkip = 0;
            }
            // pos is rewound to start rather than advanced, so after a width break the same
            // character is measured again against an empty line.
            if (breakNow) {
                lineStarts[line] = start;
                lineLengths[line] = pos - start;
                line++;
                start = pos + nlSkip;
                lineW = 0;
                pos = start;
            } else {
                lineW += charWidth;
                pos++;
            }
        }
        // Text after the last break has no terminating newline and becomes the final line. Empty
        // input gives lineCount 0.
        if (start < text.length()) {
            lineStarts[line] = start;
            lineLengths[line] = text.length() - start;
            line++;
        }
        lineCount = line;
        // Starting at -289 puts the first line's top at 289 + 15 = 304, the last pixel row of the
        // text band, so the text scrolls in from below.
        scrollOffset = -289;
    }
    
    // '*' and '#' are passed through as raw key codes.
    private int translateKey(int rawKey) {
        // Every other key goes through gameAction. keyPressed compares the result with 1, 2, 5, 6
        // and 8, the values of Canvas.UP, LEFT, RIGHT, DOWN and FIRE, and also with -6 and -7.
        int action = rawKey;
        // Forging matches them directly in keyPressed, so they must reach it unmapped.
        if (rawKey != Canvas.KEY_STAR && rawKey != Canvas.KEY_POUND) {
            action = gameAction(rawKey);
        }
        return action;
    }
    
    /**
     * Draws the visible part of the wrapped text in white, in 20-pixel rows inside a 290-pixel
     * band starting at y 15, on a black screen. It returns false once no line is left to draw, and
     * paint turns that into transitionPending, which ends the scroll state.
     */
    private boolean drawScrollText(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Clipping to the band stops rows that are partly scrolled from painting outside it. The
        // 15-pixel bars at top and bottom are filled black again after the text.
        g.setClip(0, 15, 240, 290);
        int startLine, yPos, maxLines;
        if (scrollOffset < 0) {
            startLine = 0;
            yPos = -scrollOffset;
            maxLines = (290 + 20 - yPos - 1) / 20;
        } else {
            startLine = scrollOffset / 20;
            yPos = -(scrollOffset % 20);
            maxLines = (290 + scrollOffset % 20 - 1 + 20 - 1) / 20;
        }
        int count = maxLines;
        // Near the end fewer lines remain. Once startLine reaches lineCount the count is zero or
        // negative, the loop draws nothing and the method returns false.
        if (maxLines + startLine > lineCount) {
            count = lineCount - startLine;
        }
        g.setColor(16777215);
        for (int i = 0; i < count; i++) {
            String line = wrappedText.substring(lineStarts[i + startLine], lineStarts[i + startLine] + lineLengths[i + startLine]);
            // Anchor 20 is Graphics.TOP | LEFT. Adding 15 turns the band-relative yPos into a
            // screen y.
            g.drawString(line, 2, yPos + 15, 20);
            yPos += 20;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 15);
        g.fillRect(0, 305, 240, 15);
        return count > 0;
    }
    
    /**
     * Frees the line buffers when a scroll state ends. drawScrollText reads all three, so it must
     * not run again until wrapText has been called.
     */
    private void clearText() {
        wrappedText = null;
        lineStarts = null;
        lineLengths = null;
    }
    
    /**
     * Loads every image the pages draw, then picks the first page. That is the home list by
     * default, the after-prologue dialog when prologueFinished is set, or the opening scroll text
     * when newGameRequested is set. The forge and repair scratch arrays are made fresh on each
     * call.
     */
    @Override
    public final void enter() {
        homeBackground = GameCanvas.loadImage("/home.png");
        panelImage = GameCanvas.loadImage("/db1.png");
        frameImage = GameCanvas.loadImage("/db2.png");
        tabImage = GameCanvas.loadImage("/db3.png");
        selectorImage = GameCanvas.loadImage("/menuselector.png");
        pitchMarkerImage = GameCanvas.loadImage("/menupitchon.png");
        arrowImage = GameCanvas.loadImage("/arrow.png");
        menuIconImage = GameCanvas.loadImage("/menuicon.png");
        // Thirteen sword icons, /swd0.png to /swd12.png, so swordDefs imageIndex values must stay
        // below 13.
        swordIcons = new Image[13];
        for (int i = 0; i < swordIcons.length; i++) {
            // Ui.sb is emptied before each path is built; every text built with it in this class
            // follows the same delete-then-append pattern.
            Ui.sb.delete(0, Ui.sb.length());
            Ui.sb.append("/swd");
            Ui.sb.append(i);
            Ui.sb.append(".png");
            swordIcons[i] = GameCanvas.loadImage(Ui.sb.toString());
        }
        godImage = GameCanvas.loadImage("/god.png");
        endImage = GameCanvas.loadImage("/end.png");
        smsImage = GameCanvas.loadImage("/sms.png");
        // State 11 is the home list driven by homeCursor, used when neither flag below is set.
        screenState = 11;
        if (prologueFinished) {
            prologueFinished = false;
            Player.reset();
            // Player.reset runs before the story message is shown. In state 14, keyPressed waits
            // for the dialog box to finish, and update then opens state 9 for the next dialog.
            Ui.showMessage(GameData.storyDefs[GameData.storyDefs.length - 2].text, 7, 241, 226, 72);
            screenState = 14;
        }
        // Checked after prologueFinished, so when both flags are set the scroll text in state
        // 8 wins and state 14 is overwritten.
        if (newGameRequested) {
            newGameRequested = false;
            screenState = 8;
            wrapText(GameData.storyDefs[0].text);
            // Prepares canvas.battleScreen now. State 13, reached after the scroll text and one
            // message, switches to it.
            canvas.battleScreen.setup(GameData.enemyDefs.length - 1, GameData.enemyDefs.length - 1, GameData.enemyDefs.length - 1, 6, false, -2);
        }
        homeCursor = 0;
        menuIndex = 0;
        infoText = "";
        // All three picks start at 0 here, not -1. Opening forging from the forge menu sets them
        // to -1.
        forgePicks = new byte[3];
        filteredIndices = new byte[Player.partySlots.length];
    }
    
    /**
     * Dispatches one key by screenState and subState. It moves cursors, changes page states and
     * sets dirty, focusState or transitionPending. Apart from the heal payment, gold, item and
     * text changes wait for update.
     */
    @Override
    public final void keyPressed(int rawKey) {
        int action = translateKey(rawKey);
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 0:
                        // Action -6 pays and action -7 goes home. subState 1 or 2 then shows the
                        // outcome, and any key after that returns home. The hp refill itself
                        // happens in update when it sees dirty.
                        if (action == -6) {
                            // Heal cost grows with the chapter, chapterProgress >> 1. Example: chapterProgress 4
                            // gives 2 * 130 + 100 = 360. paint shows the same formula, so change
                            // both together.
                            int cost = (Player.chapterProgress >> 1) * 130 + 100;
                            // On this page gold is taken at key time, not in update. A shortfall
                            // leaves gold unchanged and shows subState 2.
                            if (Player.gold >= cost) {
                                Player.gold -= cost;
                                subState = 1;
                                dirty = true;
                            } else {
                                subState = 2;
                            }
                        } else if (action == -7) {
                            setScreenState((byte) 11);
                        }
                        break;
                    case 1:
                    case 2:
                        setScreenState((byte) 11);
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        switch (action) {
                            case 1:
                            case 5:
                                // Actions 1 and 5 move back and actions 2 and 6 move forward
                                // through the five forge entries. The bound passed in is the last
                                // index.
                                menuIndex = Ui.cycle(false, menuIndex, forgeMenuLabels.length - 1);
                                break;
                            case 2:
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, forgeMenuLabels.length - 1);
                                break;
                            case -6:
                            case 8:
                                if (menuIndex == 4) {
                                    setScreenState((byte) 11);
                                }
                                tabIndex = 0;
                                itemCursor = 0;
                                // Every sub-page starts on tab 0 with the cursor on the first row.
                                // For forging, itemCount is the sword list size; repair and
                                // secrets replace it in update.
                                itemCount = (byte) Player.itemLists[tabIndex].size();
                                // Forge entry n becomes subState n + 1, and focusState 0 lets
                                // update run that sub-page's first step. filteredCount is reset so
                                // the repair scan fills filteredIndices from index 0.
                                subState = (byte) (menuIndex + 1);
                                focusState = 0;
                                filteredCount = 0;
                                // Only forging clears its picks and selected sword on entry. The
                                // other sub-pages leave forgePicks as they were.
                                if (subState == 1) {
                                    forgePicks[0] = -1;
                                    forgePicks[1] = -1;
                                    forgePicks[2] = -1;
                                    selectedSwordIndex = -1;
                                }
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 1:
                        switch (focusState) {
                            case 0:
                                switch (action) {
                                    case 1:
                                        // Actions 1 and 6 move within the current tab's list.
                                        // Actions 2 and 5 switch among the three tabs, restarting
                                        // at the top with that tab's size.
                                        itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                        break;
                                    case 6:
                                        itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                        break;
                                    case 2:
                                        tabIndex = Ui.cycle(false, tabIndex, partNames.length - 1);
                                        itemCursor = 0;
                                        itemCount = (byte) Player.itemLists[tabIndex].size();
                                        break;
                                    case 5:
                                        tabIndex = Ui.cycle(true, tabIndex, partNames.length - 1);
                                        itemCursor = 0;
                                        itemCount = (byte) Player.itemLists[tabIndex].size();
                                        break;
                                    case Canvas.KEY_STAR:
                                        // The star key asks update to forge with the current
                                        // picks, and update moves on to focusState 2 with the
                                        // result.
                                        focusState = 1;
                                        break;
                                    case 8:
                                        // Records the cursor as this tab's pick. On an empty tab
                                        // itemCursor is -1, so this clears the pick.
                                        forgePicks[tabIndex] = itemCursor;
                                        break;
                                    case -7:
                                        subState = 0;
                                        break;
                                    case Canvas.KEY_POUND:
                                        // The pound key clears all three picks but leaves
                                        // selectedSwordIndex unchanged.
                                        forgePicks[0] = -1;
                                        forgePicks[1] = -1;
                                        forgePicks[2] = -1;
                                        break;
                                }
                                break;
                            case 2:
                                // Any key on the result returns to browsing with no picks, so each
                                // forge starts from empty choices.
                                focusState = 0;
                                forgePicks[0] = -1;
                                forgePicks[1] = -1;
                                forgePicks[2] = -1;
                                selectedSwordIndex = -1;
                                break;
                        }
                        break;
                    case 2:
                        switch (focusState) {
                            case 1:
                                switch (action) {
                                    case 1:
                                        // The bound is filteredCount - 1, the number of party
                                        // swords found. dirty asks update to rebuild infoText and
                                        // repairCost for the new row.
                                        itemCursor = Ui.cycle(false, itemCursor, filteredCount - 1);
                                        dirty = true;
                                        break;
                                    case 6:
                                        itemCursor = Ui.cycle(true, itemCursor, filteredCount - 1);
                                        dirty = true;
                                        break;
                                    case 8:
                                        // repairCost 0 means nothing is missing, so action 8 does
                                        // nothing.
                                        if (repairCost > 0) {
                                            focusState = 2;
                                        }
                                        break;
                                    case -7:
                                        subState = 0;
                                        break;
                                }
                                break;
                            case 3:
                                // Leaving the result sets dirty so update recomputes repairCost,
                                // which is 0 after a successful repair.
                                focusState = 1;
                                dirty = true;
                                break;
                        }
                        break;
                    case 3:
                        switch (focusState) {
                            case 1:
                                switch (action) {
                                    case 1:
                                        // Appraisal browses the bag's sword list and uses its live
                                        // size as the bound rather than itemCount.
                                        itemCursor = Ui.cycle(false, itemCursor, Player.itemLists[0].size() - 1);
                                        break;
                                    case 6:
                                        itemCursor = Ui.cycle(true, itemCursor, Player.itemLists[0].size() - 1);
                                        break;
                                    case 8:
                                        // An empty list leaves itemCursor at -1, so there is
                                        // nothing to confirm.
                                        if (itemCursor > -1) {
                                            focusState = 2;
                                        }
                                        break;
                                    case -7:
                                        subState = 0;
                                        break;
                                }
                                break;
                            case 3:
                                focusState = 1;
                                dirty = true;
                                break;
                        }
                        break;
                    case 4:
                        switch (focusState) {
                            case 1:
                                switch (action) {
                                    case 1:
                                        itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                        dirty = true;
                                        break;
                                    case 6:
                                        itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                        dirty = true;
                                        break;
                                    case 2:
                                        // Changing grade tab clears the selection until update
                                        // maps the new cursor to a swordDefs entry.
                                        tabIndex = Ui.cycle(false, tabIndex, gradeNames.length - 1);
                                        itemCursor = 0;
                                        dirty = true;
                                        selectedSwordIndex = -1;
                                        // gradeRuns[tabIndex * 3] is the number of swords in
                                        // this grade tab.
                                        itemCount = GameData.gradeRuns[tabIndex * 3];
                                        break;
                                    case 5:
                                        tabIndex = Ui.cycle(true, tabIndex, gradeNames.length - 1);
                                        itemCursor = 0;
                                        dirty = true;
                                        selectedSwordIndex = -1;
                                        itemCount = GameData.gradeRuns[tabIndex * 3];
                                        break;
                                    case 8:
                                        // Only update sets selectedSwordIndex, after a cursor
                                        // move, so a confirm is refused until that mapping has
                                        // run.
                                        if (selectedSwordIndex > -1) {
                                            focusState = 2;
                                        }
                                        break;
                                    case -7:
                                        subState = 0;
                                        break;
                                }
                                break;
                            case 3:
                                focusState = 1;
                                dirty = true;
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1:
                        switch (action) {
                            case 1:
                                // Moving the cursor sets dirty, so update rebuilds the cost text,
                                // or the maximum-level text, for the highlighted track.
                                menuIndex = Ui.cycle(false, menuIndex, upgradeMenuLabels.length - 1);
                                dirty = true;
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, upgradeMenuLabels.length - 1);
                                dirty = true;
                                break;
                            case 8:
                                // Confirm hands the purchase to update, which shows the result in
                                // subState 3. The return entry also goes through this step and
                                // ends at home.
                                subState = 2;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 3:
                        // Any key leaves the result. dirty is still set from update's purchase
                        // step, so the text for the highlighted track is rebuilt.
                        subState = 1;
                        break;
                }
                break;
            case 3:
                switch (subState) {
                    case 1:
                        switch (action) {
                            case 1:
                                menuIndex = Ui.cycle(false, menuIndex, shopMenuLabels.length - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, shopMenuLabels.length - 1);
                                break;
                            case 8:
                                // Entry n opens subState n + 2 on tab 0 and row 0. dirty makes
                                // update fill the buy list count and description, or the sell list
                                // count.
                                subState = (byte) (menuIndex + 2);
                                tabIndex = 0;
                                itemCursor = 0;
                                dirty = true;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case 1:
                                itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 6:
                                itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 8:
                                // Confirm hands the purchase to update as subState 5, which shows
                                // the outcome in subState 6.
                                subState = 5;
                                break;
                            case -7:
                                subState = 1;
                                break;
                        }
                        break;
                    case 3:
                        switch (action) {
                            case 1:
                                itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 6:
                                itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 2:
                                // Sell tabs follow Ui.tabLabels. update treats tab 3 as lists 3
                                // and 4 joined together.
                                tabIndex = Ui.cycle(false, tabIndex, Ui.tabLabels.length - 1);
                                itemCursor = 0;
                                dirty = true;
                                break;
                            case 5:
                                tabIndex = Ui.cycle(true, tabIndex, Ui.tabLabels.length - 1);
                                itemCursor = 0;
                                dirty = true;
                                break;
                            case 8:
                                if (itemCursor > -1) {
                                    // subState 7 asks update to sell the highlighted row, and the
                                    // result shows in subState 8.
                                    subState = 7;
                                }
                                break;
                            case -7:
                                subState = 1;
                                break;
                        }
                        break;
                    case 6:
                        // Any key on a purchase result returns to the buy list. update already set
                        // dirty, so the description is refreshed.
                        subState = 2;
                        break;
                    case 8:
                        // Any key on a sale result returns to the sell list. dirty from the sale
                        // makes update recount the list.
                        subState = 3;
                        break;
                }
                break;
            case 4:
                switch (subState) {
                    case 1:
                        switch (action) {
                            case -6:
                                // With no actions the skill list opens with menuIndex -1, so paint
                                // draws no selector and no detail text.
                                if (Player.actionCount <= 0) {
                                    menuIndex = -1;
                                } else {
                                    menuIndex = 0;
                                }
                                subState = 3;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 3:
                        switch (action) {
                            case 1:
                                // The skill cursor runs over Player.actionCount entries, and
                                // update takes the page from menuIndex.
                                menuIndex = Ui.cycle(false, menuIndex, Player.actionCount - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, Player.actionCount - 1);
                                break;
                            case -7:
                                subState = 1;
                                break;
                        }
                        break;
                }
                break;
            case 5:
                switch (subState) {
                    case 0:
                        switch (action) {
                            case 1:
                                menuIndex = Ui.cycle(false, menuIndex, helpMenuLabels.length - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, helpMenuLabels.length - 1);
                                break;
                            case -6:
                            case 8:
                                // Help entries 0 to 4 become subState 1 to 5, and entry 5 becomes
                                // subState 6. dirty makes update show the matching hint or go
                                // home.
                                subState = (byte) (menuIndex + 1);
                                dirty = true;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // While a hint is open, keys go to the dialog box first and a false return
                        // closes the hint. -7 closes it too, after the dialog box has also seen
                        // the key.
                        if (!Ui.dialogBox.handleKey(action)) {
                            subState = 0;
                        }
                        switch (action) {
                            case -7:
                                subState = 0;
                                break;
                        }
                        break;
                }
                break;
            case 6:
                switch (subState) {
                    case 1:
                        switch (action) {
                            case 1:
                                menuIndex = Ui.cycle(false, menuIndex, storageMenuLabels.length - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, storageMenuLabels.length - 1);
                                break;
                            case -6:
                            case 8:
                                // Entry n opens subState n + 2 with the cursor on the first row.
                                // itemCount starts as the size of the grade tab held in tabIndex;
                                // for subState 3, update replaces it with the bag size.
                                subState = (byte) (menuIndex + 2);
                                itemCursor = 0;
                                itemCount = GameData.gradeRuns[tabIndex * 3];
                                dirty = true;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case 1:
                                itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 6:
                                itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 8:
                                // Only swords whose swordStates column 0 is 1 can be put on or
                                // taken off.
                                if (itemCursor > -1 && swordOwned) {
                                    subState = 5;
                                }
                                break;
                            case 2:
                                // Switching grade tab restarts at the top and takes the new tab's
                                // count from gradeRuns.
                                tabIndex = Ui.cycle(false, tabIndex, gradeNames.length - 1);
                                itemCursor = 0;
                                itemCount = GameData.gradeRuns[tabIndex * 3];
                                dirty = true;
                                break;
                            case 5:
                                tabIndex = Ui.cycle(true, tabIndex, gradeNames.length - 1);
                                itemCursor = 0;
                                itemCount = GameData.gradeRuns[tabIndex * 3];
                                dirty = true;
                                break;
                            case -7:
                                subState = 1;
                                break;
                        }
                        break;
                    case 3:
                        switch (action) {
                            case 1:
                                itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 6:
                                itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                dirty = true;
                                break;
                            case 8:
                                // Only identified swords can be stored, since update sets
                                // selectedSwordIndex to -1 for an even id.
                                if (itemCursor > -1 && selectedSwordIndex > -1) {
                                    subState = 7;
                                }
                                break;
                            case -7:
                                subState = 1;
                                break;
                        }
                        break;
                    case 6:
                        // Result pages 6 and 8 go back to their lists on any key.
                        subState = 2;
                        break;
                    case 8:
                        subState = 3;
                        break;
                }
                break;
            case 8:
            case 10:
                switch (action) {
                    case 8:
                    case -6:
                        // Holding action 8 or -6 scrolls 8 pixels per update, and keyReleased sets
                        // the speed back to 1. -7 skips the rest of the text.
                        scrollSpeed = 8;
                        break;
                    case -7:
                        transitionPending = true;
                        break;
                }
                break;
            case 9:
                switch (subState) {
                    case 1:
                        // Any key for which Ui.handleDialogKey returns false ends the scene, and so
                        // does -7. tickCounter is restarted because setScreenState does not reset
                        // it, and state 16 times its fade from it.
                        if (!Ui.handleDialogKey(action)) {
                            setScreenState((byte) 16);
                            tickCounter = 0;
                        }
                        // -7 ends the scene even when the dialog would stay open. The early return
                        // leaves keyPressed at once.
                        switch (action) {
                            case -7:
                                setScreenState((byte) 16);
                                tickCounter = 0;
                                return;
                        }
                        break;
                    case 2:
                        // The final scene, subState 2, leads to state 10, which scrolls the ending
                        // text that update already wrapped.
                        if (!Ui.handleDialogKey(action)) {
                            setScreenState((byte) 10);
                        }
                        switch (action) {
                            case -7:
                                setScreenState((byte) 10);
                                return;
                        }
                        break;
                }
                break;
            case 11:
                switch (action) {
                    case 1:
                    case 5:
                        // On the home list, actions 1 and 5 move back and actions 2 and 6 move
                        // forward.
                        homeCursor = Ui.cycle(false, homeCursor, mainMenuLabels.length - 1);
                        break;
                    case 2:
                    case 6:
                        homeCursor = Ui.cycle(true, homeCursor, mainMenuLabels.length - 1);
                        break;
                    case -6:
                        // -6 opens the system menu in state 12, and -7 opens the offer menu in
                        // state 17.
                        setScreenState((byte) 12);
                        break;
                    case -7:
                        setScreenState((byte) 17);
                        break;
                    case 8:
                        setScreenState(homeCursor);
                        break;
                }
                break;
            case 12:
                switch (subState) {
                    case 0:
                        switch (action) {
                            case 1:
                                menuIndex = Ui.cycle(false, menuIndex, systemMenuLabels.length - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, systemMenuLabels.length - 1);
                                break;
                            case -6:
                            case 8:
                                // Entry n becomes subState n + 1 with dirty set. update carries
                                // out entries 1, 2, 4 and 5, and keyPressed drives entry 3.
                                subState = (byte) (menuIndex + 1);
                                dirty = true;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case 1:
                                // Three save slots, wrapping from 0 to 2 and from 2 to 0.
                                saveSlotCursor--;
                                if (saveSlotCursor < 0) {
                                    saveSlotCursor = 2;
                                }
                                break;
                            case 6:
                                saveSlotCursor++;
                                if (saveSlotCursor > 2) {
                                    saveSlotCursor = 0;
                                }
                                break;
                            case -6:
                            case 8:
                                // update applies saveSlotCursor through Ui.saveToSlot.
                                transitionPending = true;
                                break;
                            case -7:
                                subState = 0;
                                break;
                        }
                        break;
                    case 3:
                        // Keys go to the settings input handler. Once it accepts, the muted state
                        // follows VolumeMenu.isSilent and canvas.music.play(1, -1) runs. An
                        // exception is printed and the page stays open.
                        try {
                            if (canvas.settingsMenu.handleKey(action)) {
                                subState = 0;
                                canvas.music.setMuted(VolumeMenu.isSilent());
                                canvas.music.play(1, -1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        // While help is open every key goes to it, and update closes it once its
                        // finished flag is set.
                        canvas.helpScreen.keyPressed(action);
                        break;
                }
                break;
            case 13:
            case 14:
                // When the dialog box reports it has nothing more to show, update leaves: state 13
                // goes to the battle screen and state 14 to the dialog in state 9.
                if (!Ui.dialogBox.handleKey(action)) {
                    transitionPending = true;
                }
                break;
            case 15:
                // Any key on the ending image lets update return to the map select screen.
                transitionPending = true;
                break;
            case 16:
                // Any key skips the chapter title and goes home.
                setScreenState((byte) 11);
                break;
            case 17:
                switch (subState) {
                    case 0:
                        switch (action) {
                            case 1:
                                // Offer menu cursor; actions 1 and 6 move through the five
                                // entries.
                                menuIndex = Ui.cycle(false, menuIndex, smsMenuLabels.length - 1);
                                break;
                            case 6:
                                menuIndex = Ui.cycle(true, menuIndex, smsMenuLabels.length - 1);
                                break;
                            case -6:
                            case 8:
                                // No + 1 offset here: menuIndex 0 leaves subState at 0, and update
                                // sends that entry home. The catalog opens on its first tab.
                                subState = menuIndex;
                                itemCursor = 0;
                                tabIndex = 0;
                                dirty = true;
                                break;
                            case -7:
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                    case 3:
                        switch (action) {
                            case 1:
                                // Catalog cursor and tabs. There are three tabs, so the tab bound
                                // is 2. The dirty assignment after this switch runs on every key,
                                // so update rebuilds itemCount and infoText for the new row or
                                // tab.
                                itemCursor = Ui.cycle(false, itemCursor, itemCount - 1);
                                break;
                            case 6:
                                itemCursor = Ui.cycle(true, itemCursor, itemCount - 1);
                                break;
                            case 2:
                                tabIndex = Ui.cycle(false, tabIndex, 2);
                                itemCursor = 0;
                                break;
                            case 5:
                                tabIndex = Ui.cycle(true, tabIndex, 2);
                                itemCursor = 0;
                                break;
                            case -6:
                            case 8:
                                // Confirm goes to state 19, which update turns into state 18 on
                                // its next call. subState stays 3, so the confirm step knows a
                                // catalog item was chosen.
                                screenState = 19;
                                break;
                            case -7:
                                dirty = false;
                                subState = 0;
                                break;
                        }
                        dirty = true;
                        break;
                    case 5:
                        // Message page: it closes when the dialog box returns false or on -7.
                        if (!Ui.dialogBox.handleKey(action)) {
                            subState = 0;
                        }
                        if (action == -7) {
                            subState = 0;
                        }
                        break;
                }
                break;
            case 18:
                switch (action) {
                    case 1:
                    case 6:
                        // Actions 1 and 6 scroll the offer text, -6 accepts and -7 declines.
                        Ui.dialogBox.handleKey(action);
                        break;
                    case -6:
                        transitionPending = true;
                        break;
                    case -7:
                        // Declining returns to the offer menu list for the level, gold and
                        // combined offers. For subState 3 it returns to the catalog.
                        screenState = 17;
                        switch (subState) {
                            case 1:
                            case 2:
                            case 4:
                                subState = 0;
                                break;
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Draws the background, then the gold readout on the pages that show it, then the page picked
     * by screenState and subState. Besides the layout fields, the only state it changes is
     * transitionPending, when scroll text runs out.
     */
    @Override
    public final void paint(Graphics g) {
        g.drawImage(homeBackground, 0, 0, 20);
        // The gold readout appears on states 0 to 4 and on the home list.
        if (screenState == 0 || screenState == 1 || screenState == 2 || screenState == 3 || screenState == 4 || 11 == screenState) {
            Ui.drawPanel(g, 144, 11, 85, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
            g.setColor(16777215);
            Ui.sb.delete(0, Ui.sb.length());
            Ui.sb.append("\u91d1: ");
            Ui.sb.append(Player.gold);
            // Anchor 17 is Graphics.TOP | HCENTER, which centres the text on x 187.
            g.drawString(Ui.sb.toString(), 187, 5, 17);
        }
        switch (screenState) {
            case 0:
                textX = 10;
                textY = 124;
                Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                Ui.drawPanel(g, textX, textY, 220, 72, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                g.setColor(16777215);
                switch (subState) {
                    case 0:
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u7597\u4f24\u9700\u8981\u8017\u8d39");
                        // Shows the same price that keyPressed charges. Example: chapterProgress 3
                        // gives 1 * 130 + 100 = 230.
                        Ui.sb.append((Player.chapterProgress >> 1) * 130 + 100);
                        Ui.sb.append("\u4e24");
                        g.drawString(Ui.sb.toString(), 120, textY, 17);
                        g.drawString("\u662f\u5426\u7597\u4f24\u6062\u590d\u4f53\u529b\uff1f", 120, textY + 18, 17);
                        g.drawString("\u662f", textX, textY + 54, 20);
                        // The right-hand label sits at 240 - 10 - 16 = 214, mirroring the left one
                        // at x 10.
                        g.drawString("\u5426", 240 - textX - 16, textY + 54, 20);
                        break;
                    case 1:
                        g.drawString("\u6062\u590d\u5168\u90e8\u4f53\u529b\uff01", 120, textY + 18, 17);
                        break;
                    case 2:
                        g.drawString("\u62b1\u6b49\uff0c\u94f6\u4e24\u4e0d\u8db3\uff01", 120, textY + 18, 17);
                        break;
                }
                break;
            case 1:
                if (subState == 0) {
                    Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                } else {
                    Ui.drawHeader(g, frameImage, forgeMenuLabels[subState - 1]);
                }
                switch (subState) {
                    case 0:
                        Ui.drawList(g, selectorImage, frameImage, forgeMenuLabels, menuIndex);
                        break;
                    case 1:
                        // Three tabs 80 pixels apart, starting at x 11. The current tab uses
                        // frameImage and colour 1, and the others use tabImage and colour 2.
                        for (int i = 0; i < partNames.length; i++) {
                            if (i == tabIndex) {
                                Ui.drawLabeledPanel(g, i * 80 + 11, 40, 60, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], partNames[i]);
                            } else {
                                Ui.drawLabeledPanel(g, i * 80 + 11, 40, 60, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], partNames[i]);
                            }
                        }
                        Ui.drawPanel(g, 11, 69, 218, 162, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 251, 220, 60, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        switch (focusState) {
                            case 0:
                                Ui.sb.delete(0, Ui.sb.length());
                                Ui.sb.append(partNames[tabIndex]);
                                Ui.sb.append("\u5e93");
                                g.drawString(Ui.sb.toString(), 120, 63, 17);
                                switch (tabIndex) {
                                    case 0:
                                        // At most seven rows per page. Row i shows list entry
                                        // pageIndex * 7 + i at y (i + 3) * 18 + 27, so row 0 sits
                                        // at 81 and row 6 at 189.
                                        for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                            int itemId = (Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i);
                                            String name;
                                            // Sword ids are even before identification and odd
                                            // after, and id >> 1 is the swordDefs index. Example:
                                            // 7 shows swordDefs[3], and 6 is the same sword before
                                            // identification.
                                            if (itemId % 2 == 0) {
                                                name = "\u672a\u9274\u5b9a\uff1f\u5251";
                                            } else {
                                                name = GameData.swordDefs[itemId >> 1].name;
                                            }
                                            g.drawString(name, 30 + 30, (i + 3) * 18 + 27, 20);
                                        }
                                        break;
                                    case 1:
                                        for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                            g.drawString(GameData.materialDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].name, 30 + 30, (i + 3) * 18 + 27, 20);
                                        }
                                        break;
                                    case 2:
                                        for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                            g.drawString(GameData.soulDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].name, 30 + 30, (i + 3) * 18 + 27, 20);
                                        }
                                        break;
                                }
                                if (itemCursor > -1) {
                                    // The selector sits on row itemCursor % 7. That row is on the
                                    // page drawn because update derives pageIndex from the same
                                    // cursor.
                                    g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                                }
                                if (forgePicks[tabIndex] > -1) {
                                    // The pick marker is drawn only when the pick is on the page
                                    // shown. Example: pick 9 is on page 1, row 2.
                                    if (forgePicks[tabIndex] / 7 == pageIndex) {
                                        g.drawImage(pitchMarkerImage, 11 + 29, (forgePicks[tabIndex] % 7 + 3) * 18 + 27, 20);
                                    }
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append("\u9009\u4e2d");
                                    Ui.sb.append(partNames[tabIndex]);
                                    Ui.sb.append(":");
                                    Ui.sb.append(selectedItemName);
                                    g.drawString(Ui.sb.toString(), 10, 271, 20);
                                } else {
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append("\u672a\u9009\u4e2d");
                                    Ui.sb.append(partNames[tabIndex]);
                                    g.drawString(Ui.sb.toString(), 10, 271, 20);
                                }
                                // Bottom hints for the star, pound and back keys, anchored left,
                                // centre and right.
                                g.drawString("*\u70bc\u5316", 10, 293 + 1, 20);
                                g.drawString("#\u6e05\u7a7a", 120, 293 + 1, 17);
                                g.drawString("\u8fd4\u56de", 230, 293 + 1, 24);
                                Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                                break;
                            case 2:
                                String resultText;
                                // craftedIndex is the swordDefs index of the forged sword, or
                                // negative on failure. A value of -2 adds a second failure text.
                                if (craftedIndex > -1) {
                                    Ui.drawPanel(g, 77, 129, 85, 61, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                                    g.drawImage(swordIcons[GameData.swordDefs[craftedIndex].imageIndex], 120, 140 + 20, 3);
                                    g.setColor(16777215);
                                    // Type 5 uses gradeNames[4] with no suffix, and types 1 to 4
                                    // use gradeNames[type - 1] followed by a suffix.
                                    if (GameData.swordDefs[craftedIndex].type == 5) {
                                        Ui.sb.delete(0, Ui.sb.length());
                                        Ui.sb.append("\u70bc\u6210");
                                        Ui.sb.append(gradeNames[4]);
                                        Ui.sb.append(":");
                                        Ui.sb.append(GameData.swordDefs[craftedIndex].name);
                                    } else {
                                        Ui.sb.delete(0, Ui.sb.length());
                                        Ui.sb.append("\u70bc\u6210");
                                        Ui.sb.append(gradeNames[GameData.swordDefs[craftedIndex].type - 1]);
                                        Ui.sb.append("\u54c1:");
                                        Ui.sb.append(GameData.swordDefs[craftedIndex].name);
                                    }
                                    resultText = Ui.sb.toString();
                                } else {
                                    resultText = "\u70bc\u5316\u5931\u8d25\uff01";
                                    if (craftedIndex == -2) {
                                        resultText = new StringBuffer().append("\u70bc\u5316\u5931\u8d25\uff01").append("\u70bc\u5316\u7b49\u7ea7\u4e0d\u591f\uff01").toString();
                                    }
                                }
                                g.drawString(resultText, 10, 271, 20);
                                break;
                        }
                        break;
                    case 2:
                        Ui.drawPanel(g, 11, 40, 218, 162, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 222, 220, 89, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        // Repair rows come from filteredIndices, so row i names the sword in party
                        // slot filteredIndices[pageIndex * 7 + i]. These rows start one row higher
                        // than the forge list, at (i + 2) * 18 + 27.
                        for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                            g.drawString(GameData.swordDefs[Player.partySlots[filteredIndices[pageIndex * 7 + i]][0]].name, 30 + 30, (i + 2) * 18 + 27, 20);
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 2) * 18 + 27, 20);
                        }
                        g.drawString("\u88c5\u5907\u4e2d\u6b66\u5668", 120, 35, 17);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 2);
                        switch (focusState) {
                            case 1:
                                g.drawString("\u5251\u6280:", 10, 222, 20);
                                // Anchor 24 is Graphics.TOP | RIGHT, so the skill names end at x
                                // 230.
                                g.drawString(infoText, 232 - 2, 240, 24);
                                Ui.sb.delete(0, Ui.sb.length());
                                Ui.sb.append("\u4fee\u590d\u9700\u8981\u82b1\u8d39");
                                Ui.sb.append(repairCost);
                                Ui.sb.append("\u4e24");
                                g.drawString(Ui.sb.toString(), 10, 258, 20);
                                g.drawString("\u8fd4\u56de", 232 - 2, 293 + 1, 24);
                                break;
                            case 3:
                                if (repairSucceeded) {
                                    g.drawString("\u4fee\u590d\u6210\u529f", 120, 240, 17);
                                } else {
                                    g.drawString("\u65e0\u6cd5\u4fee\u590d", 120, 240, 17);
                                }
                                break;
                        }
                        break;
                    case 3:
                        Ui.drawPanel(g, 11, 40, 218, 162, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 222, 220, 89, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        g.drawString("\u884c\u56ca\u4e2d\u6b66\u5668", 120, 35, 17);
                        // Appraisal rows read the live bag list size instead of itemCount.
                        for (int i = 0; i < 7 && pageIndex * 7 + i < Player.itemLists[0].size(); i++) {
                            int itemId = (Integer) Player.itemLists[0].elementAt(pageIndex * 7 + i);
                            String name;
                            if (itemId % 2 == 0) {
                                name = "\u672a\u9274\u5b9a\uff1f\u5251";
                            } else {
                                name = GameData.swordDefs[itemId >> 1].name;
                            }
                            g.drawString(name, 30 + 30, (i + 2) * 18 + 27, 20);
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 2) * 18 + 27, 20);
                        }
                        Ui.drawScrollbar(g, arrowImage, Player.itemLists[0].size(), pageIndex, 2);
                        switch (focusState) {
                            case 1:
                                if (itemCursor > -1) {
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append("\u9274\u5b9a\u9700\u8981\u82b1\u8d39");
                                    // Same price that update charges. Example: chapterProgress 6
                                    // gives 3 * 200 + 300 = 900.
                                    Ui.sb.append((Player.chapterProgress >> 1) * 200 + 300);
                                    Ui.sb.append("\u4e24\u3002");
                                    g.drawString(Ui.sb.toString(), 10, 258, 20);
                                }
                                break;
                            case 3:
                                if (appraiseSucceeded) {
                                    Ui.drawPanel(g, 77, 129, 85, 61, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                                    // After a successful appraisal the id at itemCursor is odd, so
                                    // >> 1 gives the identified sword's swordDefs index.
                                    g.drawImage(swordIcons[GameData.swordDefs[((Integer) Player.itemLists[0].elementAt(itemCursor)).intValue() >> 1].imageIndex], 120, 140 + 20, 3);
                                    g.setColor(16777215);
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append("\u606d\u559c\u83b7\u5f97");
                                    Ui.sb.append(GameData.swordDefs[((Integer) Player.itemLists[0].elementAt(itemCursor)).intValue() >> 1].name);
                                    g.drawString(Ui.sb.toString(), 120, 240 + 18, 17);
                                } else {
                                    g.drawString("\u62b1\u6b49\uff0c\u65e0\u6cd5\u9274\u5b9a\u3002", 10, 258, 20);
                                }
                                break;
                        }
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 1, 24);
                        break;
                    case 4:
                        // Five grade tabs 48 pixels apart, starting at x 11.
                        for (int i = 0; i < gradeNames.length; i++) {
                            if (i == tabIndex) {
                                Ui.drawLabeledPanel(g, i * 48 + 11, 40, 27, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], gradeNames[i]);
                            } else {
                                Ui.drawLabeledPanel(g, i * 48 + 11, 40, 27, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], gradeNames[i]);
                            }
                        }
                        Ui.drawPanel(g, 11, 69, 218, 162, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 251, 220, 60, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        g.setColor(16777215);
                        switch (focusState) {
                            case 1:
                                // Secret rows are drawn only in focusState 1. Focus 0 lasts until
                                // update's first step, and focus 3 shows the result panel instead.
                                for (int i = 0; i < 7; i++) {
                                    if (pageIndex * 7 + i >= itemCount) {
                                        break;
                                    }
                                    int index;
                                    // Same grade-tab to swordDefs mapping as update uses for the
                                    // storage page, applied to each visible row.
                                    if (pageIndex * 7 + i >= GameData.gradeRunSizes[tabIndex]) {
                                        index = pageIndex * 7 + i + (GameData.gradeRuns[tabIndex * 3 + 2] - GameData.gradeRunSizes[tabIndex]);
                                    } else {
                                        index = pageIndex * 7 + i + GameData.gradeRuns[tabIndex * 3 + 1];
                                    }
                                    // swordStates column 4 at -1 means the entry is not yet open,
                                    // and a placeholder name is drawn.
                                    if (Player.swordStates[index][4] == -1) {
                                        g.drawString("?\u5251", 30 + 30, (i + 3) * 18 + 27, 20);
                                    } else {
                                        g.drawString(GameData.swordDefs[index].name, 30 + 30, (i + 3) * 18 + 27, 20);
                                    }
                                }
                                if (itemCursor > -1) {
                                    g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                                    // infoText here is one of the three texts update builds for
                                    // the selected entry.
                                    g.drawString(infoText, 120, 233 + 20 + 23, 17);
                                }
                                break;
                            case 3:
                                Ui.drawPanel(g, 77, 129, 85, 61, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                                g.setColor(16777215);
                                if (secretOpened) {
                                    // After a successful open, selectedSwordIndex names the entry,
                                    // and its icon and description are shown.
                                    g.drawImage(swordIcons[GameData.swordDefs[selectedSwordIndex].imageIndex], 120, 140 + 20, 3);
                                    g.drawString(GameData.swordDefs[selectedSwordIndex].description, 10, 276, 20);
                                } else {
                                    g.drawString("\u62b1\u6b49\uff0c\u65e0\u6cd5\u6253\u5f00", 10, 276, 20);
                                }
                                break;
                        }
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 1, 24);
                        break;
                }
                break;
            case 2:
                Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                Ui.drawPanel(g, 10, 251, 220, 60, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                Ui.drawList(g, selectorImage, frameImage, upgradeMenuLabels, menuIndex);
                g.setColor(16777215);
                switch (subState) {
                    case 1:
                    case 3:
                        // subState 1 shows the cost or maximum text and subState 3 the purchase
                        // outcome; update builds both.
                        g.drawString(infoText, 10, 276, 20);
                        break;
                }
                break;
            case 3:
                switch (subState) {
                    case 1:
                        Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                        Ui.drawList(g, selectorImage, frameImage, shopMenuLabels, menuIndex);
                        break;
                    case 2:
                    case 6:
                        Ui.drawHeader(g, frameImage, shopMenuLabels[menuIndex]);
                        Ui.drawPanel(g, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        g.setColor(16777215);
                        for (int i = 0; i < 7; i++) {
                            if (pageIndex * 7 + i >= itemCount) {
                                break;
                            }
                            String name;
                            int price;
                            // The buy list shows the two shopSwords entries first and every
                            // itemDefs entry after them, so row index n of 2 or more reads
                            // itemDefs[n - 2].
                            if (pageIndex * 7 + i < 2) {
                                // shopSwords entries are swordDefs indices priced by buyPrice,
                                // while item rows use itemDefs price.
                                name = GameData.swordDefs[GameData.shopSwords[pageIndex * 7 + i]].name;
                                price = GameData.swordDefs[GameData.shopSwords[pageIndex * 7 + i]].buyPrice;
                            } else {
                                name = GameData.itemDefs[pageIndex * 7 + i - 2].name;
                                price = GameData.itemDefs[pageIndex * 7 + i - 2].price;
                            }
                            g.drawString(name, 30 + 20, (i + 3) * 18 + 27, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append(price);
                            g.drawString(Ui.sb.toString(), 232 - 2, (i + 3) * 18 + 27, 24);
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                        }
                        // The clip limits infoText to one 230 by 21 box, and the full-screen clip
                        // is restored right after.
                        g.setClip(5, 233 + 28, 230, 21);
                        g.drawString(infoText, 5, 233 + 28, 20);
                        g.setClip(0, 0, 240, 320);
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 4, 24);
                        break;
                    case 3:
                    case 8:
                        Ui.drawHeader(g, frameImage, shopMenuLabels[menuIndex]);
                        // Sell tabs are 60 pixels apart, one per Ui.tabLabels entry.
                        for (int i = 0; i < Ui.tabLabels.length; i++) {
                            if (i == tabIndex) {
                                Ui.drawLabeledPanel(g, i * 60 + 11, 40, 39, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], Ui.tabLabels[i]);
                            } else {
                                Ui.drawLabeledPanel(g, i * 60 + 11, 40, 39, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], Ui.tabLabels[i]);
                            }
                        }
                        Ui.drawPanel(g, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        g.setColor(16777215);
                        switch (tabIndex) {
                            case 0:
                                for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                    int itemId = (Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i);
                                    String name;
                                    int price;
                                    if (itemId % 2 == 0) {
                                        name = "\u672a\u9274\u5b9a\uff1f\u5251";
                                        // An unidentified sword shows price 0.
                                        price = 0;
                                    } else {
                                        name = GameData.swordDefs[itemId >> 1].name;
                                        price = GameData.swordDefs[itemId >> 1].sellPrice;
                                    }
                                    g.drawString(name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append(price);
                                    g.drawString(Ui.sb.toString(), 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                            case 1:
                                for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                    g.drawString(GameData.materialDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append(GameData.materialDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].sellPrice);
                                    g.drawString(Ui.sb.toString(), 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                            case 2:
                                for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                    g.drawString(GameData.soulDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append(GameData.soulDefs[((Integer) Player.itemLists[tabIndex].elementAt(pageIndex * 7 + i)).intValue()].sellPrice);
                                    g.drawString(Ui.sb.toString(), 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                            case 3:
                                for (int i = 0; i < 7; i++) {
                                    int idx = pageIndex * 7 + i;
                                    if (idx >= itemCount) {
                                        break;
                                    }
                                    String name;
                                    int price;
                                    // Tab 3 joins lists 3 and 4: rows below list 3's size come
                                    // from list 3 and the rest from list 4. Example: with 2
                                    // entries in list 3, row 4 reads list 4 at index 2.
                                    if (idx < Player.itemLists[3].size()) {
                                        name = GameData.itemDefs[((Integer) Player.itemLists[3].elementAt(idx)).intValue()].name;
                                        price = GameData.itemDefs[((Integer) Player.itemLists[3].elementAt(idx)).intValue()].sellPrice;
                                    } else {
                                        int otherIdx = idx - Player.itemLists[3].size();
                                        name = GameData.itemDefs[((Integer) Player.itemLists[4].elementAt(otherIdx)).intValue()].name;
                                        price = GameData.itemDefs[((Integer) Player.itemLists[4].elementAt(otherIdx)).intValue()].sellPrice;
                                    }
                                    g.drawString(name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    Ui.sb.delete(0, Ui.sb.length());
                                    Ui.sb.append(price);
                                    g.drawString(Ui.sb.toString(), 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                        }
                        g.setClip(5, 233 + 28, 230, 21);
                        g.drawString(infoText, 5, 233 + 28, 20);
                        g.setClip(0, 0, 240, 320);
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 4, 24);
                        break;
                }
                break;
            case 4:
                switch (subState) {
                    case 1:
                        Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                        Ui.drawPanel(g, 11, 40, 218, 108, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 168, 220, 143, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        g.drawString("\u59d3\u540d:\u5ed6\u4e0d\u51e1", 10, 40, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u79f0\u53f7:");
                        // Player.phase indexes GameData.titles.
                        Ui.sb.append(GameData.titles[Player.phase]);
                        g.drawString(Ui.sb.toString(), 120, 40, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u7b49\u7ea7:");
                        // Player.level is stored from 0, so it is shown plus one.
                        Ui.sb.append(Player.level + 1);
                        g.drawString(Ui.sb.toString(), 10, 60, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u7ecf\u9a8c:");
                        Ui.sb.append(Player.exp);
                        g.drawString(Ui.sb.toString(), 120, 60, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u4f53\u529b:");
                        Ui.sb.append(Player.hp);
                        Ui.sb.append(" / ");
                        Ui.sb.append(Player.maxHp);
                        g.drawString(Ui.sb.toString(), 10, 80, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u653b\u51fb:");
                        Ui.sb.append(Player.attack);
                        g.drawString(Ui.sb.toString(), 10, 100, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u901f\u5ea6:");
                        Ui.sb.append(Player.speed);
                        g.drawString(Ui.sb.toString(), 120, 100, 20);
                        Ui.sb.delete(0, Ui.sb.length());
                        Ui.sb.append("\u9632\u5fa1:");
                        Ui.sb.append(Player.defense);
                        g.drawString(Ui.sb.toString(), 10, 120, 20);
                        g.drawString("\u5251\u6280", 10, 279 + 18 + 1, 20);
                        // Five party slots in two columns, with even slots at x 14 and odd slots
                        // at x 120, two per row. Example: slot 3 is on row 1, at y (1 + 7) * 18 +
                        // 42 = 186. Slots whose column 0 is below 0 are skipped.
                        for (int i = 0; i < 5; i++) {
                            if (i % 2 == 1) {
                                textX = 120;
                            } else {
                                textX = 10 + 4;
                            }
                            if (Player.partySlots[i][0] > -1) {
                                g.drawString(GameData.swordDefs[Player.partySlots[i][0]].name, textX, (i / 2 + 7) * 18 + 33 + 9, 20);
                            }
                        }
                        break;
                    case 3:
                        Ui.drawHeader(g, frameImage, "\u5251\u6280");
                        Ui.drawPanel(g, 11, 40, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 204, 220, 107, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        // The scrollbar and rows use Player.actionCount, and pageIndex comes from
                        // menuIndex / 7 in update.
                        Ui.drawScrollbar(g, arrowImage, Player.actionCount, pageIndex, 1);
                        g.setColor(16777215);
                        for (int i = 0; i < 7 && pageIndex * 7 + i < Player.actionCount; i++) {
                            // Each action id packs a party slot and a skill. id >> 1 is the slot;
                            // an even id uses the primary skill with uses column 1, an odd id the
                            // secondary skill with column 2. Example: id 5 is the secondary skill
                            // of slot 2.
                            int slot = Player.actionIds[pageIndex * 7 + i] >> 1;
                            byte skillId;
                            byte maxUses;
                            byte usesLeft;
                            if (Player.actionIds[pageIndex * 7 + i] % 2 == 0) {
                                skillId = GameData.swordDefs[Player.partySlots[slot][0]].primarySkill;
                                maxUses = GameData.swordDefs[Player.partySlots[slot][0]].primaryUses;
                                usesLeft = Player.partySlots[slot][1];
                            } else {
                                skillId = GameData.swordDefs[Player.partySlots[slot][0]].secondarySkill;
                                maxUses = GameData.swordDefs[Player.partySlots[slot][0]].secondaryUses;
                                usesLeft = Player.partySlots[slot][2];
                            }
                            // Skill rows start at y (i + 1) * 18 + 27. The uses count is
                            // right-aligned at x 229.
                            g.drawString(GameData.skillDefs[skillId].name, 50, (i + 1) * 18 + 22 + 5, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append(usesLeft);
                            Ui.sb.append(" / ");
                            Ui.sb.append(maxUses);
                            g.drawString(Ui.sb.toString(), 232 - 3, (i + 1) * 18 + 22 + 5, 24);
                            // The details below the list follow the row menuIndex selects, so they
                            // appear only while that row is on the page shown.
                            if (pageIndex * 7 + i == menuIndex) {
                                g.drawString(GameData.skillDefs[skillId].description, 10, 226, 20);
                                Ui.sb.delete(0, Ui.sb.length());
                                Ui.sb.append("\u653b\u51fb\u529b:");
                                Ui.sb.append(GameData.skillDefs[skillId].attack);
                                g.drawString(Ui.sb.toString(), 10, 244, 20);
                                Ui.sb.delete(0, Ui.sb.length());
                                Ui.sb.append("\u4fee\u8865\u4ef7\u683c:");
                                Ui.sb.append(GameData.skillDefs[skillId].cost);
                                g.drawString(Ui.sb.toString(), 10, 262, 20);
                                // targetMode 1 picks the first label; any other value picks the
                                // second.
                                if (GameData.skillDefs[skillId].targetMode == 1) {
                                    g.drawString("\u653b\u51fb\u65b9\u5f0f:\u5355\u4f53", 10, 280, 20);
                                } else {
                                    g.drawString("\u653b\u51fb\u65b9\u5f0f:\u5168\u4f53", 10, 280, 20);
                                }
                            }
                        }
                        if (menuIndex > -1) {
                            g.drawImage(selectorImage, 11 + 9, (menuIndex % 7 + 1) * 18 + 22 + 5, 20);
                        }
                        break;
                }
                // The back hint is drawn on every status sub-page.
                g.drawString("\u8fd4\u56de", 232 - 2, 293 + 1, 24);
                break;
            case 5:
                Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                switch (subState) {
                    case 0:
                        Ui.drawList(g, selectorImage, frameImage, helpMenuLabels, menuIndex);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Help hints are drawn by the dialog box that update filled from
                        // hintTexts.
                        Ui.dialogBox.draw(g, 16777215, Ui.frameColours[0], panelImage, Ui.panelCellSize, null, -1, -1, menuIndex, false);
                        break;
                }
                break;
            case 6:
                switch (subState) {
                    case 1:
                        Ui.drawHeader(g, frameImage, mainMenuLabels[screenState]);
                        Ui.drawList(g, selectorImage, frameImage, storageMenuLabels, menuIndex);
                        break;
                    case 2:
                    case 6:
                        Ui.drawHeader(g, frameImage, storageMenuLabels[menuIndex]);
                        for (int i = 0; i < gradeNames.length; i++) {
                            if (i == tabIndex) {
                                Ui.drawLabeledPanel(g, i * 48 + 11, 40, 27, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], gradeNames[i]);
                            } else {
                                Ui.drawLabeledPanel(g, i * 48 + 11, 40, 27, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], gradeNames[i]);
                            }
                        }
                        Ui.drawPanel(g, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        g.setColor(16777215);
                        // Storage grade rows use the same mapping as update. Column 0 at -1 gives
                        // a placeholder name, and column 1 at 1 adds the marker, which is the same
                        // test update uses to take a sword out of the party.
                        for (int i = 0; i < 7; i++) {
                            if (pageIndex * 7 + i >= itemCount) {
                                break;
                            }
                            int index;
                            // Same grade-tab to swordDefs mapping as update, applied to each
                            // visible row.
                            if (pageIndex * 7 + i >= GameData.gradeRunSizes[tabIndex]) {
                                index = pageIndex * 7 + i + (GameData.gradeRuns[tabIndex * 3 + 2] - GameData.gradeRunSizes[tabIndex]);
                            } else {
                                index = pageIndex * 7 + i + GameData.gradeRuns[tabIndex * 3 + 1];
                            }
                            if (Player.swordStates[index][0] == -1) {
                                g.drawString("?\u5251", 30 + 30, (i + 3) * 18 + 27, 20);
                            } else {
                                g.drawString(GameData.swordDefs[index].name, 30 + 30, (i + 3) * 18 + 27, 20);
                            }
                            if (Player.swordStates[index][1] == 1) {
                                g.drawImage(pitchMarkerImage, 11 + 29, (i + 3) * 18 + 27, 20);
                            }
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                        }
                        // subState 6 shows the toggle result. Otherwise the stats appear only for
                        // a sword with swordOwned set.
                        if (subState == 6) {
                            g.drawString(infoText, 120, 233 + 28, 17);
                        } else if (swordOwned) {
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u653b\u51fb:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].attack);
                            g.drawString(Ui.sb.toString(), 10, 243, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u9632\u5fa1:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].defense);
                            g.drawString(Ui.sb.toString(), 10, 261, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u901f\u5ea6:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].speed);
                            g.drawString(Ui.sb.toString(), 10, 279, 20);
                            g.drawString("\u5251\u6280", 180, 243, 17);
                            if (GameData.swordDefs[selectedSwordIndex].primarySkill > -1) {
                                g.drawString(GameData.skillDefs[GameData.swordDefs[selectedSwordIndex].primarySkill].name, 180, 261, 17);
                            }
                            if (GameData.swordDefs[selectedSwordIndex].secondarySkill > -1) {
                                g.drawString(GameData.skillDefs[GameData.swordDefs[selectedSwordIndex].secondarySkill].name, 180, 279, 17);
                            }
                        }
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 4, 24);
                        break;
                    case 3:
                    case 8:
                        Ui.drawHeader(g, frameImage, storageMenuLabels[menuIndex]);
                        Ui.drawPanel(g, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        g.setColor(16777215);
                        // Storing lists the bag's sword list, and update set itemCount from its
                        // size.
                        for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                            int itemId = (Integer) Player.itemLists[0].elementAt(pageIndex * 7 + i);
                            String name;
                            if (itemId % 2 == 0) {
                                name = "\u672a\u9274\u5b9a?\u5251";
                            } else {
                                name = GameData.swordDefs[itemId >> 1].name;
                            }
                            g.drawString(name, 30 + 30, (i + 3) * 18 + 27, 20);
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                        }
                        // subState 8 shows the store result. Otherwise the stats appear for an
                        // identified sword.
                        if (subState == 8) {
                            g.drawString(infoText, 120, 233 + 28, 17);
                        } else if (selectedSwordIndex > -1) {
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u653b\u51fb:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].attack);
                            g.drawString(Ui.sb.toString(), 10, 243, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u9632\u5fa1:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].defense);
                            g.drawString(Ui.sb.toString(), 10, 261, 20);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u901f\u5ea6:");
                            Ui.sb.append(GameData.swordDefs[selectedSwordIndex].speed);
                            g.drawString(Ui.sb.toString(), 10, 279, 20);
                            g.drawString("\u5251\u6280", 180, 243, 17);
                            if (GameData.swordDefs[selectedSwordIndex].primarySkill > -1) {
                                g.drawString(GameData.skillDefs[GameData.swordDefs[selectedSwordIndex].primarySkill].name, 180, 261, 17);
                            }
                            if (GameData.swordDefs[selectedSwordIndex].secondarySkill > -1) {
                                g.drawString(GameData.skillDefs[GameData.swordDefs[selectedSwordIndex].secondarySkill].name, 180, 279, 17);
                            }
                        }
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 4, 24);
                        break;
                }
                break;
            case 8:
                // Once drawScrollText draws no line, the opening text has scrolled away, and
                // update moves on.
                if (!drawScrollText(g)) {
                    transitionPending = true;
                }
                break;
            case 9:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                switch (subState) {
                    case 1:
                        g.drawImage(godImage, 120, 10, 17);
                        Ui.drawDialog(g, panelImage, Ui.panelCellSize, null, -1, -1, false);
                        break;
                    case 2:
                        if (Ui.scriptLine < 7) {
                            g.drawImage(godImage, 120, 10, 17);
                        }
                        Ui.drawDialog(g, panelImage, Ui.panelCellSize, null, -1, -1, false);
                        break;
                }
                break;
            case 10:
                // Same end test for the ending text, which leads to state 15.
                if (!drawScrollText(g)) {
                    transitionPending = true;
                }
                break;
            case 11:
                Ui.drawHeader(g, frameImage, "\u5bb6");
                Ui.drawList(g, selectorImage, frameImage, mainMenuLabels, homeCursor);
                // Both icons sit on the bottom edge, placed by menuIconImage's height. smsImage is
                // right-anchored at x 240.
                g.drawImage(menuIconImage, 0, 320 - menuIconImage.getHeight(), 20);
                g.drawImage(smsImage, 240, 320 - menuIconImage.getHeight(), 24);
                break;
            case 12:
                switch (subState) {
                    case 0:
                        Ui.drawHeader(g, frameImage, "\u7cfb\u7edf\u83dc\u5355");
                        Ui.drawList(g, selectorImage, frameImage, systemMenuLabels, menuIndex);
                        break;
                    case 2:
                        Ui.drawSaveSlots(g, panelImage, frameImage, selectorImage, saveSlotCursor, true);
                        break;
                    case 3:
                        Ui.drawHeader(g, frameImage, systemMenuLabels[2]);
                        VolumeMenu.drawVolumeScreen(g, frameImage);
                        break;
                    case 4:
                        // While help is open, drawing is handed to canvas.helpScreen, which update
                        // created.
                        canvas.helpScreen.paint(g);
                        break;
                }
                break;
            case 13:
            case 14:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                Ui.dialogBox.draw(g, 16777215, Ui.frameColours[0], panelImage, Ui.panelCellSize, null, -1, 0, 0, false);
                break;
            case 15:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Anchor 3 is Graphics.HCENTER | VCENTER, which centres the image on the screen.
                g.drawImage(endImage, 120, 160, 3);
                break;
            case 16:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                // The black set for this fill stays current when no branch below matches. Ticks 0
                // to 4 and 35 to 39 draw dark grey, 5 to 9 and 30 to 34 light grey, 10 to 29
                // white, and 40 to 43 black, so the title is hidden before update returns home.
                g.fillRect(0, 0, 240, 320);
                // Chapter title fades in, holds, then fades out.
                if (tickCounter < 5 || (tickCounter < 40 && tickCounter >= 35)) {
                    g.setColor(5592405);
                } else if (tickCounter < 10 || (tickCounter >= 30 && tickCounter < 35)) {
                    g.setColor(11184810);
                } else if (tickCounter < 30) {
                    g.setColor(16777215);
                }
                // Two title lines per chapter. Example: chapterProgress 4 or 5 is chapter 2 and reads
                // entries 4 and 5.
                g.drawString(chapterNames[(Player.chapterProgress >> 1) * 2], 120, 110 + 32, 17);
                g.drawString(chapterNames[(Player.chapterProgress >> 1) * 2 + 1], 120, 110 + 68, 17);
                break;
            case 17:
                switch (subState) {
                    case 0:
                        Ui.drawHeader(g, frameImage, "\u77ed\u4fe1\u5151\u6362");
                        Ui.drawList(g, selectorImage, frameImage, smsMenuLabels, menuIndex);
                        break;
                    case 3:
                        Ui.sb.delete(0, Ui.sb.length());
                        // The header shows the total across all five item lists, set against
                        // bagDefs[bagLevel].capacity.
                        Ui.sb.append(Player.itemLists[0].size() + Player.itemLists[1].size() + Player.itemLists[2].size() + Player.itemLists[3].size() + Player.itemLists[4].size());
                        Ui.sb.append(" / ");
                        Ui.sb.append(GameData.bagDefs[Player.bagLevel].capacity);
                        Ui.drawHeader(g, frameImage, Ui.sb.toString());
                        for (int i = 0; i < 3; i++) {
                            if (i == tabIndex) {
                                Ui.drawLabeledPanel(g, i * 80 + 11, 40, 59, 7, frameImage, Ui.borderCellSize, Ui.frameColours[1], Ui.tabLabels[i + 1]);
                            } else {
                                Ui.drawLabeledPanel(g, i * 80 + 11, 40, 59, 7, tabImage, Ui.borderCellSize, Ui.frameColours[2], Ui.tabLabels[i + 1]);
                            }
                        }
                        Ui.drawPanel(g, 11, 69, 218, 144, frameImage, Ui.borderCellSize, Ui.frameColours[1]);
                        Ui.drawPanel(g, 10, 233, 220, 78, panelImage, Ui.panelCellSize, Ui.frameColours[0]);
                        g.setColor(16777215);
                        // Catalog tabs map to tabLabels 1 to 3 and list all materialDefs, all
                        // soulDefs, or the six itemDefs entries starting at 9.
                        switch (tabIndex + 1) {
                            case 1:
                                for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                    // Catalog rows index the definition tables by row, not the
                                    // player's lists, and show a fixed price label.
                                    g.drawString(GameData.materialDefs[pageIndex * 7 + i].name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    g.drawString("1\u5143", 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                            case 2:
                                for (int i = 0; i < 7 && pageIndex * 7 + i < itemCount; i++) {
                                    g.drawString(GameData.soulDefs[pageIndex * 7 + i].name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    g.drawString("1\u5143", 232 - 2, (i + 3) * 18 + 27, 24);
                                }
                                break;
                            case 3:
                                for (int i = 0; i < 7; i++) {
                                    if (pageIndex * 7 + i >= itemCount) {
                                        break;
                                    }
                                    g.drawString(GameData.itemDefs[pageIndex * 7 + i + 9].name, 30 + 20, (i + 3) * 18 + 27, 20);
                                    // Items 9 and 14 get a different price label from the other
                                    // catalog items. update's confirm step singles out the same
                                    // two ids.
                                    if (pageIndex * 7 + i + 9 == 9 || pageIndex * 7 + i + 9 == 14) {
                                        g.drawString("2\u5143", 232 - 2, (i + 3) * 18 + 27, 24);
                                    } else {
                                        g.drawString("1\u5143", 232 - 2, (i + 3) * 18 + 27, 24);
                                    }
                                }
                                break;
                        }
                        if (itemCursor > -1) {
                            g.drawImage(selectorImage, 11 + 9, (itemCursor % 7 + 3) * 18 + 27, 20);
                        }
                        g.drawString("\u8fd4\u56de", 232 - 2, 293 + 4, 24);
                        g.setClip(5, 233 + 25, 230, 21);
                        g.drawString(infoText, 5, 233 + 25, 20);
                        g.setClip(0, 0, 240, 320);
                        Ui.drawScrollbar(g, arrowImage, itemCount, pageIndex, 3);
                        break;
                    case 5:
                        Ui.dialogBox.draw(g, 16777215, Ui.frameColours[1], frameImage, Ui.borderCellSize, null, -1, -1, -1, false);
                        break;
                }
                break;
            case 18:
                // The offer text, with a labelled panel in each bottom corner for the accept and
                // decline keys.
                Ui.dialogBox.draw(g, 16777215, Ui.frameColours[1], frameImage, Ui.borderCellSize, null, -1, -1, -1, false);
                Ui.drawLabeledPanel(g, 11, 292, 16, 18, frameImage, Ui.borderCellSize, Ui.frameColours[1], "\u662f");
                Ui.drawLabeledPanel(g, 214, 292, 16, 18, frameImage, Ui.borderCellSize, Ui.frameColours[1], "\u5426");
                break;
        }
    }
    
    @Override
    public final boolean paintOverlay(Graphics g) {
        Ui.drawOverlay(g);
        return true;
    }
    
    /**
     * Releases what enter loaded and resets the per-visit flags and speed. Cursors and subState
     * are left as they are, and enter sets screenState and the home cursor again on the next
     * visit.
     */
    @Override
    public final void exit() {
        homeBackground = null;
        panelImage = null;
        frameImage = null;
        tabImage = null;
        selectorImage = null;
        pitchMarkerImage = null;
        // Each icon slot is cleared before the array itself is dropped.
        for (int i = 0; i < swordIcons.length; i++) {
            swordIcons[i] = null;
        }
        swordIcons = null;
        arrowImage = null;
        menuIconImage = null;
        godImage = null;
        endImage = null;
        smsImage = null;
        forgePicks = null;
        filteredIndices = null;
        selectedItemName = null;
        infoText = null;
        dirty = false;
        transitionPending = false;
        // Mutes canvas.music on the way out and sets Ui.musicDelay to 1. The next update that
        // counts it down then restores the muted state from VolumeMenu.isSilent and calls
        // canvas.music.play(1, -1).
        canvas.music.setMuted(true);
        Ui.musicDelay = 1;
        scrollSpeed = 1;
    }
    
    /**
     * Only the scroll states react to key releases. Letting go of action 8 or -6 returns scrolling
     * to 1 pixel per update.
     */
    @Override
    public final void keyReleased(int rawKey) {
        int action = translateKey(rawKey);
        switch (screenState) {
            case 8:
            case 10:
                switch (action) {
                    case 8:
                    case -6:
                        scrollSpeed = 1;
                        break;
                }
                break;
        }
    }
    
    /**
     * Called once per tick. It first counts down the music delay, then carries out the step the
     * current state asks for: one-call hops between subStates, the gold and item changes confirmed
     * in keyPressed, text rebuilds when dirty is set, scroll movement and switches to other
     * screens.
     */
    @Override
    public final void update() {
        // Runs in every state. When the delay set by exit reaches 0, the music restarts with the
        // saved muted setting.
        if (Ui.musicDelay > 0) {
            Ui.musicDelay--;
            if (Ui.musicDelay == 0) {
                canvas.music.setMuted(VolumeMenu.isSilent());
                canvas.music.play(1, -1);
            }
        }
        switch (screenState) {
            case 0:
                if (dirty) {
                    dirty = false;
                    // dirty here means healing was paid. Stats are recalculated before hp is set
                    // to the new maxHp.
                    Player.recalcStats();
                    Player.hp = Player.maxHp;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        switch (focusState) {
                            case 0:
                                // Example: itemCursor 9 gives page 1. An empty tab gets cursor -1,
                                // and -1 / 7 is 0 in Java, so the page stays 0.
                                pageIndex = itemCursor / 7;
                                if (0 == itemCount) {
                                    itemCursor = -1;
                                }
                                // The picked entry's name is looked up on each call, using the
                                // same sword, material and soul tables that paint lists.
                                if (forgePicks[tabIndex] > -1) {
                                    int itemId = (Integer) Player.itemLists[tabIndex].elementAt(forgePicks[tabIndex]);
                                    switch (tabIndex) {
                                        case 0:
                                            if (itemId % 2 == 0) {
                                                selectedItemName = "\u672a\u9274\u5b9a\uff1f\u5251";
                                            } else {
                                                selectedItemName = GameData.swordDefs[itemId >> 1].name;
                                            }
                                            break;
                                        case 1:
                                            selectedItemName = GameData.materialDefs[itemId].name;
                                            break;
                                        case 2:
                                            selectedItemName = GameData.soulDefs[itemId].name;
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                focusState = 2;
                                // Forging uses the three picks as list indices. The new sword is
                                // added as an identified id, craftedIndex * 2 + 1, and only if
                                // Player.canAddItem allows it. Example: craftedIndex 4 adds id 9.
                                // A bag that cannot take it makes the forge fail.
                                craftedIndex = Player.findRecipe(forgePicks[0], forgePicks[1], forgePicks[2]);
                                // A negative findRecipe result is kept as the failure code. A
                                // match the bag cannot take becomes -1, so paint shows a plain
                                // failure.
                                if (craftedIndex > -1 && Player.canAddItem()) {
                                    Player.itemLists[0].addElement(new Integer(craftedIndex * 2 + 1));
                                } else if (craftedIndex > -1) {
                                    craftedIndex = -1;
                                }
                                // After forging, the cursor returns to the top and itemCount is
                                // re-read, since the current tab's list may have changed size.
                                itemCursor = 0;
                                itemCount = (byte) Player.itemLists[tabIndex].size();
                                if (0 == itemCount) {
                                    itemCursor = -1;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (focusState) {
                            case 0:
                                // One-time scan when repair opens: each occupied party slot is
                                // appended to filteredIndices, so list row n is slot
                                // filteredIndices[n]. Example: if only slots 0 and 3 are occupied,
                                // the result is [0, 3] with count 2.
                                focusState = 1;
                                dirty = true;
                                for (byte i = 0; i < Player.partySlots.length; i++) {
                                    if (Player.partySlots[i][0] > -1) {
                                        filteredIndices[filteredCount] = i;
                                        filteredCount++;
                                    }
                                }
                                itemCount = filteredCount;
                                if (0 == itemCount) {
                                    itemCursor = -1;
                                }
                                break;
                            case 1:
                                // The rebuild runs only after a cursor move sets dirty, so
                                // infoText and repairCost describe the highlighted sword.
                                pageIndex = itemCursor / 7;
                                if (itemCursor > -1 && dirty) {
                                    dirty = false;
                                    infoText = "";
                                    repairCost = 0;
                                    // A skill id of -1 means the sword lacks that skill, which
                                    // adds no name and no cost.
                                    byte primarySkillId = GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].primarySkill;
                                    if (primarySkillId > -1) {
                                        infoText = GameData.skillDefs[primarySkillId].name;
                                        // Repair cost is each skill's cost times the uses
                                        // missing from its maximum, summed over both skills.
                                        // Example: a primary cost of 10 at 2 uses of 5 gives 30,
                                        // and a secondary cost of 20 at 3 uses of 3 adds 0, for a
                                        // total of 30.
                                        repairCost += GameData.skillDefs[primarySkillId].cost * (GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].primaryUses - Player.partySlots[filteredIndices[itemCursor]][1]);
                                    }
                                    byte secondarySkillId = GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].secondarySkill;
                                    if (secondarySkillId > -1) {
                                        Ui.sb.delete(0, Ui.sb.length());
                                        Ui.sb.append(infoText);
                                        Ui.sb.append(" ");
                                        Ui.sb.append(GameData.skillDefs[secondarySkillId].name);
                                        // infoText joins the two skill names with a space.
                                        infoText = Ui.sb.toString();
                                        repairCost += GameData.skillDefs[secondarySkillId].cost * (GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].secondaryUses - Player.partySlots[filteredIndices[itemCursor]][2]);
                                    }
                                }
                                break;
                            case 2:
                                // One-shot step after the confirm key. The outcome is recorded,
                                // and the next key returns to focusState 1.
                                focusState = 3;
                                repairSucceeded = false;
                                // Repair is all or nothing on gold. It raises both uses columns
                                // to the sword's maxima.
                                if (Player.gold >= repairCost && itemCursor > -1) {
                                    Player.gold -= repairCost;
                                    Player.partySlots[filteredIndices[itemCursor]][1] = GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].primaryUses;
                                    Player.partySlots[filteredIndices[itemCursor]][2] = GameData.swordDefs[Player.partySlots[filteredIndices[itemCursor]][0]].secondaryUses;
                                    repairSucceeded = true;
                                }
                                break;
                        }
                        break;
                    case 3:
                        pageIndex = itemCursor / 7;
                        switch (focusState) {
                            case 0:
                                focusState = 1;
                                // An empty bag list gives cursor -1, which keyPressed treats as
                                // nothing to appraise.
                                if (Player.itemLists[0].size() == 0) {
                                    itemCursor = -1;
                                }
                                break;
                            case 2:
                                focusState = 3;
                                appraiseSucceeded = false;
                                // Appraisal costs (chapterProgress >> 1) * 200 + 300, for example 500 at
                                // chapterProgress 2. It is charged only for an even id, and adding 1
                                // makes the id odd, which is how an identified sword is stored.
                                if (Player.gold >= (Player.chapterProgress >> 1) * 200 + 300 && itemCursor > -1) {
                                    int itemId = (Integer) Player.itemLists[0].elementAt(itemCursor);
                                    // An id that is already odd is left alone, with no charge and
                                    // appraiseSucceeded still false.
                                    if (itemId % 2 == 0) {
                                        Player.gold -= (Player.chapterProgress >> 1) * 200 + 300;
                                        Player.itemLists[0].setElementAt(new Integer(itemId + 1), itemCursor);
                                        appraiseSucceeded = true;
                                    }
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (focusState) {
                            case 0:
                                // Opening the secret list: dirty and the cleared selection make
                                // the next call map the cursor, and itemCount takes the current
                                // grade tab's size.
                                focusState = 1;
                                dirty = true;
                                selectedSwordIndex = -1;
                                itemCount = GameData.gradeRuns[tabIndex * 3];
                                break;
                            case 1:
                                pageIndex = itemCursor / 7;
                                if (itemCount == 0) {
                                    itemCursor = -1;
                                }
                                if (itemCursor > -1 && dirty) {
                                    dirty = false;
                                    infoText = "";
                                    selectedSwordIndex = -1;
                                    // Same cursor to swordDefs mapping as the storage page. The
                                    // byte cast needs the resulting index to stay at 127 or below.
                                    if (itemCursor >= GameData.gradeRunSizes[tabIndex]) {
                                        selectedSwordIndex = (byte) (GameData.gradeRuns[tabIndex * 3 + 2] + itemCursor - GameData.gradeRunSizes[tabIndex]);
                                    } else {
                                        selectedSwordIndex = (byte) (GameData.gradeRuns[tabIndex * 3 + 1] + itemCursor);
                                    }
                                    Ui.sb.delete(0, Ui.sb.length());
                                    // Three texts are possible. An entry not yet open shows its
                                    // opening price; an open, craftable one lists its recipe parts
                                    // from swordDefs, materialDefs and soulDefs; any other gets a fixed
                                    // message.
                                    if (Player.swordStates[selectedSwordIndex][4] == -1) {
                                        Ui.sb.append("\u6253\u5f00\u5bc6\u4f20\u9700\u8981");
                                        // The opening price is (tabIndex + 1) * 100, the same
                                        // amount charged below. Example: grade tab 2 costs 300.
                                        Ui.sb.append((tabIndex + 1) * 100);
                                        Ui.sb.append("\u4e24");
                                        infoText = Ui.sb.toString();
                                    } else if (GameData.swordDefs[selectedSwordIndex].requiredLevel > -1) {
                                        // Each recipe part is listed only when its id is not -1: a
                                        // sword name, then a material, then a soul, joined by plus
                                        // signs.
                                        if (GameData.swordDefs[selectedSwordIndex].ingredientA > -1) {
                                            Ui.sb.append(GameData.swordDefs[GameData.swordDefs[selectedSwordIndex].ingredientA].name);
                                        }
                                        if (GameData.swordDefs[selectedSwordIndex].ingredientB > -1) {
                                            Ui.sb.append(" + ");
                                            Ui.sb.append(GameData.materialDefs[GameData.swordDefs[selectedSwordIndex].ingredientB].name);
                                        }
                                        if (GameData.swordDefs[selectedSwordIndex].ingredientC > -1) {
                                            Ui.sb.append(" + ");
                                            Ui.sb.append(GameData.soulDefs[GameData.swordDefs[selectedSwordIndex].ingredientC].name);
                                        }
                                        infoText = Ui.sb.toString();
                                    } else {
                                        infoText = "\u4e0d\u80fd\u953b\u9020\uff01";
                                    }
                                }
                                break;
                            case 2:
                                focusState = 3;
                                secretOpened = false;
                                // Gold is checked and taken only for an entry that is still
                                // closed, and an entry already open counts as opened without
                                // charge. Setting column 4 to 1 marks it open for paint and for
                                // later visits.
                                if (Player.swordStates[selectedSwordIndex][4] == -1) {
                                    if (Player.gold >= (tabIndex + 1) * 100) {
                                        secretOpened = true;
                                        Player.gold -= (tabIndex + 1) * 100;
                                        Player.swordStates[selectedSwordIndex][4] = 1;
                                    }
                                } else {
                                    secretOpened = true;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        // Entering the upgrade page moves straight to the list with dirty set, so
                        // the first call builds the text for entry 0.
                        subState = 1;
                        dirty = true;
                        break;
                    case 1:
                        if (dirty) {
                            dirty = false;
                            Ui.sb.delete(0, Ui.sb.length());
                            // menuIndex 3, the return entry, appends nothing, so infoText becomes
                            // empty.
                            switch (menuIndex) {
                                case 0:
                                    // Each upgrade track is capped at the last index of its table:
                                    // refineLevel by refineDefs, bagLevel by bagDefs and swordLevel
                                    // by controlDefs.
                                    if (Player.refineLevel < GameData.refineDefs.length - 1) {
                                        // Example: at refineLevel 1 the text names
                                        // itemGradeNames[2] and the cost of refineDefs[2].
                                        Ui.sb.append("\u5347\u7ea7\u5230");
                                        Ui.sb.append(itemGradeNames[Player.refineLevel + 1]);
                                        Ui.sb.append("\u9700\u8981");
                                        Ui.sb.append(GameData.refineDefs[Player.refineLevel + 1].cost);
                                        Ui.sb.append("\u4e24");
                                    } else {
                                        Ui.sb.append("\u70bc\u5316\u7b49\u7ea7:");
                                        Ui.sb.append(itemGradeNames[Player.refineLevel]);
                                        Ui.sb.append("(\u6700\u9ad8\u7ea7!)");
                                    }
                                    break;
                                case 1:
                                    if (Player.bagLevel < GameData.bagDefs.length - 1) {
                                        Ui.sb.append("\u5347\u7ea7\u5230");
                                        Ui.sb.append(levelNames[Player.bagLevel + 1]);
                                        Ui.sb.append("\u9700\u8981");
                                        Ui.sb.append(GameData.bagDefs[Player.bagLevel + 1].cost);
                                        Ui.sb.append("\u4e24");
                                    } else {
                                        Ui.sb.append("\u884c\u56ca\u7b49\u7ea7:");
                                        Ui.sb.append(levelNames[Player.bagLevel]);
                                        Ui.sb.append("(\u6700\u9ad8\u7ea7!)");
                                    }
                                    break;
                                case 2:
                                    if (Player.swordLevel < GameData.controlDefs.length - 1) {
                                        Ui.sb.append("\u5347\u7ea7\u5230");
                                        Ui.sb.append(swordGradeNames[Player.swordLevel + 1]);
                                        Ui.sb.append("\u9700\u8981");
                                        Ui.sb.append(GameData.controlDefs[Player.swordLevel + 1].cost);
                                        Ui.sb.append("\u4e24");
                                    } else {
                                        Ui.sb.append("\u5fa1\u5251\u7b49\u7ea7:");
                                        Ui.sb.append(swordGradeNames[Player.swordLevel]);
                                        Ui.sb.append("(\u6700\u9ad8\u7ea7!)");
                                    }
                                    break;
                            }
                            infoText = Ui.sb.toString();
                        }
                        break;
                    case 2:
                        // Confirm step, run once. The failure text is the default and is replaced
                        // only when a purchase goes through. The dirty set here lasts through
                        // subState 3 and rebuilds the list text on return.
                        subState = 3;
                        dirty = true;
                        infoText = "\u5347\u7ea7\u5931\u8d25";
                        switch (menuIndex) {
                            case 0:
                                if (Player.refineLevel < GameData.refineDefs.length - 1 && Player.gold >= GameData.refineDefs[Player.refineLevel + 1].cost) {
                                    // The level is raised first and the cost is then read at the
                                    // new level, which is the same entry the test above checked.
                                    // Example: at level 0 the price paid is refineDefs[1].cost.
                                    Player.refineLevel++;
                                    Player.gold -= GameData.refineDefs[Player.refineLevel].cost;
                                    infoText = GameData.refineDefs[Player.refineLevel].text;
                                }
                                break;
                            case 1:
                                if (Player.bagLevel < GameData.bagDefs.length - 1 && Player.gold >= GameData.bagDefs[Player.bagLevel + 1].cost) {
                                    Player.bagLevel++;
                                    Player.gold -= GameData.bagDefs[Player.bagLevel].cost;
                                    infoText = GameData.bagDefs[Player.bagLevel].text;
                                }
                                break;
                            case 2:
                                if (Player.swordLevel < GameData.controlDefs.length - 1 && Player.gold >= GameData.controlDefs[Player.swordLevel + 1].cost) {
                                    Player.swordLevel++;
                                    Player.gold -= GameData.controlDefs[Player.swordLevel].cost;
                                    infoText = GameData.controlDefs[Player.swordLevel].description;
                                }
                                break;
                            case 3:
                                // Upgrade menu entry 3 reaches home through this confirm step.
                                setScreenState((byte) 11);
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (subState) {
                    case 0:
                        // Opening the shop goes straight to the shop menu list.
                        subState = 1;
                        break;
                    case 2:
                        pageIndex = itemCursor / 7;
                        if (dirty) {
                            dirty = false;
                            // The buy list length is the two shopSwords entries plus every
                            // itemDefs entry.
                            itemCount = (byte) (GameData.itemDefs.length + 2);
                            // Rows 0 and 1 describe the shop swords and later rows describe items,
                            // matching the buy list order.
                            if (itemCursor < 2) {
                                infoText = GameData.swordDefs[GameData.shopSwords[itemCursor]].description;
                            } else {
                                infoText = GameData.itemDefs[itemCursor - 2].description;
                            }
                        }
                        break;
                    case 3:
                        pageIndex = itemCursor / 7;
                        if (dirty) {
                            dirty = false;
                            // Sell tab 3 counts lists 3 and 4 together. The cursor is clamped to
                            // the new count, or set to -1 for an empty tab.
                            if (tabIndex == 3) {
                                itemCount = (byte) (Player.itemLists[3].size() + Player.itemLists[4].size());
                            } else {
                                itemCount = (byte) Player.itemLists[tabIndex].size();
                            }
                            if (itemCount <= 0) {
                                itemCursor = -1;
                            } else if (itemCursor >= itemCount) {
                                itemCursor = (byte) (itemCount - 1);
                            }
                            infoText = "";
                            if (itemCursor > -1) {
                                switch (tabIndex) {
                                    case 0: {
                                        int itemId = (Integer) Player.itemLists[tabIndex].elementAt(itemCursor);
                                        // An unidentified sword gets a fixed text instead of a
                                        // description.
                                        if (itemId % 2 == 0) {
                                            infoText = "\u672a\u77e5";
                                            break;
                                        }
                                        infoText = GameData.swordDefs[itemId >> 1].description;
                                        break;
                                    }
                                    case 1: {
                                        int itemId = (Integer) Player.itemLists[tabIndex].elementAt(itemCursor);
                                        infoText = GameData.materialDefs[itemId].description;
                                        break;
                                    }
                                    case 2: {
                                        int itemId = (Integer) Player.itemLists[tabIndex].elementAt(itemCursor);
                                        infoText = GameData.soulDefs[itemId].description;
                                        break;
                                    }
                                    case 3: {
                                        int itemId;
                                        // Same split as paint: a cursor past the end of list 3
                                        // reads list 4 at the cursor minus list 3's size.
                                        if (itemCursor < Player.itemLists[3].size()) {
                                            itemId = (Integer) Player.itemLists[3].elementAt(itemCursor);
                                        } else {
                                            itemId = (Integer) Player.itemLists[4].elementAt(itemCursor - Player.itemLists[3].size());
                                        }
                                        infoText = GameData.itemDefs[itemId].description;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        // Shop menu entry 2, as subState 4, goes home.
                        setScreenState((byte) 11);
                        break;
                    case 5:
                        // Purchase step, run once from subState 5. dirty makes the buy list
                        // refresh its description when keyPressed returns to subState 2.
                        subState = 6;
                        if (itemCursor < 2) {
                            // GameData.player.buyItem decides and makes the purchase, with kind 0 for the
                            // two swords and kind 3 for items; this code only picks the message.
                            if (GameData.player.buyItem(0, GameData.shopSwords[itemCursor])) {
                                Ui.sb.delete(0, Ui.sb.length());
                                Ui.sb.append(GameData.swordDefs[GameData.shopSwords[itemCursor]].name);
                                Ui.sb.append("\u653e\u5165\u884c\u56ca");
                                infoText = Ui.sb.toString();
                            } else {
                                infoText = "\u4e0d\u80fd\u8d2d\u4e70\uff01";
                            }
                        } else if (GameData.player.buyItem(3, itemCursor - 2)) {
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append(GameData.itemDefs[itemCursor - 2].name);
                            Ui.sb.append("\u653e\u5165\u884c\u56ca");
                            infoText = Ui.sb.toString();
                        } else {
                            infoText = "\u4e0d\u80fd\u8d2d\u4e70\uff01";
                        }
                        dirty = true;
                        break;
                    case 7:
                        // Sale step, run once. Player.sellItem is given the list and cursor; for
                        // tab 3 the cursor is split between lists 3 and 4 as paint does.
                        subState = 8;
                        dirty = true;
                        switch (tabIndex) {
                            case 0:
                            case 1:
                            case 2:
                                if (Player.sellItem(tabIndex, itemCursor)) {
                                    infoText = "\u4ea4\u6613\u6210\u529f";
                                } else {
                                    infoText = "\u4ea4\u6613\u5931\u8d25";
                                }
                                break;
                            case 3:
                                if (itemCursor < Player.itemLists[3].size()) {
                                    if (Player.sellItem(tabIndex, itemCursor)) {
                                        infoText = "\u4ea4\u6613\u6210\u529f";
                                    } else {
                                        infoText = "\u4ea4\u6613\u5931\u8d25";
                                    }
                                } else if (Player.sellItem(4, itemCursor - Player.itemLists[3].size())) {
                                    infoText = "\u4ea4\u6613\u6210\u529f";
                                } else {
                                    infoText = "\u4ea4\u6613\u5931\u8d25";
                                }
                                break;
                        }
                        // The sold row may be gone, so the count and cursor are refreshed before
                        // Player.clampGold and the page update.
                        if (tabIndex == 3) {
                            itemCount = (byte) (Player.itemLists[3].size() + Player.itemLists[4].size());
                        } else {
                            itemCount = (byte) Player.itemLists[tabIndex].size();
                        }
                        if (itemCount <= 0) {
                            itemCursor = -1;
                        } else if (itemCursor >= itemCount) {
                            itemCursor = (byte) (itemCount - 1);
                        }
                        Player.clampGold();
                        pageIndex = itemCursor / 7;
                        break;
                }
                break;
            case 4:
                switch (subState) {
                    case 0:
                        subState = 1;
                        // Entering status recalculates stats first, so paint shows current values,
                        // and sets the skill cursor to -1 when there are no actions.
                        Player.recalcStats();
                        if (Player.actionCount <= 0) {
                            menuIndex = -1;
                        } else {
                            menuIndex = 0;
                        }
                        break;
                    case 3:
                        // The skill list pages by menuIndex rather than itemCursor.
                        pageIndex = menuIndex / 7;
                        break;
                }
                break;
            case 5:
                if (dirty) {
                    dirty = false;
                    switch (subState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // hintTexts is indexed by menuIndex 0 to 4, which matches subState 1
                            // to 5.
                            Ui.showMessage(GameData.hintTexts[menuIndex], 7, 40, 226, 230);
                            break;
                        case 6:
                            setScreenState((byte) 11);
                            break;
                    }
                }
                break;
            case 6:
                switch (subState) {
                    case 0:
                        // Opening storage goes straight to the storage menu list.
                        subState = 1;
                        break;
                    case 2:
                        pageIndex = itemCursor / 7;
                        if (dirty) {
                            swordOwned = false;
                            dirty = false;
                            // dirty is set on entry and on each cursor or tab move, so swordOwned
                            // and the selection follow the highlighted row. An empty tab gets
                            // cursor -1 and no selection.
                            if (itemCount > 0) {
                                selectedSwordIndex = itemCursor;
                                // Grade tab t lists gradeRuns[t * 3] swords taken from two runs
                                // of swordDefs. The first gradeRunSizes[t] rows start at
                                // gradeRuns[t * 3 + 1] and the rest start at gradeRuns[t * 3
                                // + 2]. Example: with gradeRunSizes 3 and starts 10 and 40, cursor 1
                                // is swordDefs[11] and cursor 4 is swordDefs[41]. paint and the
                                // secret page repeat this mapping, so all copies must change
                                // together.
                                if (selectedSwordIndex >= GameData.gradeRunSizes[tabIndex]) {
                                    selectedSwordIndex += GameData.gradeRuns[tabIndex * 3 + 2] - GameData.gradeRunSizes[tabIndex];
                                } else {
                                    selectedSwordIndex += GameData.gradeRuns[tabIndex * 3 + 1];
                                }
                                // Storage treats column 0 equal to 1 as owned.
                                if (Player.swordStates[selectedSwordIndex][0] == 1) {
                                    swordOwned = true;
                                }
                            } else {
                                itemCursor = -1;
                            }
                        }
                        break;
                    case 3:
                        pageIndex = itemCursor / 7;
                        if (dirty) {
                            dirty = false;
                            // The storing list is the bag's sword list. The byte cast keeps ids
                            // only up to 127, which means swordDefs indices up to 63.
                            itemCount = (byte) Player.itemLists[0].size();
                            selectedSwordIndex = -1;
                            if (itemCount > 0) {
                                selectedSwordIndex = (byte) ((Integer) Player.itemLists[0].elementAt(itemCursor)).intValue();
                                // Even ids are unidentified and cannot be selected, and an odd id
                                // halves to its swordDefs index. Example: id 13 selects
                                // swordDefs[6].
                                if (selectedSwordIndex % 2 == 0) {
                                    selectedSwordIndex = -1;
                                } else {
                                    selectedSwordIndex >>= 1;
                                }
                            } else {
                                itemCursor = -1;
                            }
                        }
                        break;
                    case 4:
                        setScreenState((byte) 11);
                        break;
                    case 5:
                        // Toggle step, run once. A sword whose column 1 is 1 is taken out of the
                        // party; any other is added if Player.addToParty allows it.
                        subState = 6;
                        byte index;
                        // Same cursor to swordDefs mapping as the selection step above. It is
                        // recomputed here because selectedSwordIndex is only refreshed while
                        // dirty.
                        if (itemCursor >= GameData.gradeRunSizes[tabIndex]) {
                            index = (byte) (itemCursor + (GameData.gradeRuns[tabIndex * 3 + 2] - GameData.gradeRunSizes[tabIndex]));
                        } else {
                            index = (byte) (itemCursor + GameData.gradeRuns[tabIndex * 3 + 1]);
                        }
                        if (Player.swordStates[index][1] == 1) {
                            Player.removeFromParty(index);
                            Ui.sb.delete(0, Ui.sb.length());
                            Ui.sb.append("\u5378\u4e0b\u5251:");
                            Ui.sb.append(GameData.swordDefs[index].name);
                            infoText = Ui.sb.toString();
                        } else {
                            Ui.sb.delete(0, Ui.sb.length());
                            if (Player.addToParty(index)) {
                                Ui.sb.append("\u88c5\u5907\u5251:");
                                Ui.sb.append(GameData.swordDefs[index].name);
                            } else {
                                Ui.sb.append("\u5df2\u8fbe\u4e0a\u9650");
                                // When adding fails, the message suggests raising the
                                // sword-control level unless swordLevel is already at the last
                                // controlDefs entry.
                                if (Player.swordLevel < GameData.controlDefs.length - 1) {
                                    Ui.sb.append("\uff0c\u9700\u63d0\u5347\u5fa1\u5251\u7b49\u7ea7");
                                } else {
                                    Ui.sb.append("\uff0c\u5fa1\u5251\u5df2\u6ee1\uff01");
                                }
                            }
                            infoText = Ui.sb.toString();
                        }
                        break;
                    case 7:
                        // Store step, run once, with the bag cursor passed to Player.unlockUnit. A
                        // false result shows a fixed message instead.
                        subState = 8;
                        if (Player.unlockUnit(itemCursor)) {
                            infoText = "\u795e\u5175\u5165\u5e93\uff01";
                            // The chapter is chapterProgress >> 1. Below chapter 5, finding
                            // swordStates[sectKeySwords[chapter]][0] at 1 shows message
                            // dialogScripts[chapter * 3 + 3] and advances chapterProgress by one. At
                            // chapter 5 the same test leads to the last message and the ending
                            // instead.
                            if (Player.chapterProgress >> 1 < 5 && Player.swordStates[GameData.sectKeySwords[Player.chapterProgress >> 1]][0] == 1) {
                                Ui.setDialog(GameData.dialogScripts[(Player.chapterProgress >> 1) * 3 + 3], 7, 241, 226, 72, null, -1);
                                // Only one step is added here. Example: chapterProgress 5 becomes
                                // 6, moving from chapter 2 to chapter 3, while 4 becomes 5 and
                                // stays in chapter 2.
                                Player.chapterProgress++;
                                // True only when chapterProgress has just gone from 9 to 10.
                                if (Player.chapterProgress >> 1 == 5) {
                                    // Reaching chapter 5 fills in entry swordDefs.length - 3
                                    // directly. Column 0 becomes 1, column 1 becomes -1, and
                                    // columns 2 and 3 take the sword's maximum uses.
                                    Player.swordStates[GameData.swordDefs.length - 3][0] = 1;
                                    Player.swordStates[GameData.swordDefs.length - 3][1] = -1;
                                    Player.swordStates[GameData.swordDefs.length - 3][2] = GameData.swordDefs[GameData.swordDefs.length - 3].primaryUses;
                                    Player.swordStates[GameData.swordDefs.length - 3][3] = GameData.swordDefs[GameData.swordDefs.length - 3].secondaryUses;
                                }
                                // subState is set after setScreenState, which zeroed it. Left at
                                // 0, update in state 9 would load dialogScripts[0] instead of the
                                // dialog set above. When this dialog ends, keyPressed opens state
                                // 16 to show the new chapter's title.
                                setScreenState((byte) 9);
                                subState = 1;
                            } else if (Player.chapterProgress >> 1 == 5 && Player.swordStates[GameData.sectKeySwords[Player.chapterProgress >> 1]][0] == 1) {
                                Ui.setDialog(GameData.dialogScripts[GameData.dialogScripts.length - 1], 7, 241, 226, 72, null, -1);
                                Player.chapterProgress++;
                                setScreenState((byte) 9);
                                // The ending text is wrapped now. When the last dialog closes,
                                // keyPressed moves to state 10, which scrolls it, and state 15
                                // then shows the end image.
                                wrapText(GameData.storyDefs[GameData.storyDefs.length - 1].text);
                                subState = 2;
                            }
                        } else {
                            infoText = "\u62b1\u6b49\uff0c\u5e93\u4e2d\u5df2\u6709";
                        }
                        // The bag list is re-read after unlockUnit, the cursor is clamped to its
                        // size, and the selection is rebuilt as in subState 3.
                        itemCount = (byte) Player.itemLists[0].size();
                        selectedSwordIndex = -1;
                        if (itemCount > 0) {
                            if (itemCursor >= itemCount) {
                                itemCursor = (byte) (itemCount - 1);
                            }
                            selectedSwordIndex = (byte) ((Integer) Player.itemLists[0].elementAt(itemCursor)).intValue();
                            if (selectedSwordIndex % 2 == 0) {
                                selectedSwordIndex = -1;
                            } else {
                                selectedSwordIndex >>= 1;
                            }
                        } else {
                            itemCursor = -1;
                        }
                        break;
                }
                break;
            case 7:
                // Entry 7 of the home list leaves this screen for the map select screen on the
                // next update.
                canvas.setScreen(canvas.mapSelectScreen);
                break;
            case 8:
                // Scrolling moves here at scrollSpeed pixels per call, and paint reports the end
                // through transitionPending.
                scrollOffset += scrollSpeed;
                if (transitionPending) {
                    transitionPending = false;
                    clearText();
                    // After the opening text, a story message is shown, and state 13 waits for it
                    // to close before switching to the battle screen prepared in enter.
                    Ui.showMessage(GameData.storyDefs[GameData.storyDefs.length - 3].text, 7, 241, 226, 72);
                    setScreenState((byte) 13);
                }
                break;
            case 9:
                switch (subState) {
                    case 0:
                        // Arrivals through setScreenState(9) alone, as from state 14, start at
                        // subState 0 and load dialogScripts[0]. The storage store step sets
                        // subState 1 or 2 itself and so skips this.
                        Ui.setDialog(GameData.dialogScripts[0], 7, 241, 226, 72, null, -1);
                        subState = 1;
                        break;
                }
                break;
            case 10:
                scrollOffset += scrollSpeed;
                if (transitionPending) {
                    transitionPending = false;
                    clearText();
                    // The ending scroll leads to the end image page.
                    setScreenState((byte) 15);
                }
                break;
            case 12:
                // dirty marks a fresh choice from the system list. The second switch below then
                // polls the save and help pages on each call.
                if (dirty) {
                    dirty = false;
                    switch (subState) {
                        case 1:
                            setScreenState((byte) 11);
                            break;
                        case 2:
                            Ui.prepareSaveSlots();
                            saveSlotCursor = 0;
                            break;
                        case 4:
                            // A new LoadingScreen serves as the help page for subState 4.
                            // keyPressed and paint hand it input and drawing until it reports
                            // finished.
                            canvas.helpScreen = new LoadingScreen(canvas, true);
                            break;
                        case 5:
                            canvas.setScreen(canvas.mainMenuScreen);
                            break;
                    }
                }
                switch (subState) {
                    case 2:
                        if (transitionPending) {
                            transitionPending = false;
                            // Saves to the slot chosen on the slot page, then returns to the
                            // system list.
                            Ui.saveToSlot(saveSlotCursor);
                            subState = 0;
                        }
                        break;
                    case 4:
                        if (canvas.helpScreen.finished) {
                            // The help screen is released and the reference dropped, so a later
                            // visit builds a new one.
                            canvas.helpScreen.release();
                            canvas.helpScreen = null;
                            subState = 0;
                        }
                        break;
                }
                break;
            case 13:
                if (transitionPending) {
                    transitionPending = false;
                    canvas.setScreen(canvas.battleScreen);
                }
                break;
            case 14:
                if (transitionPending) {
                    transitionPending = false;
                    setScreenState((byte) 9);
                }
                break;
            case 15:
                if (transitionPending) {
                    transitionPending = false;
                    // The ending page sets MapSelectScreen.savePromptPending before leaving for
                    // the map select screen. It is the only place in this class that sets that
                    // flag.
                    MapSelectScreen.savePromptPending = true;
                    canvas.setScreen(canvas.mapSelectScreen);
                }
                break;
            case 16:
                tickCounter++;
                // The title shows for ticks 0 to 43, and the call that raises tickCounter to 44
                // returns home.
                if (tickCounter > 43) {
                    setScreenState((byte) 11);
                }
                break;
            case 17:
                pageIndex = itemCursor / 7;
                if (dirty) {
                    dirty = false;
                    switch (menuIndex) {
                        case 0:
                            setScreenState((byte) 11);
                            break;
                        case 1:
                            // Offer 1 needs a next level, so level + 1 must still index levelDefs.
                            // Otherwise a message opens in subState 5, which a closing key turns
                            // back into the menu.
                            if (Player.level + 1 < GameData.levelDefs.length) {
                                Ui.showMessage(Ui.loadText("SMS-Intro3", canvas), 7, 40, 226, 90);
                                // screenState is set directly, which keeps subState equal to the
                                // offer number that state 18's update reads.
                                screenState = 18;
                            } else {
                                Ui.showMessage("\u7b49\u7ea7\u6700\u9ad8\uff01\u6309\u786e\u5b9a\u8fd4\u56de", 7, 40, 226, 90);
                                subState = 5;
                            }
                            break;
                        case 2:
                            // Example: gold 996999 would reach exactly 999999 and gets the offer,
                            // while 997000 is refused.
                            if (Player.gold + 3000 <= 999999) {
                                Ui.showMessage(Ui.loadText("SMS-Intro4", canvas), 7, 40, 226, 90);
                                screenState = 18;
                            } else {
                                Ui.showMessage("\u91d1\u4e0d\u80fd\u8d85\u8fc7999999\uff01\u6309\u786e\u5b9a\u8fd4\u56de", 7, 40, 226, 90);
                                subState = 5;
                            }
                            break;
                        case 3:
                            // The catalog count and info line follow the tab: all materialDefs, all
                            // soulDefs, or the six itemDefs entries starting at 9.
                            switch (tabIndex + 1) {
                                case 1:
                                    itemCount = (byte) GameData.materialDefs.length;
                                    infoText = GameData.materialDefs[itemCursor].description;
                                    break;
                                case 2:
                                    itemCount = (byte) GameData.soulDefs.length;
                                    infoText = GameData.soulDefs[itemCursor].description;
                                    break;
                                case 3:
                                    // Six catalog items, itemDefs 9 to 14. itemCursor is the row
                                    // on this tab and is offset by 9 to index itemDefs.
                                    itemCount = 6;
                                    infoText = GameData.itemDefs[itemCursor + 9].description;
                                    break;
                            }
                            break;
                        case 4:
                            // The combined offer needs both a next level and room for 4000 more
                            // gold.
                            if (Player.level + 1 < GameData.levelDefs.length && Player.gold + 4000 <= 999999) {
                                Ui.showMessage(Ui.loadText("SMS-Intro0", canvas), 7, 40, 226, 90);
                                screenState = 18;
                            } else {
                                Ui.showMessage("\u7b49\u7ea7\u4e0d\u80fd\u8d85\u8fc7\u4e0a\u9650\uff0c\u91d1\u4e0d\u80fd\u8d85\u8fc7999999\uff01\u6309\u786e\u5b9a\u8fd4\u56de", 7, 40, 226, 90);
                                subState = 5;
                            }
                            break;
                    }
                }
                break;
            case 18:
                if (transitionPending) {
                    transitionPending = false;
                    // subState still holds the offer number: 1 level, 2 gold, 3 a catalog item, 4
                    // the combined offer.
                    switch (subState) {
                        case 1:
                            Ui.setResult(false);
                            break;
                        case 2:
                            Ui.setResult(false);
                            break;
                        case 3:
                            switch (tabIndex + 1) {
                                case 1:
                                case 2:
                                    Ui.setResult(false);
                                    break;
                                case 3:
                                    // Catalog ids 9 and 14 take the true path, and every other
                                    // catalog item takes false.
                                    if (itemCursor + 9 != 9 && itemCursor + 9 != 14) {
                                        Ui.setResult(false);
                                        break;
                                    }
                                    Ui.setResult(true);
                                    break;
                            }
                            break;
                        case 4:
                            Ui.setResult(true);
                            break;
                    }
                    // The text key passed to Ui.loadText is whatever Ui.sb holds after
                    // Ui.setResult.
                    Ui.setSmsText(Ui.loadText(Ui.sb.toString(), canvas));
                    // Rewards are granted only when Ui.sendSms reports the message sent. The level
                    // and gold caps are checked again here, since level or gold may have changed
                    // after the offer was shown.
                    if (Ui.sendSms(Ui.smsAddress, Ui.smsContent)) {
                        switch (subState) {
                            case 1:
                                if (Player.level + 1 < GameData.levelDefs.length) {
                                    // exp is set from levelPrefix[level] before levelUp
                                    // runs, so it uses the level being left.
                                    Player.exp = GameData.levelPrefix[Player.level];
                                    Player.levelUp();
                                }
                                subState = 0;
                                break;
                            case 2:
                                if (Player.gold + 3000 <= 999999) {
                                    Player.gold += 3000;
                                }
                                subState = 0;
                                break;
                            case 3:
                                switch (tabIndex + 1) {
                                    case 1:
                                        // Catalog rewards add the row as an id: materials go to
                                        // list 1, souls to list 2, and items go to list 4 as id
                                        // itemCursor + 9. subState stays 3, so the catalog opens
                                        // again.
                                        Player.itemLists[1].addElement(new Integer(itemCursor));
                                        break;
                                    case 2:
                                        Player.itemLists[2].addElement(new Integer(itemCursor));
                                        break;
                                    case 3:
                                        Player.itemLists[4].addElement(new Integer(itemCursor + 9));
                                        break;
                                }
                                break;
                            case 4:
                                if (Player.level + 1 < GameData.levelDefs.length && Player.gold + 4000 <= 999999) {
                                    // Gold and a level are granted together, both under the caps
                                    // checked again here.
                                    Player.gold += 4000;
                                    Player.exp = GameData.levelPrefix[Player.level];
                                    Player.levelUp();
                                }
                                subState = 0;
                                break;
                        }
                        // On success the direct assignment keeps subState. A failed send goes
                        // through setScreenState instead and lands on the SMS menu list.
                        screenState = 17;
                    } else {
                        // A failed send resets subState and menuIndex, so the offer menu list
                        // shows with its cursor at the top.
                        setScreenState((byte) 17);
                    }
                }
                break;
            case 19:
                // One-call hop from the catalog's confirm key into the confirm page, keeping
                // subState 3.
                screenState = 18;
                break;
        }
    }
}
