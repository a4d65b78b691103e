/*
 * Holds the current language's strings, draws them, and fills placeholders in them. load splits a
 * UTF-8 stream into numbered strings. reload then rewrites every string in place, adding '~'
 * breaks that fit the panel width. Those breaks are what countLines counts and drawWrappedText
 * splits on. The result depends on the screen width and font metrics in force when reload runs, so
 * it has to come after load and after those are known.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The strings of the current language. A language file is UTF-8, one string a line: line n
 * (counting from 1) is string n. '~' inside a string breaks the line.
 */
public final class Text {
    /**
     * Starts empty, so getString returns "" for any id before a language is loaded.
     */
    private static String[] strings = new String[0];
    public static String[] labels = { "English", "Français", "Deutsch", "Italiano", "Español",
            "Português", "Português (Brasil)" };
    /**
     * Set by reload and kept for callers; example: with a 240 px screen and an 8 px scrollbar it
     * is 240 - 24 - 8 = 208.
     */
    public static int wrapWidth;
    public static String currentMessage;

    public static final String getString(int id) {
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    public static final void load(DataInputStream in) throws IOException {
        String all = new String(AudioManager.readAll(in), "UTF-8");
        Vector lines = new Vector();
        // Filler at index 0; without it every id would be off by one.
        lines.addElement("");
        int start = 0;
        for (int end; (end = all.indexOf('\n', start)) != -1; start = end + 1) {
            lines.addElement(all.substring(start, end));
        }
        // The text after the last newline is kept too, so a file ending in a newline yields a
        // final empty string.
        lines.addElement(all.substring(start));
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    /**
     * Wraps every string to the text panels' width: the screen less 8 px margins, the scrollbar
     * and a gap.
     */
    public static final void reload() {
        wrapWidth = GameCanvas.screenWidth - 24 - Resources.scrollbarWidth;
        // Breaks from an earlier call survive a second call, because formatString keeps every '~'
        // it finds.
        for (int i = 0; i < strings.length; i++) {
            strings[i] = formatString(strings[i], wrapWidth);
        }
    }

    /**
     * One more than the number of '~'; a string with none, including "", counts as one line.
     */
    public static final int countLines(String text) {
        int lines = 1;
        for (int i = text.indexOf('~'); i != -1; i = text.indexOf('~', i + 1)) {
            lines++;
        }
        return lines;
    }

    /**
     * Draws lineCount lines from firstLine on, gap pixels apart.
     */
    public static final void drawWrappedText(Graphics g, String text, int x, int y, Image font, int gap, int firstLine, int lineCount, int anchor) {
        int line = 0;
        int start = 0;
        // Lines before firstLine are walked but not drawn; the loop also returns early when the
        // text has fewer lines than asked for.
        while (line < firstLine + lineCount) {
            int end = text.indexOf('~', start);
            if (end == -1) {
                end = text.length();
            }
            if (line >= firstLine) {
                BitmapFont.drawText(g, font, text.substring(start, end), x, y, anchor);
                y += BitmapFont.lineHeight() + gap;
            }
            if (end == text.length()) {
                return;
            }
            start = end + 1;
            line++;
        }
    }

    /**
     * Breaks text at spaces into lines no wider than width; the '~' already in it stay.
     */
    public static final String formatString(String text, int width) {
        StringBuffer out = new StringBuffer();
        int lineW = 0;
        boolean lineStart = true;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            // A sentinel '~' past the end flushes the last word; the check on i further down keeps
            // it out of the output.
            char c = i < text.length() ? text.charAt(i) : '~';
            if (c != ' ' && c != '~') {
                continue;
            }
            String word = text.substring(start, i);
            int w = BitmapFont.measureText(word);
            // A break comes only when a word is already on the line, so a single word wider than
            // width still gets its own line. Example: width 100, line at 80, space 4, word 20: 104
            // > 100, break first.
            if (!lineStart && lineW + BitmapFont.measureChar(' ') + w > width) {
                out.append('~');
                lineW = 0;
                lineStart = true;
            }
            if (!lineStart) {
                out.append(' ');
                lineW += BitmapFont.measureChar(' ');
            }
            out.append(word);
            lineW += w;
            lineStart = false;
            // A '~' from the source forces a break and restarts the width count from zero.
            if (c == '~' && i < text.length()) {
                out.append('~');
                lineW = 0;
                lineStart = true;
            }
            start = i + 1;
        }
        return out.toString();
    }

    /**
     * Only the first occurrence of key is replaced; without one, text comes back unchanged.
     */
    public static final String fillTemplate(String text, String key, String value) {
        int at = text.indexOf(key);
        return at == -1 ? text : text.substring(0, at) + value + text.substring(at + key.length());
    }
}
