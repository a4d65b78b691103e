/*
 * Checks what the record stores hold for saved games, preferences and demo activations. Setup
 * first creates a MIDlet only so that the store can be written, and records an activation count of
 * 2. It then starts the app with a limit of 2, making startup the third activation. The expired
 * flag is captured at that moment. The remaining tests save, reset and reload state through
 * GameController, and read the stores back directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save records (job 8), preferences (job 9) and the demo limits (job 12) in the record stores. */
public class RecordsTest {
    /**
     * Captured at startup, because demoTimeRunsOutInGame later overwrites demoExpired.
     */
    private static boolean expiredAtStart;

    /** A demo allowing two activations, started for the third time. */
    @BeforeClass
    public static void startThirdActivation() throws Exception {
        Emu.midlet();
        // Written before start, so startup finds an existing count of 2 to raise.
        RecordStore.writeRecord("CHESS_DEMO", 1, new byte[] { 2 });
        Emu.start("ms-demoMode", "1", "Glu-Demo-Max-Activation-Count", "2", "ms-demoDuration", "60");
        expiredAtStart = AppContext.demoExpired;
    }

    @Test
    public void unfinishedGameIsKeptAndClearedRecordIsEmpty() {
        Game.opponentMode = 2;
        // Starts a game at a level taken from BoardView.moveCols, then plays e2-e4 and e7-e5
        // directly.
        Game.startLevel(BoardView.moveCols[1]);
        Game.applyMove(MoveEncoder.encode(12, 28), -1, true, true);
        Game.applyMove(MoveEncoder.encode(52, 36), -1, true, true);
        int mode = Game.opponentMode, level = Game.level, plies = Game.plyCount;
        // Snapshots everything a save must restore; hashes has one more entry than plies because
        // the start position has its own hash.
        short[] moves = Arrays.copyOf(Game.moveHistory, plies);
        String[] names = Arrays.copyOf(Game.moveNames, plies);
        long[] hashes = Arrays.copyOf(Game.hashHistory, plies + 1);
        byte[] squares = Game.board.squares.clone();
        // true keeps the game; the later call with false clears it, and loading then fails.
        GameController.saveGame(true);

        assertTrue(GameController.loadGame());
        assertEquals(2, plies);
        assertEquals(mode, Game.opponentMode);
        assertEquals(level, Game.level);
        assertEquals(plies, Game.plyCount);
        assertArrayEquals(moves, Arrays.copyOf(Game.moveHistory, plies));
        assertArrayEquals(names, Arrays.copyOf(Game.moveNames, plies));
        assertArrayEquals(hashes, Arrays.copyOf(Game.hashHistory, plies + 1));
        assertArrayEquals(squares, Game.board.squares);
        // After two plies white is to move again.
        assertTrue(Game.board.whiteToMove);

        GameController.saveGame(false);
        assertFalse(GameController.loadGame());
    }

    @Test
    public void preferencesSurviveRestart() {
        GameController.ensureSaveFile();
        SaveFormat.soundOn = false;
        // Preferences are changed, saved, reset in memory, and then read back from the store by
        // ensureSaveFile.
        SaveFormat.tallPieces = SaveFormat.jumpCursor = SaveFormat.turnBoard = true;
        SaveFormat.palette = 2;
        SaveFormat.sideChoice = 1;
        SaveFormat.levelChoice = 4;
        GameController.savePreferences();
        SaveFormat.reset();

        GameController.ensureSaveFile();
        assertFalse(SaveFormat.soundOn);
        assertTrue(SaveFormat.tallPieces && SaveFormat.jumpCursor && SaveFormat.turnBoard);
        assertEquals(2, SaveFormat.palette);
        assertEquals(1, SaveFormat.sideChoice);
        assertEquals(4, SaveFormat.levelChoice);
    }

    @Test
    public void otherVersionWipesTheStore() {
        SaveFormat.soundOn = false;
        GameController.savePreferences();
        // Record 1 gets 12. ensureSaveFile then empties the store, restores sound to on, leaves
        // record 2 empty and writes 13 into record 1.
        RecordStore.writeRecord("kasparov.dat", 1, new byte[] { 12 });

        GameController.ensureSaveFile();
        assertTrue(SaveFormat.soundOn);
        assertEquals(0, RecordStore.recordSize("kasparov.dat", 2));
        assertEquals(13, RecordStore.readRecord("kasparov.dat", 1)[0]);
    }

    @Test
    public void activationsAreCountedAndLimited() {
        assertTrue(expiredAtStart);
        // Startup raised the stored count from 2 to 3, above the limit of 2, so the demo was
        // already expired.
        assertEquals(3, RecordStore.readRecord("CHESS_DEMO", 1)[0]);
        RecordStore.deleteRecordStore("CHESS_DEMO");
        // Once the store is deleted, counting starts over at 1.
        assertEquals(1, AppContext.incrementDemoCount());
    }

    @Test
    public void demoTimeRunsOutInGame() {
        Game.opponentMode = 3;
        GameController.inGameMode = true;
        GameController.switchToGame();
        AppContext.demoExpired = false;
        // -1 means the demo timer is not running; the first in-game update starts it without
        // expiring anything.
        AppContext.demoStartTime = -1L;
        GameController.update();
        assertTrue(AppContext.demoStartTime > 0 && !AppContext.demoExpired);

        // Moving the start back 61000 ms passes the demo duration of 60 given at startup, so the
        // next update expires the demo.
        AppContext.demoStartTime -= 61000L;
        GameController.update();
        assertTrue(AppContext.demoExpired);
    }
}
