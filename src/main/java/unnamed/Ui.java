/*
 * Holds the static drawing, text, save, unlock and SMS helpers that the game's screens share.
 * drawPanel paints a framed box, and the list, header, status and save-slot painters all build on
 * it. One Ui instance holds a box rectangle, word-wrapped lines and a page index; dialogBox uses
 * it for ad hoc messages and scriptBox for the scripted dialog, which setDialog must start before
 * drawDialog or handleDialogKey read scriptLines. setSmsText reads the MIDlet that the last
 * loadText stored. Every text builder clears and refills the shared buffer sb, so what setResult
 * leaves there lasts only until the next helper runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Drawing, text box, scripted dialog, save slots, texts and SMS, shared by every screen.
 * A frame image is cut as a 3x3 grid of cellSize x cellSize cells: corners, tiled edges; the inside
 * is filled with the colour.
 */
public final class Ui {
    /**
     * Scratch buffer reused by every text-building method here; each one clears it before
     * appending.
     */
    public static StringBuffer sb = new StringBuffer();
    public static int musicDelay;  // 音乐重启倒计时
    public static int scriptLine;  // 当前脚本对话的行号
    public static int panelCellSize = 8;  // db1 的边框格大小
    public static int borderCellSize = 7;  // db2/db3 的边框格大小
    public static int[] frameColours = {0x182850, 0x483018, 0x383838};
    public static String[] tabLabels = {"\u5251", "\u6750\u6599", "\u9b42", "\u9053\u5177"};
    /**
     * Box for ad hoc messages set by showMessage; callers draw it and pass keys to its instance
     * methods.
     */
    public static Ui dialogBox = new Ui();
    public static String smsAddress;
    public static String smsContent;

    private static Ui scriptBox = new Ui();  // 脚本对话的当前行
    private static short[] scriptLines;
    private static String[] slotTexts = new String[3];
    private static GameMIDlet midlet;  // 最近一次 loadText 的 MIDlet

    /**
     * Inner rectangle in pixels; the frame is painted outside it, cellSize pixels beyond each
     * side.
     */
    private int boxX, boxY, boxW, boxH;
    private Vector lines = new Vector();
    private int page;
    private int pageLines = 1;

    /**
     * Steps a byte cursor through 0..max and wraps at both ends: forward from 3 with max 3 gives
     * 0, and backward from 0 gives 3.
     */
    public static byte cycle(boolean forward, byte current, int max) {
        // 空列表保持 -1
        if (max < 0) {
            return -1;
        }
        if (forward) {
            return (byte) (current >= max ? 0 : current + 1);
        }
        return (byte) (current <= 0 ? max : current - 1);
    }

