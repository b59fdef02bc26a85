/*
 * Runs a quick fight and uses its in-fight menu: debug sequences, Resume, hiding the canvas in
 * play and on the versus screen, Restart, and Exit back to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The in-fight menu, its debug key sequences, hiding the canvas, Restart and Exit. */
public class FightMenuTest extends GameHarness
{
    @Test
    public void menuDebugPauseRestartExit() throws Exception
    {
        startQuickFight(FIRE);
        press(SOFT_LEFT);
        assertEquals("the menu", 0, fightState());
        // A sequence is 2-8-2 and then its last key; a second 2-8-2-1 toggles debugBoxes back off.
        press(50, 56, 56, 49);
        assertFalse("2-8-8-1 is no sequence", FightCanvas.debugBoxes);
        press(50, 56, 50, 49);
        assertTrue(FightCanvas.debugBoxes);
        press(50, 56, 50, 50);
        assertTrue(FightCanvas.debugInfo);
        press(50, 56, 50, 49);
        assertFalse(FightCanvas.debugBoxes);
        press(SOFT_RIGHT);
        assertEquals("Resume", 1, fightState());

        Displayable fight = current();
        // Showing another Displayable, as a call would, hides the fight canvas.
        display.getDisplay().setCurrent(new Form("call"));
        waitFor("the canvas to hide", 2000, () -> current() != fight);
        assertEquals("hidden in play, the fight pauses in its menu", 0, fightState());
        display.getDisplay().setCurrent(fight);
        waitFor("the canvas to return", 2000, () -> current() == fight);
        // The 300 ms wait checks that showing the canvas again does not leave the menu by itself.
        Thread.sleep(300);
        assertEquals(0, fightState());

        // Down from Resume selects Restart, which resets the score to 0 and the round to 1.
        press(DOWN, FIRE);
        waitFor("the fight to start over", 5000, () -> fightState() == 3);
        assertEquals(0, FightCanvas.score);
        assertEquals(1, FightCanvas.roundNumber);
        display.getDisplay().setCurrent(new Form("call"));
        waitFor("the canvas to hide", 2000, () -> current() != fight);
        // Hidden outside play, the fight sets the static paused flag instead of opening the menu.
        assertTrue("hidden out of play, the fight pauses", (Boolean) get(FightCanvas.class, "paused"));
        display.getDisplay().setCurrent(fight);
        waitFor("the canvas to return", 2000, () -> current() == fight);

        // The first key resumes the versus screen with its logo colour still painted, and the
        // second goes on to play.
        press(53);
        assertTrue("resumed, the versus screen keeps its logo", rowsHold(snapshot(), 0, 20, 0x283C6E));
        press(53);
        waitFor("play", 20000, () -> fightState() == 1);
        // Two downs in the menu select Exit, which returns to the main menu.
        press(SOFT_LEFT, DOWN, DOWN, FIRE);
        waitFor("Exit", 2000, () -> screen() == 0);
    }
}
