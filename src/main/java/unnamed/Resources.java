package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources {
    public static int tileWidth, tileHeight, imageWidth, checkWidth, checkHeight, listItemHeight, scrollbarWidth, scrollPadding;

    public static final Image normalFont() { return null; }
    public static final Image highlightFont() { return null; }
    public static final Image getSelectedImage(boolean selected) { return null; }
    public static final Image icon(int slot) { return null; }
    public static final int getColor(int color, int shade) { return 0; }
    public static final int getSquareColor(boolean whiteToMove, int shade, boolean inner) { return 0; }
    public static final int getBackgroundColor() { return 0; }
    public static final int getAccentColor() { return 0; }
    public static final Image getWhitePiece(boolean tall, int piece) { return null; }
    public static final Image getBlackPiece(boolean tall, int piece) { return null; }
    public static final Image getTile(int palette, int slot) { return null; }
    public static final void drawTiled(Graphics g, int slot, int x, int y, int w, int h) {}
    public static final void initFonts() {}
    public static final void flushRecords() {}
    public static final void writeSelection(int palette) {}
    public static final int readSelection() { return 0; }
    public static final String paletteName(int palette) { return ""; }
}
