package unnamed;

import com.ixvovio.game.GameMIDletChess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The resource loader. Resource (type, id) is the class-path file /res/type/id.ext: png for
 * images (type 1), mid for sounds (type 2), bin otherwise.
 */
public final class AudioManager {
    // (type << 16) | id of what the start-up loads: the images, then the sounds
    private static final int[] STARTUP = { 0x10002, 0x10003, 0x10004, 0x10008, 0x1000f, 0x10020,
            0x10021, 0x10024, 0x20001, 0x20002, 0x20003, 0x20004, 0x20005, 0x20006, 0x20007 };
    // loaded resources by (type << 16) | id: an Image for type 1, the bytes otherwise
    private static Hashtable cache = new Hashtable();
    private static MIDlet midlet;

    public static final void attach(MIDlet m) {
        midlet = m;
    }

    /**
     * Reads the start-up resources, then makes their images; a missing one ends with message 1.
     */
    public static final void loadStartup() {
        for (int i = 0; i < STARTUP.length; i++) {
            // The key packs the type in the high 16 bits and the id in the low 16, so 0x10008 is
            // type 1, id 8, read from /res/1/8.png.
            byte[] data = readBlob(STARTUP[i] >> 16, STARTUP[i] & 0xffff);
            if (data == null) {
                GameMIDletChess.showMessage(1, null);
                // Loading stops at the first missing resource. Those already read stay cached, and
                // message 0 is never shown.
                return;
            }
            // Each entry is cached as bytes first, so the second pass's getImage finds them
            // through readBlob without reading the class path again.
            cache.put(new Integer(STARTUP[i]), data);
            GameMIDletChess.updateLoadProgress(i + 1, STARTUP.length);
        }
        for (int i = 0; i < STARTUP.length; i++) {
            if (STARTUP[i] >> 16 == 1) {
                // This replaces the bytes with the decoded Image under the same key. From then on
                // readBlob on that key reads the file again, because the entry is no longer a
                // byte[].
                cache.put(new Integer(STARTUP[i]), getImage(STARTUP[i] & 0xffff, 0));
            }
            GameMIDletChess.updateSaveProgress(i + 1, STARTUP.length);
        }
        GameMIDletChess.showMessage(0, null);
    }

    public static final void setPaused(boolean paused) {
        if (paused) {
            SoundPlayer.stop();
        }
    }

    public static final Image getImage(int id, int variant) {
        // Only images put in the cache as Image objects are reused. Any other id is decoded again
        // on every call.
        Object cached = cache.get(new Integer(1 << 16 | id));
        if (cached instanceof Image) {
            return (Image)cached;
        }
        byte[] data = readBlob(1, id);
        return data == null ? null : Image.createImage(data, 0, data.length);
    }

    public static final Image loadImage(int id) {
        return getImage(id, 0);
    }

    /**
     * Drops the loader's copy of a resource once its user holds it.
     */
    public static final void releaseBlob(int type, int id) {
        // Releasing an image key drops the decoded Image too, so the next getImage rebuilds it
        // from the file.
        cache.remove(new Integer(type << 16 | id));
    }

    public static final byte[] readBlob(int type, int id) {
        Object cached = cache.get(new Integer(type << 16 | id));
        if (cached instanceof byte[]) {
            return (byte[])cached;
        }
        String path = "/res/" + type + "/" + id + (type == 1 ? ".png" : type == 2 ? ".mid" : ".bin");
        try {
            // Without an attached MIDlet, paths resolve against this class.
            InputStream in = (midlet == null ? AudioManager.class : midlet.getClass()).getResourceAsStream(path);
            // For a missing file the stream is null, so this throws and the catch returns null.
            byte[] data = readAll(in);
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static final DataInputStream openStream(int type, int id) {
        // A missing resource makes readBlob return null, which ByteArrayInputStream rejects, so
        // this throws instead of returning null.
        return new DataInputStream(new ByteArrayInputStream(readBlob(type, id)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
