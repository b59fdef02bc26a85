/*
 * Calls FightCanvas's static rule methods directly on fighters built by fighters(), outside play.
 * The tests cover box overlap, combo matching, damage and scoring, and how advanceRound ends a
 * bout. FightCanvas keeps player, opponent, score, effect count and the debug flags in statics, so
 * each helper resets what it relies on. Each test sets a debug flag back when it is done.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules fights rest on: boxes, combos, damage, and the bout and streak rules. */
public class FightRulesTest extends GameHarness
{
    /**
     * These hold the same objects as FightCanvas.player and FightCanvas.opponent, so tests read
     * what the rules changed.
     */
    static Fighter player, opponent;

    /** An alien player and a predator opponent, in play, as setupFighters leaves them. */
    static void fighters(int playerLevel, int opponentLevel)
    {
        // The fighters stand at x 169 and x 200 at height 124, the ground height FightingTest
        // waits for when idle.
        player = FightCanvas.player = new Fighter(169, 124, 0, false, 100, null);
        opponent = FightCanvas.opponent = new Fighter(200, 124, 1, true, 100, null);
        player.level = playerLevel;
        opponent.level = opponentLevel;
        player.active = opponent.active = true;
        player.lastCalmTime = opponent.lastCalmTime = System.currentTimeMillis();
        // Both counters start at zero, so each assertion counts only its own hit.
        FightCanvas.score = FightCanvas.effectCount = 0;
    }

    static boolean hit(Fighter attacker, Fighter target, int damage)
    {
        // A copy of the target's body box always overlaps it, so the attack lands and only damage,
        // blocks and scoring are tested.
        return FightCanvas.applyAttack(attacker, target.bodyBox.clone(), damage);
    }

    @Test
    public void boxesOverlapAtTouchingEdgesOnly() throws Exception
    {
        int[] box = {0, 0, 10, 10};
        // Edges are inclusive: the box spans 0 to 10, so a box at 10 overlaps and one at 11 does
        // not.
        assertTrue("touching edges", FightCanvas.boxesOverlap(box, new int[] {10, 10, 5, 5}));
        assertFalse(FightCanvas.boxesOverlap(box, new int[] {11, 0, 5, 5}));
        assertFalse(FightCanvas.boxesOverlap(box, new int[] {0, 11, 5, 5}));
        assertTrue("inside", FightCanvas.boxesOverlap(box, new int[] {2, 2, 3, 3}));
        assertTrue("around", FightCanvas.boxesOverlap(new int[] {2, 2, 3, 3}, box));
        assertFalse("no box", FightCanvas.boxesOverlap(box, null));
        // A box with fewer than four values never overlaps.
        assertFalse("a bad box", FightCanvas.boxesOverlap(box, new int[] {0, 0, 10}));
        // A margin of 3 stretches the reach from 10 to 13, so a box at 13 still overlaps and one
        // at 14 does not.
        assertTrue("an odd margin grows the second box more", FightCanvas.boxesOverlapMargin(box, new int[] {13, 0, 5, 5}, 3));
        assertFalse(FightCanvas.boxesOverlapMargin(box, new int[] {14, 0, 5, 5}, 3));
    }

    /** The combo that the player's presses finish, at the player's level. */
    static int comboAfter(int level, int... presses)
    {
        fighters(level, 0);
        for (int press : presses)
        {
            // Each press goes into the player's input chain, and findComboEnd matches the latest
            // presses against the combos open at the player's level.
            player.pushInput((byte) press);
        }
        return player.findComboEnd();
    }

    @Test
    public void combosMatchTheLatestInputsAndUnlockByLevel() throws Exception
    {
        assertEquals("punch, kick, punch after a stray kick", 0, comboAfter(1, 4, 3, 4, 3));
        // Combo 1 (three 3s then a 4) needs level 2.
        assertEquals("locked below level 2", -1, comboAfter(1, 3, 3, 3, 4));
        assertEquals(1, comboAfter(2, 3, 3, 3, 4));
        assertEquals("none at level 0", -1, comboAfter(0, 3, 4, 3));
        FightCanvas.debugInfo = true;
        assertEquals("debugInfo opens them to the player", 0, comboAfter(0, 3, 4, 3));
        FightCanvas.debugInfo = false;
    }

