import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** A score that makes the table asks for a name and shows the table with it. */
public class NameEntryTest extends GameHarness
{
    @Test
    public void nameEnteredIntoTable() throws Exception
    {
        // The end of a fight hands its score to the result screen.
        finish(2500);
        // 2500 beats the last score, 2000, so name entry opens.
        assertEquals("name entry", 14, screen());
        // Hidden for a moment, as by a call: a second after a key, multi-tap starts a new character.
        Displayable entry = current();
        display.getDisplay().setCurrent(new Form("call"));
        waitFor("the screen to hide", 2000, () -> current() != entry);
        Thread.sleep(400);
        display.getDisplay().setCurrent(entry);
        waitFor("the screen to return", 2000, () -> current() == entry);
        press(53);
        // Over a second passes, so the next 5 starts a new character rather than cycling the J.
        Thread.sleep(1300);
        press(53);
        assertEquals("Jj", typed());
        // Erase twice clears both characters.
        press(SOFT_RIGHT, SOFT_RIGHT);
        // 5 gives J, three 6s cycle to o, and 4 starts g at once since it is another key.
        press(53, 54, 54, 54, 52);
        assertEquals("Jog", typed());
        press(SOFT_RIGHT);
        assertEquals("Erase", "Jo", typed());
        press(SOFT_LEFT);
        assertEquals("the table", 13, screen());
        // 2500 takes the bottom place from 2000.
        assertArrayEquals(new String[] {"Steve", "Tony", "Mary", "Billy", "Jo"}, FightCanvas.highScoreNames);
        assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2500}, FightCanvas.highScores);
    }
}
