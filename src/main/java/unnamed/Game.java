package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game in play: the board, its move record, who plays which side, the in-game keys and the
 * rules that end a game.
 */
public final class Game {
    private static final int MAX_PLIES = 1024;

    public static Board board = new Board();
    public static boolean loaded;
    public static int plyCount;
    public static long[] hashHistory;
    public static short[] moveHistory;
    public static String[] moveNames;
    // 1 computer plays white, 2 computer plays black, 3 two players
    public static int opponentMode;
    public static int level;
    // true once the game is over
    public static boolean gameOver;
    // frames the current search has run
    public static int turnCount;
    // least fill width of the loading bar
    public static int progressMinWidth = 10;

    private static SearchLevel probe = new SearchLevel();
    private static SearchLevel reply = new SearchLevel();

    public static final void init() {
        // There is one more hash than moves: entry 0 is the start position and entry n the
        // position after n plies.
        hashHistory = new long[MAX_PLIES + 1];
        moveHistory = new short[MAX_PLIES];
        moveNames = new String[MAX_PLIES];
        SearchEngine.plies = new SearchLevel[25];
        for (int i = 0; i < SearchEngine.plies.length; i++) {
            SearchEngine.plies[i] = new SearchLevel();
        }
        OpeningBook.loadBook();
        // string ids of the five level names; a level choice indexes moveCols
        BoardView.levelCodes = "\u0048\u0049\u004a\u004b\u004c";
        // By default a level choice maps to the same column.
        for (int i = 0; i < BoardView.moveCols.length; i++) {
            BoardView.moveCols[i] = i;
        }
        reset();
    }

    /**
     * Start position, empty record, no search.
     */
    public static final void reset() {
        SearchThread.stopSearch();
        SearchThread.bestMove = -1;
        board = new Board();
        plyCount = 0;
        // The start position counts toward repetitions like any later one.
        hashHistory[0] = board.getHash();
        SearchEngine.bookMove = -1;
        gameOver = false;
        Settings.reset();
    }

    /**
     * New game against the computer at the given level; opponentMode is already set.
     */
    public static final void startLevel(int n) {
        reset();
        level = n;
        // the human playing black sees the board from black's side
        Settings.flipped = opponentMode == 1;
        save(true);
    }

    /**
     * New two-player game.
     */
    public static final void prepareGame() {
        reset();
        Settings.flipped = false;
        turnBoard();
        save(true);
    }

    /**
     * Continues the game just loaded against the computer.
     */
    public static final void continueGame() {
        turnBoard();
        showLastMove();
    }

    /**
     * Continues the two-player game just loaded.
     */
    public static final void continueTwoPlayerGame() {
        continueGame();
    }

    public static final void activate() {
        AppContext.setCommands(null, AppContext.continueCommand);
        Settings.fullRedraw = true;
    }

    public static final void deactivate() {
        Settings.fullRedraw = true;
    }

    public static final void paintGame(Graphics g) {
        Settings.paint(g);
    }

    public static final boolean isInfoVisible() {
        return Settings.gameMode == 0 && humanTurn();
    }

    private static boolean humanTurn() {
        // In mode 1 the human moves when black is to move, in mode 2 when white is, and in mode 3
        // always.
        return opponentMode == 3 || (opponentMode == 1) != board.whiteToMove;
    }

    /**
     * In-game keys: arrows and digits move the cursor, fire clicks, the soft key pauses, '*'
     * opens the cheat menu. On the computer's turn the search is started.
     */
    public static final void update(int delta) {
        int keys = GameCanvas.keyPressedMask;
        Settings.expireMarked();
        // This drops to 0 on any frame with no search running.
        turnCount = SearchThread.isRunning() ? turnCount + 1 : 0;

        // Pause and the cheat key come before the result and turn checks, so they work on either
        // side's turn and after a game ends.
        if ((keys & 524288) != 0) {
            GameController.pauseGame();
            return;
        }

        if ((keys & 65536) != 0 && AppContext.cheatsEnabled) {
            SearchThread.stopSearch();
            showScreen(151);
            return;
        }

        // A nonzero gameMode is a result; no moves are taken then.
        if (Settings.gameMode != 0) {
            return;
        }

        if (!humanTurn()) {
            // A bestMove of -1 means no result is pending, so only one search starts per computer
            // turn.
            if (!SearchThread.isRunning() && SearchThread.bestMove == -1) {
                SearchThread.startSearch();
            }
            return;
        }

        // digits 1, 3, 7 and 9 (bits 64, 256, 4096, 16384) step diagonally
        int dx = 0;
        int dy = 0;
        if ((keys & (1 | 64 | 256)) != 0) dy = 1;
        if ((keys & (2 | 4096 | 16384)) != 0) dy = -1;
        if ((keys & (4 | 64 | 4096)) != 0) dx = -1;
        if ((keys & (8 | 256 | 16384)) != 0) dx = 1;

        if (dx != 0 || dy != 0) {
            // When flipped, screen directions are reversed in board terms.
            if (Settings.flipped) {
                dx = -dx;
                dy = -dy;
            }
            Settings.moveCursor(dx, dy);
            if (Settings.targetSquare != -1) {
                Settings.moveTo(Settings.targetSquare);
            }
        }

        if ((keys & 16) != 0) {
            Settings.clickSquare();
        }
    }

    /**
     * Commits the human move from the selected square to the cursor.
     */
    public static final void commitMove() {
        int move = MoveEncoder.encode(Settings.selectedSquare, Settings.cursor);
        Settings.selectedSquare = -1;
        applyMove(move, -1, true, true);
    }

