package unnamed;

/**
 * Board
 */
public final class Board {
    public static final byte[] squareTable;

    static {
        squareTable = new byte[64];
        for (int i = 0; i < 64; i++)
            squareTable[i] = (byte) "\u0004\u0002\u0003\u0005\u0006\u0003\u0002\u0004\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\uFFFF\uFFFF\uFFFF\uFFFF\uFFFF\uFFFF\uFFFF\uFFFF\uFFFC\uFFFE\uFFFD\uFFFB\uFFFA\uFFFD\uFFFE\uFFFC".charAt(i);
    }

    public byte[] squares = new byte[64];
    // state variables for the board
    public boolean whiteToMove = true;
    public boolean whiteQueenSideCastle = true;
    public boolean whiteKingSideCastle = true;
    public boolean blackQueenSideCastle = true;
    public boolean blackKingSideCastle = true;
    public int enPassantSquare = -1;
    public int halfMoveClock = 0;

    public Board() {
        System.arraycopy(squareTable, 0, squares, 0, 64);
    }

    public final void copyFrom(Board b) {
        if (b == null)
            return;

        System.arraycopy(b.squares, 0, this.squares, 0, squares.length);
        // assign state variables to new instance
        whiteToMove = b.whiteToMove;
        whiteQueenSideCastle = b.whiteQueenSideCastle;
        whiteKingSideCastle = b.whiteKingSideCastle;
        blackQueenSideCastle = b.blackQueenSideCastle;
        blackKingSideCastle = b.blackKingSideCastle;
        enPassantSquare = b.enPassantSquare;
        halfMoveClock = b.halfMoveClock;
    }

    // update castling rights if the rooks or king move
    public final void updateCastlingRights(int squareIndex) {
        switch (squareIndex) {
            case 0:
                whiteQueenSideCastle = false;
                break;
            case 7:
                whiteKingSideCastle = false;
                break;
            case 56:
                blackQueenSideCastle = false;
                break;
            case 63:
                blackKingSideCastle = false;
                break;
            case 4:
                whiteQueenSideCastle = false;
                whiteKingSideCastle = false;
                break;
            case 60:
                blackQueenSideCastle = false;
                blackKingSideCastle = false;
                break;
        }
    }

    // makes the move on the board, also records en-passant square,
    // castling rights, and special moves
    public final int makeMove(int move) {
        int fromSquare = MoveEncoder.fromSquare(move);
        int toSquare = MoveEncoder.toSquare(move);
        int colorFactor = squares[fromSquare] > 0 ? 1 : -1;
        int pieceType = Math.abs(squares[fromSquare]);
        int capturedPiece = Math.abs(squares[toSquare]);

        halfMoveClock++;
        enPassantSquare = -1;

        updateCastlingRights(fromSquare);
        updateCastlingRights(toSquare);

        // perform castling
        if (pieceType == 6 && Math.abs(toSquare - fromSquare) == 2) {
            // record which rook to move
            int rookFromSquare = (toSquare > fromSquare) ? (toSquare + 1) : (toSquare - 2);
            // record that this is a castling move
            move = move | 0x40000;
            // place the rook on the square the king passes over
            setSquare((toSquare + fromSquare) / 2, squares[rookFromSquare]);

            // clear the rook's original square
            setSquare(rookFromSquare, 0);
        }

        // pawn move
        if (pieceType == 1) {
            halfMoveClock = 0;
            // set promotion flag if moving to last row
            if (toSquare / 8 == 0 || toSquare / 8 == 7) {
                // promotion always yields piece type 5
                move = move | 0x20000;
                pieceType = 5;
            }

            // check for diagonal movement
            if (toSquare % 8 != fromSquare % 8) {
                move = move | 0x10000;
                if (capturedPiece == 0) {
                    // take en passant
                    setSquare(toSquare + ((fromSquare > toSquare) ? 8 : -8), 0);
                }
            }
            // passes two squares
            else if (Math.abs(fromSquare - toSquare) == 16) {
                enPassantSquare = toSquare;
            }
        }

        if (capturedPiece != 0) {
            move = move | 0x10000;
            halfMoveClock = 0;
        }

        setSquare(toSquare, pieceType * colorFactor);
        setSquare(fromSquare, 0);
        whiteToMove = !whiteToMove;
        return move;
    }

    // sets a square; on the game board also marks it as changed
    public final void setSquare(int squareIndex, int value) {
        if (this == Game.board) {
            int bit = Settings.toDisplayIndex(squareIndex);
            Settings.dirtyBits |= (1L << bit);
            if (SaveFormat.tallPieces) {
                if (bit >= 8)
                    Settings.dirtyBits |= (1L << (bit - 8));
            }
        }
        squares[squareIndex] = (byte) value;
    }

    public final long getHash() {
        return ZobristHash.hash(this);
    }

    // draw by 50 moves rule
    public final boolean isDrawByFiftyMove() {
        return halfMoveClock >= 100;
    }
}
