/*
 * Starts the game: each startApp call sets the backlight, records the first midlet as the shared
 * instance and forces several game classes to load. It then loads the splash image and saved
 * records and makes a GameScreen current. While that screen shows, it reads the tone sounds into
 * FightCanvas.sounds and waits up to three seconds, then switches the screen to 0 and drops the
 * splash image. Records held by FightCanvas are saved again when the midlet is destroyed, and
 * pauseApp does nothing.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AVPMidlet extends MIDlet
{
    /**
     * Set only by the first startApp call and never cleared here, so a later restart keeps the
     * first midlet.
     */
    public static AVPMidlet instance;

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        FightCanvas.saveRecords();
    }

    protected void startApp() throws MIDletStateChangeException
    {
        // Nokia call that sets light 0 to level 100; it runs on every startApp, including a resume
        // after pause.
        DeviceControl.setLights(0, 100);
        if (instance == null)
        {
            instance = this;
        }
        try
        {
            // Загрузить классы заранее
            if (FightCanvas.player == null);
            if (GameScreen.font == null);
            if (MapRenderer.maps == null);
            if (Fighter.boxSizes == null);
            // Class.forName loads and initializes a class by its name; a ClassNotFoundException is
            // only printed and startup goes on.
            Class.forName("PlacedTile");
            Class.forName("TileMap");

        } catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // A missing image is ignored; splashImage then stays null for the splash screen.
            FightCanvas.splashImage = Image.createImage("/20fox.png");
        } catch (Exception ex)
        {
        }
        FightCanvas.loadRecords();
        GameScreen canvas = new GameScreen(this, 7);
        Display.getDisplay(this).setCurrent(canvas);
        try
        {
            for (int i = 0; i < FightCanvas.soundNames.length; i++)
            {
                // The buffer size comes from soundLengths, so it needs an entry for every name; if
                // the resource is shorter, the rest of the buffer stays zero.
                byte[] soundData = new byte[FightCanvas.soundLengths[i]];
                InputStream in = this.getClass().getResourceAsStream("/" + FightCanvas.soundNames[i] + ".ott");
                // read may return fewer bytes than asked for, so it is repeated until the buffer
                // is full or the resource ends.
                for (int n = 0, r = 0; n < soundData.length && (r = in.read(soundData, n, soundData.length - n)) > 0; n += r);
                in.close();
                FightCanvas.sounds[i] = new Sound(soundData, Sound.FORMAT_TONE);
                FightCanvas.sounds[i].setGain(255);
            }
            // Runs after the loop, so these three gains replace the 255 set above; indices 9 to 11
            // require at least twelve sound slots.
            FightCanvas.sounds[9].setGain(170);
            FightCanvas.sounds[10].setGain(170);
            FightCanvas.sounds[11].setGain(170);
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        synchronized (this)
        {
            try
            {
                // Blocks startApp for up to three seconds, or less if another thread notifies this
                // midlet; setScreen(0) and the release of the splash image happen only after that.
                wait(3000);
            } catch (InterruptedException ex)
            {
            }
        }
        canvas.setScreen(0);
        FightCanvas.splashImage = null;
    }
}
