/*
 * Keeps seven preferences and stores them as seven bytes: four booleans, then palette, side choice
 * and level choice at one byte each; read takes them back in the order write lays them down.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The preferences kept in record 2 of the save store. */
public final class SaveFormat {
    public static boolean soundOn;
    public static boolean tallPieces;
    public static boolean jumpCursor;
    public static boolean turnBoard;
    public static int palette;
    public static int sideChoice;
    public static int levelChoice;

    /**
     * Sound starts on; every other option starts off or at 0.
     */
    public static final void reset() {
        soundOn = true;
        tallPieces = false;
        jumpCursor = false;
        turnBoard = false;
        palette = 0;
        sideChoice = 0;
        levelChoice = 0;
    }

    /** Fields are read in exactly the order write writes them. */
    public static final void read(DataInputStream in) throws IOException {
        soundOn = in.readBoolean();
        tallPieces = in.readBoolean();
        jumpCursor = in.readBoolean();
        turnBoard = in.readBoolean();
        palette = in.readByte();
        sideChoice = in.readByte();
        levelChoice = in.readByte();
    }

    public static final void write(DataOutputStream out) throws IOException {
        out.writeBoolean(soundOn);
        out.writeBoolean(tallPieces);
        out.writeBoolean(jumpCursor);
        out.writeBoolean(turnBoard);
        // writeByte keeps the low 8 bits and readByte sign-extends, so only values 0..127 come
        // back unchanged; 200 would read back as -56.
        out.writeByte(palette);
        out.writeByte(sideChoice);
        out.writeByte(levelChoice);
    }
}
