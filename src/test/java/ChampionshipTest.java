/*
 * Resumes an alien championship, wins a fight and checks the streak, the unlocked stage and the
 * saved record. The test sets the statics a loaded record would leave, picks Resume, and turns on
 * both debug flags. It then punches whenever play is on until the fight reaches state 6.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A saved championship resumes, a won fight raises the streak and shows the new powers. */
public class ChampionshipTest extends GameHarness
{
    @Test
    public void resumeWinAndNewPowers() throws Exception
    {
        // As loaded from a record with one championship fight won on the alien side.
        FightCanvas.alienBestLevel = 1;
        FightCanvas.alienRecord = 1;
        // fixedDamageMode makes one hit end a round, so the won fight comes quickly.
        FightCanvas.fixedDamageMode = true;
        press(FIRE, 53, DOWN, FIRE, FIRE);
        assertEquals("Resume / New game", 10, screen());
        assertArrayEquals(new String[] {"Resume", "New game"}, (String[]) get(current(), "items"));
        press(FIRE);
        waitFor("the fight", 30000, () -> current() instanceof FightCanvas && fightState() == 1);
        assertEquals(1, FightCanvas.currentStreak);
        assertEquals(1, FightCanvas.opponent.level);
        // The 2-8-2-1 sequence stops the opponent hurting the player, and 2-8-2-2 opens every
        // combo to the player.
        toggleDebug(49);
        toggleDebug(50);

        boolean hint = false;
        long end = System.currentTimeMillis() + 90000;
        // The loop punches only while state is 1, polls through the other states, and gives up
        // after 90 seconds.
        while (!hint && System.currentTimeMillis() < end)
        {
            if (fightState() == 1)
            {
                punchUntil(() -> false);
            }
            hint = fightState() == 6;
            Thread.sleep(20);
        }
        assertTrue("the new-powers hint", hint);
        assertEquals(2, FightCanvas.currentStreak);
        assertEquals(1, FightCanvas.selectedStage);
        assertEquals("Soldier", FightCanvas.fighterName);
        // The record starts with four ints: the second holds the alien best level and the fourth
        // the alien record, and both must now be 2.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("avprms", false).enumerateRecords(null, null, false).nextRecord()));
        saved.readInt();
        assertEquals("best level saved", 2, saved.readInt());
        saved.readInt();
        assertEquals("record saved", 2, saved.readInt());
        // After the hint, the game moves on to the versus state for the next opponent.
        waitFor("the next fight", 20000, () -> fightState() == 3);
    }
}
