/*
 * Lists the moves leaving the chosen square by running the search level's generator over
 * Game.board and filtering on the origin square.
 */
package unnamed;

public final class SelectionFeedback {
    private static final SearchLevel level = new SearchLevel(), child = new SearchLevel();

    /** Lists the legal moves of the piece on square in MoveEncoder.moves. */
    public static final void onSelect(int square) {
        MoveEncoder.moveCount = 0;
        level.setBoard(Game.board);
        level.setSide(false);
        while (level.advance(child)) {
            // The arithmetic treats fromSquare as origin times 16 plus a direction index, and
            // toSquare as a step count multiplied by that direction's weight.
            int from = level.fromSquare / 16;
            if (from == square)
                MoveEncoder.moves[MoveEncoder.moveCount++] = MoveEncoder.encode(from,
                        from + level.toSquare * SearchLevel.weights[level.fromSquare % 16]);
        }
    }
}
