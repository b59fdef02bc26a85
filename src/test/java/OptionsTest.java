import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The sound option toggles, silences playSound, and is saved with the records. */
public class OptionsTest extends GameHarness
{
    @Test
    public void soundTogglesSilencesAndIsSaved() throws Exception
    {
        CountingSound tone = new CountingSound();
        // The tone for soundStart is counted instead of sounded.
        FightCanvas.sounds[FightCanvas.soundStart] = tone;
        // Down to Options, where the first item is Sound.
        press(DOWN, FIRE);
        String[] items = (String[]) get(current(), "items");
        assertEquals("Sound: on", items[0]);
        // items is the array the screen shows, so the changed label appears in it.
        press(FIRE);
        assertEquals("Sound: off", items[0]);
        assertFalse(FightCanvas.soundEnabled);
        FightCanvas.playSound(FightCanvas.soundStart);
        assertEquals("silent while off", 0, tone.plays);

        // The left soft key toggles it too.
        press(SOFT_LEFT);
        assertEquals("Sound: on", items[0]);
        FightCanvas.playSound(FightCanvas.soundStart);
        assertEquals(1, tone.plays);
        // Off again before saving.
        press(FIRE);

        // The exit screen saves the records; the sound setting is their last byte.
        press(SOFT_RIGHT, SOFT_RIGHT);
        RecordStore store = RecordStore.openRecordStore("avprms", false);
        byte[] record = store.enumerateRecords(null, null, false).nextRecord();
        assertEquals("saved as off", 0, record[record.length - 1]);
    }
}
