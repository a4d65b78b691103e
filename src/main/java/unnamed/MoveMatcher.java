/*
 * Turns a one-byte book code into a move of the copied position, returned as (from << 8) | to, or
 * -1 when the code is out of range.
 */
package unnamed;

/** The book's move code: the index into white's legal moves, in order of (from << 8) | to. */
public final class MoveMatcher {
    private static final Board board = new Board();
    private static final SearchLevel level = new SearchLevel(), child = new SearchLevel();
    private static final int[] found = new int[256];

    public static final int match(byte[] squares, byte code) {
        System.arraycopy(squares, 0, board.squares, 0, 64);
        level.setBoard(board);
        level.setSide(false);
        int n = 0;
        while (level.advance(child)) {
            int from = level.fromSquare / 16;
            found[n++] = (from << 8) | (from + level.toSquare * SearchLevel.weights[level.fromSquare % 16]);
        }
        for (int i = 0; i < n; i++) {
            int below = 0;
            for (int j = 0; j < n; j++)
                if (found[j] < found[i])
                    below++;
            // A key's rank is the number of smaller keys; no two legal moves share both from and
            // to, so each rank picks one move.
            if (below == (code & 0xFF))
                return found[i];
        }
        return -1;
    }
}
