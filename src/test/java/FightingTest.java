/*
 * Plays a quick fight with every character unlocked and checks the moves, a hit and the computer
 * opponent. Each move() starts from idle, holds its key until the player's first action is the
 * expected one, and releases it. After the moves the test checks the jump over the opponent and
 * that the computer acts. Finally it punches until a hit effect appears.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The player's moves, hits and the computer opponent in a fight. */
public class FightingTest extends GameHarness
{
    static Fighter player;

    static void idle() throws Exception
    {
        // Idle means action 0, on the ground at 124, and no vertical speed, so no earlier move is
        // still running when the next key is pressed.
        waitFor("the player to stand idle", 5000, () -> player.actions[0] == 0 && player.posY == 124 && player.velY == 0);
    }

    /** Presses the key and holds it until the player's current action is the expected one. */
    static void move(int key, int action) throws Exception
    {
        idle();
        display.keyPressed(key);
        settle();
        waitFor("action " + action, 1000, () -> player.actions[0] == action);
        Thread.sleep(250);
        display.keyReleased(key);
        settle();
    }

    @Test
    public void movesHitsAndComputerOpponent() throws Exception
    {
        // A saved record of 10 unlocks every character; the last has every special move.
        FightCanvas.alienRecord = 10;
        startQuickFight(FIRE);
        player = FightCanvas.player;
        // With the record at 10 the selected character is level 5.
        assertEquals(5, player.level);
        // The player takes no hits, so the opponent cannot end the fight during the checks.
        toggleDebug(49);
        assertTrue(FightCanvas.debugBoxes);

        int x = player.posX;
        move(RIGHT, 8);
        assertTrue("walks", player.posX > x);
        move(UP, 0);
        waitFor("a jump", 1000, () -> player.posY < 124);
        move(DOWN, 2);
        move(42, 1);
        move(53, 3);
        move(55, 4);
        move(57, 6);
        // A special move leaves canAct false until it recovers, so the test waits for it before
        // the next special.
        waitFor("special moves to recover", 8000, () -> player.canAct);
        move(51, 12);
        waitFor("a projectile", 2000, () -> player.projVisible);
        waitFor("special moves to recover", 8000, () -> player.canAct);
        move(49, 13);
        waitFor("special moves to recover", 8000, () -> player.canAct);
        move(35, 19);

        idle();
        // Two taps toward the facing side and then 50 give a dash of 22 toward that side and an
        // upward velY.
        int facing = player.facingLeft ? 52 : 54;
        press(facing, facing, 50);
        assertEquals("the jump over the opponent", player.facingLeft ? -22 : 22, player.dashX);
        assertTrue(player.velY < 0);

        int opponentX = FightCanvas.opponent.posX;
        // The computer counts as acting once its first action or its position changes.
        waitFor("the computer to act", 10000, () -> FightCanvas.opponent.actions[0] != 0 || FightCanvas.opponent.posX != opponentX);
        idle();
        // Punching stops at the first hit effect, then the test checks the energy and the score.
        punchUntil(() -> FightCanvas.effectCount > 0);
        assertTrue("a hit effect", FightCanvas.effectCount > 0);
        assertTrue("a hit", FightCanvas.opponent.energy < 100);
        assertTrue("a hit scores", FightCanvas.score > 0);
    }
}
