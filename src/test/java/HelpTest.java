/*
 * Opens Help from the main menu, scrolls it by holding up and down, and checks the arrows. Each
 * arrow shows as white pixels on a row computed from the logo and HUD image heights.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help scrolls while up/down is held, its arrows show where more text lies. */
public class HelpTest extends GameHarness
{
    @Test
    public void helpScrollsWhileHeld() throws Exception
    {
        press(DOWN, DOWN, FIRE);
        assertEquals(11, screen());
        int maxScroll = (Integer) get(current(), "maxScrollY");
        assertTrue("the help text is longer than its view", maxScroll > 0);
        // The up arrow row is 4 px below the logo, and the down arrow row is 5 px above 121 minus
        // the HUD height.
        int arrowY = FightCanvas.logoImage.getHeight() + 4;
        int downArrowY = 121 - FightCanvas.hudImage.getHeight() - 5;
        int[] top = snapshot();
        assertFalse("no up arrow at the top", rowsHold(top, arrowY, arrowY + 1, 0xFFFFFF));
        assertTrue("a down arrow", rowsHold(top, downArrowY, downArrowY + 1, 0xFFFFFF));

        // A 300 ms hold scrolls only part way, and scrolling stops on release, so scrollY is the
        // same 200 ms later.
        display.keyPressed(DOWN);
        Thread.sleep(300);
        display.keyReleased(DOWN);
        settle();
        int scrolled = (Integer) get(current(), "scrollY");
        assertTrue("scrolled down while held", scrolled > 0 && scrolled < maxScroll);
        Thread.sleep(200);
        assertEquals("stops on release", scrolled, get(current(), "scrollY"));
        assertTrue("an up arrow", rowsHold(snapshot(), arrowY, arrowY + 1, 0xFFFFFF));

        // A one-second hold of up returns the text to the top, and scrollY stays at 0.
        display.keyPressed(UP);
        Thread.sleep(1000);
        display.keyReleased(UP);
        assertEquals("back at the top", 0, get(current(), "scrollY"));

        // Back returns to the main menu with Help (index 2) highlighted.
        press(SOFT_RIGHT);
        assertEquals(0, screen());
        assertEquals("Help highlighted", 2, get(current(), "selected"));
    }
}
