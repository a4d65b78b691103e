/*
 * Drives whole games through the app's own frame update, setting a key bit mask before each frame.
 * One-time setup starts the emulator and steps through the opening screens to the main menu. Each
 * test then opens a fresh game from the menu, so no test relies on another's board. Moves come
 * either from cursor keys or straight through Game.applyMove, and assertions read the static game,
 * board and screen state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing from the menus (jobs 4-7, 14) and the rules that end a game, through the program's own ticks. */
public class GameTest {
    /**
     * Single-bit masks written to GameCanvas.keyPressedMask; only one key is pressed per frame
     * here.
     */
    private static final int UP = 1, DOWN = 2, RIGHT = 8, FIRE = 16, SOFT_RIGHT = 524288, STAR = 65536;

    @BeforeClass
    public static void toMainMenu() throws Exception {
        Emu.start();
        // Empty frames alternate with FIRE presses, one press per opening screen.
        tick(0);
        tick(FIRE); // sound: no
        tick(0);
        tick(FIRE); // intro
        tick(0);
        tick(FIRE); // splash
        tick(0);
        assertEquals(6, BoardView.currentScreen);
    }

    /** One frame, 500 ms after the last, so panel slides end at once. */
    static void tick(int keys) {
        // Pushing the last update time back 500 ms makes every frame see half a second elapsed,
        // whatever the real clock says.
        GameController.lastUpdateTime -= 500;
        GameCanvas.keyPressedMask = keys;
        GameController.update();
    }

    /**
     * Every press is one frame with the mask set followed by two frames with no keys.
     */
    static void keys(int... presses) {
        for (int k : presses) {
            tick(k);
            tick(0);
            tick(0);
        }
    }

    /** From the main menu: Play, then 1 or 2 players, then the setup screen's own keys. */
    static void newGame(boolean twoPlayers, int... setupKeys) {
        // Forces the menu and queues the main menu screen, so newGame works wherever the previous
        // test stopped.
        GameController.switchToMenu();
        BoardView.setPendingScreen(6);
        keys(0, FIRE);
        keys(twoPlayers ? DOWN : 0, FIRE);
        if (BoardView.currentScreen == (twoPlayers ? 11 : 8)) {
            keys(FIRE, UP, FIRE); // new game; yes, overwrite the kept one
        }
        assertEquals(twoPlayers ? 13 : 10, BoardView.currentScreen);
        keys(setupKeys);
        keys(FIRE);
        assertTrue(GameController.inGameMode);
    }

    static void play(int from, int to) {
        // Skips cursor input; squares are 0-63 from a1, so 12 to 28 is e2 to e4.
        Game.applyMove(MoveEncoder.encode(from, to), -1, true, true);
    }

    @Test
    public void humanMovesWithKeysAndComputerReplies() throws Exception {
        newGame(false);
        assertEquals(2, Game.opponentMode);
        keys(FIRE, UP, UP, FIRE); // e2-e4
        assertEquals(MoveEncoder.encode(12, 28), Game.moveHistory[0]);
        assertEquals(1, Game.board.squares[28]);
        // Polls up to 500 frames, 10 ms apart, roughly five seconds, for the computer's reply to
        // land as ply 2.
        for (int i = 0; i < 500 && Game.plyCount < 2; i++) {
            tick(0);
            Thread.sleep(10);
        }
        assertEquals(2, Game.plyCount);
        assertTrue(Game.moveNames[1].length() > 0);
        // The reply's target square has to match Settings.hintTo.
        assertEquals(Settings.hintTo, MoveEncoder.toSquare(Game.moveHistory[1]));

        keys(SOFT_RIGHT); // pause menu, take back
        assertEquals(31, BoardView.currentScreen);
        // Take back here removes both the computer's ply and the human's, leaving the start
        // position with white to move.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(GameController.inGameMode);
        assertEquals(0, Game.plyCount);
        assertTrue(Game.board.whiteToMove);
    }

