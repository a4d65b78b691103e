/*
 * Lists, orders and makes the legal moves of one position, and scores it and tests it for check.
 * setBoard copies a position in; each advance makes the next legal move into a child level's board
 * and gives the child the other side, so callers loop until advance returns false. The shared
 * counts table sets the order and keepBest raises it; the reach table keeps every step on the
 * board.
 */
package unnamed;

/**
 * SearchLevel: one ply of the search, with its board and its move generator.
 * A move is fromSquare = square * 16 + direction, toSquare = steps along weights[direction].
 */
public final class SearchLevel {
    // cut-off counts per move, indexed by fromSquare * 8 + toSquare
    public static int[] counts = new int[8192];
    // E, W, N, S, NE, NW, SE, SW, then the eight knight jumps
    public static int[] weights = {1, -1, 8, -8, 9, 7, -7, -9, 17, 15, 10, 6, -6, -10, -15, -17};
    /**
     * File change of one step in each direction; the rank change follows as (weight - fileStep) /
     * 8, so jump 10 moves two files and one rank.
     */
    private static final int[] fileSteps = {1, -1, 0, 0, 1, -1, 1, -1, 1, -1, 2, -2, 2, -2, 1, -1};
    // per piece: first and end direction, material value
    private static final int[] firstDir = {0, 0, 8, 4, 0, 0, 0};
    private static final int[] endDir = {0, 0, 16, 8, 4, 8, 8};
    private static final int[] values = {0, 100, 300, 310, 500, 900, 0};
    // steps possible from a square in a direction before the edge: reach[square * 16 + dir]
    private static final byte[] reach = new byte[1024];

    static {
        // Counts steps until the next would leave the board, at most 7 along lines and 1 for a
        // jump: square 0 gets 7 northeast and 0 west.
        for (int sq = 0; sq < 64; sq++) {
            for (int d = 0; d < 16; d++) {
                int f = sq % 8, r = sq / 8, n = 0;
                while (n < (d < 8 ? 7 : 1)) {
                    f += fileSteps[d];
                    r += (weights[d] - fileSteps[d]) / 8;
                    if (f < 0 || f > 7 || r < 0 || r > 7)
                        break;
                    n++;
                }
                reach[sq * 16 + d] = (byte) n;
            }
        }
    }

    public boolean whiteTurn;
    public int fromSquare;
    public int toSquare;
    private final Board board = new Board();
    private final Board probe = new Board();
    private final int[] list = new int[256];
    private int count = -1, next;
    private boolean capturesOnly;

    public final void setBoard(Board b) {
        board.copyFrom(b);
        whiteTurn = b.whiteToMove;
        count = -1;
    }

    public final void reset() {
        count = -1;
    }

    public final void setSide(boolean capturesOnly) {
        this.capturesOnly = capturesOnly;
        count = -1;
    }

    public final boolean advance(SearchLevel child) {
        if (!nextMove(child.board))
            return false;
        child.whiteTurn = !whiteTurn;
        return true;
    }

    /**
     * The index equals the packed list entry of the move just returned, so raising its count sorts
     * that move earlier in later walks.
     */
    public final void keepBest() {
        // the root cuts only on a mate: try that move first from now on
        if (this == SearchEngine.plies[0])
            counts[fromSquare * 8 + toSquare] = 1 << 30;
        else
            counts[fromSquare * 8 + toSquare]++;
    }

    public final boolean isInCheck() {
        return attacked(board.squares, kingSquare(board.squares, whiteTurn ? 6 : -6), !whiteTurn);
    }

    /**
     * Scores from white's side: material, plus 4 per rank a pawn has advanced and, for knights and
     * bishops, 4 per step toward the centre, so a white knight on square 27 scores 300 + 6 * 4 =
     * 324. A checked side with no legal move gets -1000000 if white, 1000000 if black; that test
     * restarts this level's move walk.
     */
    public final int evaluate() {
        if (isInCheck()) {
            setSide(false);
            if (!nextMove(probe))
                return whiteTurn ? -1000000 : 1000000;
        }
        int score = 0;
        for (int sq = 0; sq < 64; sq++) {
            int p = board.squares[sq];
            if (p == 0)
                continue;
            int a = Math.abs(p), f = sq % 8, r = p > 0 ? sq / 8 : 7 - sq / 8;
            int v = values[a];
            if (a == 1)
                v += r * 4;
            else if (a < 4)
                v += (7 - (Math.abs(2 * f - 7) + Math.abs(2 * r - 7)) / 2) * 4;
            score += p > 0 ? v : -v;
        }
        return score;
    }

