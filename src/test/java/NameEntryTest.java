import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: a score that makes the table asks for a name and shows the table with it. */
public class NameEntryTest extends GameHarness
{
    @Test
    public void nameEnteredIntoTable() throws Exception
    {
        // The end of a fight hands its score to the result screen.
        finish(2500);
        assertEquals("name entry", 14, screen());
        press(53, 54, 54, 54, 52);
        assertEquals("Jog", typed());
        press(SOFT_RIGHT);
        assertEquals("Erase", "Jo", typed());
        press(SOFT_LEFT);
        assertEquals("the table", 13, screen());
        assertArrayEquals(new String[] {"Steve", "Tony", "Mary", "Billy", "Jo"}, FightCanvas.highScoreNames);
        assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2500}, FightCanvas.highScores);
    }
}
