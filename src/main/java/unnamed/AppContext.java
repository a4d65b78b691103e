/*
 * Holds the application-wide state as static fields, together with the helpers that act on it.
 * readAppProperties fills settings from JAD properties when the MIDlet is built. initialize later
 * loads the language strings, creates the soft-key commands, stores the Display and starts the
 * game controller, and showMenu then picks the first stage and starts the canvas thread.
 * queueSound and requestSoundStop record sound requests, and playPending carries them out once per
 * frame. The class also draws the loading bar, opens URLs and keeps a demo launch counter in a
 * record.
 */
package unnamed;

import com.ixvovio.game.GameMIDletChess;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class AppContext {
    public static GameMIDletChess midlet;
    public static Display display;
    public static boolean cheatsEnabled = false;
    public static int maxValue = 99999999;
    public static int frameRate = 100;
    /**
     * Computed once when the class loads (1000 / 100 = 10), so changing frameRate later does not
     * update it.
     */
    public static int frameDelay = 1000 / frameRate;
    public static boolean swapCommands = false;
    public static String appVersion;
    /**
     * Used as the priority argument of the Command constructor. readAppProperties exchanges the
     * two values when the soft keys are swapped.
     */
    public static int actionCommandType = 1;
    public static int backCommandType = 2;
    public static Command defaultLeftCommand;
    public static Command confirmCommand;
    public static Command menuCommand;
    public static Command exitCommand;
    public static Command defaultRightCommand;
    public static Command continueCommand;
    public static Command resumeCommand;
    public static Command restartCommand;
    public static Command newGameCommand;
    public static int deviceId;
    public static String leftLabel;
    public static String rightLabel;
    /**
     * Starts at 1 so the division in drawProgressBar is defined before any progress is set.
     */
    public static int progressMax = 1;
    public static int progressValue;
    /**
     * -1 means no sound is queued.
     */
    public static int pendingRequest = -1;
    public static boolean needsSoundStop = false;
    public static long nextActionTime;
    public static boolean noLanguageFile;
    public static String languageFile;
    public static int clearKeyCode;
    public static boolean demoMode = false;
    public static int demoModeType = 0;
    public static boolean trialFlag = false;
    public static boolean restricted = false;
    public static boolean demoExpired = false;
    public static int maxDemoActivations = 0;
    public static long demoStartTime = -1L;
    public static long demoDurationSeconds = 60L;
    public static String demoUrl = "";
    public static int upSellId;
    public static String upSellUrl = "";
    public static boolean musicEnabled = true;
    /**
     * Only a language file named in this list can be chosen through the JAD property; any other
     * name falls back to lang.dat.
     */
    public static final String[] languageFileNames = { "lang.dat", "fr.dat", "de.dat", "it.dat",
            "es.dat", "pt.dat", "ptbr.dat" };
    /**
     * Entries equal to -1 are skipped by preloadSounds.
     */
    public static final int[] soundIds = { 131073, 131074, 131075, 131076, 131077,
            131078, 131079 };
    public static int timeoutMs;

    public static final void initCommands() {
        // Labels stay blank here, because the visible soft-key text comes from leftLabel and
        // rightLabel set in setCommands. Left commands take actionCommandType and right ones take
        // backCommandType.
        defaultLeftCommand = new Command("", 1, actionCommandType);
        confirmCommand = new Command(" ", 1, actionCommandType);
        menuCommand = new Command(" ", 1, actionCommandType);
        exitCommand = new Command(" ", 1, actionCommandType);
        defaultRightCommand = new Command("", 1, backCommandType);
        continueCommand = new Command(" ", 1, backCommandType);
        restartCommand = new Command(" ", 1, backCommandType);
        newGameCommand = new Command(" ", 1, backCommandType);
    }

    public static final void loadLanguage(String filename) {
        try {
            // A missing resource or bad data throws inside this try and is swallowed, so startup
            // continues with whatever Text holds.
            DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream("/" + filename));
            Text.load(in);
            in.close();
        } catch (Exception exception) {
            // Silently ignore
        }
    }

    /**
     * Runs from the MIDlet constructor, so midlet must already be set. If an integer property is
     * present but not numeric, Integer.parseInt throws NumberFormatException out of this method.
     */
    public static final void readAppProperties() {

        // Read carrier ID from JAD
        String carrierId = getTrimmedProperty("SWP-Carrier-Id");
        if (carrierId != null) {
            Integer.parseInt(carrierId);
        }

        // Read device ID from JAD
        deviceId = 283;
        String deviceIdStr = getTrimmedProperty("SWP-Device-Id");
        if (deviceIdStr != null && Integer.parseInt(deviceIdStr) > 0) {
            deviceId = Integer.parseInt(deviceIdStr);
        }

        // Read soft key placement (left/right swap)
        String placement = getTrimmedProperty("JAD_SK_PLACEMENT");
        if (placement != null && Integer.parseInt(placement) == 1) {
            swapCommands = true;
        }

        // With swapped placement, left commands get priority 2 and right commands get priority 1.
        if (swapCommands) {
            actionCommandType = 2;
            backCommandType = 1;
        }

        String cheats = getTrimmedProperty("CHEATS_ENABLED");
        // "true" in any letter case enables cheats; an absent or different value disables them.
        cheatsEnabled = cheats == null ? false : cheats.toLowerCase().equals("true");
        appVersion = midlet.getAppProperty("MIDlet-Version");
        String langFile;
        // The value "1" means no language file at all. Any other value names a file, which
        // initialize checks against languageFileNames.
        if ((langFile = getTrimmedProperty("ms-multiLang")) != null) {
            if (langFile.equals("1")) {
                noLanguageFile = true;
            } else {
                noLanguageFile = false;
                languageFile = langFile;
            }
        }

        timeoutMs = 1200000;
        SearchEngine.timeScale = timeoutMs;

        String clearKey;
        if ((clearKey = getTrimmedProperty("CLEAR_KEY_KEYCODE")) != null) {
            clearKeyCode = Integer.parseInt(clearKey);
        } else {
            // -9999 is the value kept when the property is absent.
            clearKeyCode = -9999;
        }

        String demoModeStr;
        if ((demoModeStr = getTrimmedProperty("ENABLE_DEBUG")) != null) {
            demoModeStr.toLowerCase().equals("true");
        }

        String noHideNotify;
        if ((noHideNotify = getTrimmedProperty("NO_HIDE_NOTIFY")) != null) {
            if (!noHideNotify.equals("true")) noHideNotify.equals("false");
        }

        String testMode;
        if ((testMode = getTrimmedProperty("ms-demoMode")) != null) {
            demoModeType = Integer.parseInt(testMode);
            // Only types 1 and 2 turn demo mode on; any other number is still stored but leaves it
            // off.
            if (demoModeType == 1 || demoModeType == 2) {
                demoMode = true;
            }
        }

        // The demo limits are read only once demoMode is known. Outside demo mode the defaults
        // hold: 0 activations, which run() treats as no limit, and 60 seconds.
        if (demoMode) {
            String maxActivations;
            if ((maxActivations = getTrimmedProperty("Glu-Demo-Max-Activation-Count")) != null) {
                maxDemoActivations = Integer.parseInt(maxActivations);
            }

            String demoDuration;
            if ((demoDuration = getTrimmedProperty("ms-demoDuration")) != null) {
                demoDurationSeconds = Integer.parseInt(demoDuration);
            }

            String demoUrlStr = getTrimmedProperty("ms-demoUrl");
            if (demoUrlStr != null) {
                demoUrl = demoUrlStr;
            }
        }

        String upSellIdStr;
        if ((upSellIdStr = getTrimmedProperty("ms-upSell")) != null) {
            upSellId = Integer.parseInt(upSellIdStr);
        }

        String upSellUrlStr = getTrimmedProperty("ms-upSellUrl");
        if (upSellUrlStr != null) {
            upSellUrl = upSellUrlStr;
        }
    }

    /**
     * Returns null for an absent property, otherwise the value with surrounding whitespace
     * removed.
     */
    public static final String getTrimmedProperty(String key) {
        String value;
        if ((value = midlet.getAppProperty(key)) != null) {
            return value.trim();
        }
        return null;
    }

    public static final void initialize() {
        nextActionTime = System.currentTimeMillis();
        if (!noLanguageFile) {
            boolean loaded = false;
            // The configured file is used only when it appears in languageFileNames; otherwise
            // lang.dat is loaded.
            if (languageFile != null) {
                for (int i = 0; i < languageFileNames.length; i++) {
                    if (languageFile.equals(languageFileNames[i])) {
                        loadLanguage(languageFile);
                        loaded = true;
                        break;
                    }
                }
            }

            if (!loaded) {
                loadLanguage("lang.dat");
            }
        }

        initCommands();
        // display is stored before showScreen, so showScreen takes the branch that skips setting a
        // screen that is already current. It also marks that initialization has run, which
        // GameMIDletChess.run checks.
        display = Display.getDisplay(midlet);
        AudioManager.attach(midlet);
        // gameState is set to 2 before the canvas is shown. initGame comes last and reads or
        // creates the save record.
        GameCanvas.gameState = 2;
        midlet.showScreen(GameCanvas.instance);
        GameController.initGame();
    }

    public static final void releaseView() {
        // clearPause runs before the canvas reference is dropped. With instance null, a later
        // startApp builds a new canvas.
        if (GameCanvas.instance != null) {
            GameCanvas.clearPause();
            GameCanvas.instance = null;
        }
    }

    public static final void setCommands(Command left, Command right) {
        // Each label stays empty unless its command is one of the known ones.
        rightLabel = "";
        leftLabel = "";

        if (left != null) {
            if (left == confirmCommand) {
                // Screen 150 is the one showMenu shows when no language file is used, so its label
                // is the literal Ok rather than a Text string.
                if (BoardView.currentScreen == 150) {
                    leftLabel = "Ok";
                } else {
                    leftLabel = Text.getString(15);
                }
            } else if (left == menuCommand) {
                leftLabel = Text.getString(16);
            } else if (left == exitCommand) {
                leftLabel = Text.getString(17);
            }
        }

        if (right != null) {
            if (right == continueCommand) {
                rightLabel = Text.getString(18);
            } else if (right == resumeCommand) {
                rightLabel = Text.getString(21);
            } else if (right == restartCommand) {
                rightLabel = Text.getString(19);
            } else if (right == newGameCommand) {
                rightLabel = Text.getString(20);
            }
        }

        // Only the label texts change sides; the commands stored in GameCanvas stay as passed.
        if (swapCommands) {
            String temp = leftLabel;
            leftLabel = rightLabel;
            rightLabel = temp;
        }

        // A null side gets the default command, which commandAction ignores, so that soft key does
        // nothing.
        GameCanvas.leftCommand = left == null ? defaultLeftCommand : left;
        GameCanvas.rightCommand = right == null ? defaultRightCommand : right;
    }

    public static final void showStage(int stage) {
        // Both soft keys fall back to the defaults while the new stage is being set up.
        setCommands(null, null);
        BoardView.setPendingScreen(stage);
        GameCanvas.gameState = 1;
    }

    public static final void quit() {
        SoundPlayer.stop();
        midlet.notifyDestroyed();
        midlet = null;
    }

    public static final void preloadSounds() {
        SoundPlayer.setEnabled(true);

        for (int i = 0; i < soundIds.length; i++) {
            if (soundIds[i] != -1) {
                SoundPlayer.preload(soundIds[i]);
            }
        }
    }

    public static final void playPending() {
        // A stop requested by queueSound or requestSoundStop is carried out before any new sound
        // starts.
        if (needsSoundStop) {
            SoundPlayer.stop();
            needsSoundStop = false;
        }

        // A sound plays only when sound is on. Playing it opens a 3000 ms window, which queueSound
        // uses to drop sounds that have the feature flag.
        if (SaveFormat.soundOn && pendingRequest != -1) {
            nextActionTime = System.currentTimeMillis() + 3000L;
            SoundPlayer.play(pendingRequest, 0);
        }

        // Cleared in every case, so a request made while sound is off is dropped rather than
        // played later.
        pendingRequest = -1;
    }

    public static final void queueSound(int soundId) {
        if (restricted) {
            return;
        }

        // Negative ids are ignored. A later call before playPending replaces an earlier one, so
        // only the last request is played.
        if (soundId >= 0) {
            // While the window set by playPending is open, sounds for which isFeatureEnabled is
            // true are dropped.
            if (GameController.isFeatureEnabled(soundId)) {
                if (System.currentTimeMillis() < nextActionTime) {
                    return;
                }
            }

            needsSoundStop = true;
            pendingRequest = soundId;
        }
    }

    public static final void requestSoundStop() {
        needsSoundStop = true;
    }

    public static final void showMenu() {
        // Lets other threads run before the first stage is chosen.
        Thread.yield();

        // The first stage is 150 when there is no language file, 3 when restricted, and 1
        // otherwise.
        if (noLanguageFile) {
            showStage(150);
        } else if (!restricted) {
            showStage(1);
        } else {
            showStage(3);
        }

        GameCanvas.startThread();
    }

    public static final void drawProgressBar(Graphics g, int startX, int y, int width, int height, int radius) {
        g.setColor(2237081);
        // The background extends 1 pixel past each side, and arc sizes equal to height give fully
        // round ends.
        g.fillRoundRect(startX - 1, y - 1, width + 2, height + 2, height, height);

        int fillWidth;
        // Example: progressValue 22 of 100 over width 120 gives 2640 / 100 = 26. A result below
        // radius is raised to radius so the fill never disappears.
        if ((fillWidth = progressValue * width / progressMax) < radius) {
            fillWidth = radius;
        }

        g.setColor(15906560);
        g.fillRoundRect(startX - 1, y - 1, fillWidth + 2, height + 2, height, height);

        if (!noLanguageFile) {
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred 5 pixels below
            // the bar.
            g.drawString(Text.getString(1), GameCanvas.centerX, y + height + 5, 17);
        }
    }

    public static final boolean openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit for the request to go ahead.
            // The app quits in both the true and the false case, but only true is reported. An
            // exception returns false without quitting.
            if (midlet.platformRequest(url)) {
                quit();
                return true;
            }

            quit();
        } catch (Exception exception) {
            return false;
        }

        return false;
    }

    public static final int incrementDemoCount() {
        try {
            int counter = 0;
            // The counter lives in record 1 of CHESS_DEMO as one signed byte, so 127 + 1 is
            // written as -128 and read back negative. A record of size 0 starts the count at 1.
            if (RecordStore.recordSize("CHESS_DEMO", 1) > 0) {
                counter = RecordStore.readRecord("CHESS_DEMO", 1)[0];
                counter += 1;
            } else {
                counter = 1;
            }

            byte[] b = new byte[1];
            b[0] = (byte)counter;
            RecordStore.writeRecord("CHESS_DEMO", 1, b);
            return counter;
        } catch (Exception exception) {
            // Any failure counts as the first launch.
            return 1;
        }
    }
}
