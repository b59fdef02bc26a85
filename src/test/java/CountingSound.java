import com.nokia.mid.sound.Sound;

/** A tone that counts how often the game plays it. */
public class CountingSound extends Sound
{
    int plays;

    public CountingSound()
    {
        // An empty tone sequence; play below never passes it on.
        super(new byte[0], FORMAT_TONE);
    }

    public void play(int loop)
    {
        // Counts the call in place of playing.
        plays++;
    }
}
