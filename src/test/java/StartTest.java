/*
 * Starts the MIDlet the way the emulator does and checks the splash screen: its image and white
 * text, then the main menu after about three seconds, with the splash image released and all 13
 * sounds loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The splash shows while the records and the 13 sounds load, then the main menu. */
public class StartTest extends GameHarness
{
    /**
     * Left empty so the test starts the MIDlet itself and catches the splash before it is
     * replaced.
     */
    @Override
    public void startMidlet()
    {
    }

    @Test
    public void splashThenMainMenu() throws Exception
    {
        long started = System.currentTimeMillis();
        // Headless runs on its own thread, so this thread is free to poll the display.
        new Thread(new Runnable()
        {
            public void run()
            {
                Headless.main(new String[] {"--usesystemclassloader", "AVPMidlet"});
            }
        }).start();
        waitFor("the splash", 3000, () -> MIDletBridge.getMIDletAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameScreen);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Screen 7 is the splash.
        assertEquals(7, screen());
        assertNotNull("the splash image", FightCanvas.splashImage);
        int[] splash = snapshot();
        assertTrue("the splash image", rowsHold(splash, 30, 80, 0xA05A14));
        assertTrue("the copyright lines", rowsHold(splash, 100, 128, 0xFFFFFF));

        waitFor("the main menu", 4000, () -> screen() == 0);
        assertSame(MIDletBridge.getCurrentMIDlet(), AVPMidlet.instance);
        // The splash stays up for at least 2900 ms even once loading is done.
        assertTrue(System.currentTimeMillis() - started >= 2900);
        assertNull("the splash image is dropped", FightCanvas.splashImage);
        for (int i = 0; i < 13; i++)
        {
            assertNotNull(FightCanvas.soundNames[i], FightCanvas.sounds[i]);
        }
    }
}
