/*
 * Opens About from the main menu and then Credits, checking each screen's lines array and that
 * each screen's text colour shows up in the painted pixels.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The About and Credits texts. */
public class AboutCreditsTest extends GameHarness
{
    @Test
    public void aboutAndCreditsShowTheirTexts() throws Exception
    {
        // Two presses of up from the top item wrap to item 4, and fire opens it as screen 6.
        press(UP, UP, FIRE);
        assertEquals(6, screen());
        String[] lines = (String[]) get(current(), "lines");
        assertTrue(lines.length > 0);
        // Past its date the About text is swapped, as written.
        assertFalse(lines[0].isEmpty());
        // The About screen's first line must be a prefix of GameScreen's static dvdText.
        assertTrue(((String) get(GameScreen.class, "dvdText")).startsWith(lines[0]));
        assertTrue(rowsHold(snapshot(), 0, 110, 0xFFFFFF));

        // Back, then down one item and fire, reaches screen 12.
        press(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(12, screen());
        lines = (String[]) get(current(), "lines");
        assertTrue(Arrays.asList(lines).contains("Demo Works"));
        assertTrue(rowsHold(snapshot(), 30, 110, 0xFFFF00));
    }
}
