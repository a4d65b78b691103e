package unnamed;

import static org.junit.Assert.*;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChessRulesTest {
    @BeforeClass
    public static void setUp() {
        Game.init();
    }

    /** A board from a FEN placement (rank 8 first), side to move and castling rights. */
    private static Board board(String placement, boolean white, String castling) {
        Board b = new Board();
        // Parsing starts at a8 (56). After a rank's 8 squares sq sits 8 past the rank start, so
        // '/' steps back 16 to the next rank's a-file.
        int sq = 56;
        for (char c : placement.toCharArray()) {
            if (c == '/')
                sq -= 16;
            else if (c <= '8')
                for (int i = '0'; i < c; i++)
                    b.squares[sq++] = 0;
            else
                b.squares[sq++] = (byte) (("pnbrqk".indexOf(Character.toLowerCase(c)) + 1) * (c < 'a' ? 1 : -1));
        }
        b.whiteToMove = white;
        b.whiteKingSideCastle = castling.contains("K");
        b.whiteQueenSideCastle = castling.contains("Q");
        b.blackKingSideCastle = castling.contains("k");
        b.blackQueenSideCastle = castling.contains("q");
        return b;
    }

    private static int sq(String name) {
        // For example, "e4" gives 3*8+4 = 28.
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    /** The target squares SelectionFeedback lists for the piece on square, on board b. */
    private static String targets(Board b, String square) {
        Game.board = b;
        SelectionFeedback.onSelect(sq(square));
        // The TreeSet sorts the names, so the expected strings do not depend on the order moves
        // are generated in.
        TreeSet<String> names = new TreeSet<String>();
        for (int i = 0; i < MoveEncoder.moveCount; i++) {
            // Every listed move must start from the selected square.
            assertEquals(sq(square), MoveEncoder.fromSquare(MoveEncoder.moves[i]));
            names.add(SquareNotation.squareName(MoveEncoder.toSquare(MoveEncoder.moves[i])));
        }
        return String.join(" ", names);
    }

    private static Board play(String moves) {
        Board b = new Board();
        for (String m : moves.split(" "))
            b.makeMove(MoveEncoder.encode(sq(m.substring(0, 2)), sq(m.substring(2))));
        return b;
    }

    /** Runs the computer player as the game does and returns its move. */
    private static int computerMove(Board b, int plyCount, int level) throws InterruptedException {
        Game.board = b;
        Game.plyCount = plyCount;
        Game.level = level;
        SearchEngine.bookMove = -1;
        SearchThread.startSearch();
        // This polls until the search thread ends. A search that never ends hangs the test.
        while (SearchThread.isRunning())
            Thread.sleep(5);
        return SearchThread.bestMove;
    }

    @Test
    public void pinnedPieceMovesOnlyAlongThePin() {
        assertEquals("e3 e4 e5 e6 e7 e8", targets(board("4r1k1/8/8/8/8/8/4R3/4K3", true, ""), "e2"));
        assertEquals("", targets(board("4r1k1/8/8/8/8/8/4N3/4K3", true, ""), "e2"));
    }

    @Test
    public void castlingNeedsRightsAndNoCheckOnTheWay() {
        assertEquals("c1 d1 d2 e2 f1 f2 g1", targets(board("r3k2r/8/8/8/8/8/8/R3K2R", true, "KQkq"), "e1"));
        // f1 attacked: no short castling; no queen-side right: no long castling
        assertEquals("c1 d1 d2 e2", targets(board("r3kr2/8/8/8/8/8/8/R3K2R", true, "KQkq"), "e1"));
        assertEquals("d1 d2 e2 f1 f2 g1", targets(board("r3k2r/8/8/8/8/8/8/R3K2R", true, "K"), "e1"));
        // in check: no castling at all
        assertEquals("d1 d2 f1 f2", targets(board("4r2k/8/8/8/8/8/8/R3K2R", true, "KQ"), "e1"));
        // black castles too, and the rook moves
        Board b = board("r3k2r/8/8/8/8/8/8/4K3", false, "kq");
        assertEquals("c8 d7 d8 e7 f7 f8 g8", targets(b, "e8"));
        b.makeMove(MoveEncoder.encode(sq("e8"), sq("g8")));
        // -4 is a black rook: castling short moved it from h8 to f8.
        assertEquals(-4, b.squares[sq("f8")]);
        // Castling short also takes away the queen-side right.
        assertFalse(b.blackQueenSideCastle);
    }

    @Test
    public void enPassantOnlyRightAfterTheDoublePush() {
        Board b = play("e2e4 a7a6 e4e5 d7d5");
        assertEquals("d6 e6", targets(b, "e5"));
        b.makeMove(MoveEncoder.encode(sq("e5"), sq("d6")));
        // En passant removes the pawn on d5, which is not the target square.
        assertEquals(0, b.squares[sq("d5")]);
        // Two plies later the capture on d6 is no longer offered.
        assertEquals("e6", targets(play("e2e4 a7a6 e4e5 d7d5 a2a3 a6a5"), "e5"));
    }

    @Test
    public void checkMateStalemateAndPromotionThroughSearchLevel() {
        SearchLevel level = new SearchLevel(), child = new SearchLevel();
        // check: only Kf1, Kf2 and the block Be2 answer it
        level.setBoard(board("4r1k1/8/8/8/8/8/3P4/3BK3", true, ""));
        assertTrue(level.isInCheck());
        level.setSide(false);
        int n = 0;
        while (level.advance(child))
            n++;
        assertEquals(3, n);
        // mate (fool's mate) and stalemate: no legal move, in check or not
        level.setBoard(play("f2f3 e7e5 g2g4 d8h4"));
        level.reset();
        level.setSide(false);
        assertTrue(level.isInCheck());
        assertFalse(level.advance(child));
        // A position with no move while in check scores below -100000.
        assertTrue(level.evaluate() < -100000);
        level.setBoard(board("7k/5K2/6Q1/8/8/8/8/8", false, ""));
        level.setSide(false);
        assertFalse(level.isInCheck());
        assertFalse(level.advance(child));
        // promotion: a push to the last rank is searched among the captures, and makes a queen
        level.setBoard(board("7k/P7/8/8/8/8/8/K7", true, ""));
        level.setSide(true);
        assertTrue(level.advance(child));
        assertTrue(level.evaluate() < child.evaluate() - 700);
        // The lone king has no capture here, so the promotion is the only move in this pass.
        assertFalse(level.advance(child));
    }

    @Test
    public void computerFindsMateInOne() throws InterruptedException {
        int move = computerMove(board("6k1/5ppp/8/8/8/8/5PPP/R5K1", true, ""), 20, 0);
        // Ra8 is mate: the pawns on f7, g7 and h7 shut in the black king.
        assertEquals(MoveEncoder.encode(sq("a1"), sq("a8")), move);
    }

    @Test
    public void computerPlaysFromTheBookThenSearches() throws InterruptedException {
        String first = SquareNotation.squareName(MoveEncoder.fromSquare(computerMove(new Board(), 0, 0)));
        assertTrue(first, "e2 d2 c2 g1".contains(first));
        // for black the book flips the board
        int reply = computerMove(play("e2e4"), 1, 0);
        // The reply is matched as from-square plus to-square text, e.g. "c7c5".
        assertTrue("" + reply, "c7c5 e7e5 e7e6 c7c6".contains(SquareNotation.squareName(MoveEncoder.fromSquare(reply))
                + SquareNotation.squareName(MoveEncoder.toSquare(reply))));
        // out of the book the search answers with a legal move
        Board b = play("a2a3 h7h6 a3a4");
        int move = computerMove(b, 3, 0);
        Game.board = b;
        // The selection listing serves to check that the search's move is legal.
        SelectionFeedback.onSelect(MoveEncoder.fromSquare(move));
        boolean legal = false;
        for (int i = 0; i < MoveEncoder.moveCount; i++)
            legal |= MoveEncoder.moves[i] == move;
        assertTrue(legal);
    }
}
