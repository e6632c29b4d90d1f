/*
 * Turns a message with inline colour-key characters into wrapped lines plus a table of colour
 * changes, then draws them centred inside a two-tone rounded box. layoutText must run before
 * paint, which reads lines, colors and charIndices and needs at least one colour entry. A panel
 * expires a fixed time after construction unless holdForever is called.
 */
package framework.text;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.stats.ColorTable;
import framework.script.ScriptCommands;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;

/**
 * Notification panel that wraps colour-coded text into lines.
 */
public abstract class TextPanel {

    /**
     * Static, so a value set by any panel changes the box size that every panel paints with; true
     * gives the smaller margins.
     */
    public static boolean compact = true;
    public String[] lines; // lines arranged by the appropriate width.
    protected int[] colors; // Colors for arranged text lines.
    protected int[] charIndices; // Character positions where each color starts.
    public long createdAt = 0; // Creation time of the text.
    private int timeoutMillis = 1000; // Time for text to stay.

    public TextPanel() {
        createdAt = System.currentTimeMillis();
    }

    public static void advanceNotify() {
        SimpleGame.nextNotify();
    }

    /**
     * Integer.MAX_VALUE milliseconds is about 24.8 days, so isExpired stays false in practice.
     */
    public final void holdForever() {
        timeoutMillis = Integer.MAX_VALUE;
    }

    /**
     * Substitutes script variables, strips colour keys into colors and charIndices, wraps the
     * plain text to maxWidth, then rebuilds the colour tables from a copy that begins with a
     * colour key or 'D'.
     */
    protected final void layoutText(String msg, int maxWidth) {
        String raw = ScriptCommands.replaceVars(null, msg);

        // To chop color control from text, calculate total number.
        int colorCount = 0;
        for (int i = 0; i < raw.length(); i++) {
            if (ColorTable.indexOfKey(raw.charAt(i)) != -1) {
                colorCount++;
            }
        }

        colors = new int[colorCount];
        charIndices = new int[colorCount];
        int acc = 0;

        StringBuffer buff = new StringBuffer();
        int colorIndex = 0;
        for (int p = 0; p < raw.length(); p++) {
            char c = raw.charAt(p);

            if ((colorIndex = ColorTable.indexOfKey(c)) != -1) {
                colors[acc] = ColorTable.colors[colorIndex];
                // Subtracting acc removes the keys already passed, giving positions in the
                // key-free text: keys at raw positions 0 and 3 give start indices 0 and 2.
                charIndices[acc] = p - acc;
                acc++;
            } else {
                buff.append(c);
            }
        }

        // Wrapping measures only the visible characters, since the keys are already removed.
        lines = Utils.wrapTextByFont(Sys.font, buff.toString(), maxWidth);

        boolean needsPrefix = true;

        int keyIndex = 0;
        do {
            if (keyIndex >= ColorTable.colorKeys.length) {
                break;
            }
            // An empty message after substitution throws here, since charAt(0) needs one
            // character.
            if (raw.charAt(0) == ColorTable.colorKeys[keyIndex]) {
                needsPrefix = false;
                break;
            }
            keyIndex++;
        } while (true);

        // Prefix 'D' when the text does not start with a colour key.
        if (needsPrefix) {
            raw = (new StringBuilder()).append('D').append(raw).toString();
        }

        if (Sys.ENABLE_LOG) {
            System.out.println(raw);
        }

        StringBuffer stripped = new StringBuffer();
        for (int i = 0; i < raw.length(); i++) {
            boolean isPlain = true;

            int key = 0;
            do {
                if (key >= ColorTable.colorKeys.length) {
                    break;
                }
                if (raw.charAt(i) == ColorTable.colorKeys[key]) {
                    isPlain = false;
                    break;
                }
                key++;
            } while (true);

            if (isPlain) {
                stripped.append(raw.charAt(i));
            }

        }

        // The colour tables are rebuilt from the possibly prefixed text, and these are the arrays
        // paint reads.
        colorCount = 0;
        for (int i = 0; i < raw.length(); i++) {
            if (ColorTable.indexOfKey(raw.charAt(i)) != -1) {
                colorCount++;
            }
        }

        colors = new int[colorCount];
        charIndices = new int[colorCount];
        acc = 0;

        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < raw.length(); idx++) {
            char c = raw.charAt(idx);
            if ((colorIndex = ColorTable.indexOfKey(c)) != -1) {
                colors[acc] = ColorTable.colors[colorIndex];
                charIndices[acc] = idx - acc;
                acc++;
            } else {
                buffer.append(c);
            }
        }

    }

    /**
     * Draw a simple backdrop (rounded rectangle) and the message inside it.
     */
    public final void paint(Graphics g) {
        // Box width follows only the first line. One line is centred; several start an eighth of
        // the screen in. With scrWidth 240 and a 100-pixel line, tempLeft is (240 - 100) >> 1 = 70
        // and the box starts at 65.
        int firstLineWidth = Sys.font.stringWidth(this.lines[0]);
        int tempLeft;
        if (this.lines.length == 1) {
            tempLeft = Global.scrWidth - Sys.font.stringWidth(this.lines[0]) >> 1;
        } else {
            tempLeft = Global.scrWidth >> 3;
        }

        // Subtraction binds before the shift, so this centres the block of lines vertically.
        int tempTop = Global.scrHeight - this.lines.length * Sys.fontHeight >> 1;


        int tempWidth;
        int tempHeight;
        int tempLineCount = this.lines.length;

        int boxLeft = tempLeft - 5;
        int boxTop = tempTop - 5;

        if (compact) {
            tempWidth = firstLineWidth + 10;
            tempHeight = tempLineCount * Sys.font.getHeight() + 10;
        } else {
            tempWidth = firstLineWidth + 25;
            tempHeight = tempLineCount * Sys.font.getHeight() + 15;
        }

        // Clear back ground
        g.setColor(0x7AC8FF);
        g.fillRoundRect(boxLeft, boxTop, tempWidth, tempHeight, 5, 5);
        g.setColor(0x1184B6);
        g.fillRoundRect(boxLeft + 2, boxTop + 2, tempWidth - 4, tempHeight - 4, 5, 5);

        int count = 0;
        int colorIndex = 0;
        // Throws if colors is empty, so the text needs a colour key after layoutText.
        g.setColor(this.colors[colorIndex]);
        for (int line = 0; line < this.lines.length; line++) {
            int textX2 = tempLeft;
            for (int idx = 0; idx < this.lines[line].length(); idx++) {
                // count runs across all lines, matching the key-free indices in charIndices, so
                // the colour switches at the character where a key stood.
                for (int c = 0; c < this.charIndices.length; c++) {
                    if (count != this.charIndices[c]) {
                        continue;
                    }
                    g.setColor(this.colors[c]);
                    break;
                }
                char chara = this.lines[line].charAt(idx);
                g.drawChar(chara, textX2, tempTop, Graphics.TOP | Graphics.LEFT);
                textX2 = g.getFont().charWidth(chara) + textX2;
                count++;
            }
            tempTop += Sys.fontHeight;
        }
    }

    public final boolean isExpired() {
        // Strictly greater, so the panel is still live at exactly timeoutMillis (1000 ms by
        // default) after construction.
        return System.currentTimeMillis() - createdAt > timeoutMillis;
    }

    public final void showNow() {
        Global.currNotify = this;
    }
}
