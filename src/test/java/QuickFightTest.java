/*
 * Runs a quick alien fight from character selection to the result screen. The test samples
 * FightCanvas.state every 20 ms, checks that states 5, 3, 2, 1 and 4 all occurred, and then checks
 * the round counts, time and score.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** A quick fight from character selection to the result screen. */
public class QuickFightTest extends GameHarness
{
    @Test
    public void quickFightToResult() throws Exception
    {
        // A record of 2 unlocks two characters to choose from.
        FightCanvas.alienRecord = 2;
        press(FIRE, 53, FIRE, FIRE);
        assertEquals("character selection", 9, screen());
        assertEquals("unlocked by the record", 2, get(current(), "itemCount"));
        // Left from the default selection picks the character named "Drone".
        press(LEFT, FIRE);
        assertEquals("Drone", FightCanvas.fighterName);
        assertEquals("opponent selection", 5, screen());
        assertEquals(3, get(current(), "itemCount"));

        // One hit ends a round, so the computer wins two rounds quickly.
        FightCanvas.fixedDamageMode = true;
        press(FIRE);
        assertEquals(8, FightCanvas.startCharacter);
        Set<Integer> states = new HashSet<Integer>();
        long end = System.currentTimeMillis() + 60000;
        // Polling every 20 ms can miss a state that lasts less than that.
        while (screen() != 4 && System.currentTimeMillis() < end)
        {
            states.add((Integer) get(FightCanvas.class, "state"));
            Thread.sleep(20);
        }
        assertEquals("the result screen", 4, screen());
        for (int state : new int[] {5, 3, 2, 1, 4})
        {
            assertTrue("state " + state + " in " + states, states.contains(state));
        }
        // The computer wins both rounds, so the wins are 0, the losses 2, and gameOver stays false
        // for a lost fight.
        assertEquals(0, FightCanvas.roundWins);
        assertEquals(2, FightCanvas.roundLosses);
        assertFalse(FightCanvas.gameOver);
        assertTrue(FightCanvas.totalRoundTime > 0);
        assertTrue(FightCanvas.score > 0);
        // The "You Lost!" colour must show in rows 20 to 49.
        assertTrue("You Lost!", rowsHold(snapshot(), 20, 50, 0xA0BB0A));
    }
}
