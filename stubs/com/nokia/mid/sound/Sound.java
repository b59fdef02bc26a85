// Stand-in for the Nokia UI API's Sound, the phone's tone player: a device, so it plays no audio.
// With nothing to play, every tone has ended at once and getState reports it stopped (0 would
// mean playing).
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_STOPPED = 1;

    public Sound(byte[] data, int type)
    {
    }

    public void setGain(int gain)
    {
    }

    public int getState()
    {
        return SOUND_STOPPED;
    }

    public void play(int loop)
    {
    }

    public void stop()
    {
    }
}