    @Test
    public void twoPlayersTurnTheBoardAndTakeBackOnePly() {
        SaveFormat.turnBoard = false;
        newGame(true, DOWN, RIGHT); // option 33 on
        keys(FIRE, UP, UP, FIRE);
        assertEquals(1, Game.plyCount);
        // With board turning on, one white move turns the view, and takeBack turns it back along
        // with the ply.
        assertTrue(Settings.flipped);
        Game.takeBack();
        assertEquals(0, Game.plyCount);
        assertFalse(Settings.flipped);
    }

    @Test
    public void checkmateEndsTheGameAndClearsItsRecord() {
        newGame(true);
        // 13 to 21 is f2-f3, 52 to 36 e7-e5, 14 to 30 g2-g4, 59 to 31 Qd8-h4.
        play(13, 21);
        play(52, 36);
        play(14, 30);
        play(59, 31); // fool's mate
        // Mate is detected inside applyMove: gameMode changes before any frame runs, and the next
        // frame shows the result screen.
        assertEquals(5, Settings.gameMode);
        assertTrue(Game.moveNames[3].endsWith("#"));
        tick(0);
        assertEquals(34, BoardView.currentScreen);
        // Finishing the game leaves no autosave to load.
        assertFalse(GameController.loadAutoSave());
        keys(FIRE);
        assertEquals(35, BoardView.currentScreen);
    }

    @Test
    public void drawsByTheRules() {
        newGame(true);
        // Two round trips of the knights, g1-f3-g1 and g8-f6-g8, bring the start position back a
        // third time with white to move.
        for (int i = 0; i < 2; i++) {
            play(6, 21);
            play(62, 45);
            play(21, 6);
            play(45, 62);
        }
        assertEquals(8, Settings.gameMode); // third repetition, white to move

        newGame(true);
        // One more reversible move takes the half-move clock from 99 to 100, the fifty-move limit.
        Game.board.halfMoveClock = 99;
        play(6, 21);
        assertEquals(3, Settings.gameMode);

        newGame(true);
        // Kings on e1 and e8, a white knight on b1 and a black pawn on c3; taking the pawn leaves
        // king and knight against king.
        java.util.Arrays.fill(Game.board.squares, (byte) 0);
        Game.board.squares[4] = 6;
        Game.board.squares[60] = -6;
        Game.board.squares[1] = 2;
        Game.board.squares[18] = -1;
        play(1, 18); // knight takes the last pawn
        assertEquals(9, Settings.gameMode);
    }

    @Test
    public void stalemateAndCheatMenu() {
        newGame(true);
        // Black king h8, white king g6, white queen a7; Qa7-f7 covers g8, g7 and h7 without giving
        // check.
        java.util.Arrays.fill(Game.board.squares, (byte) 0);
        Game.board.squares[63] = -6;
        Game.board.squares[46] = 6;
        Game.board.squares[48] = 5;
        play(48, 53); // Qf7: black has no move and is not in check
        assertEquals(2, Settings.gameMode);

        newGame(false);
        // With cheats enabled, STAR opens the cheat screen and FIRE there ends the game as a win
        // for the human.
        AppContext.cheatsEnabled = true;
        keys(STAR);
        assertEquals(151, BoardView.currentScreen);
        keys(FIRE);
        assertEquals(1, Settings.gameMode); // human white wins
        assertEquals(34, BoardView.currentScreen);
    }

    @Test
    public void hostPauseAndResumeKeepTheGameTakingKeys() {
        newGame(true);
        AppContext.midlet.pauseApp();
        AppContext.midlet.startApp();
        // 50 is the device key code of the 2 key; the mask that keyPressed sets is then replayed
        // through keys, and the cursor moves one rank, from 12 to 20.
        GameCanvas.instance.keyPressed(50); // 2: up
        keys(GameCanvas.keyPressedMask);
        assertEquals(20, Settings.cursor);
    }

    @Test
    public void endGameFromPauseMenu() {
        newGame(false);
        keys(SOFT_RIGHT);
        // Six DOWNs reach the end-game entry; confirming it also deletes the saved game, so
        // loadGame then fails.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(36, BoardView.currentScreen);
        keys(UP, FIRE); // yes
        assertEquals(37, BoardView.currentScreen);
        assertFalse(GameController.loadGame());
    }
}
