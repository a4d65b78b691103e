/*
 * Tests the emulated game's startup, language loading, option menus, palette preview and text
 * layout. Each test drives menu screens through press, which sets a key mask for one update tick
 * and then paints into a shared offscreen screen. Several tests leave language or settings
 * changed, so later checks compare against values saved first.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The loader, the skin, the fonts and the strings: start (job 1), language (2), options (9). */
public class ResourcesTest {
    /**
     * Shared 240x320 offscreen target, created once in start and painted by every press.
     */
    private static Graphics screen;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** One menu frame with these keys, then its paint (which throws on a broken item). */
    private static void press(int keys, int ms) {
        // The mask is cleared before painting, so each key counts for exactly one update frame and
        // cannot carry into the next press.
        GameCanvas.keyPressedMask = keys;
        BoardView.updateTick(ms);
        GameCanvas.keyPressedMask = 0;
        BoardView.paint(screen);
    }

    @Test
    public void startRunsSoundQuestionIntroAndSplashToMainMenu() {
        assertNotNull(GameCanvas.titleImage);
        // The game area is the 320-pixel height minus one font line and one spare pixel.
        assertEquals(320 - BitmapFont.lineHeight() - 1, GameCanvas.gameAreaHeight);
        assertEquals("Play", Text.getString(34));

        AppContext.showMenu();
        press(0, 0);
        assertEquals(1, BoardView.currentScreen);
        press(1, 0);
        press(16, 0);
        assertTrue(SaveFormat.soundOn);
        // Timed screens advance only when enough milliseconds pass in one tick; 1000, 2250 and
        // 2500 move through screens 3, 5 and 6.
        press(0, 1000);
        assertEquals(3, BoardView.currentScreen);
        press(0, 2250);
        assertEquals(5, BoardView.currentScreen);
        press(0, 2500);
        assertEquals(6, BoardView.currentScreen);
    }

    @Test
    public void languageListLoadsTheChosenFileWrapped() {
        BoardView.setPendingScreen(150);
        press(0, 0);
        press(2, 0);
        press(16, 0);
        assertEquals("Jouer", Text.getString(34));
        String[] lines = Text.getString(115).split("~");
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(BitmapFont.measureText(lines[i]) <= Text.wrapWidth);
        }
        // Reloads the default language, so tests that run after this one see "Play" again instead
        // of the loaded strings.
        AppContext.loadLanguage("lang.dat");
        Text.reload();
    }

    @Test
    public void choiceItemsTurnWithLeftAndRight() {
        BoardView.setPendingScreen(10);
        press(0, 0);
        press(8, 0);
        press(2, 0);
        press(4, 0);

        BoardView.setPendingScreen(15);
        press(0, 0);
        // Saves the current flags, so the checks expect a flip from whatever earlier tests left.
        boolean tall = SaveFormat.tallPieces, jump = SaveFormat.jumpCursor;
        press(2, 0);
        press(8, 0);
        press(2, 0);
        press(4, 0);
        press(16, 0);
        assertEquals(!tall, SaveFormat.tallPieces);
        assertEquals(!jump, SaveFormat.jumpCursor);
    }

    @Test
    public void paletteShowsInPreviewAndStaysOnlyOnYes() {
        int old = SaveFormat.palette;
        // The palette cycles through three values; for example, an old value of 2 gives a next
        // value of 0.
        int next = (old + 1) % 3;
        for (int answer = 0; answer < 2; answer++) {
            BoardView.setPendingScreen(16);
            press(0, 0);
            press(2, 0);
            press(16, 0);
            assertEquals(17, BoardView.currentScreen);
            assertSame(Resources.getTile(next, 8), Resources.icon(8));
            // The first pass presses no key before mask 16 and expects the old tiles back. The
            // second pass presses mask 1 and expects the previewed tiles to remain.
            press(answer == 0 ? 0 : 1, 0);
            press(16, 0);
            assertSame(Resources.getTile(answer == 0 ? old : next, 8), Resources.icon(8));
        }
        assertEquals(next, SaveFormat.palette);
    }

    @Test
    public void textWrapsAtSpacesAndDrawsAtItsAnchor() {
        // At width 53, the wrap comes after "bbb". The existing "~~" keeps an empty line, so the
        // text has four lines.
        assertEquals("aaa bbb~ccc~~dd", Text.formatString("aaa bbb ccc~~dd", 53));
        assertEquals(4, Text.countLines("aaa bbb~ccc~~dd"));
        assertEquals("for 60 s", Text.fillTemplate("for %1 s", "%1", "60"));
        assertEquals(18, BitmapFont.measureText("a b~"));

        Image img = Image.createImage(40, 20);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 20);
        BitmapFont.drawText(g, Resources.normalFont(), "a\u1efb~", 40, 20, 40);
        int[] row = new int[40];
        // Reads pixel row 15 to check where the drawn glyphs end relative to the x anchor of 40.
        img.getRGB(row, 0, 40, 0, 15, 40, 1);
        assertEquals(0, row[25] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[26] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[38] & 0xFFFFFF);
        assertEquals(0, row[39] & 0xFFFFFF);
    }
}
