package unnamed;

/**
 * SearchEngine
 *
 * Recursive alpha-beta search driver for the chess engine. Manages search state
 * (current depth, time limit) and picks the engine's move.
 */
public final class SearchEngine {
    // declare variables
    private static int depth, limitDepth, timeLimit, depthBonus;
    public static int bookMove;
    public static SearchLevel[] plies;
    private static int bestFrom, bestTo;
    public static long searchStartTime;
    public static int timeScale;
    public static int scaledValue;
    public static int timeOffset;
    public static boolean useOffset;
    public static boolean unlimited = false;
    public static boolean ready = false;
    public static boolean searching = false;

    // recursive alpha-beta search
    private static int searchPly(int ply, int alpha, int beta) {
        if (SearchThread.isStopRequested() || isTimeUp())
            return 0;

        // set variables
        boolean flag = true;
        int bestScore = -Integer.MAX_VALUE;
        int bestChild1 = -1, bestChild2 = -1, order1 = -1, order2 = 0;
        SearchLevel currentPly = plies[ply];

        // check if current ply is the leaf
        if (ply == depth)
            return searchPlyAlt(ply, alpha, beta);

        currentPly.reset();
        currentPly.setSide(false);

        // start the loop
        while (currentPly.advance(plies[ply + 1])) {
            // call children
            int i = -searchPly(ply + 1, -beta, -alpha);

            // remember the first move as a fallback
            if (flag) {
                flag = false;
                bestChild1 = currentPly.fromSquare;
                bestChild2 = currentPly.toSquare;
            }

            // if child is best move
            if (i > bestScore) {
                bestScore = i;
                if (i >= beta) {
                    order1 = currentPly.fromSquare;
                    order2 = currentPly.toSquare;

                    // set and store the best move
                    currentPly.keepBest();

                    if (ply == 0) {
                        bestFrom = order1;
                        bestTo = order2;
                    }
                    return beta;
                } else if (i > alpha) {
                    // set alpha to best local value
                    order1 = currentPly.fromSquare;
                    order2 = currentPly.toSquare;
                    alpha = i;
                }
            }
        }

        // reach here if no move was generated
        if (flag) {
            // if king not in check
            if (!currentPly.isInCheck()) {
                // draw by stalemate
                return 0;
            }
            // checkmate
            return -Integer.MAX_VALUE;
        }

        if (order1 == -1) {
            order1 = bestChild1;
            order2 = bestChild2;
        }

        if (ply == 0) {
            bestFrom = order1;
            bestTo = order2;
        }
        return bestScore;
    }

    // extended search below the main depth, starting from the static evaluation
    private static int searchPlyAlt(int ply, int alpha, int beta) {
        if (SearchThread.isStopRequested() || isTimeUp())
            return 0;

        // set variables
        boolean flag = true;
        SearchLevel currentPly = plies[ply];
        int best = currentPly.evaluate() * (currentPly.whiteTurn ? 1 : -1);

        // too deep terminate search
        if (ply == limitDepth)
            return best;

        if (best >= beta)
            return beta;

        currentPly.reset();
        currentPly.setSide(true);

        // iterate over the generated moves
        while (currentPly.advance(plies[ply + 1])) {
            int i = -searchPlyAlt(ply + 1, -beta, -alpha);

            if (flag)
                flag = false;

            // update val is better score obtained
            if (i > best) {
                best = i;
                if (i >= beta) {
                    currentPly.keepBest();
                    return best;
                } else if (i > alpha) {
                    alpha = i;
                }
            }
        }

        // reach here if no move was generated
        if (flag) {
            currentPly.setSide(false);
            if (!currentPly.advance(plies[ply + 1])) {
                // no legal move at all: checkmate if in check
                if (currentPly.isInCheck()) {
                    return -Integer.MAX_VALUE;
                }
                // reach here means king not in check, stalemate
                return 0;
            }
        }

        return best;
    }

    // function that decides on the AI's move
    public static final short chooseMove() {
        // set time limit for search based on game difficulty
        switch (Game.level) {
            case 0:
                timeLimit = 1;
                depthBonus = 1;
                break;
            case 1:
                timeLimit = 5000; // 5 seconds
                depthBonus = 2;
                break;
            case 2:
                timeLimit = 10000; // 10 seconds
                depthBonus = 4;
                break;
            case 3:
                timeLimit = 20000; // 20 seconds
                depthBonus = 6;
                break;
            case 4:
                timeLimit = 45000; // 45 seconds
                depthBonus = 8;
                break;
            default:
                break;
        }

        // check if move is book move
        if (bookMove == -1 || Game.plyCount <= bookMove) {
            short move = OpeningBook.lookupBookMove();
            if (move != -1) {
                SearchEngine.bookMove = -1;
                return move;
            } else
                SearchEngine.bookMove = Game.plyCount;
        }

        // clear the shared counters
        for (int i = 0; i < SearchLevel.counts.length; i++)
            SearchLevel.counts[i] = 0;

        int lastBestFrom = -1;
        int lastBestTo = -1;

        // set current board state as root of search and start iterative search from
        // depth 1 to 16
        plies[0].setBoard(Game.board);
        for (int i = 1; i <= 16; i++) {
            depth = i;
            limitDepth = i + depthBonus;
            searchPly(0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

            // on abort keep the move of the last completed iteration
            if (SearchThread.isStopRequested() || isTimeUp())
                break;
            lastBestFrom = bestFrom;
            lastBestTo = bestTo;
        }

        // decode the row and col of from and to
        int row = lastBestFrom / 16;
        int col = lastBestFrom % 16;
        return MoveEncoder.encode(row, row + (lastBestTo * SearchLevel.weights[col]));
    }

    private static boolean isTimeUp() {
        if (depth > 1 && (int) (System.currentTimeMillis() - searchStartTime) >= timeLimit)
            return true;
        return false;
    }

    public static final int scaleByTime(int fromMax) {
        if (timeScale == 0) {
            // deeper than the first iteration: switch to unscaled values
            if (depth > 1) {
                timeScale = AppContext.timeoutMs;
                unlimited = true;
            }
            useOffset = false;
            timeOffset = 0;
            return fromMax;
        }

        // if should not scale, scale is permanently 1
        if (unlimited)
            return fromMax;

        // scale by elapsed time and add the offset
        if (useOffset) {
            scaledValue = Math.min((fromMax * (int) (System.currentTimeMillis() - searchStartTime)) / timeScale, fromMax);
            return scaledValue + timeOffset;
        }
        // otherwise, scale by elapsed time only
        scaledValue = Math.min((fromMax * (int) (System.currentTimeMillis() - searchStartTime)) / timeScale, fromMax);
        return scaledValue;
    }

    public static final void resetSearch() {
        timeLimit = 0;
        if (depth <= 1) {
            ready = true;
            return;
        }

        timeScale = 0;
        ready = false;
    }

    public static final int getDepth() {
        return depth;
    }

    public static final void resetDepth() {
        depth = 1;
    }
}
