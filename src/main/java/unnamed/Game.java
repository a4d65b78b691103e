package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Game {
    public static Board board;
    public static boolean loaded;
    public static int plyCount;
    public static long[] hashHistory;
    public static short[] moveHistory;
    public static String[] moveNames;
    public static int opponentMode;
    public static int level;
    public static boolean hasHistory;
    public static int turnCount;
    public static int progressColor;

    public static final void init() {}
    public static final void reset() {}
    public static final void activate() {}
    public static final void deactivate() {}
    public static final void applyMove(int move, int unused, boolean record, boolean save) {}
    public static final void cancelMove() {}
    public static final void clearMoves() {}
    public static final boolean isInfoVisible() { return false; }
    public static final int legalMoveCount() { return 0; }
    public static final String moveText(int row, boolean white) { return ""; }
    public static final void paintGame(Graphics g) {}
    public static final void prepareGame() {}
    public static final void redrawMoves() {}
    public static final void resetBoard() {}
    public static final void setPhase(int mode) {}
    public static final void showScreen(int screen) {}
    public static final void startLevel(int level) {}
    public static final void undoMove() {}
    public static final void update(int delta) {}
}
