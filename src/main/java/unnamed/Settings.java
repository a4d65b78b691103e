package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// UI state: cursor, flip, game-mode transitions, and more

public final class Settings {

    // ========================================================================
    // frames painted so far
    private static int frameCounter = 0;

    // ----- primary UI state -----

    public static int gameMode;
    public static boolean flipped; // board drawn rotated by 180 degrees
    public static int cursor; // board cursor square [0..63]
    public static int lastDirection = -1; // last arrow direction [0..3]; -1 = none
    public static int targetSquare; // destination from cursor nudge; -1 = none
    public static int animOffset = 0; // frame of the animated help icon
    private static StringBuffer infoBuffer = new StringBuffer(); // status text assembly

    // ----- move/selection state -----

    public static int selectedSquare = -1;    // source square; -1 = none selected
    public static int hintFrom;  // hint arrow source [0..63]; -1 = none
    public static int hintTo;    // hint arrow destination; -1 = none

    // ----- geometry (computed once, used by paint methods) -----

    private static int topBarHeight;
    private static int boardX;
    private static int boardY   = 100;
    private static int boardPixelWidth;
    private static int navLeftX;
    private static int buttonUnit;
    private static int buttonWidth;
    private static int navY;
    private static int navRowY;
    private static int prevButtonX;
    private static int nextButtonX;
    private static int padding  = 6;     // nav icon side margin
    private static int iconWidth;
    private static int iconLeftX;   // left nav icon X
    private static int iconRightX;  // right nav icon X
    private static int infoCenterX;
    private static int infoRightX;

    // ----- paint state -----

    public static boolean boardVisible = true;
    public static boolean fullRedraw; 
    public static boolean pendingRedraw;  
    public static long dirtyBits; 
    public static boolean repaintAll; 
    public static boolean needsBoardRedraw;
    public static long paintMask;

    // ----- check indicators -----

    public static boolean checkWhite = false;
    public static boolean checkBlack = false;

    // ----- legal move overlay -----
    // One bit per board square; bit set = square is a legal destination
    // (the selected source square is set as well).
    // Built during selection; committed into dirtyBits by commitLegal().
    public static long legalMask;

    // ----- image caches -----

    private static Image tallCheckMarker; // king-in-check overlay, tall piece set
    private static Image checkMarker; // king-in-check overlay
    public static Image  moveMarker; // square highlight overlay
    private static Image    glyphImage; // info-bar piece glyph sheet

    // ----- timers & buffers -----

    private static int markedSquare; // square to flash; -1 = none
    private static int markedFrame; // frameCounter when marker was set
    private static StringBuffer moveTextBuffer = new StringBuffer(); // describeMove assembly

    // ========================================================================
    // Initialisation
    // ========================================================================

    /**
     * Reset UI to the start-of-game state.
     */
    public static final void reset() {
        gameMode            = 0;
        cursor              = 12;
        selectedSquare      = -1;
        boardVisible        = true;
        fullRedraw          = true;
        markedSquare        = -1;
        hintFrom            = -1;
        hintTo              = -1;
        // cursor is assigned directly above without invalidating the old square; fullRedraw makes
        // the next paint repaint everything anyway.
        for (int i = 0; i < Game.moveNames.length; i++) Game.moveNames[i] = null;
        clearChecks();
        commitLegal();
        // When Game.plyCount is 0 this targets 12, the cursor already set above, so moveTo does
        // nothing.
        resetCursor();
    }

    /**
     * Load all skinned graphics used by this view.
     */
    public static final void loadImages() {
        tallCheckMarker = AudioManager.getImage(15, 0);
        checkMarker     = AudioManager.getImage(8, 0);
        moveMarker      = AudioManager.getImage(33, 0);
        AudioManager.releaseBlob(1, 15);
        AudioManager.releaseBlob(1, 8);
        AudioManager.releaseBlob(1, 33);

        // Piece glyph sheet for the info bar.
        glyphImage = AudioManager.loadImage(36);
        AudioManager.releaseBlob(1, 36);
    }

    /**
     * Pre-compute layout offsets from loaded skin images.
     */
    public static final void computeLayout() {
        // Board is centred horizontally.
        boardPixelWidth = Resources.tileWidth * 8;
        boardX   = (GameCanvas.screenWidth - boardPixelWidth) >> 1;

        // Top bar height = nav button sprite height.
        topBarHeight = Resources.icon(15).getHeight();

        // Nav row: one unit is a sixth of the icon strip width.
        buttonUnit = Resources.icon(12).getWidth() / 6;
        navLeftX   = GameCanvas.centerX - (buttonUnit << 1);
        buttonWidth = Resources.icon(15).getWidth();
        navRowY = 0;
        navY    = 0;
        // The buttons sit one unit either side of the centre, leaving a gap of two units between
        // them.
        prevButtonX = GameCanvas.centerX - buttonUnit - Resources.icon(15).getWidth();
        nextButtonX = GameCanvas.centerX + buttonUnit;

        iconWidth  = Resources.icon(17).getWidth();
        iconLeftX  = prevButtonX + padding;
        // The right icon is inset by padding from the right edge of the next button.
        iconRightX = nextButtonX + buttonWidth - iconWidth - padding;

        // Example: screenWidth 240 and image 13 width 40 give 60 + 20 = 80.
        infoCenterX = GameCanvas.screenWidth / 4
                + (Resources.icon(13).getWidth() >> 1);
        infoRightX  = GameCanvas.screenWidth - GameCanvas.screenWidth / 4
                - (Resources.icon(14).getWidth() >> 1);
    }

