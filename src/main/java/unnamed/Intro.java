/*
 * Reveals the title image top-down over time: start sets the duration, reset and advance run the
 * clock, and stop jumps to the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title animation of screen 3: the title image uncovered from the top over tickLimit ms.
 */
public final class Intro {
    public static int tickCount, tickLimit;

    public static final void reset() {
        tickCount = 0;
    }

    public static final void start(int duration) {
        tickLimit = duration;
    }

    public static final void advance(int delta) {
        tickCount += delta;
    }

    public static final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Visible height grows with elapsed time, capped at full: height 320, limit 2000 and 500
        // ms elapsed give 80 rows.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight * Math.min(tickCount, tickLimit) / tickLimit);
        g.drawImage(GameCanvas.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static final void stop() {
        tickCount = tickLimit;
    }
}
