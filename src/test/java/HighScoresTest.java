/*
 * Three presses of up wrap to item 3 and open the high-score screen, which must hold the five
 * default names and scores. The yellow names and red scores must show in rows 29 to 98.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The high-score screen shows five names and scores, the defaults on a first start. */
public class HighScoresTest extends GameHarness
{
    @Test
    public void defaultsOnFirstStart() throws Exception
    {
        press(UP, UP, UP, FIRE);
        assertEquals(13, screen());
        assertArrayEquals(new String[] {"Steve", "Tony", "Mary", "Billy", "Jane"}, FightCanvas.highScoreNames);
        assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2000}, FightCanvas.highScores);
        int[] pixels = snapshot();
        assertTrue("names", rowsHold(pixels, 29, 99, 0xFFFF00));
        assertTrue("scores", rowsHold(pixels, 29, 99, 0xFF0000));
        // Back returns to the main menu with item 3 highlighted.
        press(SOFT_RIGHT);
        assertEquals(3, get(current(), "selected"));
    }
}
