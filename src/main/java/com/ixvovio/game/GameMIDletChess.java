/*
 * Runs the MIDlet lifecycle for the chess game. The constructor reads JAD properties into
 * AppContext. The first startApp creates the GameCanvas and starts a thread whose run() does the
 * one-time loading and shows the first menu stage. Later pauseApp and startApp calls pause or
 * resume either the audio or the canvas, chosen by AppContext.musicEnabled. Soft-key commands
 * become bits in GameCanvas.keyPressedMask, and static helpers redraw the loading bar and show
 * result messages.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.AudioManager;
import unnamed.BoardView;
import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.Text;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

    /**
     * Shared by both progress helpers. A repaint happens only when it exceeds 10, so the first
     * repaint comes on the 12th call and then every 11th call after that.
     */
    private static int repaintCounter = 0;

    public GameMIDletChess() {
        // The midlet must be published before readAppProperties, because that method reaches
        // getAppProperty through AppContext.midlet.
        AppContext.midlet = this;
        AppContext.readAppProperties();
    }

    public final void startApp() {
        if (GameCanvas.instance == null) {
            GameCanvas.instance = new GameCanvas();
            // lastFrameTime is set back by AppContext.frameRate milliseconds, so the first timing
            // check sees that much time already passed.
            GameCanvas.lastFrameTime = System.currentTimeMillis() - AppContext.frameRate;
            // run() on this midlet does the heavy loading on its own thread rather than inside
            // startApp.
            new Thread(AppContext.midlet).start();
        } else {
            // This branch is a resume after pauseApp: the same musicEnabled test picks whether
            // audio or the canvas is resumed, matching what was paused.
            if (AppContext.musicEnabled) {
                AudioManager.setPaused(false);
            } else {
                // Counterpart of the canvas pause in pauseApp.
                GameCanvas.resume();
            }
        }
    }

    public final void pauseApp() {
        if (AppContext.musicEnabled) {
            AudioManager.setPaused(true);
        } else {
            GameCanvas.pause();
        }
        // Held keys are dropped so a key that was down when the app was hidden does not act after
        // resume.
        GameCanvas.clearKeys();
    }

    public final void destroyApp(boolean unconditional) {
        // releaseView nulls GameCanvas.instance, so a later startApp would build a new canvas.
        AppContext.releaseView();
        AppContext.midlet.notifyDestroyed();
        AppContext.midlet = null;
    }

    public final void showScreen(Displayable screen) {
        // Until AppContext.initialize has stored the Display, it is looked up directly.
        if (AppContext.display == null) {
            Display.getDisplay(AppContext.midlet).setCurrent(screen);
        } else if (AppContext.display.getCurrent() != screen) {
            // Setting the current screen again would make the host hide, and so pause, it.
            AppContext.display.setCurrent(screen);
        }
        // Each screen change refreshes either the game or the menu commands for the current mode.
        GameController.refreshBoard();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The default commands, which setCommands installs when a side has no command, are ignored
        // here.
        if (command != AppContext.defaultRightCommand && command != AppContext.defaultLeftCommand) {
            if (command == GameCanvas.leftCommand) {
                // Sets bit 18 of the mask. The right command sets bit 19 below, so soft keys share
                // the mask with ordinary keys.
                GameCanvas.keyPressedMask |= 262144; // 0x40000
            }

            if (command == GameCanvas.rightCommand) {
                GameCanvas.keyPressedMask |= 524288; // 0x80000
            }
        }
    }

    public final void run() {
        try {
            // AppContext.initialize sets display, so this block runs at most once.
            if (AppContext.display == null) {
                AppContext.initialize();

                // Game.loaded guards Game.init so it runs at most once per process.
                if (!Game.loaded) {
                    Game.loaded = true;
                    Game.init();
                }

                AudioManager.loadStartup();
                GameCanvas.loadResources();

                if (AppContext.demoMode) {
                    int demoCount = AppContext.incrementDemoCount();
                    // A limit of 0 or less disables the check. With a limit of 3, the fourth
                    // launch (count 4) marks the demo expired.
                    if (demoCount > AppContext.maxDemoActivations && AppContext.maxDemoActivations > 0) {
                        AppContext.demoExpired = true;
                    }
                }

                showScreen(GameCanvas.instance);
                AppContext.showMenu();
            }
        } catch (Exception e) {
            // Only the exception text is kept, and the loading thread ends with an unchecked
            // exception.
            throw new RuntimeException(e.toString());
        }
    }

    public static final void updateLoadProgress(int current, int total) {
        if (repaintCounter > 10) {
            // Loading fills 5 to 40 percent: 10 of 20 gives 5 + 350 / 20 = 22. total must be
            // non-zero whenever a repaint is due.
            AppContext.progressValue = 5 + (current * 35) / total;
            AppContext.progressMax = 100;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            repaintCounter = 0;
        }
        repaintCounter++;
    }

    public static final void updateSaveProgress(int current, int total) {
        if (repaintCounter > 10) {
            // Saving fills 40 to 100 percent, carrying on from where loading stops: 5 of 10 gives
            // 40 + 300 / 10 = 70.
            AppContext.progressValue = 40 + (current * 60) / total;
            AppContext.progressMax = 100;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            repaintCounter = 0;
        }
        repaintCounter++;
    }

    public static final void showMessage(int resultType, String extra) {
        String message;
        // With music off, later pauseApp and startApp calls pause and resume the canvas instead of
        // audio.
        AppContext.musicEnabled = false;

        // Type 0 prepares layout, images and sounds and shows no message. Types 1, 3 and 4 show
        // text 3, type 2 shows text 4, and any other value shows text 2, each on stage 2.
        if (resultType == 0) {
            GameCanvas.initLayout();
            GameCanvas.loadImages();
            AppContext.preloadSounds();
        } else if (resultType == 1) {
            message = Text.getString(3);
            BoardView.message = message;
            AppContext.showStage(2);
        } else if (resultType == 2) {
            message = Text.getString(4);
            BoardView.message = message;
            AppContext.showStage(2);
        } else if (resultType == 3) {
            message = Text.getString(3);
            BoardView.message = message;
            AppContext.showStage(2);
        } else if (resultType == 4) {
            message = Text.getString(3);
            BoardView.message = message;
            AppContext.showStage(2);
        } else {
            message = Text.getString(2);
            BoardView.message = message;
            AppContext.showStage(2);
        }
    }
}
