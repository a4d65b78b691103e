package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveFormat {
    public static boolean enabled;
    public static boolean lightTheme;
    public static boolean twoTapMode;
    public static boolean vibrationOn;
    public static int formatVersion;
    public static int sideChoice;
    public static int levelChoice;

    public static final void reset() {}
    public static final void read(DataInputStream in) throws IOException {}
    public static final void write(DataOutputStream out) throws IOException {}
}
