package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn from a glyph sheet: one row of equal cells, cell i holding GLYPHS.charAt(i). The
 * normal and highlight sheets share this geometry.
 */
public final class BitmapFont {
    static final int CELL = 7;
    static final int HEIGHT = 12;
    // printable ASCII but '~' (the line break), the piece glyphs, the accented letters
    static final String GLYPHS = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}"
            + "\u1efb\u1efc\u1efd\u1efe\u1eff"
            + "¡¿ÀÉßàáãäçèéêìíñòóôõöùúü";

    /**
     * Anchors: 0 or 20 top left, 17 top centre, 24 top right, 36/33/40 the same at the bottom.
     */
    public static final void drawText(Graphics g, Image font, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureText(text);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // Centring shifts left by half the width, rounded down: text 15 pixels wide moves 7
            // left.
            x -= measureText(text) >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            // Bottom anchors move up by one full glyph height, 12 pixels.
            y -= HEIGHT;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters missing from GLYPHS, such as ' ' and '~', draw nothing but still advance
            // x by measureChar.
            int cell = GLYPHS.indexOf(c);
            if (cell >= 0) {
                // Cell i starts at x = i * 7 in the sheet.
                g.drawRegion(font, cell * CELL, 0, CELL, HEIGHT, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += measureChar(c);
        }
    }

    public static final int measureText(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += measureChar(text.charAt(i));
        }
        return w;
    }

    public static final int measureChar(char c) {
        // Every other character takes a full 7-pixel cell, even without a glyph: "Hello" measures
        // 35.
        return c == '~' ? 0 : c == ' ' ? 4 : CELL;
    }

    public static final int lineHeight() {
        return HEIGHT;
    }
}
