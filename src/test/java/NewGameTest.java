import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Story, game mode, side; Back steps back along the way. */
public class NewGameTest extends GameHarness
{
    @Test
    public void storyModeAndSideWithBack() throws Exception
    {
        press(FIRE);
        // The story screen.
        assertEquals(15, screen());
        long shown = System.currentTimeMillis();
        waitFor("the story to end by itself", 6000, () -> screen() == 3);
        // At least five seconds, less 100 ms of slack.
        assertTrue(System.currentTimeMillis() - shown >= 4900);
        assertArrayEquals(new String[] {"Quick fight", "Championship"}, (String[]) get(current(), "items"));

        // Down to Championship sets gameMode 1.
        press(DOWN, FIRE);
        assertEquals(2, screen());
        assertEquals(1, FightCanvas.gameMode);
        assertArrayEquals(new String[] {"Alien", "Predator"}, (String[]) get(current(), "items"));

        press(SOFT_RIGHT);
        assertEquals(3, screen());
        assertEquals("Championship highlighted", 1, get(current(), "selected"));
        press(SOFT_RIGHT);
        assertEquals(0, screen());

        // 35 is #, and any key skips the story.
        press(FIRE, 35);
        assertEquals("any key skips the story", 3, screen());

        // A key that waits behind other work while the story repaints still skips it.
        press(SOFT_RIGHT, FIRE);
        // Holds the event thread for 200 ms, so the key waits behind it.
        display.getDisplay().callSerially(() ->
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
            }
        });
        display.keyPressed(35);
        waitFor("the story to be skipped", 2000, () -> screen() == 3);

        // Two keys handled at once: the story's thread starts after it was left, and the game goes on.
        press(SOFT_RIGHT);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // FIRE opens the story and # leaves it before the story's thread starts.
        display.keyPressed(FIRE);
        display.keyPressed(35);
        // Past the story's five seconds, its late thread must neither end the MIDlet nor change
        // the screen.
        Thread.sleep(5500);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(3, screen());
    }
}
