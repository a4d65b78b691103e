package unnamed;

/**
 * MoveEncoder
 */
public final class MoveEncoder {
    public static int[] moves = new int[64];
    public static int moveCount;

    public static final short encode(int from, int to) { return 0; }
    public static final int fromSquare(int move) { return 0; }
    public static final int toSquare(int move) { return 0; }
}
