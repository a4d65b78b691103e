package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public static final void drawText(Graphics g, Image font, String text, int x, int y, int anchor) {}
    public static final int measureText(String text) { return 0; }
    public static final int measureChar(char c) { return 0; }
    public static final int lineHeight() { return 0; }
}
