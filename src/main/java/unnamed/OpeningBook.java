/*
 * Looks up opening moves in a book loaded once from a resource blob. The blob holds a seed for
 * ZobristHash, then a sorted table of position hashes with one move code per entry. A lookup turns
 * the position so it is seen from the white side, hashes it and binary-searches the hash. It then
 * tries the moves stored for that hash, starting from an entry picked by RecordStore.pickEntry.
 * loadBook must run before lookupBookMove.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class OpeningBook {
    /**
     * Sorted ascending by signed value for the binary search. Equal keys sit next to each other,
     * one for each book move of that position.
     */
    private static long[] bookKeys;
    private static byte[] bookMoves;

    public static final void loadBook() {
        if (bookKeys != null) {
            return;
        }
        byte[] data = AudioManager.readBlob(5, 1);
        AudioManager.releaseBlob(5, 1);

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Blob layout: an int seed, an int count, count longs of keys, then count move bytes.
            ZobristHash.setSeed(in.readInt());
            int count = in.readInt();
            bookKeys = new long[count];
            bookMoves = new byte[count];

            for (int i = 0; i < count; i++) {
                bookKeys[i] = in.readLong();
            }

            in.readFully(bookMoves);
            in.close();
        } catch (Exception exception) {
        }
    }

    // Mirrors a square index vertically (rank flip)
    public static final int flipSquare(int square) {
        // Example: square 0 maps to 56 and square 12 to 52; applying it twice returns the original
        // square.
        return (7 - square / 8) * 8 + square % 8;
    }

    public static final short lookupBookMove() {
        byte[] board = new byte[64];

        // On odd plies the board is flipped vertically and the piece signs are negated, so the
        // side to move appears as white, the way the book stores positions.
        if (Game.plyCount % 2 == 0) {
            System.arraycopy(Game.board.squares, 0, board, 0, 64);
        } else {
            for (int i = 0; i < 64; i++) {
                board[i] = (byte)(-Game.board.squares[flipSquare(i)]);
            }
        }

        long hash = ZobristHash.hashBoard(board);
        int index = -1;
        int lo = 0;
        int hi = bookKeys.length - 1;

        while (lo <= hi) {
            int mid = (lo + hi) / 2;

            if (hash == bookKeys[mid]) {
                index = mid;
                break;
            }

            if (hash < bookKeys[mid]) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }

        if (index != -1) {
            int start = index;
            int end = index;

            // The range is widened to the full run of equal keys, since one position can have
            // several book moves.
            while (start > 0 && bookKeys[start - 1] == bookKeys[start]) {
                start--;
            }

            while (end < bookKeys.length - 1 && bookKeys[end + 1] == bookKeys[end]) {
                end++;
            }

            // Picks the first candidate to try. The loop then tries each candidate once, wrapping
            // back to start: for range 4..6 with pick 5, the order is 5, 6, 4.
            index = RecordStore.pickEntry(start, end);

            for (int i = 0; i < end - start + 1; i++) {
                byte moveCode = bookMoves[index];
                int encoded;

                // match returns from << 8 | to on the turned board, or -1 when the move code does
                // not fit.
                if ((encoded = MoveMatcher.match(board, moveCode)) != -1) {
                    if (Game.plyCount % 2 == 0) {
                        return MoveEncoder.encode(encoded >> 8, encoded & 0xFF);
                    }

                    // On odd plies both squares are flipped back to the real board.
                    return MoveEncoder.encode(flipSquare(encoded >> 8),
                            flipSquare(encoded & 0xFF));
                }

                if (++index > end) {
                    index = start;
                }
            }
        }

        // There is no book entry for this position, or none of its moves matched.
        return -1;
    }
}
