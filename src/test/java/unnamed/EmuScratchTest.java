package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;
import javax.microedition.lcdui.*;

public class EmuScratchTest {
    @Test public void scratch() throws Exception {
        com.ixvovio.game.GameMIDletChess m = Emu.midlet("ms-demoMode", "1", "Glu-Demo-Max-Activation-Count", "3");
        assertTrue(AppContext.demoMode);
        assertEquals(3, AppContext.maxDemoActivations);
        assertEquals("1.0.0", AppContext.appVersion);
        Image i = Image.createImage(10, 10);
        Graphics g = i.getGraphics();
        g.setColor(0xff0000); g.fillRect(0,0,10,10);
        int[] px = new int[1]; i.getRGB(px, 0, 1, 0, 0, 1, 1);
        System.out.println("pixel " + Integer.toHexString(px[0]));
        assertEquals(1, AppContext.incrementDemoCount());
        assertEquals(2, AppContext.incrementDemoCount());
        GameCanvas c = new GameCanvas();
        System.out.println("canvas " + GameCanvas.screenWidth + "x" + GameCanvas.screenHeight);
        Display.getDisplay(m).setCurrent(c);
        c.repaint(); c.serviceRepaints();
        System.out.println("display ok");
    }
}