    /**
     * Fills the inside first, then tiles the edge cells above, below, left and right of the
     * rectangle, then the corners. The last tile of a run is trimmed by Math.min, so w=20 with s=8
     * draws tiles of 8, 8 and 4 pixels.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, Image frame, int cellSize, int colour) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        int s = cellSize;
        for (int i = 0; i < w; i += s) {
            int tw = Math.min(s, w - i);
            drawCell(g, frame, s, 1, 0, x + i, y - s, tw, s);
            drawCell(g, frame, s, 1, 2, x + i, y + h, tw, s);
        }
        for (int j = 0; j < h; j += s) {
            int th = Math.min(s, h - j);
            drawCell(g, frame, s, 0, 1, x - s, y + j, s, th);
            drawCell(g, frame, s, 2, 1, x + w, y + j, s, th);
        }
        drawCell(g, frame, s, 0, 0, x - s, y - s, s, s);
        drawCell(g, frame, s, 2, 0, x + w, y - s, s, s);
        drawCell(g, frame, s, 0, 2, x - s, y + h, s, s);
        drawCell(g, frame, s, 2, 2, x + w, y + h, s, s);
        // drawCell leaves the clip set to its own cell, so the caller's clip is put back here.
        g.setClip(cx, cy, cw, ch);
    }

    // 画边框图第 (col,row) 格的左上 w x h 部分
    private static void drawCell(Graphics g, Image frame, int s, int col, int row, int x, int y, int w, int h) {
        // Clips to the target area, then shifts the whole image so that only cell (col,row) falls
        // inside it; anchor 20 is TOP|LEFT.
        g.setClip(x, y, w, h);
        g.drawImage(frame, x - col * s, y - row * s, 20);
    }

    public static void drawHeader(Graphics g, Image frame, String title) {
        drawLabeledPanel(g, 11, 11, 118, 7, frame, borderCellSize, frameColours[1], title);
    }

    public static void drawLabeledPanel(Graphics g, int x, int y, int w, int h, Image frame, int cellSize, int colour, String label) {
        drawPanel(g, x, y, w, h, frame, cellSize, colour);
        g.setColor(16777215);
        // Anchor 17 is TOP|HCENTER. The y offset centres the font height within h, and when h is
        // smaller than the font height the offset goes negative, so the text starts above y.
        g.drawString(label, x + w / 2, y + ((h - GameCanvas.font.getHeight()) >> 1), 17);
    }

    public static void drawList(Graphics g, Image selector, Image frame, String[] items, byte cursor) {
        // 行距 22，整体垂直居中
        int menuY = (320 - (22 * items.length - 11)) >> 1;
        drawPanel(g, 50, menuY - 6, 140, 22 * items.length - 6, frame, borderCellSize, frameColours[1]);
        g.setColor(16777215);
        for (int i = 0; i < items.length; i++) {
            g.drawString(items[i], 120, menuY + 22 * i - 6, 17);
        }
        // A cursor of -1, as cycle returns for an empty list, draws no selector.
        if (cursor > -1) {
            g.drawImage(selector, 56, menuY + 22 * cursor - 6, 20);
        }
    }

    /**
     * Rows are 18 pixels apart, starting 27 pixels down from firstRow. With count 10, page 0 shows
     * a down arrow because 7<10, and page 1 shows none because 14>=10.
     */
    public static void drawScrollbar(Graphics g, Image arrow, int count, int page, int firstRow) {
        // 每页 7 行；上一页、下一页各有箭头（图上半为上箭头，下半为下箭头）
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int w = arrow.getWidth();
        int h = arrow.getHeight() / 2;
        int top = firstRow * 18 + 27;
        if (page > 0) {
            g.setClip(120 - w / 2, top - h - 1, w, h);
            g.drawImage(arrow, 120 - w / 2, top - h - 1, 20);
        }
        if ((page + 1) * 7 < count) {
            g.setClip(120 - w / 2, top + 7 * 18 + 1, w, h);
            // The image is drawn h pixels higher than the clip, so only its lower half (the down
            // arrow) shows.
            g.drawImage(arrow, 120 - w / 2, top + 7 * 18 + 1 - h, 20);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * The panel image is not used. Player.phase indexes GameData.titles.
     */
    public static void drawStatus(Graphics g, Image panel, Image frame) {
        drawPanel(g, 11, 40, 218, 126, frame, borderCellSize, frameColours[1]);
        g.setColor(16777215);
        sb.delete(0, sb.length());
        sb.append("\u79f0\u53f7:");
        sb.append(GameData.titles[Player.phase]);
        g.drawString(sb.toString(), 14, 42, 20);
        // Player.level is stored from 0 and shown plus one, as in the save-slot text.
        drawStat(g, "\u7b49\u7ea7:", Player.level + 1, 14, 62);
        drawStat(g, "\u7ecf\u9a8c:", Player.exp, 120, 62);
        sb.delete(0, sb.length());
        sb.append("\u4f53\u529b:");
        sb.append(Player.hp);
        sb.append(" / ");
        sb.append(Player.maxHp);
        g.drawString(sb.toString(), 14, 82, 20);
        drawStat(g, "\u653b\u51fb:", Player.attack, 14, 102);
        drawStat(g, "\u9632\u5fa1:", Player.defense, 120, 102);
        drawStat(g, "\u901f\u5ea6:", Player.speed, 14, 122);
        drawStat(g, "\u91d1:", Player.gold, 120, 122);
    }

    private static void drawStat(Graphics g, String label, int value, int x, int y) {
        sb.delete(0, sb.length());
        sb.append(label);
        sb.append(value);
        g.drawString(sb.toString(), x, y, 20);
    }

    public static void drawOverlay(Graphics g) {
        // 各界面都不需要额外的覆盖层
    }

    public static void showMessage(String text, int x, int y, int w, int h) {
        dialogBox.setText(text, x, y, w, h);
    }

    // 按框宽折行（遇 '\n' 也换行），再按框高分页
    private void setText(String text, int x, int y, int w, int h) {
        // A new text always starts again at page 0.
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
        page = 0;
        lines.removeAllElements();
        Font font = GameCanvas.font;
        // Each line takes the font height plus 2 pixels, after 4 pixels of padding: with h=60 and
        // a 16-pixel font, (60-4)/18 gives 3 lines per page, and never fewer than 1.
        pageLines = Math.max(1, (h - 4) / (font.getHeight() + 2));
        int start = 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '\n' ends the line without keeping the character, so two in a row give an empty
            // line.
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                width = 0;
                continue;
            }
            width += font.charWidth(c);
            // 8 leaves 4 pixels at each side. The break comes before the current character, which
            // begins the next line. The check i > start means a single character wider than the
            // box still becomes a one-character line.
            if (width > w - 8 && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                width = font.charWidth(c);
            }
        }
        // Adds the text left after the last break; a text ending in '\n' gets no trailing empty
        // line.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
    }