    @Test
    public void damageScalesByLevelWithAMinimumOfOne() throws Exception
    {
        fighters(1, 3);
        assertTrue(hit(opponent, player, 12));
        // 12 scaled by (3 + 1) / (1 + 1) is 24, and 100 - 24 leaves 76.
        assertEquals("(3 + 1) / (1 + 1) times 12", 76, player.energy);

        fighters(0, 5);
        // Action 3 makes the attack a punch, which scores 10 and adds one hit effect.
        player.actions[0] = 3;
        assertTrue(hit(player, opponent, 4));
        assertEquals("halved from level 5", 98, opponent.energy);
        assertEquals("a punch scores", 10, FightCanvas.score);
        assertEquals("with a hit effect", 1, FightCanvas.effectCount);
        fighters(0, 5);
        // Halving a damage of 1 would give nothing, but the minimum of 1 leaves 99.
        assertTrue(hit(player, opponent, 1));
        assertEquals("at least 1", 99, opponent.energy);

        fighters(0, 0);
        // Action 1 is a block: the attack still returns true but deals no damage.
        opponent.actions[0] = 1;
        assertTrue(hit(player, opponent, 4));
        assertEquals("a block takes no damage", 100, opponent.energy);
        player.actions[0] = 6;
        // At equal levels the spear's 8 is not scaled, and it passes the block: 100 - 8 = 92.
        assertTrue(hit(player, opponent, 8));
        assertEquals("the spear passes a block", 92, opponent.energy);

        fighters(0, 0);
        opponent.posX = 400;
        // refreshBoxes moves the body box to the new posX before the attack is checked.
        opponent.refreshBoxes();
        assertFalse("out of reach", FightCanvas.applyAttack(player, player.weaponBox, 4));
        assertEquals(100, opponent.energy);

        // The flag is set before fighters() and cleared after, so other tests never see it.
        FightCanvas.debugBoxes = true;
        fighters(0, 0);
        assertTrue(hit(opponent, player, 4));
        assertEquals("debugBoxes spares the player", 100, player.energy);
        FightCanvas.debugBoxes = false;
    }

    @Test
    public void aFinishedComboReplacesTheDamageAndScore() throws Exception
    {
        // Level 1 opens combo 0, and the pushed 3 and 4 followed by a punch finish it: 4 doubled
        // is 8, leaving 92, and the score is 20 instead of 10.
        fighters(1, 0);
        player.pushInput((byte) 3);
        player.pushInput((byte) 4);
        player.actions[0] = 3;
        assertTrue(hit(player, opponent, 4));
        assertEquals("double damage", 92, opponent.energy);
        assertEquals(20, FightCanvas.score);
        assertEquals("the chain starts over", 0, player.inputCount);
    }

    /**
     * Builds a fresh FightCanvas for the side and mode, sets the streak and the private bout
     * counts, and calls advanceRound.
     */
    static void endBout(int mode, byte side, int streak, int wins, int losses) throws Exception
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        new FightCanvas(midlet, side, mode);
        FightCanvas.currentStreak = streak;
        set(FightCanvas.class, "boutWins", wins);
        set(FightCanvas.class, "boutLosses", losses);
        // Clearing gameOver first means the assertions see only what advanceRound sets.
        FightCanvas.gameOver = false;
        FightCanvas.advanceRound();
    }

    @Test
    public void boutsEndTheFightAndWinsRaiseTheStreak() throws Exception
    {
        fighters(0, 0);
        // Mode 0 with two bout wins sets gameOver, which here marks a won fight.
        endBout(0, (byte) 0, 0, 2, 1);
        assertTrue("two bout wins end a quick fight won", FightCanvas.gameOver);
        // In mode 1, two losses end the fight: endStreak keeps the streak of 3 and the result
        // screen (4) follows.
        endBout(1, (byte) 0, 3, 1, 2);
        assertFalse("two losses end any fight lost", FightCanvas.gameOver);
        assertEquals(3, FightCanvas.endStreak);
        waitFor("the result screen", 2000, () -> screen() == 4);

        FightCanvas.predatorBestLevel = FightCanvas.predatorRecord = 9;
        // A win at streak 10 raises it to 11, which wins the championship, while the predator best
        // level and record stop at 10.
        endBout(1, (byte) 1, 10, 2, 0);
        assertEquals(11, FightCanvas.currentStreak);
        assertTrue("streak 11 wins the championship", FightCanvas.gameOver);
        assertEquals("capped at 10", 10, FightCanvas.predatorBestLevel);
        assertEquals(10, FightCanvas.predatorRecord);

        // A championship win without a new stage goes straight to the next opponent.
        FightCanvas.alienBestLevel = 2;
        FightCanvas.selectedStage = 1;
        endBout(1, (byte) 0, 2, 2, 1);
        assertFalse(FightCanvas.gameOver);
        assertEquals(3, FightCanvas.currentStreak);
        assertEquals(3, FightCanvas.alienBestLevel);
        assertEquals("ranks from 6 on", 8, get(FightCanvas.class, "opponentIndex"));
        assertEquals("the versus screen", 3, fightState());
    }
}
