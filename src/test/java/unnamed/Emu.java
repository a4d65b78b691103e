/*
 * Sets up a headless MicroEmulator once per JVM and then hands tests fresh MIDlet instances. The
 * static block builds a display-less context and a host whose JAD lookups all read the shared
 * appProps table. midlet refills that table and binds a new MIDlet context before constructing the
 * MIDlet. start additionally installs a canvas and a dummy game thread, then runs the startup code
 * on the caller's thread.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.ixvovio.game.GameMIDletChess;

/**
 * In-process MicroEmulator, 240x320, headless, RMS in memory (surefire forks a fresh JVM per test class).
 * midlet("key", "value", ...): the MIDlet, JAD properties over GameMIDletChess.jad; call before any MIDP use.
 * start(...): midlet(...) whose startup run() ran once on this thread, no game thread: tick GameController.update()
 * (midlet().startApp() runs it free as the host does). url: the last URL passed to platformRequest.
 */
public final class Emu {
    public static String url;
    /**
     * Shared with the host below; midlet clears it each time, so overrides from one MIDlet never
     * reach the next.
     */
    private static final Properties appProps = new Properties();

    static {
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            // Only records the URL for tests to read back; nothing is opened.
            public boolean platformRequest(String u) { url = u; return false; }
        };
        Common host = new Common(context) {
            public String getAppProperty(String key) { return appProps.getProperty(key); }
        };
        // Memory record stores mean every forked JVM starts with empty stores; the device is 240
        // by 320 and resizable.
        host.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                null, J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(host);
    }

    public static GameMIDletChess midlet(String... props) throws Exception {
        appProps.clear();
        try (InputStream in = new FileInputStream("GameMIDletChess.jad")) {
            appProps.load(in);
        }
        // props are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // reading the missing value.
        for (int i = 0; i < props.length; i += 2) {
            appProps.setProperty(props[i], props[i + 1]);
        }
        // A fresh context is bound to the calling thread before construction, so the new MIDlet
        // does not share one with an earlier instance.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        GameMIDletChess m = new GameMIDletChess();
        MIDletBridge.setCurrentMIDlet(m);
        return m;
    }

    public static GameMIDletChess start(String... props) throws Exception {
        GameMIDletChess m = midlet(props);
        GameCanvas.instance = new GameCanvas();
        // The private gameThread field gets a Thread that is never started, so no game loop runs
        // alongside the test, which ticks frames itself.
        Field thread = GameCanvas.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        thread.set(null, new Thread());
        m.run();
        return m;
    }
}
