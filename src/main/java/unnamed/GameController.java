/*
 * Drives each frame and moves game data to and from the save record store. update applies any move
 * the search thread has finished and handles the sound key. It then advances either the game or
 * the menu with a clamped frame time, plays queued sound, performs a deferred switch between menu
 * and game mode, and repaints. Mode switches are requested through pendingMode and take effect
 * only inside update, where the old mode is torn down before inGameMode changes. The store keeps a
 * version byte in record 1, preferences in record 2 and two game slots in records 3 and 4, which
 * are read and written in the same field order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameController {
    /**
     * inGameMode is the current mode and pendingMode the requested one; update copies pendingMode
     * into inGameMode.
     */
    public static boolean inGameMode = false;
    public static boolean pendingMode = false;
    public static int frameCount;
    public static long lastUpdateTime;

    public static final void initGame() {
        ensureSaveFile();
        GameCanvas.clearKeys();
        // Starting the clock here keeps the first frame time small.
        lastUpdateTime = System.currentTimeMillis();
    }

    public static final void update() {
        try {
            long currentTime = System.currentTimeMillis();

            // Check if engine has a move ready
            if (SearchThread.bestMove != -1) {
                // The shared value is read once and reset to -1 before the move is applied, so
                // each move from the search thread is applied once.
                int move = SearchThread.bestMove;
                SearchThread.bestMove = -1;
                Game.applyMove(move, -1, true, true);
                Settings.setBoardVisible(true);
            }

            // Sound toggle key (bit 15)
            if ((GameCanvas.keyPressedMask & 32768) != 0) {
                toggleSound();

                if (!GameController.inGameMode && BoardView.currentScreen == 15) {
                    // On menu screen 15, the first item shows the new setting: state 0 for sound
                    // on and 1 for sound off.
                    BoardView.setItemState(0, SaveFormat.soundOn ? 0 : 1);
                }
            }

            // Clamped to 500 ms, so after a 2000 ms stall the game or menu advances only 500 ms.
            int frameTime = Math.min((int)(currentTime - lastUpdateTime), 500);

            if (GameController.inGameMode) {
                if (AppContext.demoMode) {
                    // The demo clock starts on the first in-game frame. With the default 60
                    // seconds, the demo expires once more than 60000 ms have passed; a duration of
                    // 0 or less never expires.
                    if (AppContext.demoStartTime < 0L) {
                        AppContext.demoStartTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - AppContext.demoStartTime > AppContext.demoDurationSeconds * 1000L
                            && AppContext.demoDurationSeconds > 0L) {
                        AppContext.demoExpired = true;
                    }
                }

                Game.update(frameTime);
            } else {
                BoardView.updateTick(frameTime);
            }

            lastUpdateTime = currentTime;
            // Queued sound is played once per frame, after the state update.
            AppContext.playPending();
            GameCanvas.resetKeyStates();

            // A requested switch takes effect here, at the end of a frame. When going to the menu,
            // the pending screen is applied first.
            if (pendingMode != GameController.inGameMode) {
                if (!pendingMode) {
                    BoardView.applyPendingScreen();
                }

                // Keys are cleared so a press from the old mode does not carry into the new one.
                GameCanvas.clearKeys();
                // The old mode is torn down before inGameMode takes the new value, and the new
                // mode is then set up.
                redrawBoard();
                GameController.inGameMode = pendingMode;
                refreshBoard();
            }

            // In layout mode 2, a full redraw is forced while slidePos is still above slideTarget.
            if (BoardView.layoutMode == 2 && BoardView.slidePos > BoardView.slideTarget) {
                Settings.fullRedraw = true;
            }

            Settings.animOffset = Settings.nextFrame(Settings.animOffset, 9, true);
        } catch (Exception e) {
            // Silently ignore update exceptions
        }

        // These lines sit outside the try, so the screen is repainted and frameCount advances even
        // when the update throws.
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
        frameCount++;
    }

    public static final void ensureSaveFile() {
        int version = -1;
        try {
            DataInputStream in;
            // Record 1 holds a single version byte. A missing record or a read error leaves
            // version at -1.
            if ((in = RecordStore.openInput("kasparov.dat", 1)) != null) {
                version = in.readUnsignedByte();
                in.close();
            }
        } catch (Exception e) {
        }

        // Only version 13 keeps the existing data. Anything else deletes the whole store, dropping
        // saved games and preferences, and writes version 13 afresh.
        if (version == 13) {
            loadPreferences();
        } else {
            // Initialize all save data
            RecordStore.deleteRecordStore("kasparov.dat");
            SaveFormat.reset();

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                new DataOutputStream(baos).writeByte(13);
                RecordStore.writeRecord("kasparov.dat", 1, baos.toByteArray());
            } catch (Exception e) {
            }
        }

        // Runs on both paths, so the palette from loaded or reset preferences is applied.
        Resources.setPalette(SaveFormat.palette);
    }

    public static final boolean loadGame() {
        return readGameSlot(3);
    }

    public static final boolean loadAutoSave() {
        return readGameSlot(4);
    }

    private static final boolean readGameSlot(int slot) {
        boolean hasGame = false;
        // Game is reset first, so an empty slot, a false flag or a read error still leaves a fresh
        // game.
        Game.reset();

        try {
            DataInputStream in;
            if ((in = RecordStore.openInput("kasparov.dat", slot)) != null) {
                // The leading flag tells whether the slot holds a game. The fields follow in the
                // same order writeGameSlot writes them.
                if (hasGame = in.readBoolean()) {
                    Game.opponentMode = in.readByte();
                    Game.level = in.readByte();
                    Game.plyCount = in.readShort();
                    SearchEngine.bookMove = in.readShort();

                    // hashHistory has plyCount + 1 entries, one for each position including the
                    // start, while moveHistory and moveNames have plyCount entries.
                    for (int i = 0; i <= Game.plyCount; i++) {
                        Game.hashHistory[i] = in.readLong();
                    }

                    for (int i = 0; i < Game.plyCount; i++) {
                        Game.moveHistory[i] = in.readShort();
                        Game.moveNames[i] = in.readUTF();
                    }

                    in.readFully(Game.board.squares);
                    // The side to move is not stored but derived from the ply count: ply 0 gives
                    // white and ply 5 gives black.
                    Game.board.whiteToMove = Game.plyCount % 2 == 0;
                    Game.board.whiteQueenSideCastle = in.readBoolean();
                    Game.board.whiteKingSideCastle = in.readBoolean();
                    Game.board.blackQueenSideCastle = in.readBoolean();
                    Game.board.blackKingSideCastle = in.readBoolean();
                    Game.board.enPassantSquare = in.readInt();
                    Game.board.halfMoveClock = in.readInt();
                    Settings.checkWhite = in.readBoolean();
                    Settings.checkBlack = in.readBoolean();
                    Settings.gameMode = in.readByte();
                    Settings.flipped = in.readBoolean();
                }

                in.close();
            }
        } catch (Exception e) {
        }

        return hasGame;
    }

    public static final void saveGame(boolean hasGame) {
        writeGameSlot(hasGame, 3);
    }

    public static final void saveAutoSave(boolean hasGame) {
        writeGameSlot(hasGame, 4);
    }

    /**
     * saveGame uses slot 3 and saveAutoSave uses slot 4. The field order must match readGameSlot,
     * and a write error is swallowed.
     */
    private static final void writeGameSlot(boolean hasGame, int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            if (hasGame) {
                out.writeBoolean(true);
                out.writeByte(Game.opponentMode);
                out.writeByte(Game.level);
                out.writeShort(Game.plyCount);
                out.writeShort(SearchEngine.bookMove);

                for (int i = 0; i <= Game.plyCount; i++) {
                    out.writeLong(Game.hashHistory[i]);
                }

                for (int i = 0; i < Game.plyCount; i++) {
                    out.writeShort(Game.moveHistory[i]);
                    out.writeUTF(Game.moveNames[i]);
                }

                out.write(Game.board.squares);
                out.writeBoolean(Game.board.whiteQueenSideCastle);
                out.writeBoolean(Game.board.whiteKingSideCastle);
                out.writeBoolean(Game.board.blackQueenSideCastle);
                out.writeBoolean(Game.board.blackKingSideCastle);
                out.writeInt(Game.board.enPassantSquare);
                out.writeInt(Game.board.halfMoveClock);
                out.writeBoolean(Settings.checkWhite);
                out.writeBoolean(Settings.checkBlack);
                out.writeByte(Settings.gameMode);
                out.writeBoolean(Settings.flipped);
            } else {
                // An empty slot holds only the false flag, which readGameSlot reports as no game.
                out.writeBoolean(false);
            }

            RecordStore.writeRecord("kasparov.dat", slot, baos.toByteArray());
        } catch (Exception e) {
        }
    }

    public static final void loadPreferences() {
        // Reset before reading so unread fields keep their defaults, and again on error so a
        // partial read is discarded.
        SaveFormat.reset();
        try {
            DataInputStream in;
            if ((in = RecordStore.openInput("kasparov.dat", 2)) != null) {
                SaveFormat.read(in);
                in.close();
            }
        } catch (Exception e) {
            SaveFormat.reset();
        }
    }

    public static final void savePreferences() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            SaveFormat.write(new DataOutputStream(baos));
            RecordStore.writeRecord("kasparov.dat", 2, baos.toByteArray());
        } catch (Exception e) {
        }
    }

    public static final void toggleSound() {
        SaveFormat.soundOn = !SaveFormat.soundOn;

        if (SaveFormat.soundOn) {
            // Turning sound on queues sound 131079, the last entry of AppContext.soundIds; turning
            // it off requests a stop.
            AppContext.queueSound(131079);
        } else {
            AppContext.requestSoundStop();
        }
    }

    public static final void pauseGame() {
        // The running search is stopped before any mode change.
        if (SearchThread.isRunning()) {
            SearchThread.stopSearch();
        }

        if (GameController.inGameMode) {
            // Only in game: screen 31 is selected and the switch to the menu is deferred to the
            // next update. SearchEngine then adds scaledValue to timeOffset and flags the offset
            // for use.
            BoardView.navigateTo(31);
            switchToMenu();
            SearchEngine.timeOffset += SearchEngine.scaledValue;
            SearchEngine.useOffset = true;
        }
    }

    public static final void switchToGame() {
        // Only records the request; update performs the switch.
        pendingMode = true;
    }

    public static final void switchToMenu() {
        pendingMode = false;
    }

    public static final void refreshBoard() {
        // update calls this after inGameMode takes its new value, to set up the new mode;
        // showScreen calls it too.
        if (GameController.inGameMode) {
            Game.activate();
        } else {
            BoardView.updateCommands();
        }
    }

    public static final void redrawBoard() {
        // update calls this before inGameMode changes, to tear down the old mode.
        if (GameController.inGameMode) {
            Game.deactivate();
        } else {
            BoardView.requestRepaint();
        }
    }

    public static final boolean isFeatureEnabled(int feature) {
        return false;
    }
}