    // ========================================================================
    // Cursor navigation
    // ========================================================================

    /**
     * Try move target to square (col, row); commits if in legal mask.
     * Updates targetSquare on success.
     */
    private static boolean tryTarget(int col, int row) {
        if (col < 0 || col > 7 || row < 0 || row > 7) return false;
        int sq = row * 8 + col;
        // The range check above must come first: Java uses only the low 6 bits of a long shift
        // count, so an off-board value such as 64 would test bit 0.
        if ((legalMask & (1L << sq)) == 0) return false;
        targetSquare = sq;
        return true;
    }

    /**
     * Move the cursor by (dx, dy) in board coordinates.
     *
     * Jump-cursor mode jumps to the next legal destination in legalMask.
     * Otherwise the cursor takes one raw step, kept within the board.
     *
     * @param dx  horizontal delta  (+right, -left)
     * @param dy  vertical delta    (+up,    -down)
     */
    public static final void moveCursor(int dx, int dy) {
        // Only targetSquare is set here; the cursor itself is not moved. It stays -1 when no
        // target is found.
        targetSquare = -1;

        int col = cursor % 8;
        int row = cursor / 8;

        // Jump-cursor mode — jump between legal destinations.
        if (SaveFormat.jumpCursor && hasSelection()) {
            if (dx == 0 && dy == 0) return;

            if (Math.abs(dx) == Math.abs(dy)) {
                // Diagonal step
                if (Math.abs(Game.board.squares[selectedSquare]) == 2) {
                    // Knight: try the two L-shaped moves in this diagonal direction
                    if (cursor == selectedSquare) {
                        // first click in this direction — try both long+short legs
                        if (dx == dy) { // NE or SW
                            if (tryTarget(col + dx, row + dy * 2)) return;
                            if (tryTarget(col + dx * 2, row + dy)) return;
                        } else { // NW or SE
                            if (tryTarget(col + dx * 2, row + dy)) return;
                            if (tryTarget(col + dx, row + dy * 2)) return;
                        }
                    } else {
                        // already snapped — back-pull to source if opposite sign
                        int knightDist = col - selectedSquare % 8;
                        int knightRank = row - selectedSquare / 8;
                        // The cursor is already on a knight target. An arrow pointing back toward
                        // the source in both axes returns the target to the source.
                        if ((knightDist > 0) == (dx < 0) && (knightRank > 0) == (dy < 0)) {
                            if (tryTarget(selectedSquare % 8, selectedSquare / 8)) return;
                        }
                    }
                }
                // First legal square along the diagonal
                for (int step = 1; step < 8; step++)
                    if (tryTarget(col + dx * step, row + dy * step)) return;
                return;
            }

            if (dy == 0) {
                // Horizontal arrow: scan columns outward, spreading sideways.
                if (lastDirection == -1) lastDirection = dx > 0 ? 3 : 0;
                for (int step = 1; step < 8; step++) {
                    int along = dx > 0 ? step : -step;
                    for (int spread = 0; spread < 8; spread++) {
                        // At spread 0 both tries test the same square; after that the preferred
                        // side is tried before the other.
                        int side = lastDirection < 2 ? -spread : spread;
                        if (tryTarget(col + along, row + side)) return;
                        if (tryTarget(col + along, row - side)) return;
                    }
                }
                return;
            }

            // Vertical arrow: scan rows outward, spreading sideways.
            if (lastDirection == -1) lastDirection = dy > 0 ? 2 : 1;
            for (int step = 1; step < 8; step++) {
                int along = dy > 0 ? step : -step;
                for (int spread = 0; spread < 8; spread++) {
                    int side = (lastDirection & 1) == 0 ? -spread : spread;
                    if (tryTarget(col + side, row + along)) return;
                    if (tryTarget(col - side, row + along)) return;
                }
            }
            return;
        }

        // Step mode: raw single-square step, clamped to board.
        int newCol = col + dx;
        int newRow = row + dy;
        if (newCol >= 0 && newCol <= 7 && newRow >= 0 && newRow <= 7)
            targetSquare = newRow * 8 + newCol;
    }

    // ========================================================================
    // Cursor functions
    // ========================================================================

