/*
 * Checks that progress, records, a high score and the sound setting are saved to files and read
 * back when the game starts again. The test sets the statics, turns sound off in Options and
 * leaves through the exit screen, which saves them. It then zeroes the statics and starts a new
 * MIDlet that loads them from the files.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Best levels, records, high scores and the sound setting survive a restart. */
public class RecordsTest extends GameHarness
{
    /**
     * The override starts a MIDlet for this test with the record store kept in files, in place of
     * the harness's in-memory store.
     */
    @Override
    public void startMidlet() throws Exception
    {
        // The record store in files, in a folder of this test's own.
        System.setProperty("user.home", Files.createTempDirectory("avprms").toString());
        start();
    }

    static void start() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "AVPMidlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    @Test
    public void recordsSurviveRestart() throws Exception
    {
        // What a played game leaves: championship progress, records, a high score, sound off.
        FightCanvas.alienBestLevel = 3;
        FightCanvas.predatorBestLevel = 5;
        FightCanvas.alienRecord = 4;
        FightCanvas.predatorRecord = 6;
        FightCanvas.highScores[0] = 12345;
        FightCanvas.highScoreNames[0] = "Ann";
        // Options, toggle sound off, then Back twice reaches the exit screen, which saves the
        // records.
        press(DOWN, FIRE, FIRE, SOFT_RIGHT, SOFT_RIGHT);
        assertFalse(FightCanvas.soundEnabled);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the exit", 7000, () -> MIDletBridge.getCurrentMIDlet() != midlet);

        // Zeroing the statics means the later assertions pass only if the values come back from
        // the files.
        FightCanvas.alienBestLevel = FightCanvas.predatorBestLevel = FightCanvas.alienRecord = FightCanvas.predatorRecord = 0;
        FightCanvas.highScores[0] = 0;
        FightCanvas.soundEnabled = true;
        // The new MIDlet loads the records as it starts and shows the main menu.
        start();
        assertEquals(0, screen());
        assertEquals(3, FightCanvas.alienBestLevel);
        assertEquals(5, FightCanvas.predatorBestLevel);
        assertEquals(4, FightCanvas.alienRecord);
        assertEquals(6, FightCanvas.predatorRecord);
        assertEquals(12345, FightCanvas.highScores[0]);
        assertEquals("Ann", FightCanvas.highScoreNames[0]);
        assertFalse(FightCanvas.soundEnabled);
    }
}
