package unnamed;

/**
 * MoveEncoder: a move is (from << 6) | to; Board.makeMove adds flags above bit 15.
 */
public final class MoveEncoder {
    public static int[] moves = new int[64];
    public static int moveCount;

    public static final short encode(int from, int to) {
        // Squares 0..63 fit 12 bits: from 12 to 28 gives 796.
        return (short) ((from << 6) | to);
    }

    public static final int fromSquare(int move) {
        return (move >> 6) & 63;
    }

    public static final int toSquare(int move) {
        return move & 63;
    }
}