    // makes the next legal move into the given board; best counts first
    private boolean nextMove(Board into) {
        // Each pass swaps the untried entry with the highest count into place, then makes it on a
        // copy and skips it if the mover's king is left attacked. Entry (12 * 16 + 2) * 8 + 2 =
        // 1554 unpacks to square 12, direction 2 (north), 2 steps, target 28.
        if (count < 0)
            generate();
        while (next < count) {
            int best = next;
            for (int i = next + 1; i < count; i++)
                if (counts[list[i]] > counts[list[best]])
                    best = i;
            int m = list[best];
            list[best] = list[next];
            list[next++] = m;
            int sq = m >> 7;
            into.copyFrom(board);
            into.makeMove(MoveEncoder.encode(sq, sq + (m & 7) * weights[(m >> 3) & 15]));
            if (!attacked(into.squares, kingSquare(into.squares, whiteTurn ? 6 : -6), !whiteTurn)) {
                fromSquare = m >> 3;
                toSquare = m & 7;
                return true;
            }
        }
        return false;
    }

    // lists the moves of the side to move, not yet checked for leaving the king attacked
    private void generate() {
        count = next = 0;
        byte[] s = board.squares;
        int sign = whiteTurn ? 1 : -1;
        for (int sq = 0; sq < 64; sq++) {
            int p = s[sq] * sign;
            if (p <= 0)
                continue;
            if (p == 1) {
                // fwd is the north or south direction; last is the rank a pawn pushes from onto
                // the back rank, and 7 - last is its start rank for the double push.
                int fwd = whiteTurn ? 2 : 3, last = whiteTurn ? 6 : 1;
                if (s[sq + weights[fwd]] == 0) {
                    if (!capturesOnly || sq / 8 == last)
                        add(sq, fwd, 1);
                    if (!capturesOnly && sq / 8 == 7 - last && s[sq + 2 * weights[fwd]] == 0)
                        add(sq, fwd, 2);
                }
                // Directions 4 and 5 for white, 6 and 7 for black, are the forward diagonals;
                // reach > 0 stops a wrap across the edge, and an empty target counts only when it
                // is one forward step past enPassantSquare.
                for (int d = 2 * fwd; d < 2 * fwd + 2; d++) {
                    int t = sq + weights[d];
                    if (reach[sq * 16 + d] > 0
                            && (s[t] * sign < 0 || s[t] == 0 && t == board.enPassantSquare + weights[fwd]))
                        add(sq, d, 1);
                }
                continue;
            }
            for (int d = firstDir[p]; d < endDir[p]; d++) {
                int n = p == 6 ? Math.min(1, reach[sq * 16 + d]) : reach[sq * 16 + d];
                for (int k = 1, t = sq + weights[d]; k <= n; k++, t += weights[d]) {
                    int q = s[t] * sign;
                    if (q > 0)
                        break;
                    if (q < 0 || !capturesOnly)
                        add(sq, d, k);
                    if (q < 0)
                        break;
                }
            }
            // castling: the king may not stand in or pass through check
            if (p == 6 && !capturesOnly && sq == (whiteTurn ? 4 : 60) && !attacked(s, sq, !whiteTurn)) {
                // King side is east two steps, queen side west two; the square passed over is
                // tested here, the landing square by the legality test in nextMove.
                if ((whiteTurn ? board.whiteKingSideCastle : board.blackKingSideCastle)
                        && s[sq + 1] == 0 && s[sq + 2] == 0 && s[sq + 3] == 4 * sign
                        && !attacked(s, sq + 1, !whiteTurn))
                    add(sq, 0, 2);
                if ((whiteTurn ? board.whiteQueenSideCastle : board.blackQueenSideCastle)
                        && s[sq - 1] == 0 && s[sq - 2] == 0 && s[sq - 3] == 0 && s[sq - 4] == 4 * sign
                        && !attacked(s, sq - 1, !whiteTurn))
                    add(sq, 1, 2);
            }
        }
    }

    private void add(int sq, int dir, int steps) {
        list[count++] = (sq * 16 + dir) * 8 + steps;
    }

    private static int kingSquare(byte[] s, int king) {
        int sq = 0;
        while (s[sq] != king)
            sq++;
        return sq;
    }

    // whether sq is attacked by the given side
    private static boolean attacked(byte[] s, int sq, boolean byWhite) {
        int sign = byWhite ? 1 : -1;
        for (int d = 0; d < 16; d++) {
            int n = reach[sq * 16 + d];
            for (int k = 1, t = sq + weights[d]; k <= n; k++, t += weights[d]) {
                int p = s[t] * sign;
                if (p == 0)
                    continue;
                // The first piece met decides: a knight on a jump direction, a queen on any line,
                // a rook straight or a bishop diagonally, and one step away a king, or a pawn
                // standing one diagonal step behind the square as its side moves.
                if (p > 0 && (d >= 8 ? p == 2 : p == 5 || p == (d < 4 ? 4 : 3)
                        || k == 1 && (p == 6 || p == 1 && (d >> 1) == (byWhite ? 3 : 2))))
                    return true;
                break;
            }
        }
        return false;
    }
}
