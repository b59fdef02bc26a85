/*
 * Checks that the right soft key on the main menu opens the exit screen, which saves one record at
 * once and replaces the MIDlet about five seconds later.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit screen saves the records, waits five seconds and ends the MIDlet. */
public class ExitTest extends GameHarness
{
    @Test
    public void exitSavesWaitsAndEnds() throws Exception
    {
        press(SOFT_RIGHT);
        long shown = System.currentTimeMillis();
        assertEquals(8, screen());
        assertEquals(1, RecordStore.openRecordStore("avprms", false).getNumRecords());
        Object midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the end", 7000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The 4900 ms bound leaves 100 ms of slack against the five seconds.
        assertTrue(System.currentTimeMillis() - shown >= 4900);
    }
}
