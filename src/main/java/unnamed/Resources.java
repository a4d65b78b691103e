package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The skin: fonts, pieces and the images of the three board palettes, drawn here as flat
 * colour blocks.
 */
public final class Resources {
    public static int tileWidth = 20, tileHeight = 20, imageWidth = 40, checkWidth = 6, checkHeight = 40,
            listItemHeight = 22, scrollbarWidth = 7, scrollPadding = 5;

    // per palette: light square, dark square, background, accent, then panel colours 0..3
    private static final int[][] PALETTES = {
            { 0xE8C890, 0xA06838, 0x402010, 0xF0E0C0, 0x805020, 0xC08040, 0x603010, 0xFFD000 },
            { 0xE0E8C0, 0x58884C, 0x103010, 0xD0F0D0, 0x306830, 0x58A058, 0x204820, 0xF0F040 },
            { 0xD8E0F0, 0x6078A8, 0x101838, 0xD0D8F0, 0x304878, 0x5070B0, 0x203060, 0xFFFFFF } };
    // skin slot, width, height, colour: a palette entry 0..7, 8 white, 9 black
    private static final int[] SKIN = { 0, 6, 16, 7, 1, 6, 16, 7, 2, 7, 5, 5, 3, 7, 5, 5, 4, 20, 20, 6,
            8, 20, 20, 0, 9, 20, 20, 1, 10, 20, 20, 0, 11, 20, 20, 1, 12, 60, 16, 3, 13, 12, 13, 4,
            14, 12, 13, 4, 15, 96, 48, 5, 16, 96, 48, 4, 17, 24, 24, 8, 18, 24, 24, 9,
            19, 24, 216, 8, 20, 24, 216, 9, 45, 40, 200, 9, 46, 40, 200, 8, 47, 40, 40, 6 };
    private static Image[][] skins = new Image[3][48];
    // white then black, normal set then tall set, by piece 0..6
    private static Image[] pieces = new Image[28];
    private static Image normal, highlight;
    private static int palette;

    public static final Image normalFont() {
        return normal;
    }

    public static final Image highlightFont() {
        return highlight;
    }

    public static final Image getSelectedImage(boolean selected) {
        return selected ? highlight : normal;
    }

    public static final Image icon(int slot) {
        return skins[palette][slot];
    }

    /**
     * Panel colour 0..3 in shade 0 fill, 1 light edge, 2 dark edge.
     */
    public static final int getColor(int color, int shade) {
        // Panel colours are palette entries 4..7.
        return tone(PALETTES[palette][4 + color], shade);
    }

    /**
     * Square frames in the colour of the side: the outer and inner lines, or the line between.
     */
    public static final int getSquareColor(boolean whiteToMove, int shade, boolean inner) {
        // The inner line is always black.
        return inner ? 0 : tone(whiteToMove ? 0xF0F000 : 0x00C0F0, shade);
    }

    public static final int getBackgroundColor() {
        return PALETTES[palette][2];
    }

    public static final int getAccentColor() {
        return PALETTES[palette][3];
    }

    public static final Image getWhitePiece(boolean tall, int piece) {
        // pieces is laid out as white normal 0..6, black normal 7..13, white tall 14..20 and black
        // tall 21..27.
        return pieces[(tall ? 14 : 0) + piece];
    }

    public static final Image getBlackPiece(boolean tall, int piece) {
        return pieces[(tall ? 21 : 7) + piece];
    }

    public static final Image getTile(int palette, int slot) {
        return skins[palette][slot];
    }

    public static final void drawTiled(Graphics g, int slot, int x, int y, int w, int h) {
        Image tile = icon(slot);
        // Each tile is drawn whole, so the last row and column can reach past x + w and y + h.
        for (int ty = y; ty < y + h; ty += tile.getHeight()) {
            for (int tx = x; tx < x + w; tx += tile.getWidth()) {
                g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static final void initFonts() {
        normal = glyphSheet(0xFFFFFF);
        highlight = glyphSheet(0xE02000);
    }

    /**
     * Makes the pieces and the skins of all three palettes (screen 16 previews each).
     */
    public static final void makeSkins() {
        for (int i = 0; i < 28; i++) {
            boolean black = i % 14 >= 7;
            // Pieces are 12 wide, 4 + 2 * piece high in the normal set and 10 + 2 * piece in the
            // tall set: piece 6 is 16 or 22. Fill and border colours are opposite for black and
            // white.
            pieces[i] = box(12, (i < 14 ? 4 : 10) + 2 * (i % 7), black ? 0 : 0xFFFFFF, black ? 0xFFFFFF : 0);
        }
        for (int p = 0; p < 3; p++) {
            for (int i = 0; i < SKIN.length; i += 4) {
                int c = SKIN[i + 3] < 8 ? PALETTES[p][SKIN[i + 3]] : SKIN[i + 3] == 8 ? 0xFFFFFF : 0;
                // SKIN is read four entries at a time: the first gives slot 0, 6 by 16, in palette
                // colour 7.
                skins[p][SKIN[i]] = box(SKIN[i + 1], SKIN[i + 2], c, c);
            }
            // Slots 38 and 40 hold the normal-size piece 6 of white and of black.
            skins[p][38] = pieces[6];
            skins[p][40] = pieces[13];
        }
    }

    /**
     * Makes palette p the current one; every later paint uses it.
     */
    public static final void setPalette(int p) {
        // p must be 0..2 to index PALETTES and skins.
        palette = p;
    }

    public static final int getPalette() {
        return palette;
    }

    public static final String paletteName(int p) {
        return Text.getString(77 + p);
    }

    // shade 0 the colour, 1 halfway to white, 2 half as bright
    private static int tone(int c, int shade) {
        // Halving each channel with the 0x7F7F7F mask keeps bits from shifting into the next
        // channel. 0x805020 gives 0xC0A890 in shade 1 and 0x402810 in shade 2; any shade but 0 or
        // 1 gives the dark one.
        return shade == 0 ? c : (c >> 1 & 0x7F7F7F) + (shade == 1 ? 0x808080 : 0);
    }

    private static Image box(int w, int h, int fill, int border) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(border);
        g.fillRect(0, 0, w, h);
        g.setColor(fill);
        // This leaves a 1-pixel border; every size in use is at least 5.
        g.fillRect(1, 1, w - 2, h - 2);
        return img;
    }

    // one block a glyph cell, clear in the cell's last column and above and below the block
    private static Image glyphSheet(int color) {
        int w = BitmapFont.GLYPHS.length() * BitmapFont.CELL;
        int[] rgb = new int[w * BitmapFont.HEIGHT];
        for (int i = 0; i < rgb.length; i++) {
            int y = i / w;
            // In a 7-column cell, columns 0..5 are filled on rows 2..10, leaving a one-column gap
            // between glyphs.
            if (i % w % BitmapFont.CELL < BitmapFont.CELL - 1 && y >= 2 && y < BitmapFont.HEIGHT - 1) {
                rgb[i] = 0xFF000000 | color;
            }
        }
        // Alpha is on, so the zero pixels are transparent.
        return Image.createRGBImage(rgb, w, BitmapFont.HEIGHT, true);
    }
}