    private boolean lastPage() {
        // With 7 lines at 3 per page, page 2 is the last because 3*3=9>=7.
        return (page + 1) * pageLines >= lines.size();
    }

    /**
     * Draws the box and its current page. The image and the last three numbers are not used by
     * this box.
     */
    public void draw(Graphics g, int textColour, int colour, Image frame, int cellSize, Image image, int a, int b, int c, boolean flag) {
        drawPanel(g, boxX, boxY, boxW, boxH, frame, cellSize, colour);
        g.setColor(textColour);
        int lineH = GameCanvas.font.getHeight() + 2;
        // Stops early on a last page that is only partly filled.
        for (int i = 0; i < pageLines && page * pageLines + i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(page * pageLines + i), boxX + 4, boxY + 2 + i * lineH, 20);
        }
        // 还有下一页时右下角画小三角
        if (!lastPage()) {
            int r = boxX + boxW - 4;
            int d = boxY + boxH - 2;
            // An 8 by 6 pixel triangle pointing down, inside the bottom-right corner.
            g.fillTriangle(r - 8, d - 6, r, d - 6, r - 4, d);
        }
    }

    /**
     * Up and down turn the pages; fire goes on to the next page and, past the last one, answers
     * false.
     */
    public boolean handleKey(int action) {
        // Codes 1, 6 and 8 match Canvas.UP, DOWN and FIRE. Any other action changes nothing and
        // answers true.
        switch (action) {
            case 1:
                if (page > 0) {
                    page--;
                }
                break;
            case 6:
                if (!lastPage()) {
                    page++;
                }
                break;
            case 8:
                if (lastPage()) {
                    return false;
                }
                page++;
                break;
        }
        return true;
    }

    public static void setDialog(short[] lineIds, int x, int y, int w, int h, Image image, int imageIndex) {
        // The ids index GameData.storyDefs; the image and its index are not kept.
        scriptLines = lineIds;
        scriptLine = 0;
        scriptBox.boxX = x;
        scriptBox.boxY = y;
        scriptBox.boxW = w;
        scriptBox.boxH = h;
        // Wraps the first line using the rectangle just copied into scriptBox.
        showLine();
    }

    private static void showLine() {
        Ui s = scriptBox;
        // Past the last id the text is empty, which gives zero lines.
        s.setText(scriptLine < scriptLines.length ? GameData.storyDefs[scriptLines[scriptLine]].text : "", s.boxX, s.boxY, s.boxW, s.boxH);
    }

    /**
     * Draws the current line of the scripted dialog in its box. The image, its index, the map and
     * the flag are not used.
     */
    public static void drawDialog(Graphics g, Image frame, int cellSize, Image image, int imageIndex, int map, boolean flag) {
        scriptBox.draw(g, 16777215, frameColours[0], frame, cellSize, image, imageIndex, map, 0, flag);
    }

    /**
     * Fire shows the next page of the line, then the next line; past the last line it answers
     * false. Up and down turn the pages of a long line.
     */
    public static boolean handleDialogKey(int action) {
        // A false answer means fire was pressed on the last page of the line, so the dialog moves
        // on.
        if (scriptBox.handleKey(action)) {
            return true;
        }
        scriptLine++;
        // When the dialog ends, scriptLine stays equal to the length and no further line is shown.
        if (scriptLine >= scriptLines.length) {
            return false;
        }
        showLine();
        return true;
    }

    public static void prepareSaveSlots() {
        // Reads each slot's leading fields in the order Player.save writes them: a byte that is
        // skipped, the level byte stored from 0, then an int of gold. If reading fails, the slot
        // keeps its empty label.
        for (int i = 0; i < 3; i++) {
            slotTexts[i] = "\u7a7a";  // 空
            byte[] data = readSlot(i);
            if (data != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    in.readByte();  // chapterProgress
                    int level = in.readByte() + 1;
                    int gold = in.readInt();
                    sb.delete(0, sb.length());
                    sb.append("\u7b49\u7ea7:");
                    sb.append(level);
                    sb.append("  \u91d1:");
                    sb.append(gold);
                    slotTexts[i] = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 存档 "save0".."save2" 的第 1 条记录；没有时为 null
    private static byte[] readSlot(int slot) {
        try {
            // false stops the store from being created, so a missing slot throws and answers null.
            // Record id 1 is the first record added to the store.
            RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void drawSaveSlots(Graphics g, Image panel, Image frame, Image selector, byte cursor, boolean save) {
        drawHeader(g, frame, save ? "\u50a8\u5b58\u8fdb\u5ea6" : "\u8bfb\u53d6\u8fdb\u5ea6");
        for (int i = 0; i < 3; i++) {
            drawPanel(g, 40, 64 + i * 60, 180, 36, panel, panelCellSize, frameColours[0]);
            g.setColor(16777215);
            sb.delete(0, sb.length());
            sb.append("\u8fdb\u5ea6");
            sb.append(i + 1);
            g.drawString(sb.toString(), 66, 64 + i * 60, 20);
            g.drawString(slotTexts[i], 66, 82 + i * 60, 20);
        }
        // The cursor (0 to 2) moves 60 pixels per slot, the same as the slot panels.
        g.drawImage(selector, 44, 74 + cursor * 60, 20);
        // Anchor 24 is TOP|RIGHT.
        g.drawString("\u8fd4\u56de", 230, 294, 24);
    }

    public static void saveToSlot(byte slot) {
        try {
            // Player is written to memory first, then stored whole as record 1, overwriting it or
            // adding it.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Player.save(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed save, so every label is reread from the stores.
        prepareSaveSlots();
    }

    /**
     * Loads the slot into Player; false when the slot is empty.
     */
    public static boolean loadFromSlot(byte slot) {
        byte[] data = readSlot(slot);
        if (data == null) {
            return false;
        }
        // Player.load reads the layout that Player.save wrote.
        Player.load(new DataInputStream(new ByteArrayInputStream(data)));
        return true;
    }

    public static String loadText(String key, GameCanvas canvas) {
        // Stored for setSmsText, which reads the number from this same MIDlet; a missing property
        // becomes "".
        midlet = canvas.midlet;
        String text = midlet.getAppProperty(key);
        return text == null ? "" : text;
    }

    /**
     * Picks the price: true for the 2-yuan message, false for the 1-yuan one. Ui.sb gets the
     * property key of the text to send.
     */
    public static void setResult(boolean flag) {
        sb.delete(0, sb.length());
        sb.append(flag ? "SMS-Text2" : "SMS-Text1");
    }

    /**
     * The text to send; the number is read from the same MIDlet's "SMS-Number".
     */
    public static void setSmsText(String text) {
        smsContent = text;
        smsAddress = midlet.getAppProperty("SMS-Number");
    }

    /**
     * Sends the message; only a send that went through answers true (paid).
     */
    public static boolean sendSms(String address, String content) {
        try {
            MessageConnection conn = (MessageConnection) Connector.open("sms://" + address);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(content);
            conn.send(msg);
            conn.close();
            return true;
        } catch (Exception e) {
            System.out.println("sms: " + e);
            return false;
        }
    }

    // 已解锁的门派：记录库 "unlock" 第 1 条，每派一个字节
    public static boolean isUnlocked(int sect) {
        // -1 是第一个门派（泰山派），不用解锁
        if (sect < 0) {
            return true;
        }
        try {
            // The store is not created here, so a missing store or record throws and answers
            // false. Only a byte equal to 1 counts, and a sect beyond the record's length answers
            // false.
            RecordStore rs = RecordStore.openRecordStore("unlock", false);
            byte[] flags = rs.getRecord(1);
            rs.closeRecordStore();
            return sect < flags.length && flags[sect] == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static void unlock(int sect) {
        try {
            RecordStore rs = RecordStore.openRecordStore("unlock", true);
            // On first use, 7 zero bytes are added as record 1 before the flag is set. A sect
            // index outside the record throws, and the exception is printed.
            byte[] flags = new byte[7];
            if (rs.getNumRecords() > 0) {
                flags = rs.getRecord(1);
            } else {
                rs.addRecord(flags, 0, flags.length);
            }
            flags[sect] = 1;
            // The whole flag array is written back as record 1, so earlier unlocks are kept.
            rs.setRecord(1, flags, 0, flags.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetState() {
        // 上一次短信的号码和内容作废
        smsAddress = null;
        smsContent = null;
    }
}
