/*
 * Runs the menus with demo and up-sell properties added to the JAD. Tests run in name order
 * because the last one ends the MIDlet. Each earlier test first restores the MIDlet reference and
 * forces the main menu. Key values are GameTest's masks: 1 up, 2 down, 16 fire, 524288 soft right.
 * The sound test reads SoundPlayer's private fields by reflection to see which player is current.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import com.ixvovio.game.GameMIDletChess;

/** Menus with the carrier's demo and more-games settings: sound (job 3) and its players, exit (11), demo (12), more games (13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    private static GameMIDletChess midlet;

    @BeforeClass
    public static void start() throws Exception {
        // The two URLs given here come back through Emu.url when the buy and more-games entries
        // are chosen.
        midlet = Emu.start("ms-demoMode", "2", "ms-demoUrl", "http://localhost/buy", "ms-upSell", "2",
                "ms-upSellUrl", "http://localhost/more", "ms-demoDuration", "30");
    }

    static void keys(int... presses) {
        for (int k : presses) {
            GameTest.keys(k);
        }
    }

    static void mainMenu() {
        // Puts back the MIDlet reference, which the link and exit paths set to null.
        AppContext.midlet = midlet;
        GameController.switchToMenu();
        BoardView.setPendingScreen(6);
        keys(0);
    }

    @Test
    public void soundKeyFlipsTheOptionAnywhere() {
        mainMenu();
        boolean on = SaveFormat.soundOn;
        // The same mask flips sound on the main menu and again on the settings screen, so the
        // toggle does not depend on the screen.
        keys(32768);
        assertEquals(!on, SaveFormat.soundOn);
        keys(2, 2, 16, 16); // options, settings
        assertEquals(15, BoardView.currentScreen);
        keys(32768);
        assertEquals(on, SaveFormat.soundOn);
    }

    @Test
    public void soundsPlayFromTheirPreloadedPlayers() throws Exception {
        mainMenu();
        // Sound is forced on so that queued sounds actually play.
        SaveFormat.soundOn = true;
        java.lang.reflect.Field current = SoundPlayer.class.getDeclaredField("currentPlayer");
        java.lang.reflect.Field cache = SoundPlayer.class.getDeclaredField("players");
        java.lang.reflect.Field listener = SoundPlayer.class.getDeclaredField("instance");
        current.setAccessible(true);
        cache.setAccessible(true);
        listener.setAccessible(true);
        // A queued sound starts on the next frame, and the player it uses must be the very one
        // cached for its id.
        AppContext.queueSound(131078);
        keys(0);
        Player check = (Player) current.get(null);
        assertSame(((java.util.Hashtable) cache.get(null)).get(131078), check);
        AppContext.queueSound(131079);
        keys(0);
        Object second = current.get(null);
        // The host reports the first sound's stop after the second has started.
        ((SoundPlayer) listener.get(null)).playerUpdate(check, PlayerListener.STOPPED, null);
        assertSame(second, current.get(null));
    }

    @Test
    public void trialStartsATimedGame() {
        mainMenu();
        keys(2, 16);
        assertEquals(100, BoardView.currentScreen);
        // A stale start time shows that entering the trial resets it to -1, and that starting the
        // game then records a real time.
        AppContext.demoStartTime = 5L;
        keys(16);
        assertEquals(-1L, AppContext.demoStartTime);
        keys(16, 16);
        assertTrue(GameController.inGameMode);
        assertTrue(AppContext.demoStartTime > 0);
    }

    @Test
    public void helpPageShowsItsTextAndScrolls() throws Exception {
        mainMenu();
        keys(2, 2, 2, 16, 16, 16); // help, rules, the first page
        assertEquals(20, BoardView.currentScreen);
        java.lang.reflect.Field text = BoardView.class.getDeclaredField("listTitle");
        java.lang.reflect.Field row = BoardView.class.getDeclaredField("scrollRow");
        text.setAccessible(true);
        row.setAccessible(true);
        assertEquals(Text.getString(115), text.get(null));
        // DOWN on a help page scrolls the text one row.
        keys(2);
        assertEquals(1, row.get(null));
    }

    /** Last: each of these ends the MIDlet, after which the menus run without the host's repaints. */
    @Test
    public void zLinksAndExitEndTheMidlet() {
        mainMenu();
        // In demo mode, FIRE on the first main menu entry follows the buy link and clears
        // AppContext.midlet.
        press(16);
        assertEquals("http://localhost/buy", Emu.url);
        assertNull(AppContext.midlet);

        // Restored before each path, because every path that ends the MIDlet clears it.
        AppContext.midlet = midlet;
        BoardView.setPendingScreen(6);
        press(0);
        press(2, 2, 2, 2, 2, 16);
        assertEquals(153, BoardView.currentScreen);
        press(16);
        assertEquals("http://localhost/more", Emu.url);

        AppContext.midlet = midlet;
        BoardView.setPendingScreen(6);
        press(0);
        // Soft right asks before exiting. FIRE on the default answer returns to the main menu,
        // while UP then FIRE confirms and ends the MIDlet.
        press(524288);
        assertEquals(30, BoardView.currentScreen);
        press(16); // no
        assertEquals(6, BoardView.currentScreen);
        press(524288, 1, 16);
        assertNull(AppContext.midlet);
    }

    /**
     * Calls BoardView.updateTick directly with 500 ms per frame, skipping GameController.update.
     */
    static void press(int... presses) {
        for (int k : presses) {
            GameCanvas.keyPressedMask = k;
            BoardView.updateTick(500);
        }
    }
}