    /**
     * Makes and records a move, marks check, ends the game when the rules say so, names the move
     * and shows it, then plays its sound and saves.
     */
    public static final void applyMove(int move, int unused, boolean sound, boolean save) {
        int from = MoveEncoder.fromSquare(move);
        int to = MoveEncoder.toSquare(move);
        // from and to are read before makeMove, which returns the move with flags added. The
        // record keeps only the bare (from << 6) | to, so takeBack can replay it.
        move = board.makeMove(move);
        moveHistory[plyCount] = MoveEncoder.encode(from, to);
        // plyCount advances before judge, so repetitions sees the new position.
        hashHistory[++plyCount] = board.getHash();

        // judge sets the check marks that the sound choice below reads.
        setResult(judge());
        moveNames[plyCount - 1] = Settings.describeMove(move);
        Settings.setHint(from, to);
        turnBoard();

        if (sound) {
            AppContext.queueSound(Settings.checkWhite || Settings.checkBlack ? 131078
                    : (move & 0x10000) != 0 ? 131077 : 131076);
        }

        // A finished game was already saved by setResult; this shows screen 34 instead of saving
        // again.
        if (gameOver) {
            showScreen(34);
        } else if (save) {
            save(true);
        }
    }

    /**
     * Marks the king in check and returns the game-end code of the position: 1 checkmate,
     * 2 stalemate, 3 fifty moves, 4 repetition (plus 4 when white is to move), 9 bare material.
     */
    private static int judge() {
        probe.setBoard(board);
        boolean check = probe.isInCheck();
        if (!check) {
            Settings.clearChecks();
        } else if (board.whiteToMove) {
            Settings.markBlackCheck();
        } else {
            Settings.markWhiteCheck();
        }

        probe.reset();
        probe.setSide(false);
        int end = 0;
        // probe works on a copy, so generating moves leaves the game board untouched. A false
        // result means the side to move has no legal move.
        if (!probe.advance(reply)) {
            end = check ? 1 : 2;
        } else if (board.isDrawByFiftyMove()) {
            end = 3;
        } else if (repetitions() >= 3) {
            end = 4;
        } else if (bareMaterial()) {
            // Bare material returns 9 whatever the side to move, without the +4.
            return 9;
        }
        // For example, checkmate with white to move gives 5, and fifty moves with black to move
        // gives 3.
        return end != 0 && board.whiteToMove ? end + 4 : end;
    }

    private static int repetitions() {
        int count = 0;
        for (int i = 0; i <= plyCount; i++) {
            if (hashHistory[i] == hashHistory[plyCount]) {
                count++;
            }
        }
        return count;
    }

    // kings alone, or with one knight or bishop
    private static boolean bareMaterial() {
        int pieces = 0;
        for (int s = 0; s < 64; s++) {
            int p = Math.abs(board.squares[s]);
            if (p != 0 && p != 6) {
                if (p != 2 && p != 3) {
                    return false;
                }
                pieces++;
            }
        }
        // One minor piece on the whole board, not one per side: a knight for each side is not
        // bare.
        return pieces <= 1;
    }

    /**
     * Sets the result shown by the HUD; any result ends the game and clears its record.
     */
    public static final void setResult(int mode) {
        Settings.gameMode = mode;
        Settings.fullRedraw = true;
        // Every nonzero mode ends the game and saves with keep false.
        gameOver = mode != 0;
        if (gameOver) {
            save(false);
        }
    }

    /**
     * Menu screen n over the board, leaving game mode.
     */
    public static final void showScreen(int screen) {
        BoardView.navigateTo(screen);
        GameController.switchToMenu();
    }

    /**
     * Takes back two plies against the computer, one in a two-player game.
     */
    public static final void takeBack() {
        SearchThread.stopSearch();
        SearchThread.bestMove = -1;
        // This never goes below 0: taking back at ply 1 against the computer replays nothing.
        int count = Math.max(0, plyCount - (opponentMode == 3 ? 1 : 2));
        // The position is rebuilt by replaying from the start, since the record holds only from
        // and to.
        board = new Board();
        for (int i = 0; i < count; i++) {
            board.makeMove(moveHistory[i]);
        }
        plyCount = count;
        Settings.selectedSquare = -1;
        setResult(judge());
        turnBoard();
        showLastMove();
        save(true);
    }

    /**
     * Back from the options during a game: drops a half-made move and redraws with the new
     * settings.
     */
    public static final void cancelMove() {
        Settings.clearSelection();
        turnBoard();
        Settings.fullRedraw = true;
    }

    private static void showLastMove() {
        if (plyCount > 0) {
            Settings.setHint(MoveEncoder.fromSquare(moveHistory[plyCount - 1]),
                    MoveEncoder.toSquare(moveHistory[plyCount - 1]));
        } else {
            Settings.setHint(-1, -1);
        }
        Settings.fullRedraw = true;
    }

    // option 33: in a two-player game the board turns to the side to move
    private static void turnBoard() {
        if (opponentMode == 3 && SaveFormat.turnBoard) {
            Settings.flipped = !board.whiteToMove;
            Settings.fullRedraw = true;
        }
    }

    private static void save(boolean keep) {
        if (opponentMode == 3) {
            GameController.saveAutoSave(keep);
        } else {
            GameController.saveGame(keep);
        }
    }

    /**
     * Rows of the move list: one per move pair.
     */
    public static final int moveRows() {
        // For example, 3 plies give 2 rows, the second holding only white's move.
        return (plyCount + 1) / 2;
    }

    public static final String moveText(int row, boolean white) {
        // For example, row 1 for black is ply 3.
        int ply = row * 2 + (white ? 0 : 1);
        return ply < plyCount && moveNames[ply] != null ? moveNames[ply] : "";
    }
}
