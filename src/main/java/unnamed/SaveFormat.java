package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The preferences kept in record 2 of the save store. */
public final class SaveFormat {
    public static boolean enabled;
    public static boolean lightTheme;
    public static boolean twoTapMode;
    public static boolean vibrationOn;
    public static int formatVersion;
    public static int sideChoice;
    public static int levelChoice;

    public static final void reset() {
        enabled = true;
        lightTheme = false;
        twoTapMode = false;
        vibrationOn = false;
        formatVersion = 0;
        sideChoice = 0;
        levelChoice = 0;
    }

    /** Fields are read in exactly the order write writes them. */
    public static final void read(DataInputStream in) throws IOException {
        enabled = in.readBoolean();
        lightTheme = in.readBoolean();
        twoTapMode = in.readBoolean();
        vibrationOn = in.readBoolean();
        formatVersion = in.readByte();
        sideChoice = in.readByte();
        levelChoice = in.readByte();
    }

    public static final void write(DataOutputStream out) throws IOException {
        out.writeBoolean(enabled);
        out.writeBoolean(lightTheme);
        out.writeBoolean(twoTapMode);
        out.writeBoolean(vibrationOn);
        out.writeByte(formatVersion);
        out.writeByte(sideChoice);
        out.writeByte(levelChoice);
    }
}
