import static org.junit.Assert.*;

import org.junit.Test;

/** Up/down move the highlight, fire or the left soft key opens, the right soft key exits. */
public class MainMenuTest extends GameHarness
{
    @Test
    public void menuMovesOpensAndExits() throws Exception
    {
        assertEquals(0, screen());
        press(UP);
        // Up from Play wraps to item 5.
        assertEquals("up from the top wraps to the last item", 5, get(current(), "selected"));
        press(DOWN, DOWN);
        assertEquals(1, get(current(), "selected"));
        press(FIRE);
        assertEquals("Options", 1, screen());
        press(SOFT_RIGHT);
        assertEquals(0, screen());
        assertEquals("Back highlights Options", 1, get(current(), "selected"));
        // The left soft key opens as well; down from Options reaches Help.
        press(DOWN, SOFT_LEFT);
        assertEquals("Help", 11, screen());
        // The first Back returns to the menu, and Back on the menu opens the exit screen.
        press(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals("exit screen", 8, screen());
    }
}