    /**
     * Dispatch a single tap at the cursor square.
     *
     * If no source selected: select the piece at cursor if it belongs to the
     * side to move. Compute legal mask; if empty, deselect.
     *
     * If source selected: if cursor is a legal destination, commit the move;
     * if it equals the source, deselect; otherwise do nothing.
     */
    public static final void clickSquare() {
        if (selectedSquare == -1) {
            // ---- select phase ----
            if (Game.board.squares[cursor] == 0) return;

            // Piece does not belong to the side to move: flash a marker on it
            if ((Game.board.whiteToMove  && Game.board.squares[cursor] <= 0)
                || (!Game.board.whiteToMove && Game.board.squares[cursor] >= 0)) {
                setMarked(cursor);
                return;
            }

            selectedSquare = cursor;
            // Flush any mask left from an earlier selection before building the new one.
            commitLegal();
            SelectionFeedback.onSelect(selectedSquare);

            // Build legal destination mask from MoveEncoder.moves[].
            for (int i = 0; i < MoveEncoder.moveCount; i++) {
                int to = MoveEncoder.toSquare(MoveEncoder.moves[i]);
                // Reads MoveEncoder.moves after onSelect has been called, so it sees the list as
                // it stands after that call.
                dirtyBits |= 1L << toDisplayIndex(to); // mark display repaint
                legalMask |= 1L << to;
            }

            setMarked(-1);
            // The source bit has not been added yet, so an empty mask means the piece has no legal
            // move. The marker flashes on it instead.
            if (legalMask == 0) { // nothing legal: abandon selection
                setMarked(selectedSquare);
                clearSelection();
                return;
            }

            legalMask |= 1L << selectedSquare; // highlight the source square too

        } else {
            // ---- destination phase ----
            if (cursor == selectedSquare) {  // re-click source: deselect
                clearSelection();
                return;
            }

            if ((legalMask & (1L << cursor)) != 0) { // chose a legal destination
                // Clears the overlay. selectedSquare is left as it is here.
                commitLegal();
                Game.commitMove();
            }
        }

        // Reached only when a piece was selected or a legal destination was chosen; the early
        // returns keep lastDirection.
        lastDirection = -1;
    }

    /**
     * Clear the current selection and move the cursor back to the source square.
     */
    public static final void clearSelection() {
        if (selectedSquare != -1) {
            commitLegal();
            // The cursor returns to the source square while selectedSquare is still set.
            trySetCursor(selectedSquare);
            selectedSquare = -1;
        }
    }

    // ========================================================================
    // Coordinate conversion
    // ========================================================================

    /**
     * Convert board-coordinate index to display (rendered) index.
     * Rotates by 180 degrees when the board is flipped.
     */
    public static final int toDisplayIndex(int boardIdx) {
        // Two steps: an optional 180-degree turn, then a vertical flip. Unflipped, board 0 gives
        // row 0, col 0, so display 56; flipped, 0 becomes 63, row 7, col 7, so display 7.
        if (flipped) boardIdx = 63 - boardIdx;
        int col = boardIdx % 8;
        int row = boardIdx / 8;
        return (7 - row) * 8 + col; // flip vertically always
    }

    /**
     * Convert a display index back to board-coordinate index.
     * Inverse of toDisplayIndex().
     */
    public static final int toBoardIndex(int displayIdx) {
        // Inverse of toDisplayIndex: unflipped, display 56 gives row 0, col 0, so board 0;
        // flipped, display 0 gives row 7, so 56, then 63 - 56 = 7.
        int row = 7 - (displayIdx / 8);
        int col = displayIdx % 8;
        int sq  = row * 8 + col;
        return flipped ? (63 - sq) : sq;
    }

    // ========================================================================
    // Paint entry points
    // ========================================================================

    /**
     * Render the full game scene: status bar, board, pieces, and nav buttons.
     */
    public static final void paint(Graphics g) {
        repaintAll   = fullRedraw;
        // -1L sets all 64 bits, so a full redraw repaints every square.
        paintMask    = repaintAll ? -1L : dirtyBits;
        needsBoardRedraw = repaintAll || pendingRedraw;

        // The flags are cleared before drawing. Anything invalidated during this paint is picked
        // up on the next one.
        fullRedraw   = false;
        dirtyBits    = 0;
        pendingRedraw  = false;

        // Order matters: tiles and frames, then the hint arrow and cursor frame, then pieces on
        // top, then the marker.
        drawNavBar(g,   needsBoardRedraw);
        drawInfoBar(g);
        drawSquares(g);
        drawArrow(g);

        if (Game.isInfoVisible()) {
            int pulse = blinkPhase(3);
            // Shade 1 is also the shade drawSquares uses for legal destinations.
            if (!GameController.inGameMode) pulse = 1; // steady colour outside game mode
            // Adding the cursor square to paintMask makes drawPieces redraw its piece over the
            // cursor frame.
            paintMask |= 1L << toDisplayIndex(cursor);
            // Cursor frame, pulsing in game mode
            drawSquare(toDisplayIndex(cursor),
                    Resources.getSquareColor(Game.board.whiteToMove, pulse, false),
                    Resources.getSquareColor(Game.board.whiteToMove, pulse, true),  g);
        }

        drawPieces(g);
        drawMarker(g);

        frameCounter++;
    }

