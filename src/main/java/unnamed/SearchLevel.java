package unnamed;

/**
 * SearchLevel
 */
public final class SearchLevel {
    public static int[] counts = new int[1];
    public static int[] weights = new int[16];
    public boolean whiteTurn;
    public int fromSquare;
    public int toSquare;

    public final void setBoard(Board board) {}
    public final void reset() {}
    public final void setSide(boolean capturesOnly) {}
    public final boolean advance(SearchLevel child) { return false; }
    public final void keepBest() {}
    public final boolean isInCheck() { return false; }
    public final int evaluate() { return 0; }
}
