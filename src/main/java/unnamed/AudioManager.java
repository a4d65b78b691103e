package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AudioManager {
    public static final void attach(MIDlet midlet) {}
    public static final void startAudio() {}
    public static final void setPaused(boolean paused) {}
    public static final Image getImage(int id, int variant) { return null; }
    public static final Image loadImage(int id) { return null; }
    public static final void cacheImage(int type, int id) {}
    public static final byte[] readBlob(int type, int id) { return null; }
    public static final DataInputStream openStream(int type, int id) { return null; }
}
