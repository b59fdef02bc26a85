/*
 * Checks the static rules behind the screens through GameScreen and FightCanvas, with key presses
 * and game endings driven by the harness: text wrapping, the saved record store and its fallbacks,
 * multi-tap name entry, and where a new score goes in the table. The tests share FightCanvas's
 * static state, so several reset it with loadRecords first.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the screens rest on: text wrapping, the records, name entry and the table order. */
public class ScreenRulesTest extends GameHarness
{
    @Test
    public void wrapTextBreaksLinesAndWords() throws Exception
    {
        // A blank line between paragraphs survives as an empty string, but the trailing newline
        // adds no last line.
        assertEquals(Arrays.asList("one", "", "two"), Arrays.asList(GameScreen.wrapText("one\n\ntwo\n")));
        assertEquals(0, GameScreen.wrapText("").length);
        // Thirty W's are wider than one line, so the word itself must be split, giving at least
        // three lines.
        String[] lines = GameScreen.wrapText("go WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW now");
        assertTrue(lines.length >= 3);
        for (String line : lines)
        {
            // The piece that breaks a too-wide word keeps the character that broke it.
            assertTrue(line, GameScreen.font.stringWidth(line) < 118 + GameScreen.font.charWidth('W'));
            // Together with the join check below, this means a space at a break stays at the end
            // of the earlier line.
            assertFalse(line, line.startsWith(" "));
        }
        // Joining with no separator gives back the exact input, so wrapping drops no character,
        // not even a space.
        assertEquals("nothing lost", "go WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW now", String.join("", lines));
    }

    @Test
    public void recordsRoundTripWithDefaultsWhenMissingOrShort() throws Exception
    {
        // Saving 12 and reading back 10 shows that loading caps the predator level.
        FightCanvas.predatorBestLevel = 12;
        FightCanvas.alienBestLevel = 4;
        FightCanvas.highScores[2] = 7;
        FightCanvas.highScoreNames[2] = "Zed";
        FightCanvas.soundEnabled = false;
        FightCanvas.saveRecords();
        // Saving twice leaves one record, so each save replaces the record rather than adding one.
        FightCanvas.saveRecords();
        assertEquals("one record", 1, RecordStore.openRecordStore("avprms", false).getNumRecords());
        // Cleared so that the 4 read back below can only come from the store.
        FightCanvas.alienBestLevel = 0;
        FightCanvas.loadRecords();
        assertEquals("capped at 10", 10, FightCanvas.predatorBestLevel);
        assertEquals(4, FightCanvas.alienBestLevel);
        assertEquals(7, FightCanvas.highScores[2]);
        assertEquals("Zed", FightCanvas.highScoreNames[2]);
        assertFalse(FightCanvas.soundEnabled);

        RecordStore.deleteRecordStore("avprms");
        FightCanvas.loadRecords();
        assertDefaults();

        FightCanvas.alienBestLevel = 4;
        RecordStore store = RecordStore.openRecordStore("avprms", true);
        // An eight-byte record is too short for the full layout, so loading falls back to every
        // default and resets the 4 set above.
        store.addRecord(new byte[] {0, 0, 0, 1, 0, 0, 0, 2}, 0, 8);
        store.closeRecordStore();
        FightCanvas.loadRecords();
        assertDefaults();
    }

    /**
     * The four counters summing to 0 means none was left over from a save, and sound is back on.
     */
    static void assertDefaults()
    {
        assertEquals(0, FightCanvas.alienBestLevel + FightCanvas.predatorBestLevel + FightCanvas.alienRecord + FightCanvas.predatorRecord);
        assertArrayEquals(FightCanvas.defaultScores, FightCanvas.highScores);
        assertArrayEquals(FightCanvas.defaultNames, FightCanvas.highScoreNames);
        assertTrue(FightCanvas.soundEnabled);
    }

    @Test
    public void multiTapCyclesCapitalisesAndErases() throws Exception
    {
        finish(20000);
        // The first letter of a name comes out capitalised.
        press(50);
        assertEquals("A", typed());
        // The 2 key cycles a, b, c, 2, so five presses come back round to A and eight land on 2.
        press(50, 50, 50, 50);
        assertEquals("a, b, c, 2 and round", "A", typed());
        press(50, 50, 50);
        assertEquals("2", typed());
        // The pause ends the current character, so the next press starts a new one.
        Thread.sleep(1400);
        press(55, 55, 55, 55, 55);
        assertEquals("four letters on 7", "27", typed());
        Thread.sleep(1400);
        // 0 and 1 append their digit on each press, and a fifth character is the limit, so the
        // last 1 is dropped.
        press(48, 48, 49, 49);
        assertEquals("0 and 1 never cycle, five at most", "27001", typed());
        // Each right soft key erases one character, and the sixth press on an empty name changes
        // nothing.
        press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        assertEquals("", typed());
        press(SOFT_LEFT);
        assertEquals("an empty name", "Player", FightCanvas.highScoreNames[0]);
    }

    @Test
    public void scoresInsertInOrderAndTiesGoAbove() throws Exception
    {
        FightCanvas.loadRecords();
        finish(6000);
        // 6000 ties the table's existing 6000 and is placed at index 2, above it.
        assertEquals(2, get(current(), "rankIndex"));
        press(56, SOFT_LEFT);
        assertArrayEquals(new int[] {10000, 8000, 6000, 6000, 4000}, FightCanvas.highScores);
        assertArrayEquals(new String[] {"Steve", "Tony", "T", "Mary", "Billy"}, FightCanvas.highScoreNames);

        // 1999 is below the lowest entry, 4000, so no name is asked for.
        finish(1999);
        assertEquals("below the table: back to the menu", 0, screen());
    }
}
