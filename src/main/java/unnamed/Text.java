package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Text {
    public static String[] labels = new String[7];
    public static int wrapWidth;
    public static String currentMessage;

    public static final String getString(int id) { return ""; }
    public static final void load(DataInputStream in) throws IOException {}
    public static final void reload() {}
    public static final int countLines(String text) { return 1; }
    public static final void drawWrappedText(Graphics g, String text, int x, int y, Image font, int gap, int firstLine, int lineCount, int anchor) {}
    public static final String formatString(String text, int width) { return text; }
    public static final String fillTemplate(String text, String key, String value) { return text; }
}