    /**
     * Draw the square-highlight overlay on markedSquare, if set.
     */
    private static void drawMarker(Graphics g) {
        if (markedSquare != -1) {
            int sq = markedSquare;
            if (flipped) sq = 63 - sq;
            g.drawImage(moveMarker,
                    boardX + (sq % 8) * Resources.tileWidth + (Resources.tileWidth  >> 1),
                    boardY + (7 - sq / 8) * Resources.tileHeight + (Resources.tileHeight >> 1),
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Set a temporary square-highlight marker at square idx, with the current
     * frame timestamp so it can auto-clear.
     * Pass -1 to clear immediately.
     */
    private static void setMarked(int idx) {
        markedFrame = frameCounter;
        // The previous marker square is invalidated before it is replaced, so the old overlay is
        // painted out.
        if (markedSquare != -1) dirtyBits |= 1L << toDisplayIndex(markedSquare);
        markedSquare = idx;
    }

    // ========================================================================
    // Navigation bar
    // ========================================================================

    /**
     * Draw the top navigation strip: prev/next buttons and help-mode icons.
     *
     * redraw = true: full rebuild (strip background + static art).
     * redraw = false: update only the turn-indicator artwork; leaves strip intact.
     *
     * Layout mirrors the side to move:
     *   Black to move → prev button on left, next on right
     *   White to move → prev button on right, next on left
     */
    public static final void drawNavBar(Graphics g, boolean redraw) {
        int stripY = navRowY;
        // (stripX, stripY) is the position of the turn strip. With navLeftX = centerX - 2 *
        // buttonUnit, black gives centerX + 2 * buttonUnit and white gives centerX - 3 *
        // buttonUnit. For example, centerX 120 and buttonUnit 10 give 140 or 90.
        int stripX = navLeftX + (buttonUnit << 2);   // default anchor: black to move
        int art   = 5;     // turn indicator frame (5 when black is to move)
        int nextX = nextButtonX;
        int prevX = prevButtonX;

        if (Game.board.whiteToMove) {
            stripX = navLeftX - buttonUnit;
            art   = 0;     // turn indicator frame (0 when white is to move)
            // With white to move the two buttons swap sides.
            nextX = prevButtonX;
            prevX = nextButtonX;
        }

        if (redraw) {
            g.setColor(Resources.getBackgroundColor());
            g.fillRect(0, 0, GameCanvas.screenWidth, topBarHeight);
            g.drawImage(Resources.icon(16), prevX, navY, 20);
        }

        // Without a full redraw, only the animated parts are repainted while a search runs.
        if (redraw || isAnimating()) {
            if (gameMode == 0) {
                g.drawImage(Resources.icon(15), nextX, navRowY, 20);
                GameCanvas.drawAnchored(Resources.icon(12),
                        stripX, stripY, art, 6, false, 20, g);
            } else {
                g.drawImage(Resources.icon(16), nextX, navRowY, 20);
            }

            if (Game.opponentMode == 1)
                GameCanvas.drawAnchored(Resources.icon(19),
                        iconLeftX, navY, isAnimating() ? animOffset : 0, 9, true, 20, g);
            if (Game.opponentMode == 2)
                GameCanvas.drawAnchored(Resources.icon(20),
                        iconRightX, navRowY, isAnimating() ? animOffset : 0, 9, true, 20, g);
        }

        if (redraw) {
            if (Game.opponentMode != 1)
                g.drawImage(Resources.icon(17),
                        iconLeftX, navY, 20);   // button label
            if (Game.opponentMode != 2)
                g.drawImage(Resources.icon(18),
                        iconRightX, navRowY, 20);   // button label
        }
    }

    /**
     * Next frame of a looping strip, skipping frame 0; 0 when not advancing.
     */
    public static final int nextFrame(int frame, int frameCount, boolean advance) {
        if (advance) {
            int next;
            // Frame 0 is skipped when wrapping: with frameCount 6, frame 5 goes to 0 and then to
            // 1.
            if ((next = (frame + 1) % frameCount) == 0) {
                next++;
            }
            return next;
        }
        return 0;
    }

    // ========================================================================
    // Move name formatting
    // ========================================================================

    /**
     * Build a move notation string into moveTextBuffer: piece glyph, from square,
     * '-' or 'x', to square, "=Q" on promotion; "o-o" / "o-o-o" for castling;
     * '+' or '#' appended while a check flag is set.
     *
     * @param move encoded move
     * @return string of form [from][-|x][to] plus flags
     */
    public static final String describeMove(int move) {
        moveTextBuffer.setLength(0);

        int from = MoveEncoder.fromSquare(move);
        int to   = MoveEncoder.toSquare(move);

        // Flag bits: 0x40000 castle, 0x20000 promotion, 0x10000 capture. A castle with a from-to
        // difference other than 2 or -2 appends nothing.
        if ((move & 0x40000) != 0) { // castle
            switch (to - from) {
                case -2 -> moveTextBuffer.append("o-o-o");
                case  2 -> moveTextBuffer.append("o-o");
            }
        } else {
            if ((move & 0x20000) == 0) // no promotion: add piece glyph (blank for values 0 and 1)
                moveTextBuffer.append("  \u1efb\u1efc\u1efd\u1efe\u1eff".charAt(
                        Math.abs(Game.board.squares[to])));

            moveTextBuffer.append(SquareNotation.squareName(from));
            if ((move & 0x10000) != 0)
                         moveTextBuffer.append("x");
            else
                         moveTextBuffer.append('-');
            moveTextBuffer.append(SquareNotation.squareName(to));
            if ((move & 0x20000) != 0)
                         moveTextBuffer.append("=Q");
        }

        // Check annotation
        if (checkWhite || checkBlack) {
            // Modes 1 and 5 get '#'; any other mode with a check flag set gets '+'.
            if (gameMode == 1 || gameMode == 5) // checkmate
                moveTextBuffer.append('#');
            else
                moveTextBuffer.append('+');
        }

        return moveTextBuffer.toString();
    }

    /**
     * Return the string id of the status text to display during non-board phases,
     * or -1 if no status text should be shown.
     */
    public static final int resultTextId() {
        return switch (gameMode) {
            case 1, 5 -> 105;
            case 2, 6 -> 106;
            case 3, 7 -> 108;
            case 4, 8 -> 107;
            case 9 -> 109;
            case 14 -> 110;
            default -> -1;
        };
    }

    // ========================================================================
    // Info / status bar
    // ========================================================================

    /**
     * Render the information bar: progress strip, prompt text, move label,
     * and side-specific context labels. Also shows piece glyphs in game-mode.
     */
    private static void drawInfoBar(Graphics g) {
        int x = 0;
        int w = boardPixelWidth;
        // y sits halfway between the board's bottom edge and the top of the text line. Example:
        // screenHeight 320, lineSpacing 20, boardY 100, squareHeight 20 give (300 + 260) / 2 =
        // 280.
        int y = (GameCanvas.screenHeight - GameCanvas.lineSpacing
                + (boardY + Resources.tileHeight * 8)) / 2;
        int h = 2;

        x = (GameCanvas.screenWidth - w) / 2;   // centre strip under board

        // ---- progress bar (thinking indicator) ----
        if (isAnimating() && Game.turnCount >= 3) {
            int filled = SearchEngine.scaleByTime(w);
            g.setColor(Resources.getColor(3, 0));
            if (filled > 0) g.fillRect(x, y, filled, h);
            g.setColor(Resources.getColor(0, 2));
            if (filled < w) g.fillRect(x + filled, y, w - filled, h);
        }

        // ---- thinking status prompt ----
        if (SearchEngine.searching) SearchEngine.ready = true;

        if (isAnimating() && Game.turnCount >= 3 && SearchEngine.ready) {
            if (SearchEngine.getDepth() <= 1) {
                g.setColor(Resources.getBackgroundColor());
                g.fillRect(0, GameCanvas.screenHeight - GameCanvas.lineSpacing,
                        GameCanvas.screenWidth, GameCanvas.screenHeight);
                BitmapFont.drawText(g, Resources.normalFont(), Text.getString(130),
                        GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.lineSpacing, 17);
                if (AppContext.swapCommands)
                    g.drawImage(Resources.icon(14), 0, GameCanvas.screenHeight, 36);
                else
                    g.drawImage(Resources.icon(14), GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
                return;
            }
            SearchEngine.ready = false;
        }

        // ---- partial repaint: skip if nothing dirty ----
        if (paintMask == 0) return;

        g.setColor(Resources.getBackgroundColor());
        // Fill the info-bar zone below the game area
        g.fillRect(0, GameCanvas.gameAreaHeight, GameCanvas.screenWidth,
                GameCanvas.screenHeight - GameCanvas.gameAreaHeight);
        g.fillRect(x, y, w, h);

        // ---- soft-key handler labels ----
        if (AppContext.swapCommands)
            g.drawImage(Resources.icon(14), 0, GameCanvas.screenHeight, 36);
        else
            g.drawImage(Resources.icon(14), GameCanvas.screenWidth, GameCanvas.screenHeight, 40);

        // ---- status text + move labels ----
        if (gameMode == 0) {
            String from, arrow = "-", dest = "";
            byte   pieceAtCursor = 0;

            if (selectedSquare == -1) { // no source: show cursor square only
                pieceAtCursor = Game.board.squares[cursor];
                from = SquareNotation.squareName(cursor);
                arrow = "";
            } else { // show source piece + destination (hide dest if same as source)
                pieceAtCursor = Game.board.squares[selectedSquare];
                from = SquareNotation.squareName(selectedSquare);
                dest = (cursor == selectedSquare) ? "" : SquareNotation.squareName(cursor);
            }

            infoBuffer.setLength(0);
            infoBuffer.append(" ").append(from).append(arrow).append(dest);

            // Index 0 shows "-" because no move has been recorded yet.
            String lastMove = (Game.plyCount > 0)
                    ? Game.moveNames[Game.plyCount - 1] : "-";

            if (Game.board.whiteToMove) {
                drawGlyph(g, Math.abs(pieceAtCursor), // left piece glyph
                        infoCenterX - (BitmapFont.measureText(infoBuffer.toString()) >> 1),
                        GameCanvas.screenHeight, 40);
                BitmapFont.drawText(g, Resources.normalFont(), infoBuffer.toString(),
                        infoCenterX, GameCanvas.screenHeight, 33);
                BitmapFont.drawText(g, Resources.highlightFont(), lastMove,
                        infoRightX, GameCanvas.screenHeight, 33);
            } else {
                BitmapFont.drawText(g, Resources.normalFont(), lastMove,
                        infoCenterX, GameCanvas.screenHeight, 33);
                drawGlyph(g, Math.abs(pieceAtCursor),  // right piece glyph
                        infoRightX - (BitmapFont.measureText(infoBuffer.toString()) >> 1),
                        GameCanvas.screenHeight, 40);
                BitmapFont.drawText(g, Resources.highlightFont(), infoBuffer.toString(),
                        infoRightX, GameCanvas.screenHeight, 33);
            }
        } else {
            int msg = resultTextId();
            if (msg != -1) // checkmate etc.
                BitmapFont.drawText(g, Resources.normalFont(), Text.getString(msg),
                        GameCanvas.centerX, GameCanvas.screenHeight, 33);
        }
    }

    /**
     * Draw a piece glyph frame from the info-bar glyph sheet.
     * Glyph sheet has 5 frames, for piece values 2..6.
     * @param absPceVal absolute piece value [0..6] (0=empty)
     * @param x anchor x
     * @param y anchor y
     */
    private static void drawGlyph(Graphics g, int absPceVal, int x, int y, int anchor) {
        if (absPceVal < 2 || absPceVal > 6) return;
        // Values 2..6 map to sheet frames 0..4.
        absPceVal -= 2; // no glyph for values 0 and 1
        GameCanvas.drawAnchored(glyphImage, x, y, absPceVal, 5, false, anchor, g);
    }

    // ========================================================================
    // Board rendering
    // ========================================================================

    /**
     * Paint the dirty board squares.
     * Each square is drawn from one of four tile images.
     */
    private static void drawSquares(Graphics g) {
        int rx = boardX + Resources.tileWidth * 8;
        int by = boardY + Resources.tileHeight * 8;

        // Full repaint: clear the borders around the board
        if (repaintAll) {
            g.setColor(Resources.getBackgroundColor());
            g.fillRect(0, topBarHeight, GameCanvas.screenWidth,
                    boardY - topBarHeight);
            g.fillRect(0,  boardY, boardX, by - boardY);
            g.fillRect(rx, boardY, GameCanvas.screenWidth - rx, by - boardY);
            g.fillRect(0, by, GameCanvas.screenWidth, GameCanvas.gameAreaHeight - by);
        }

        int legalOuter = Resources.getSquareColor(Game.board.whiteToMove, 1, false);
        int legalInner = Resources.getSquareColor(Game.board.whiteToMove, 1, true);
        for (int sq = 0; sq < 64; sq++) {
            if ((paintMask & (1L << sq)) == 0) continue;

            int x = boardX + (sq % 8) * Resources.tileWidth;
            int y = boardY + (sq / 8) * Resources.tileHeight;

            // On a partial repaint, the top row also clears the gap between the top bar and the
            // board in its column, where a bottom-anchored piece may reach.
            if (sq < 8 && !repaintAll) {
                g.setColor(Resources.getBackgroundColor());
                g.fillRect(x, topBarHeight, Resources.tileWidth, y - topBarHeight);
            }

            // Draw tile (dark or light checkerboard pattern)
            g.drawImage(Resources.icon(8 + ((sq + (sq / 8)) % 4)),
                    x, y, 0);

            // Legal destination overlay
            int       boardSq = toBoardIndex(sq);
            if ((legalMask & (1L << boardSq)) != 0) {
                if (boardSq == selectedSquare) {
                    drawSquare(sq,
                            Resources.getSquareColor(Game.board.whiteToMove, 0, false),
                            Resources.getSquareColor(Game.board.whiteToMove, 0, true), g);
                } else {
                    drawSquare(sq, legalOuter, legalInner, g);
                }
            }
        }
    }

    /**
     * Draw the move-locator arrow overlay from hintFrom to hintTo.
     * Only drawn when paintMask is non-zero (i.e. something on screen changed).
     */
    private static void drawArrow(Graphics g) {
        if (hintFrom == -1 || hintTo == -1 || paintMask == 0) return;

        // The hint destination gets an opponent-coloured frame only when it is not already framed
        // as a legal destination.
        if ((legalMask & (1L << hintTo)) == 0) // destination not framed as legal: frame it
            drawSquare(toDisplayIndex(hintTo),
                    Resources.getSquareColor(!Game.board.whiteToMove, 0, false),
                    Resources.getSquareColor(!Game.board.whiteToMove, 0, true), g);

        // x1 and y1 first hold the hint's source and destination squares. After conversion, (x2,
        // y2) is the source centre and (x1, y1) the destination centre.
        int x1 = hintFrom, y1 = hintTo;  // re-use temps for src/dst

        // The squares are mapped the same way as toDisplayIndex: rotate when flipped, then use 7 -
        // row for the screen row.
        if (flipped) {
            x1 = 63 - x1;
            y1 = 63 - y1;
        }

        int x2 = boardX + (x1 % 8) * Resources.tileWidth + (Resources.tileWidth >> 1);
        int y2 = boardY + (7 - x1 / 8) * Resources.tileHeight + (Resources.tileHeight >> 1);
        x1 = boardX + (y1 % 8) * Resources.tileWidth + (Resources.tileWidth >> 1);
        y1 = boardY + (7 - y1 / 8) * Resources.tileHeight + (Resources.tileHeight >> 1);

        int core = Resources.getSquareColor(!Game.board.whiteToMove, 0, true);
        g.setColor(Resources.getSquareColor(!Game.board.whiteToMove, 0, false));

        // Outline arrow for contrast against any square
        g.drawLine(x2 + 1, y2,    x1 + 1, y1);
        g.drawLine(x2 - 1, y2,    x1 - 1, y1);
        g.drawLine(x2,     y2 + 1, x1,    y1 + 1);
        g.drawLine(x2,     y2 - 1, x1,    y1 - 1);

        g.setColor(core);
        g.drawLine(x2, y2, x1, y1);

        // Marks the bounding rectangle of the arrow so drawPieces redraws pieces the lines
        // crossed.
        paintMask |= rectMask();  // mark bounding rect for repaint
    }

    /**
     * Render the dirty pieces from Game.board in the current display orientation.
     * Also draws the king-in-check marker at the king that is in check.
     */
    private static void drawPieces(Graphics g) {
        long delta = paintMask;

        for (int sq = 0; sq < 64; sq++) {
            // Piece at display square sq — respect flip
            byte piece;
            if (flipped) {
                // Inline form of toBoardIndex for the flipped case: display 0 reads board 7. The
                // unflipped branch reads board 56 for display 0, as toBoardIndex does.
                piece = Game.board.squares[(sq & ~7) + 7 - (sq & 7)];
            } else {
                piece = Game.board.squares[56 - (sq & ~7) + (sq & 7)];
            }

            // Tall pieces: also redraw a piece whose square above is dirty
            if (SaveFormat.tallPieces && sq >= 8
                    && (delta & (1L << (sq - 8))) != 0 && piece != 0) {
                delta |= 1L << sq;
            }

            if ((delta & (1L << sq)) == 0 || piece == 0) continue;

            Image pe;
            if (piece > 0)
                pe = Resources.getWhitePiece(SaveFormat.tallPieces, piece);
            else
                pe = Resources.getBlackPiece(SaveFormat.tallPieces, -piece);

            int ih = (Resources.tileWidth  - pe.getWidth())  >> 1;
            int x = sq % 8 * Resources.tileWidth + boardX + ih;
            // Anchor 36 is BOTTOM|LEFT, so y is the bottom edge of the square and the piece is
            // centred horizontally by ih.
            int y = (sq / 8 + 1) * Resources.tileHeight + boardY;


            g.drawImage(pe, x, y, 36);

            // Draw check marker at the king that is in check
            if ((piece == 6 && checkBlack) || (piece == -6 && checkWhite))
                g.drawImage(SaveFormat.tallPieces ? tallCheckMarker : checkMarker,
                        x - 2, y + 2, 36);
        }
    }

    /**
     * Draw a square highlight at display-index sq with a two-tone border
     * (c outside and inside, c2 between).
     * Used for cursor, selection, and legal-destination overlays.
     */
    private static void drawSquare(int sq, int c, int c2, Graphics g) {
        drawFrame(g,
                boardX + (sq % 8) * Resources.tileWidth,
                boardY + (sq / 8) * Resources.tileHeight,
                c, c2);
    }

    /**
     * Draw a two-tone 3-layer frame of one square's size at (sx, sy).
     * Three concentric rect outlines: outer→c, mid→c2, inner→c.
     */
    public static final void drawFrame(Graphics g, int sx, int sy, int c, int c2) {
        int sw = Resources.tileWidth;
        int sh = Resources.tileHeight;

        g.setColor(c);
        // drawRect covers width + 1 pixels. With squareWidth 20 the three rects span 20, 18 and 16
        // pixels, so the outer frame fills the square exactly.
        g.drawRect(sx, sy, sw - 1, sh - 1);
        g.setColor(c2);
        g.drawRect(sx + 1, sy + 1, sw - 3, sh - 3);
        g.setColor(c);
        g.drawRect(sx + 2, sy + 2, sw - 5, sh - 5);
    }

    // ========================================================================
    // Dirty-tracking helpers
    // ========================================================================

    /**
     * Transfer legalMask bits into dirtyBits so those squares are repainted,
     * then clear legalMask.
     */
    private static void commitLegal() {
        // Board-indexed legal bits become display-indexed dirty bits, so highlighted squares are
        // repainted without the overlay.
        for (int s = 0; s < 64; s++)
            if ((legalMask & (1L << s)) != 0)
                dirtyBits |= 1L << toDisplayIndex(s);
        legalMask = 0;
    }

    /** True if a source square is currently selected. */
    public static final boolean hasSelection() {
        return selectedSquare != -1;
    }

    /**
     * Compute the minimum bounding mask that contains hintFrom and hintTo
     * in display coordinates, to region-invalidate after a new move.
     */
    public static final long rectMask() {
        long mask = 0;
        if (hintFrom != -1 && hintTo != -1) {
            int fp = toDisplayIndex(hintFrom);
            int op = toDisplayIndex(hintTo);

            int x1 = Math.min(fp % 8, op % 8);
            int x2 = Math.max(fp % 8, op % 8);
            int y1 = Math.min(fp / 8, op / 8);
            int y2 = Math.max(fp / 8, op / 8);

            // Fill rectangle [y1..y2] × [x1..x2] in display space
            for (int y = y1; y <= y2; y++)
                for (int x = x1; x <= x2; x++)
                    mask |= 1L << (y * 8 + x);
        }
        return mask;
    }

    // ========================================================================
    // Misc support
    // ========================================================================

    /**
     * Set the arrow hint (hintFrom → hintTo) and invalidate old hint squares.
     */
    public static final void setHint(int from, int to) {
        if (hintFrom == from && hintTo == to) return;
        // The old rectangle must be invalidated before hintFrom and hintTo are overwritten.
        dirtyBits |= rectMask(); // invalidate old hint region
        resetCursor();
        hintFrom = from;
        hintTo   = to;
    }

    /**
     * Snap the cursor to its default square for the current stage, or to the
     * destination of the last recorded move.
     */
    private static void resetCursor() {
        int sq;
        if (Game.plyCount == 0) sq = 12;
        else if (Game.plyCount == 1) sq = 52;
        else sq = MoveEncoder.toSquare(Game.moveHistory[Game.plyCount - 2]);
        moveTo(sq);
    }

    /**
     * Move cursor to sq; out-of-range values fall back to resetCursor().
     */
    private static void trySetCursor(int sq) {
        if (sq < 0 || sq > 63) resetCursor();
        else moveTo(sq);
    }

    // ========================================================================
    // State queries / simple setters
    // ========================================================================

    /** Move the cursor and record the movement direction for cursor navigation. */
    public static final void moveTo(int newIndex) {
        if (newIndex == cursor) return;
        int dir = directionOf(newIndex);
        // lastDirection only changes while a piece is selected and the new square differs from the
        // source.
        if (dir != -1) lastDirection = dir;
        // Only the old square is invalidated; paint always adds the current cursor square to
        // paintMask.
        dirtyBits |= 1L << toDisplayIndex(cursor);   // invalidate old cursor square
        cursor = newIndex;
    }

    // ========================================================================
    // Direction
    // ========================================================================

    /**
     * Determine the direction code for moving from selectedSquare to newIndex.
     * Bit 0 is set when dx >= 0, bit 1 when dy >= 0.
     * Only valid when selectedSquare != -1.
     */
    public static final int directionOf(int newIndex) {
        if (selectedSquare != -1) {
            int dx = newIndex % 8 - selectedSquare % 8;
            int dy = newIndex / 8 - selectedSquare / 8;
            // Example: selected 10 (col 2, row 1) and new 17 (col 1, row 2) give dx = -1, dy = 1,
            // so direction 0 | 2 = 2.
            if (dx != 0 || dy != 0) return (dx < 0 ? 0 : 1) | (dy < 0 ? 0 : 2);
        }
        return -1; // no direction (same square or no selection)
    }

    /**
     * Show/hide the board area. Marks the screen for a full repaint so that
     * the area previously covered by board or non-board becomes clean first.
     */
    public static final void setBoardVisible(boolean show) {
        // The flags are raised only on an actual change; an unchanged value leaves them alone.
        if (boardVisible != show) {
            pendingRedraw  = true;
            BoardView.dirty = true;
        }
        boardVisible = show;
    }

    // ========================================================================
    // Check highlights
    // ========================================================================

    /** Set checkWhite: the marker is drawn at the negative king (-6). */
    public static final void markWhiteCheck() {
        checkWhite = true;
        checkBlack = false;
        refreshChecks();
    }

    /** Set checkBlack: the marker is drawn at the positive king (6). */
    public static final void markBlackCheck() {
        checkWhite = false;
        checkBlack = true;
        refreshChecks();
    }

    /** Clear both check flags and refresh the affected squares. */
    public static final void clearChecks() {
        checkWhite = false;
        checkBlack = false;
        refreshChecks();
    }

    /**
     * Re-set each king on the board so the check marker is redrawn
     * on the next paint cycle.
     */
    public static final void refreshChecks() {
        for (int s = 0; s < 64; s++)
            if (Math.abs(Game.board.squares[s]) == 6)   // 6 = King
                Game.board.setSquare(s, Game.board.squares[s]);
    }

    // ========================================================================
    // Blink / animation
    // ========================================================================

    /**
     * Ping-pong blink phase for cursor pulsation:
     * |frameCounter % (slope*2-2) + 2 - slope|
     * Example slope=3: 1,0,1,2,1,0,1,2,…
     */
    private static int blinkPhase(int slope) {
        // slope must be at least 2, or the modulus is zero. With slope = 3 the period is 4:
        // frameCounter % 4 + 2 - 3 gives -1, 0, 1, 2, whose absolute values are 1, 0, 1, 2.
        return Math.abs(frameCounter % (slope * 2 - 2) + 2 - slope);
    }

    /**
     * Returns true while a background operation is in progress.
     */
    public static final boolean isAnimating() {
        return SearchThread.isRunning();
    }

    // ========================================================================
    // Marker expiration
    // ========================================================================

    /**
     * Expire the temporary square highlight after a number of frames
     * derived from AppContext.frameDelay.
     */
    public static final void expireMarked() {
        if (markedSquare != -1
                && frameCounter - markedFrame >= 1000 * AppContext.frameDelay / 1000)
            setMarked(-1);
    }
}
