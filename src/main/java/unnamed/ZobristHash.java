package unnamed;

import java.util.Random;

/** Zobrist keys: one per piece code and square, one for black to move; all from the seed. */
public final class ZobristHash {
    private static final long[] keys = new long[13 * 64 + 1];

    static {
        setSeed(1);
    }

    public static final void setSeed(int seed) {
        Random random = new Random(seed);
        for (int i = 0; i < keys.length; i++)
            keys[i] = random.nextLong();
    }

    public static final long hashBoard(byte[] squares) {
        long h = 0;
        for (int i = 0; i < 64; i++)
            if (squares[i] != 0)
                h ^= keys[(squares[i] + 6) * 64 + i];
        return h;
    }

    public static final long hash(Board board) {
        // The last key, 13*64, marks black to move.
        return board.whiteToMove ? hashBoard(board.squares) : hashBoard(board.squares) ^ keys[13 * 64];
    }
}
