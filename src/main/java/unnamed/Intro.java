package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Intro {
    public static int tickCount, tickLimit;

    public static final void reset() {}
    public static final void start(int duration) {}
    public static final void advance(int delta) {}
    public static final void paint(Graphics g) {}
    public static final void stop() {}
}
