import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real AVPMidlet in MicroEmulator, headless, with the system class loader and the
 * record store in memory, and drives it with the key codes a phone sends.
 */
public abstract class GameHarness
{
    /**
     * Key codes for the soft keys and the joystick; digits go as their characters 48 to 57, with
     * 42 for * and 35 for #.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * Set once, and every later test in the same JVM reuses the running MIDlet.
     */
    static DisplayAccess display;

    @Before
    public void startMidlet() throws Exception
    {
        if (display == null)
        {
            // Returns once startApp has shown the first screen.
            Headless.main(new String[] {"--usesystemclassloader", "AVPMidlet"});
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        }
    }

    /** Waits until the event queue has handled everything sent so far. */
    static void settle() throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so once it has run the earlier keys
        // are handled.
        display.getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                done.countDown();
            }
        });
        // Waits at most 5 s and carries on if it never ran.
        done.await(5, TimeUnit.SECONDS);
    }

    static void press(int... keys) throws InterruptedException
    {
        for (int key : keys)
        {
            display.keyPressed(key);
            display.keyReleased(key);
            settle();
            // At a thumb's pace: a screen's own thread must start before the next key lands.
            Thread.sleep(60);
        }
    }

    static Displayable current()
    {
        return display.getCurrent();
    }

    /** The screen id of the current GameScreen, -1 while another Displayable is current. */
    static int screen() throws Exception
    {
        return current() instanceof GameScreen ? ((Integer) get(current(), "screenId")).intValue() : -1;
    }

    /** Paints the current screen and returns its 128x128 pixels, row by row. */
    static int[] snapshot() throws InterruptedException
    {
        settle();
        // 128x128 is the screen size these tests check pixels against.
        Image image = Image.createImage(128, 128);
        display.paint(image.getGraphics());
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        return pixels;
    }

    /** Whether a pixel in the rows from top to bottom (exclusive) has about the colour. */
    static boolean rowsHold(int[] pixels, int top, int bottom, int rgb)
    {
        // Rows are 128 pixels each, so rows 0 to 109 are indexes 0 to 14079.
        for (int i = top * 128; i < bottom * 128; i++)
        {
            boolean near = true;
            for (int shift = 0; shift < 24; shift += 8)
            {
                // Blue, green and red must each lie within 0x3F; 0xC0 matches 0xFF, but 0xBF does
                // not.
                near &= Math.abs((pixels[i] >> shift & 0xFF) - (rgb >> shift & 0xFF)) < 0x40;
            }
            if (near)
            {
                return true;
            }
        }
        return false;
    }

    static int fightState() throws Exception
    {
        // State 1 is play, 0 the in-fight menu, and 3 the versus screen.
        return (Integer) get(FightCanvas.class, "state");
    }

    /** From the main menu: a quick fight on the given side, the last unlocked character against the first opponent. */
    static void startQuickFight(int sideKey) throws Exception
    {
        // Play, 5 skips the story, then Quick fight, then the side key, then the pickers'
        // defaults.
        press(FIRE, 53, FIRE, sideKey, FIRE, FIRE, RIGHT, FIRE);
        waitFor("the fight", 30000, () -> current() instanceof FightCanvas && fightState() == 1);
    }

    /** In the in-fight menu, 2-8-2-1 toggles debugBoxes (the player takes no hits), 2-8-2-2 debugInfo. */
    static void toggleDebug(int lastKey) throws Exception
    {
        // The left soft key opens the in-fight menu and the right soft key closes it.
        press(SOFT_LEFT, 50, 56, 50, lastKey, SOFT_RIGHT);
    }

    /**
     * Walks the player up to the opponent and punches until the condition holds or play stops;
     * where the spear or low tail-whip (9) is open, it takes that, which a block does not stop.
     */
    static void punchUntil(Condition done) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        // Stops once play leaves state 1, such as at a round's end, so no key lands on another
        // screen.
        while (!done.holds() && current() instanceof FightCanvas && fightState() == 1 && System.currentTimeMillis() < end)
        {
            Fighter player = FightCanvas.player;
            int gap = Math.abs(player.posX - FightCanvas.opponent.posX);
            // Beyond 50 pixels, it walks toward the opponent for 150 ms.
            if (gap > 50)
            {
                int toward = player.facingLeft ? LEFT : RIGHT;
                display.keyPressed(toward);
                Thread.sleep(150);
                display.keyReleased(toward);
            }
            else
            {
                // Key 9 gives move 6 where it is open; otherwise 5 punches.
                press(player.canUseMove(6) ? 57 : 53);
            }
            Thread.sleep(40);
        }
    }

    /** The result screen for the score; Back from it ranks the score. */
    static void finish(int score) throws Exception
    {
        FightCanvas.score = score;
        display.getDisplay().setCurrent(new GameScreen(MIDletBridge.getCurrentMIDlet(), 4));
        waitFor("the result screen", 2000, () -> screen() == 4);
        press(SOFT_RIGHT);
    }

    /** The name typed so far on the name-entry screen. */
    static String typed() throws Exception
    {
        return get(current(), "nameBuffer").toString();
    }

    static Object get(Object owner, String name) throws Exception
    {
        // A Class as owner gives a static field, and private fields are reachable too.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** Polls until the condition holds, failing after the given time. */
    static void waitFor(String what, long millis, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                // An AssertionError, so JUnit reports a timeout as a failure.
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }
}
