/*
 * Runs a two-fighter, round-based fight on a 128-pixel-square screen, with one game thread driving
 * a state machine held in the static field state. start() marks the state so that the first run()
 * calls startRound, which resets the tallies, builds the arena into an off-screen buffer, creates
 * both Fighter objects and hands over to advanceRound. Each frame, run() ages hit effects, updates
 * the fighters, resolves projectiles, hits and collisions, and counts timers down from
 * roundElapsedMs. When a timer drops below zero, run() moves to the next state, and advanceRound
 * picks the next round, the next opponent (saving records) or a GameScreen. paint draws by state,
 * and key events go to the pause menu or the player's Fighter. Everything is static and reached
 * through instance, so the constructor has to run before any static method that repaints.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Core gameplay canvas; hosts the fight loop and rendering.
 */
public class FightCanvas extends FullCanvas implements Runnable {
    /**
     * When true, every landed hit, melee or projectile, takes cpuFixedDamage from the computer
     * opponent or playerFixedDamage from the player. The level-scaled amount is not used.
     */
    public static boolean fixedDamageMode = false;
    static int cpuFixedDamage = 60;
    static int playerFixedDamage = 100;
    /**
     * Flipped by a key sequence typed in the menu state. While set, hits on the player take no
     * energy, and drawHud fills a small square in the top-left corner.
     */
    public static boolean debugBoxes = false;
    /**
     * Flipped by a second key sequence in the menu state; while set, drawHud fills a small square
     * just below the debugBoxes marker.
     */
    public static boolean debugInfo = false;
    /**
     * Slot 0 holds the alien sheet and slot 1 the predator sheet, matching Fighter kind values;
     * loadImages fills both and clearImages empties them.
     */
    public static Image[] mapImages = { null, null };
    public static MapRenderer portraits;
    int tickCount = 0;
    int idleTicks = 0;
    /**
     * Tracks visibility through showNotify and hideNotify. showVersusScreen and startFight only
     * spawn a game thread while the canvas is shown; otherwise showNotify restarts the loop when
     * the canvas comes back.
     */
    private static boolean shown = false;
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Filled by loadRecords, written by saveRecords in five int/UTF pairs; defaultScores and
     * defaultNames replace them when the store cannot be read.
     */
    public static String[] highScoreNames = new String[5];
    public static int[] highScores = new int[5];
    public static final int[] defaultScores = { 10000, 8000, 6000, 4000, 2000 };
    public static final String[] defaultNames = { "Steve", "Tony", "Mary", "Billy", "Jane" };
    /**
     * Set by startRound and by the menu's Restart item, so the next advanceRound that keeps the
     * same opponent shows the versus screen once instead of going straight to the countdown.
     */
    private static boolean freshRound;
    private static Random random;
    /**
     * Computed by selectStage as the side's best level halved (range 0 to 5 for levels 0 to 10).
     * It indexes fighterName, the hint tables, and the level given to a newly created player
     * Fighter.
     */
    public static int selectedStage;
    /**
     * Best level reached per side; mode 1 continues from it, and advanceRound raises it as the
     * streak grows, capped at 10.
     */
    public static int predatorBestLevel;
    public static int alienBestLevel;
    /**
     * Highest best level ever stored per side, kept at or above the matching best level whenever
     * advanceRound raises that level.
     */
    public static int predatorRecord;
    public static int alienRecord;
    /**
     * Chooses the arena resource "/stage" plus its value; it is kept in 0 to 2 before every
     * loadArena call, and advanceRound moves it on by one for each new opponent.
     */
    private static int fightSeed;
    public static Image splashImage;
    public static Image hudImage;
    public static Image logoImage;
    public static Image predMapImage;
    public static Image alienMapImage;
    private static int unusedIntA = 0;
    private static int unusedIntB = 0;
    /**
     * soundNames and soundLengths are parallel tables. sounds gets one slot per name, and
     * playSound indexes it with the sound constants that follow.
     */
    public static String[] soundNames = { "a", "bf", "bl", "cdh", "cdl", "l5", "mc", "ms", "sa", "sc", "aa", "oo", "cc" };
    public static int[] soundLengths = { 18, 36, 18, 12, 12, 12, 13, 16, 24, 24, 31, 27, 15 };
    public static Sound[] sounds = new Sound[soundNames.length];
    public static int soundBlank = 0;
    public static int soundStart = 1;
    public static int soundSpecialHit = 2;
    public static int soundFight = 3;
    public static int soundCountdownTick = 4;
    public static int soundCountdown = 5;
    public static int soundMiscA = 6;
    public static int soundMiscB = 7;
    public static int soundShot = 8;
    public static int soundRoundStart = 9;
    public static int soundAlienHurt = 10;
    public static int soundPredatorHurt = 11;
    public static int soundComboCue = 12;
    /**
     * Percentage shown by drawLoading. Arena tiles fill it up to loadProgressScale (70), and
     * fighter creation covers the remaining 30: 85 after the player is ready and 100 after the
     * opponent.
     */
    public static byte loadProgress;
    private static byte loadProgressScale = 70;
    private static byte loadProgressRemainder = (byte) (100 - loadProgressScale);
    /**
     * roundWins and roundLosses count every round of the run; the ThisFight pair counts rounds
     * against the current opponent and is cleared when a new opponent is chosen.
     */
    public static int roundWins;
    public static int roundLosses;
    private static int roundWinsThisFight;
    private static int roundLossesThisFight;
    public static int roundCount;
    public static int startCharacter;
    /**
     * Sum of seconds used per round (99 minus seconds left), added when each round ends.
     */
    public static int totalRoundTime;
    public static int endStreak;
    public static boolean gameOver;
    /**
     * Horizontal range of the arena in world pixels. updateCamera clamps cameraX to it, and
     * projectiles vanish outside arenaLeft to arenaRight + 128.
     */
    public static int arenaLeft = 0;
    public static int arenaRight = 256;
    public static int cameraX;
    /**
     * Mode 0 starts from startCharacter on a random arena and ends after two bout wins or two
     * losses. Mode 1 resumes from the stored best level and moves to a new opponent after two
     * wins; it cannot be restarted from the menu.
     */
    public static int gameMode;
    public static int currentStreak;
    public static int roundNumber;
    public static String fighterName;
    public static final String[] rankNames = { "Trainee", "Hunter", "Warrior", "Squad leader", "General", "Chieftain" };
    public static final String[] alienNames = { "Drone", "Soldier", "Warrior", "Guard", "Body Guard", "Queen" };
    /**
     * Indexed by selectedStage on the hint screen (state 6); null entries show only the heading
     * and fighter name.
     */
    public static final String[] predatorHints = { null, "use spear by pressing 9", "throw disk by pressing 3", "use plasma gun by pressing 1", "perform a flying kick by pressing #", null };
    public static final String[] alienHints = { null, "perform low tail-whip by pressing 9", "perform acid spit by pressing 3", "perform a 360 tail-whip by pressing 1", "perform a flying kick by pressing #", null };
    /**
     * Values below alienNames.length (6) select an alien opponent named by alienNames at that
     * index. Higher values select a predator opponent named by rankNames at index minus 6, whose
     * Fighter level is also index minus 6.
     */
    private static int opponentIndex;
    public static boolean soundEnabled = true;
    public static boolean enabled = true;
    /**
     * Highlighted row of menuItems; wraps in both directions in handleMenuKey and is reset to 0 on
     * entering state 0.
     */
    private static int menuSelection;
    private static final String[] menuItems = { "Resume", "Restart", "Exit" };
    /**
     * State values used in the code: -1 constructed, -2 waiting for startRound, 0 menu, 1 fight, 2
     * pre-fight countdown, 3 versus screen, 4 round result, 5 loading, 6 new-powers hint.
     */
    private static int state;
    private static Thread gameThread;
    /**
     * Off-screen arena strip. loadArena fills it with 11 by 8 tiles of 12 pixels (132 by 96), of
     * which the 128 by 92 image keeps the top-left part; drawWorld tiles it horizontally under the
     * HUD band.
     */
    private static Image stageBuffer = Image.createImage(128, 92);
    private static MIDlet midlet;
    private static Image predIcon;
    private static Image alienIcon;
    private static int healthBarX;
    private static int healthBarWidth;
    private static int healthBarY;
    private static int healthBarHeight;
    private static int scoreY;
    private static int countdownY;
    public static long frameStart;
    private static long sleepMillis;
    private static long lastFrameEnd;
    public static int score;
    /**
     * Timestamps and flags for the combo caption of each side; drawHud hides a caption 3000 ms
     * after its timestamp.
     */
    private static long comboTextTimeP1;
    private static long comboTextTimeP2;
    private static boolean showComboP1;
    private static boolean showComboP2;
    private static String comboName = "Great Combo Move";
    private static String comboTitle;
    private static String comboSequence;
    /**
     * comboNames and comboRecipes are indexed by the combo number from Fighter.findComboEnd, so
     * they need as many entries as Fighter.comboDamage.
     */
    private static final String[] comboNames = { "Double damage", "Triple damage", "Quad damage" };
    private static final String[] comboRecipes = { "'5', '7', '5' -", "'5', '5', '5', '7' -", "'5', '7', '7', '5', '5', '7' -" };
    public static Fighter player;
    public static Fighter opponent;
    /**
     * Maximum energy used for bar widths and the low-energy colour threshold; setupFighters sets
     * both to 100.
     */
    private static int playerHealthMax;
    private static int opponentHealthMax;
    private static boolean facingFlag;
    /**
     * Rounds won and lost against the current opponent. Two of either ends the bout in
     * advanceRound, and run() adds to them when a round ends.
     */
    private static int boutWins;
    private static int boutLosses;
    /**
     * 0 plays the alien side (alienNames, alienHints, alienBestLevel) and 1 plays the predator
     * side (rankNames, predatorHints, predatorBestLevel).
     */
    private static byte playerSide;
    /**
     * Timer bookkeeping. roundTimerStamp is the last time elapsed time was banked; roundElapsedMs
     * holds milliseconds not yet turned into whole seconds; secondsLeft is the value shown and
     * tested.
     */
    private static long roundTimerStamp;
    private static long roundElapsedMs;
    private static int secondsLeft;
    public static FightCanvas instance;
    /**
     * Seconds value at the last combo-cue scheduling and the random gap (10 to 20) after which
     * run() schedules again and plays soundRoundStart.
     */
    private static int comboCheckSeconds;
    private static int comboCheckInterval;
    /**
     * Packs recent menu key presses one byte per key, newest in the low byte, and is compared with
     * fixed values to flip the debug flags.
     */
    static int keyBuffer = 0;
    static long lastKeyTime;
    /**
     * Set while the canvas is hidden outside the fight and menu states. It stops run() from
     * updating, mutes playSound and makes paint draw the pause box; most key presses clear it.
     */
    static boolean paused;

    /**
     * Each row is {age, x, y, flip flag, type}. Live rows sit at the front, effectCount of them,
     * oldest first.
     */
    public static short[][] effects = new short[3][5];
    public static int effectCount = 0;

    /**
     * Indexed by effect age (0 to 6). Each entry lists the sprite parts drawn at that age as
     * {frame, x offset, y offset}, and an effect is dropped once its age reaches the table length.
     */
    public static final int[][][] attackFrames = { { { 0, 0, 2 } }, { { 5, 1, -1 }, { 5, 3, 1 }, { 1, 5, 1 } }, { { 6, 4, -5 }, { 6, 9, -3 }, { 2, 9, 1 } }, { { 3, 12, 3 }, { 6, 14, -3 }, { 7, 9, -5 } }, { { 7, 18, -3 }, { 8, 14, -3 }, { 4, 18, 7 } }, { { 8, 16, 0 }, { 8, 25, 13 } }, { { 8, 29, 18 } } };
    /**
     * Start column of each frame within the blood sprite. Frame f spans frameOffsets[f] to
     * frameOffsets[f+1]; frame 2, for example, covers 17 to 28, 11 pixels wide.
     */
    public static final int[] frameOffsets = { 0, 8, 17, 28, 43, 55, 61, 66, 75, 79 };
    private static Image bloodSprite;
    private static int bloodWidth;
    private static int bloodHeight;

    /**
     * State -1 keeps showNotify from starting a game thread before start() is called. The random
     * source is seeded from the clock, so arena and combo-cue timing differ per run.
     */
    public FightCanvas(MIDlet owner, byte side, int mode) {
        state = -1;
        hudImage = null;
        logoImage = null;
        gameMode = mode;
        playerSide = side;
        midlet = owner;
        instance = this;
        random = new Random(System.currentTimeMillis());
    }

    /**
     * State -2 makes the new thread's run() call startRound once and return; startRound and the
     * calls it chains start whatever threads come next.
     */
    public void start() {
        setState(-2);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Halves while rounding up, for example 3 to 2, 4 to 2 and 0 to 0; used to map a streak to an
     * opponent index.
     */
    private static int ceilHalf(int value) {
        return (value + 1) / 2;
    }

    /**
     * Clears every tally and sets the HUD layout values. In mode 1 it derives the opponent from
     * the stored best level: an alien player (side 0) with level 5 gets ceilHalf(5) + 6 = 9, a
     * predator opponent named rankNames[3].
     */
    public static void startRound() {
        score = 0;
        roundNumber = 0;
        roundLossesThisFight = 0;
        roundWinsThisFight = 0;
        roundWins = 0;
        roundLosses = 0;
        totalRoundTime = 0;
        endStreak = 0;
        roundCount = 0;
        boutLosses = 0;
        boutWins = 0;
        menuSelection = 0;
        scoreY = 4;
        healthBarX = 2;
        healthBarWidth = 52;
        healthBarHeight = 6;
        switch (gameMode) {
            case 0:
                currentStreak = 0;
                opponentIndex = startCharacter;
                fightSeed = Math.abs(random.nextInt()) % 3;
                break;
            case 1:
                if (playerSide == 0) {
                    currentStreak = alienBestLevel;
                    opponentIndex = ceilHalf(currentStreak) + 6;
                } else {
                    currentStreak = predatorBestLevel;
                    opponentIndex = ceilHalf(currentStreak);
                }
                // Mode 1 takes the streak itself as the arena seed, which can reach 10; the modulo
                // below brings it into 0 to 2.
                fightSeed = currentStreak;
        }

        synchronized(instance) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        // Loading starts here and runs on the game thread: loadArena and setupFighters repaint
        // after each step, so the progress bar advances while they work.
        loadProgress = 0;
        state = 5;
        fightSeed %= 3;
        freshRound = true;
        loadArena(fightSeed);
        setupFighters(playerSide, opponentIndex < alienNames.length ? (byte) 0 : (byte) 1, true);
        // With the bout counters at zero this takes the same-opponent branch, counting round 1.
        // Because freshRound is set, it shows the versus screen first.
        advanceRound();
    }

    /**
     * Called after each round's result screen, after a restart, and once from startRound. It
     * either keeps the bout going, moves to the next opponent after two wins in mode 1, or ends
     * the run and switches to GameScreen.
     */
    public static void advanceRound() {
        effectCount = 0;
        // Continues only with fewer than two losses and, in mode 0, fewer than two wins; in mode 1
        // two wins enter the next-opponent branch instead of ending.
        if (boutLosses < 2 && (boutWins < 2 || gameMode != 0)) {
            if (boutWins >= 2) {
                boutLosses = 0;
                boutWins = 0;
                roundNumber = 1;
                currentStreak++;
                if (playerSide == 1) {
                    if (currentStreak > predatorBestLevel) {
                        predatorBestLevel = currentStreak;
                    }

                    // Levels are capped at 10 both here and in clampLevel when records are read
                    // back, so the stored value stays in 0 to 10 even when the streak reaches 11.
                    if (predatorBestLevel >= 11) {
                        predatorBestLevel = 10;
                    }

                    if (predatorBestLevel > predatorRecord) {
                        predatorRecord = predatorBestLevel;
                    }

                    saveRecords();
                } else {
                    if (currentStreak > alienBestLevel) {
                        alienBestLevel = currentStreak;
                    }

                    if (alienBestLevel >= 11) {
                        alienBestLevel = 10;
                    }

                    if (alienBestLevel > alienRecord) {
                        alienRecord = alienBestLevel;
                    }

                    saveRecords();
                }

                // Beating the opponent at streak 10 brings the streak to 11, which ends the run
                // with gameOver set before any further opponent is built.
                if (currentStreak >= 11) {
                    gameOver = true;
                    endStreak = currentStreak;
                    gameThread = null;
                    Display.getDisplay(midlet).setCurrent(new GameScreen(midlet, 4));
                    return;
                }

                // Clearing both fighters makes setupFighters create new ones, so the player picks
                // up the new selectedStage as its level.
                opponent = null;
                player = null;
                int previousStage = selectedStage;
                roundLossesThisFight = 0;
                roundWinsThisFight = 0;
                selectStage(playerSide);
                // selectStage halves the best level, so the stage changes only when the level
                // crosses an even value (for example 3 to 4). Only then is the hint screen painted
                // and held for six seconds.
                if (previousStage != selectedStage) {
                    state = 6;
                    instance.repaint();
                    instance.serviceRepaints();
                    synchronized(instance) {
                        try {
                            Thread.sleep(6000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                state = 5;
                loadProgress = 0;
                ++fightSeed;
                fightSeed %= 3;
                loadArena(fightSeed);
                // Same mapping as in startRound. A predator player at streak 3 gets index 2 (alien
                // "Warrior"); an alien player at streak 3 gets 8 (predator rank "Warrior").
                opponentIndex = ceilHalf(currentStreak) + (playerSide == 1 ? 0 : 6);
                setupFighters(playerSide, opponentIndex < alienNames.length ? (byte) 0 : (byte) 1, true);
                showVersusScreen();
            } else {
                // Same opponent: existing fighters are reset in place by setupFighters with create
                // false, keeping their levels.
                ++roundNumber;
                setupFighters(playerSide, opponentIndex < alienNames.length ? (byte) 0 : (byte) 1, false);
                if (freshRound) {
                    freshRound = false;
                    showVersusScreen();
                } else {
                    startFight();
                }

            }
        } else {
            // Reached on two losses, or on two wins in mode 0. gameOver is true only for the win
            // case, and nulling gameThread ends the running loop before GameScreen takes over.
            endStreak = currentStreak;
            if (boutWins >= 2) {
                gameOver = true;
            } else {
                gameOver = false;
            }

            gameThread = null;
            Display.getDisplay(midlet).setCurrent(new GameScreen(midlet, 4));
        }
    }

    /**
     * Sets a three-second versus display (state 3). The logo is loaded after setState, because
     * setState drops logoImage whenever the state changes. A new loop thread starts only while the
     * canvas is visible.
     */
    public static void showVersusScreen() {
        playSound(soundStart);
        secondsLeft = 3;
        roundElapsedMs = 0L;
        roundTimerStamp = System.currentTimeMillis();
        setState(3);

        try {
            logoImage = Image.createImage("/AVP_logo.png");
        } catch (Exception e) {
        }

        if (shown) {
            gameThread = new Thread(instance);
            gameThread.start();
        }

    }

    /**
     * Starts a five-second countdown (state 2). drawHud shows "Round n" at 5 and 4, the digits 3
     * to 1, then "FIGHT!!!" at 0, and run() calls beginMatch once the count goes below zero.
     */
    public static void startFight() {
        setState(2);
        secondsLeft = 5;
        roundElapsedMs = 0L;
        roundTimerStamp = System.currentTimeMillis();
        if (shown) {
            gameThread = new Thread(instance);
            gameThread.start();
        }

    }

    /**
     * Starts the 99-second fight, activates both fighters and lets them take input, then schedules
     * the first combo cue from the fresh secondsLeft.
     */
    public void beginMatch() {
        setState(1);
        secondsLeft = 99;
        roundElapsedMs = 0L;
        roundTimerStamp = System.currentTimeMillis();
        gameThread = new Thread(this);
        gameThread.start();
        player.active = opponent.active = true;
        player.keyReady = opponent.keyReady = true;
        scheduleComboCheck();
    }

    /**
     * Places both fighters at fixed positions. With side 0, player width 41 and opponent width 21
     * give gap 66 and startX (256 - 0) / 2 + 41 = 169, so the opponent stands at 235 and the
     * camera starts at 128. The create path also reports loading progress and waits 300 ms.
     */
    public static void setupFighters(byte side, byte opponentSide, boolean create) {
        int playerWidth;
        int opponentWidth;
        if (side == 0) {
            playerWidth = 41;
            opponentWidth = 21;
        } else {
            playerWidth = 21;
            opponentWidth = 41;
        }

        playerHealthMax = 100;
        opponentHealthMax = 100;
        facingFlag = false;
        int gap = 128 - playerWidth - opponentWidth;
        int startX = (arenaRight - arenaLeft) / 2 + playerWidth;
        if (create) {
            opponent = null;
            // A surviving player object is reused through init; advanceRound nulls it for a new
            // opponent, so a new one is then built with the current selectedStage.
            if (player == null) {
                player = new Fighter(startX, 124, side, facingFlag, playerHealthMax, instance);
                player.level = selectedStage;
            } else {
                player.init(startX, 124, facingFlag, playerHealthMax, instance);
            }

            loadProgress = (byte) (loadProgressScale + loadProgressRemainder / 2);
            instance.repaint();
            instance.serviceRepaints();
            // Only the player receives the canvas reference; the opponent is built with null in
            // that argument.
            opponent = new Fighter(startX + gap, 124, opponentSide, !facingFlag, opponentHealthMax, null);
            if (opponentIndex < alienNames.length) {
                opponent.level = opponentIndex;
            } else {
                opponent.level = opponentIndex - 6;
            }

            loadProgress = 100;
            instance.repaint();
            instance.serviceRepaints();
            synchronized(instance) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                }
            }
        } else {
            player.init(startX, 124, facingFlag, playerHealthMax, instance);
            opponent.init(startX + gap, 124, !facingFlag, opponentHealthMax, null);
        }

        // Energy starts at zero; run() refills it by 5% of the maximum per frame during the
        // countdown's fourth second.
        player.energy = 0;
        opponent.energy = 0;
        player.halfWidth = playerWidth;
        opponent.halfWidth = opponentWidth;
        cameraX = startX - playerWidth;
    }

    public void updateCamera(int step) {
        // Centres the 128-pixel view on the midpoint of the two fighters, corrected by the
        // difference in their half-widths depending on facing. Subtracting 64 turns the centre
        // into the view's left edge, then the result is clamped to the arena range.
        cameraX = (player.posX + opponent.posX + (player.facingLeft ? player.halfWidth - opponent.halfWidth : opponent.halfWidth - player.halfWidth)) / 2 - 64;
        if (cameraX < arenaLeft) {
            cameraX = arenaLeft;
        } else if (cameraX > arenaRight) {
            cameraX = arenaRight;
        }

    }

    /**
     * Rebuilds stageBuffer from the tile sheet and the layout resource "/stage" plus the stage
     * number, then reloads sprites and icons through loadImages. Any exception is printed and the
     * remaining steps are skipped.
     */
    public static void loadArena(int stage) {
        try {
            clearImages();
            Image tileSheet = Image.createImage("/arena.png");
            // Tiles are 12 pixels square; tile number n sits at column n % tilesPerRow and row n /
            // tilesPerRow of the sheet.
            int tilesPerRow = tileSheet.getWidth() / 12;
            Graphics g = stageBuffer.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            byte[][] layout = new byte[8][11];
            // The layout resource is read as 8 rows of 11 bytes, one tile number per cell.
            InputStream in = midlet.getClass().getResourceAsStream("/stage" + stage);

            for (int row = 0; row < 8; ++row) {
                in.read(layout[row], 0, 11);
            }

            for (int row = 0; row < 8; ++row) {
                for (int col = 0; col < 11; ++col) {
                    int tileX = layout[row][col] % tilesPerRow;
                    int tileY = layout[row][col] / tilesPerRow;
                    // Clipping to one 12-pixel cell and drawing the whole sheet shifted by the
                    // tile's position leaves only that tile visible in the cell.
                    g.setClip(col * 12, row * 12, 12, 12);
                    g.drawImage(tileSheet, col * 12 - tileX * 12, row * 12 - tileY * 12, Graphics.TOP | Graphics.LEFT);
                    // Maps cells done to 0 to 70 percent. After the last cell, (7*11 + 10 + 1) *
                    // 70 / 11 / 8 = 88 * 70 / 88 = 70.
                    loadProgress = (byte) ((row * 11 + col + 1) * loadProgressScale / 11 / 8);
                    instance.repaint();
                    instance.serviceRepaints();
                }
            }

            tileSheet = null;
            layout = null;
            in.close();
            in = null;
            g = null;
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Menu input. The right soft key resumes at once. The left soft key or fire acts on the
     * highlighted item. Other keys move the highlight and feed the debug key sequence.
     */
    private static void handleMenuKey(int keyCode) {
        if (keyCode == KEY_SOFTKEY2) {
            setState(1);
            instance.repaint();
        } else if (keyCode != KEY_SOFTKEY1 && instance.getGameAction(keyCode) != FIRE) {
            // A gap of more than 500 ms since the previous key starts the sequence afresh.
            if (Math.abs(lastKeyTime - System.currentTimeMillis()) > 500L) {
                keyBuffer = 0;
            }

            // recent keys 1, 2 and 8 are collected to toggle the debug flags
            lastKeyTime = System.currentTimeMillis();
            // Each key shifts the buffer one byte left and adds its digit; keys other than 1, 2
            // and 8 add nothing but still shift.
            keyBuffer <<= 8;
            if (keyCode == KEY_NUM1) {
                ++keyBuffer;
            } else if (keyCode == KEY_NUM2) {
                keyBuffer += 2;
            } else if (keyCode == KEY_NUM8) {
                keyBuffer += 8;
            }

            if (keyBuffer == 34079233) {
                debugBoxes = !debugBoxes;
                keyBuffer = 0;
                instance.repaint();
            }

            if (keyBuffer == 34079234) {
                debugInfo = !debugInfo;
                keyBuffer = 0;
                instance.repaint();
            }

            switch (instance.getGameAction(keyCode)) {
                case UP:
                    --menuSelection;
                    if (menuSelection < 0) {
                        menuSelection = menuItems.length - 1;
                    }

                    instance.repaint();
                    return;
                case DOWN:
                    ++menuSelection;
                    menuSelection %= menuItems.length;
                    instance.repaint();
                // DOWN falls through to the empty default; UP returns instead, and both repaint
                // first.
                default:
            }
        } else {
            if (menuSelection == 0) {
                setState(1);
                instance.repaint();
            } else if (menuSelection == 1) {
                // Restart is drawn greyed out in mode 1 and does nothing there.
                if (gameMode == 1) {
                    return;
                }

                // Clears the tallies for the current opponent and run while keeping fighters,
                // arena and streak. freshRound makes advanceRound go through the versus screen,
                // and the call runs on the key event thread.
                score = 0;
                totalRoundTime = 0;
                boutLosses = 0;
                boutWins = 0;
                roundCount = 0;
                roundNumber = 0;
                roundLosses = 0;
                roundWins = 0;
                roundLossesThisFight = 0;
                roundWinsThisFight = 0;
                freshRound = true;
                advanceRound();
            } else {
                Display.getDisplay(midlet).setCurrent(new GameScreen(midlet, 0));
            }

        }
    }

    /**
     * Any key outside the versus state clears the pause flag; in the versus state the first key
     * after a pause only resumes the timer, and any later key skips straight to the countdown.
     */
    protected void keyPressed(int keyCode) {
        if (state != 3) {
            paused = false;
        }

        switch (state) {
            case 0:
                handleMenuKey(keyCode);
                break;
            case 1:
                // The left soft key opens the menu during a fight; every other key goes to the
                // player Fighter.
                if (keyCode == KEY_SOFTKEY1) {
                    setState(0);
                    repaint();
                } else if (player != null) {
                    player.onKeyPressed(keyCode);
                }
                break;
            case 3:
                if (paused) {
                    paused = false;
                    roundTimerStamp = System.currentTimeMillis();
                } else {
                    startFight();
                }
        }

    }

    protected void keyReleased(int keyCode) {
        if (state == 1 && player != null) {
            player.onKeyReleased(keyCode);
        }

    }

    /**
     * Restarts the loop when the canvas comes back and no thread is running, unless start() has
     * not run yet (state -1). Re-entering the same state restamps the timer and keeps the logo.
     */
    protected void showNotify() {
        try {
            shown = true;
            if (gameThread == null && state != -1) {
                setState(state);
                gameThread = new Thread(this);
                gameThread.start();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hiding during a fight switches to the menu; setState then banks the elapsed time. In other
     * states the elapsed time is banked here and the game pauses unless GameScreen.active.
     * Clearing gameThread stops the running loop.
     */
    protected void hideNotify() {
        try {
            shown = false;
            if (state == 1) {
                setState(0);
            } else if (state != 0) {
                if (!GameScreen.active) {
                    paused = true;
                }

                roundElapsedMs += System.currentTimeMillis() - roundTimerStamp;
            }

            gameThread = null;
        } catch (Exception e) {
        }

    }

    /**
     * Draws a framed box with a one-pixel shadow outline larger than the border, plus a highlight
     * line along the inner top and left edges.
     */
    private static final void drawBox(Graphics g, int x, int y, int width, int height, int borderColor, int shadowColor, int highlightColor) {
        g.setColor(shadowColor);
        g.drawRect(x, y, width + 1, height + 1);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        g.setColor(highlightColor);
        g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + height - 1);
    }

    /**
     * Draws the top 36-pixel band with score, health bars, icons and names, and the overlays below
     * it: timer or countdown text, combo captions, round result and debug markers.
     */
    private static void drawHud(Graphics g) {
        g.setFont(GameScreen.font);
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 36);
        g.setColor(16776960);
        g.drawString(Integer.toString(score), 64, scoreY, Graphics.TOP | Graphics.HCENTER);
        // A bar is healthBarWidth scaled by energy over 100, so 50 energy gives 26 of 52 pixels.
        // The colour switches at 30% or less, except during the countdown while bars refill.
        int playerBar = healthBarWidth * player.energy / playerHealthMax;
        g.setColor(player.energy <= playerHealthMax * 3 / 10 && state != 2 ? 16711680 : 65280);
        g.fillRect(healthBarX, healthBarY, playerBar, healthBarHeight);
        drawBox(g, 0, healthBarY - 2, healthBarWidth + 2, healthBarHeight + 2, 6062847, 4607593, 4607593);
        int opponentBar = healthBarWidth * opponent.energy / playerHealthMax;
        g.setColor(opponent.energy <= opponentHealthMax * 3 / 10 && state != 2 ? 16711680 : 65280);
        // The opponent bar is anchored at the right edge and grows leftward.
        g.fillRect(128 - healthBarX - opponentBar, healthBarY, opponentBar, healthBarHeight);
        drawBox(g, 128 - healthBarX - healthBarWidth - 2, healthBarY - 2, healthBarWidth + 2, healthBarHeight + 2, 6062847, 4607593, 4607593);
        g.setColor(16777215);
        if (state != 1 && state != 0) {
            if (state == 2) {
                g.setFont(boldFont);
                if (secondsLeft > 0) {
                    if (secondsLeft >= 4) {
                        g.drawString("Round  " + roundNumber, 64, 64, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        g.drawString(Integer.toString(secondsLeft), 64, 64, Graphics.BASELINE | Graphics.HCENTER);
                    }
                } else {
                    g.drawString("FIGHT!!!", 64, 64, Graphics.BASELINE | Graphics.HCENTER);
                }
            }
        } else {
            g.drawString(Integer.toString(secondsLeft), 64, countdownY, Graphics.TOP | Graphics.HCENTER);
        }

        Image playerIcon = player.kind == 0 ? alienIcon : predIcon;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // While a fighter is one input short of a combo in play, its icon blinks by flipping each
        // frame.
        if (player.comboAlmostDone && state == 1) {
            player.iconVisible = !player.iconVisible;
        }

        if (!player.comboAlmostDone || player.iconVisible) {
            g.drawImage(playerIcon, 1, 1, Graphics.TOP | Graphics.LEFT);
            drawBox(g, 0, 0, playerIcon.getWidth() + 1, playerIcon.getHeight() + 1, 5427199, 4607593, 2765385);
        }

        g.setClip(0, 0, 128, 128);
        g.setFont(GameScreen.font);
        if (player.kind == 0) {
            g.setColor(9601791);
        } else {
            g.setColor(5623551);
        }

        g.drawString(fighterName, 0, 36, Graphics.BOTTOM | Graphics.LEFT);
        Image opponentIcon = opponent.kind == 0 ? alienIcon : predIcon;
        if (opponent.comboAlmostDone && state == 1) {
            opponent.iconVisible = !opponent.iconVisible;
        }

        if (!opponent.comboAlmostDone || opponent.iconVisible) {
            dg.drawImage(opponentIcon, 125, 1, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
            drawBox(g, 128 - opponentIcon.getWidth() - 3, 0, opponentIcon.getWidth() + 1, opponentIcon.getHeight() + 1, 5427199, 4607593, 2765385);
        }

        g.setColor(65280);
        if (opponent.kind == 0) {
            g.setColor(9601791);
        } else {
            g.setColor(5623551);
        }

        if (opponentIndex < alienNames.length) {
            g.drawString(alienNames[opponentIndex], 128, 36, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawString(rankNames[opponentIndex - alienNames.length], 128, 36, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // A 10-pixel square in the bottom-left corner shows whether the player can act, one colour
        // for each value of canAct.
        if (player.canAct) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }

        g.fillRect(1, 117, 10, 10);
        long now = System.currentTimeMillis();
        g.setColor(16777215);
        g.setFont(boldFont);
        int textY = 41;
        int lineHeight = g.getFont().getHeight();
        // Captions expire after 3000 ms; Math.abs also clears them if the clock appears to go
        // backwards.
        if (Math.abs(now - comboTextTimeP1) >= 3000L) {
            showComboP1 = false;
        }

        if (Math.abs(now - comboTextTimeP2) >= 3000L) {
            showComboP2 = false;
        }

        if (showComboP1) {
            g.drawString(comboSequence, 0, textY, Graphics.TOP | Graphics.LEFT);
            g.drawString(comboName, 0, textY + lineHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString(comboTitle, 0, textY + 2 * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (showComboP2) {
            g.drawString(comboSequence, 128, textY, Graphics.TOP | Graphics.RIGHT);
            g.drawString(comboName, 128, textY + lineHeight, Graphics.TOP | Graphics.RIGHT);
            g.drawString(comboTitle, 128, textY + 2 * lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (state == 4) {
            // Compares energies as clamped at round end, so equal energy shows "Draw", matching
            // the draw branch in run().
            String result = player.energy < opponent.energy ? "You Lost!" : (player.energy > opponent.energy ? "You Won!" : "Draw");
            g.setColor(65535);
            g.drawString(result, 64, 64, Graphics.BASELINE | Graphics.HCENTER);
        }

        g.setFont(GameScreen.font);
        if (debugBoxes) {
            g.setColor(16711680);
            g.fillRect(0, 0, 10, 10);
        }

        if (debugInfo) {
            g.setColor(65280);
            g.fillRect(0, 10, 10, 10);
        }

    }

    /**
     * Draws the scrolling arena, both fighters, effects and finally the HUD, so the HUD band
     * covers anything drawn under it.
     */
    private void drawWorld(Graphics g) {
        if (stageBuffer != null) {
            // The 128-pixel buffer repeats horizontally. With cameraX 200, scroll is 72, and
            // copies are drawn at x 56 and x -72 to fill the screen.
            int scroll = cameraX % 128;
            g.drawImage(stageBuffer, 128 - scroll, 36, Graphics.TOP | Graphics.LEFT);
            g.drawImage(stageBuffer, -scroll, 36, Graphics.TOP | Graphics.LEFT);
        }

        // While the player's current action is 3, the opponent is rendered first so the player
        // appears on top; otherwise the opponent is drawn over the player.
        if (player.actions[0] == 3) {
            opponent.render(g);
            player.render(g);
        } else {
            player.render(g);
            opponent.render(g);
        }

        player.draw(g);
        opponent.draw(g);
        g.setClip(0, 0, 128, 128);
        drawEffects(g);
        drawHud(g);
    }

    /**
     * Adds only while effectCount is below effects.length - 1, so at most two effects are live and
     * further calls are dropped. The stored flag is 1 for a false argument, and drawEffects flips
     * the sprite when the flag is 1.
     */
    public static void addEffect(int x, int y, boolean mirrored, int type) {
        if (effectCount < effects.length - 1) {
            effects[effectCount][0] = 0;
            effects[effectCount][1] = (short) x;
            effects[effectCount][2] = (short) y;
            effects[effectCount][3] = (short) (mirrored ? 0 : 1);
            effects[effectCount][4] = (short) type;
            ++effectCount;
        }

    }

    /**
     * Ages every live effect by one step, then drops those whose age has reached
     * attackFrames.length. Effects are added in order and age together, so expired ones form a
     * prefix, and the scan stops at the first effect still alive.
     */
    public static void updateEffects() {
        for (int index = 0; index < effectCount; ++index) {
            ++effects[index][0];
        }

        for (int index = 0; index < effectCount && effects[index][0] >= attackFrames.length; ++index) {
            // the expired row goes to the end so no two slots share one array
            short[] expired = effects[index];
            for (int next = index + 1; next < effectCount; ++next) {
                effects[next - 1] = effects[next];
            }
            effects[effectCount - 1] = expired;

            --effectCount;
            // Stepping the index back re-checks the slot that just received the next row.
            --index;
        }

    }

    /**
     * Draws one frame slice of the blood sprite, shifted by offset in the flip direction. The clip
     * keeps only the slice width. When flipped, the sprite is positioned from its right end,
     * because flipping reverses the frame order within the image.
     */
    private static final void drawEffectSlice(Graphics g, int x, int offset, int y, int frame, boolean mirrored) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        x += offset * (mirrored ? 1 : -1);
        int sliceWidth = frameOffsets[frame + 1] - frameOffsets[frame];
        g.setClip(x - (mirrored ? sliceWidth - 1 : 0), y - bloodHeight, sliceWidth, bloodHeight);
        int drawX = mirrored ? x + frameOffsets[frame] + 1 - bloodWidth : x - frameOffsets[frame];
        dg.drawImage(bloodSprite, drawX, y, Graphics.BOTTOM | Graphics.LEFT, (mirrored ? DirectGraphics.FLIP_HORIZONTAL : 0));
    }

    /**
     * Converts each effect to screen space with cameraX and draws every part listed for its
     * current age. The stored y offset moves the part vertically, and the negated x offset is
     * applied by drawEffectSlice according to the flip.
     */
    public static void drawEffects(Graphics g) {
        for (int index = 0; index < effectCount; ++index) {
            short step = effects[index][0];
            int screenX = effects[index][1] - cameraX;
            boolean mirrored = effects[index][3] == 1;

            for (int part = 0; part < attackFrames[step].length; ++part) {
                int partY = effects[index][2] + attackFrames[step][part][2];
                int frame = attackFrames[step][part][0];
                drawEffectSlice(g, screenX, -attackFrames[step][part][1], partY, frame, mirrored);
            }
        }

    }

    /**
     * The menu box is sized from the width of "Restart" plus 14 and from three text rows. It is
     * drawn over the HUD as a drop shadow, a filled body and an inner outline, each 2 pixels
     * smaller than the last.
     */
    private static void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setClip(0, 0, 128, 128);
        drawHud(g);
        g.setClip(0, 0, 128, 128);
        int centerX = 64;
        int centerY = 64;
        int boxWidth = Font.getDefaultFont().stringWidth(menuItems[1]) + 14;
        int boxHeight = menuItems.length * GameScreen.fontHeight + 10;
        int top = centerY - menuItems.length * GameScreen.fontHeight / 2;
        g.setColor(0);
        g.fillRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight, 6, 6);
        g.fillRoundRect(centerX - boxWidth / 2 + 2, centerY - boxHeight / 2 + 2, boxWidth, boxHeight, 6, 6);
        boxWidth -= 2;
        boxHeight -= 2;
        g.setColor(2899547);
        g.fillRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight, 3, 3);
        boxWidth -= 2;
        boxHeight -= 2;
        g.setColor(5860751);
        g.drawRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth - 1, boxHeight - 1, 3, 3);
        g.setColor(5623551);

        for (int item = 0; item < menuItems.length; ++item) {
            if (item == menuSelection) {
                // Restart is greyed when highlighted and blacked out otherwise in mode 1, matching
                // handleMenuKey ignoring it there.
                if (item == 1 && gameMode == 1) {
                    g.setColor(8421504);
                } else {
                    g.setColor(16777215);
                }

                g.drawString(menuItems[item], centerX, top + GameScreen.fontHeight * item, Graphics.TOP | Graphics.HCENTER);
                g.setColor(5623551);
            } else {
                if (item == 1 && gameMode == 1) {
                    g.setColor(0);
                } else {
                    g.setColor(5623551);
                }

                g.drawString(menuItems[item], centerX, top + GameScreen.fontHeight * item, Graphics.TOP | Graphics.HCENTER);
            }
        }

        g.setColor(65280);
    }

    /**
     * Lays out the versus screen under the logo: the opponent portrait in a panel at the upper
     * right and the player portrait at the lower left, both drawn by MapRenderer. Black fills
     * below each panel cover tile rows that spill past it.
     */
    private static void drawVersus(Graphics g) {
        g.setFont(GameScreen.font);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int baseY = 64 + logoImage.getHeight() / 2;
        int panelWidth = 40;
        int panelHeight = 20;
        int playerX;
        int playerY;
        int opponentX;
        int opponentY;
        if (player.kind == 0) {
            playerX = 20;
            playerY = 15;
            opponentX = 22;
            opponentY = 10;
            g.setColor(44, 62, 91);
        } else {
            opponentX = 20;
            opponentY = 15;
            playerX = 22;
            playerY = 10;
            g.setColor(89, 109, 143);
        }

        g.fillRect(128 - panelWidth - 5, baseY - panelHeight * 5 / 4 - 2, panelWidth + 1, panelHeight * 5 / 4 + 1);
        MapRenderer.drawTiles(dg, g, 128 - opponentX, baseY + opponentY + 18, opponent.kind, 0, DirectGraphics.FLIP_HORIZONTAL, 0);
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, baseY - panelHeight * 5 / 4 - 2 + panelHeight * 5 / 4 + 1, 128, 128);
        if (player.kind == 0) {
            g.setColor(44, 62, 91);
        } else {
            g.setColor(89, 109, 143);
        }

        g.fillRect(4, baseY + 1, panelWidth + 1, panelHeight * 5 / 4 + 1);
        MapRenderer.drawTiles(dg, g, playerX, 128 + playerY, player.kind, 0, 0, 0);
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, baseY + 1 + panelHeight * 5 / 4 + 1, 128, 128);
        g.setColor(85, 206, 255);
        g.drawRect(3, baseY, panelWidth + 3, panelHeight * 5 / 4 + 3);
        g.drawRect(128 - panelWidth - 6, baseY - panelHeight * 5 / 4 - 3, panelWidth + 3, panelHeight * 5 / 4 + 3);
        Font font = g.getFont();
        // The name is centred under the 43-pixel panel at x 24 unless half its width exceeds 24,
        // in which case it is pinned to the left edge; the opponent name uses the mirror test
        // against the right edge.
        if (3 + (panelWidth + 3) / 2 - font.stringWidth(fighterName) / 2 < 0) {
            g.drawString(fighterName, 0, baseY + panelHeight * 5 / 4 + 7, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(fighterName, 3 + (panelWidth + 3) / 2, baseY + panelHeight * 5 / 4 + 7, Graphics.TOP | Graphics.HCENTER);
        }

        String opponentName = opponent.kind == 1 ? rankNames[opponentIndex - alienNames.length] : alienNames[opponentIndex];
        if (0 < font.stringWidth(opponentName) / 2 - 3 - (panelWidth + 3) / 2) {
            g.drawString(opponentName, 128, baseY - panelHeight * 5 / 4 - 7, Graphics.BASELINE | Graphics.RIGHT);
        } else {
            g.drawString(opponentName, 125 - (panelWidth + 3) / 2, baseY - panelHeight * 5 / 4 - 7, Graphics.BASELINE | Graphics.HCENTER);
        }

        g.setColor(92, 130, 255);
        g.drawString("Versus", 64, baseY, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * The bar is loadProgress pixels wide from x 14, so 100 percent ends at x 114, and its colour
     * shifts from red toward green as progress rises.
     */
    private static void drawLoading(Graphics g) {
        g.setColor(16776960);
        g.drawString("Loading...", 64, 64, Graphics.BASELINE | Graphics.HCENTER);
        g.setColor(255 - loadProgress * 255 / 100, loadProgress * 255 / 100, 0);
        g.fillRect(14, 118, loadProgress, 10);
    }

    /**
     * In every state except the menu, clears the screen and draws by state. Exceptions during
     * drawing are swallowed so a missing image leaves a blank frame, and the pause box is drawn
     * over any state.
     */
    protected void paint(Graphics g) {
        try {
            if (state != 0) {
                g.setClip(0, 0, 128, 128);
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
            }

            switch (state) {
                case 0:
                    drawMenu(g);
                    break;
                case 1:
                case 2:
                case 4:
                    drawWorld(g);
                    break;
                case 3:
                    drawVersus(g);
                    break;
                case 5:
                    drawLoading(g);
                    break;
                case 6:
                    String hint;
                    String[] lines = null;
                    if (playerSide == 1) {
                        hint = predatorHints[selectedStage];
                    } else {
                        hint = alienHints[selectedStage];
                    }

                    if (hint != null) {
                        lines = GameScreen.wrapText(hint);
                    }

                    int lineCount = lines == null ? 0 : lines.length;
                    g.setColor(65535);
                    g.setFont(GameScreen.font);
                    // Centres the heading, the fighter name and the wrapped hint lines vertically
                    // around y 64.
                    int top = 64 - (2 + lineCount) * GameScreen.fontHeight / 2;
                    g.drawString("Try out your new powers", 64, top, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(fighterName, 64, top + GameScreen.fontHeight + 1, Graphics.TOP | Graphics.HCENTER);

                    for (int line = 0; line < lineCount; ++line) {
                        g.drawString(lines[line], 64, top + (2 + line) * (GameScreen.fontHeight + 1), Graphics.TOP | Graphics.HCENTER);
                    }
                default:
            }
        } catch (Exception e) {
        }

        if (paused) {
            drawPauseMenu(g);
        }

    }

    /**
     * Covers the whole screen and shows only the first menu item ("Resume") in a box wide enough
     * for the widest item; menuSelection is forced to 0 so that row is highlighted.
     */
    void drawPauseMenu(Graphics g) {
        try {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(GameScreen.font);
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            int boxWidth = Math.max(Math.max(g.getFont().stringWidth(menuItems[0]), g.getFont().stringWidth(menuItems[1])), g.getFont().stringWidth(menuItems[2])) + 16;
            int boxHeight = 1 * GameScreen.fontHeight + 10;
            int top = centerY - 1 * GameScreen.fontHeight / 2;
            g.setColor(0);
            g.fillRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight, 6, 6);
            g.fillRoundRect(centerX - boxWidth / 2 + 2, centerY - boxHeight / 2 + 2, boxWidth, boxHeight, 6, 6);
            boxWidth -= 2;
            boxHeight -= 2;
            g.setColor(2899547);
            g.fillRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight, 3, 3);
            boxWidth -= 2;
            boxHeight -= 2;
            g.setColor(5860751);
            g.drawRoundRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth - 1, boxHeight - 1, 3, 3);
            g.setColor(5623551);
            menuSelection = 0;

            for (int item = 0; item < 1; ++item) {
                if (item == menuSelection) {
                    if (item == 1 && gameMode == 1) {
                        g.setColor(8421504);
                    } else {
                        g.setColor(16777215);
                    }

                    g.drawString(menuItems[item], centerX, top + GameScreen.fontHeight * item, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(5623551);
                } else {
                    if (item == 1 && gameMode == 1) {
                        g.setColor(0);
                    } else {
                        g.setColor(5623551);
                    }

                    g.drawString(menuItems[item], centerX, top + GameScreen.fontHeight * item, Graphics.TOP | Graphics.HCENTER);
                }
            }

            g.setColor(65280);
        } catch (Exception e) {
        }

    }

    /**
     * The loop runs while this thread is the current gameThread; replacing or clearing that field
     * ends it. Every state handler that starts a new thread, or that calls advanceRound, returns
     * right after.
     */
    public void run() {
        frameStart = lastFrameEnd = System.currentTimeMillis();

        while (Thread.currentThread() == gameThread) {
            System.gc();
            long now = System.currentTimeMillis();
            if (!paused && state != 0) {
                if (state == -2) {
                    startRound();
                    return;
                }

                // Fighters and effects keep animating in every active state except the versus
                // screen, including the countdown and the result display.
                if (state != 3) {
                    updateEffects();
                    player.update();
                    opponent.update();
                }

                if (state == 1) {
                    // The cue fires once secondsLeft falls more than the random interval below the
                    // seconds at scheduling. Scheduled at 99 with interval 14, it fires when
                    // secondsLeft reaches 84.
                    if (comboCheckSeconds - comboCheckInterval > secondsLeft) {
                        scheduleComboCheck();
                        playSound(soundRoundStart);
                    }

                    updateFighter(player, opponent);
                    updateFighter(opponent, player);
                    if (secondsLeft <= 0 || player.energy <= 0 || opponent.energy <= 0) {
                        // A partial second already counted in roundElapsedMs is charged as a full
                        // second before scoring.
                        if (roundElapsedMs > 0L) {
                            --secondsLeft;
                        }

                        if (secondsLeft < 0) {
                            secondsLeft = 0;
                        }

                        // Seconds used go into totalRoundTime and each second left is worth 5
                        // points, so ending with 40 left adds 59 seconds and 200 points.
                        int roundTime = 99 - secondsLeft;
                        totalRoundTime += roundTime;
                        score += 5 * secondsLeft;
                        player.active = opponent.active = false;
                        player.projVisible = false;
                        opponent.projVisible = false;
                        player.defending = opponent.defending = false;
                        ++roundCount;
                        if (player.energy < 0) {
                            player.energy = 0;
                        }

                        if (opponent.energy < 0) {
                            opponent.energy = 0;
                        }

                        // Energy decides the round. The higher side gets action 14 and the lower
                        // 15; equal energy gives both action 2 and changes no counters beyond
                        // roundCount.
                        if (player.energy > opponent.energy) {
                            ++boutWins;
                            ++roundWins;
                            ++roundWinsThisFight;
                            player.setAction((byte) 14);
                            opponent.setAction((byte) 15);
                        } else if (opponent.energy > player.energy) {
                            ++boutLosses;
                            ++roundLosses;
                            ++roundLossesThisFight;
                            player.setAction((byte) 15);
                            opponent.setAction((byte) 14);
                        } else {
                            player.setAction((byte) 2);
                            opponent.setAction((byte) 2);
                        }

                        setState(4);
                    }

                    // Separates overlapping fighters. With boxes {x, w} of {0, 20} and {15, 20},
                    // overlap is (40 - |50 - 20|) / 2 = 5, so each is pushed 2 pixels opposite its
                    // facing; any overlap below 2 pushes by 1.
                    if (boxesOverlap(player.collisionBox, opponent.collisionBox)) {
                        int overlap = (player.collisionBox[2] + opponent.collisionBox[2] - Math.abs(2 * opponent.collisionBox[0] + opponent.collisionBox[2] - (2 * player.collisionBox[0] + player.collisionBox[2]))) / 2;
                        int push;
                        if (overlap < 2) {
                            push = 1;
                        } else {
                            push = overlap / 2;
                        }

                        player.slideX = 0;
                        opponent.slideX = 0;
                        player.moveTo(player.posX + (player.facingLeft ? push : -push));
                        opponent.moveTo(opponent.posX + (opponent.facingLeft ? push : -push));
                    }

                    Fighter.updateFacing(player, opponent);
                } else if (secondsLeft < 0) {
                    switch (state) {
                        case 2:
                            beginMatch();
                            return;
                        case 3:
                            startFight();
                            return;
                        case 4:
                            advanceRound();
                            return;
                    }
                }

                roundElapsedMs += now - roundTimerStamp;
                roundTimerStamp = now;
                // During the countdown's fourth second, bars refill by a twentieth of the maximum
                // per frame, and holding elapsed time at 900 ms stops the second from finishing
                // until both are full. Refilling 0 to 100 takes 20 frames.
                if (state == 2 && secondsLeft == 4 && (player.energy != player.maxEnergy || opponent.energy != opponent.maxEnergy)) {
                    roundElapsedMs = 900L;
                    player.energy += player.maxEnergy / 20;
                    if (player.energy > player.maxEnergy) {
                        player.energy = player.maxEnergy;
                    }

                    opponent.energy += opponent.maxEnergy / 20;
                    if (opponent.energy > opponent.maxEnergy) {
                        opponent.energy = opponent.maxEnergy;
                    }
                }

                boolean secondPassed = false;
                if (roundElapsedMs >= 1000L) {
                    secondPassed = true;
                }

                // Whole seconds leave roundElapsedMs and the remainder carries on; 2350 ms, for
                // example, takes 2 seconds and keeps 350.
                secondsLeft = (int) (secondsLeft - roundElapsedMs / 1000L);
                roundElapsedMs %= 1000L;
                if (secondPassed) {
                    if (state == 1) {
                        if (secondsLeft <= 5 && secondsLeft > 0) {
                            playSound(soundCountdown);
                        }
                    } else if (state == 2) {
                        if (secondsLeft > 0 && secondsLeft < 4) {
                            playSound(soundCountdownTick);
                        } else if (secondsLeft == 0) {
                            playSound(soundFight);
                        }
                    }
                }

                repaint();
                serviceRepaints();
            }

            frameStart = System.currentTimeMillis();
            // Aims for 100 ms per frame from the end of the last wait. 70 ms of work waits 30 ms,
            // and anything over 80 ms still waits the 20 ms minimum.
            sleepMillis = 100L - (frameStart - lastFrameEnd);
            if (sleepMillis <= 20L) {
                sleepMillis = 20L;
            }

            if (sleepMillis > 0L) {
                try {
                    synchronized(this) {
                        this.wait(sleepMillis);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lastFrameEnd = System.currentTimeMillis();
        }

    }

    /**
     * Central state switch. It banks fight time when leaving state 1 and applies the entry work of
     * the new state. It must run while both fighters exist for states 0, 2 and 4, which use them
     * unguarded.
     */
    private static void setState(int newState) {
        // Kept when the state stays, as showNotify does, so the versus screen keeps its logo.
        if (newState != state) {
            logoImage = null;
        }
        if (state == 1 && newState != 1) {
            roundElapsedMs += System.currentTimeMillis() - roundTimerStamp;
        }

        switch (newState) {
            case 0:
                // Releases the player's last key so a direction held when the menu opened does not
                // stay pressed after resuming.
                player.onKeyReleased(player.lastKey);
                menuSelection = 0;
                keyBuffer = 0;
                lastKeyTime = System.currentTimeMillis();
                break;
            case 1:
                try {
                    player.active = opponent.active = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                roundTimerStamp = System.currentTimeMillis();
                break;
            case 2:
                player.active = opponent.active = false;
                roundTimerStamp = System.currentTimeMillis();
                break;
            case 4:
                player.active = opponent.active = false;
                // The result display lasts three seconds before run() calls advanceRound.
                secondsLeft = 3;
                roundElapsedMs = 0L;
                roundTimerStamp = System.currentTimeMillis();
        }

        state = newState;
    }

    /**
     * Advances one fighter's projectile and applies its hit to the other. Only draw mode 2 moves
     * by projVelX and can hit; mode 3 expires after drawSpeed steps. A projectile is cleared once
     * it leaves the arena range.
     */
    public static void updateFighter(Fighter attacker, Fighter target) {
        if (attacker.projVisible) {
            ++attacker.drawPhase;
            if (attacker.drawMode == 2) {
                attacker.projX += attacker.projVelX;
            }

            if (attacker.projX <= arenaLeft || attacker.projX >= arenaRight + 128) {
                attacker.projVisible = false;
                attacker.drawMode = 0;
            }

            // Projectiles with draw mode 3 last drawSpeed steps, counted in drawPhase, and then
            // disappear without hitting anything.
            if (attacker.drawMode == 3 && attacker.drawPhase >= attacker.drawSpeed) {
                attacker.projVisible = false;
                attacker.drawMode = 0;
                return;
            }

            if (!target.active) {
                return;
            }

            // On contact, startThrow is called on the attacker and the target loses energy, its
            // current action is replaced by action 9, and its recovery values are set.
            if (attacker.projVisible && attacker.drawMode == 2 && boxesOverlap(attacker.getHitbox(), target.bodyBox)) {
                attacker.startThrow();
                if (target == player && !debugBoxes || target == opponent) {
                    int baseDamage;
                    if (attacker.projType != 1) {
                        baseDamage = 12;
                    } else {
                        baseDamage = 16;
                    }

                    int damage;
                    if (target == opponent) {
                        // Damage to the computer opponent is divided by level / 5 + 1: levels 0 to
                        // 4 take it whole and level 5 takes half, so 16 becomes 8, with a minimum
                        // of 1. Damage to the player scales with attacker level + 1 over target
                        // level + 1: 12 from level 3 to level 1 becomes 24.
                        damage = baseDamage / (target.level / 5 + 1);
                        if (damage <= 0) {
                            damage = 1;
                        }
                    } else {
                        damage = baseDamage * (attacker.level + 1) / (target.level + 1);
                    }

                    if (fixedDamageMode) {
                        if (target == opponent) {
                            damage = cpuFixedDamage;
                        } else {
                            damage = playerFixedDamage;
                        }
                    }

                    target.energy -= damage;
                    target.popAction();
                    target.recoverTime = 4;
                    target.cooldownBase = 2;
                    target.cooldownMax = 6;
                    target.prependAction((byte) 9);
                }
            }

        }
    }

    /**
     * Melee hit test with a base damage of 4, before combo override and level scaling in
     * applyAttack.
     */
    public static boolean checkHit(Fighter attacker, int[] hitBox) {
        return applyAttack(attacker, hitBox, 4);
    }

    /**
     * Resolves one melee hit from either fighter against the other. It tracks attack rhythm,
     * detects combos, subtracts scaled damage, sets the target's reaction, spawns a blood effect
     * and scores the player's hits. It returns whether the boxes touched.
     */
    public static boolean applyAttack(Fighter attacker, int[] hitBox, int damage) {
        boolean hit = false;
        Fighter target = null;
        if (attacker == player) {
            target = opponent;
        }

        if (attacker == opponent) {
            target = player;
        }

        if (!target.active) {
            return false;
        } else {
            long now = System.currentTimeMillis();
            // Attacks within one second of the previous one raise threat and keep the input
            // sequence; a longer pause clears both, so combos need steady timing.
            if (Math.abs(now - attacker.lastCalmTime) >= 1000L) {
                attacker.resetInput();
                attacker.threat = 0;
            } else {
                ++attacker.threat;
            }

            attacker.lastCalmTime = now;
            if (target != null) {
                if (boxesOverlap(hitBox, target.bodyBox)) {
                    hit = true;
                    // When the target's current action is 1 or 10 and the attacker's is neither 6
                    // nor 13, the hit is turned aside: no energy is lost, the attacker's input is
                    // cleared and the target is given action 10.
                    if (attacker.actions[0] != 6 && attacker.actions[0] != 13 && (target.actions[0] == 1 || target.actions[0] == 10)) {
                        attacker.resetInput();
                        playSound(soundSpecialHit);
                        target.prependAction((byte) 10);
                    } else {
                        // A target at its level's full aggression drops to a tenth of it when hit,
                        // and the time is stamped in lastAggroTime.
                        if (target.aggression == Fighter.aggressionByLevel[target.level]) {
                            target.aggression = Fighter.aggressionByLevel[target.level] / 10;
                            target.lastAggroTime = now;
                        }

                        attacker.pushInput(attacker.actions[0]);
                        // Recovery length depends on the attack: actions 3 and 4 use cooldownBase,
                        // others use recoverTime, and any hit after the first in a sequence uses
                        // cooldownMax.
                        if (attacker.actions[0] != 3 && attacker.actions[0] != 4) {
                            target.recoverLimit = target.recoverTime;
                        } else {
                            target.recoverLimit = target.cooldownBase;
                        }

                        if (attacker.inputCount > 1) {
                            target.recoverLimit = target.cooldownMax;
                        }

                        // A completed combo overrides the base damage with Fighter.comboDamage,
                        // sets the caption text for the attacker's side, and clears the input so
                        // the next combo starts fresh.
                        int combo = attacker.findComboEnd();
                        if (combo != -1) {
                            target.recoverLimit = target.recoverTime;
                            damage = Fighter.comboDamage[combo];
                            comboTitle = comboNames[combo];
                            comboSequence = comboRecipes[combo];
                            attacker.resetInput();
                            if (attacker == player) {
                                showComboP1 = true;
                                comboTextTimeP1 = now;
                            } else {
                                showComboP2 = true;
                                comboTextTimeP2 = now;
                            }
                        }

                        if (target == player && !debugBoxes || target == opponent) {
                            int dealt;
                            if (target == opponent) {
                                dealt = damage / (target.level / 5 + 1);
                                if (dealt <= 0) {
                                    dealt = 1;
                                }
                            } else {
                                dealt = damage * (attacker.level + 1) / (target.level + 1);
                            }

                            if (fixedDamageMode) {
                                if (target == opponent) {
                                    dealt = cpuFixedDamage;
                                } else {
                                    dealt = playerFixedDamage;
                                }
                            }

                            target.energy -= dealt;
                            target.popAction();
                            // Action 4 knocks the target into action 11 when its recovery is the
                            // full recoverTime, otherwise into action 9. Each fourth hit from
                            // action 3 gives action 20 instead of 9.
                            if (attacker.actions[0] == 4) {
                                if (target.recoverLimit == target.recoverTime) {
                                    target.prependAction((byte) 11);
                                } else {
                                    target.prependAction((byte) 9);
                                }
                            } else {
                                if (attacker.actions[0] == 3) {
                                    target.comboHits++;
                                    if (target.comboHits >= 4) {
                                        target.comboHits = 0;
                                        target.prependAction((byte) 20);
                                    } else {
                                        target.prependAction((byte) 9);
                                    }
                                } else {
                                    target.prependAction((byte) 9);
                                }

                                // Blood is placed on the target's side toward its facing: 20
                                // pixels in for kind 1 and 15 pixels in, 5 lower, for kind 0,
                                // level with the bottom of the hit box.
                                if (target.kind == 1) {
                                    addEffect(target.bodyBox[0] + (target.facingLeft ? 20 : target.bodyBox[2] - 20), hitBox[1] + hitBox[3], target.facingLeft, 1);
                                } else {
                                    addEffect(target.bodyBox[0] + (target.facingLeft ? 15 : target.bodyBox[2] - 15), hitBox[1] + hitBox[3] + 5, target.facingLeft, 0);
                                }
                            }
                        }

                        // Only the player scores. A plain hit earns points by action (10, 20, 40
                        // or 70) and a combo earns 20, 50 or 100 by its index instead.
                        if (attacker == player) {
                            if (combo == -1) {
                                switch (attacker.actions[0]) {
                                    case 3:
                                    case 4:
                                    case 18:
                                    case 19:
                                        score += 10;
                                        break;
                                    case 6:
                                        score += 20;
                                        break;
                                    case 12:
                                        score += 40;
                                        break;
                                    case 13:
                                        score += 70;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (combo) {
                                    case 0:
                                        score += 20;
                                        break;
                                    case 1:
                                        score += 50;
                                        break;
                                    case 2:
                                        score += 100;
                                }
                            }
                        }
                    }
                } else {
                    attacker.resetInput();
                }
            }

            return hit;
        }
    }

    /**
     * Boxes are {x, y, width, height}; a null box or one without exactly four values never
     * overlaps.
     */
    public static boolean boxesOverlap(int[] first, int[] second) {
        if (first != null && second != null) {
            if (first.length == 4 && second.length == 4) {
                return rectsOverlap(first[0], first[0] + first[2], first[1], first[1] + first[3], second[0], second[0] + second[2], second[1], second[1] + second[3]);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Grows each box on all sides by half the margin, giving the odd pixel to the second. A margin
     * of 3 grows the first box by 1 and the second by 2 per side.
     */
    public static boolean boxesOverlapMargin(int[] first, int[] second, int margin) {
        int firstGrow = margin / 2;
        int secondGrow = margin / 2 + margin % 2;
        return boxesOverlap(new int[] { first[0] - firstGrow, first[1] - firstGrow, first[2] + firstGrow * 2, first[3] + firstGrow * 2 }, new int[] { second[0] - secondGrow, second[1] - secondGrow, second[2] + secondGrow * 2, second[3] + secondGrow * 2 });
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping: a right edge at 10 and a
     * left edge at 10 pass. Each axis checks both ends of each span against the other span, which
     * also covers containment.
     */
    public static boolean rectsOverlap(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2) {
        boolean overlapX = false;
        boolean overlapY = false;
        if (left1 <= left2 && right1 >= left2) {
            overlapX = true;
        }

        if (left1 <= right2 && right1 >= right2) {
            overlapX = true;
        }

        if (left2 <= left1 && right2 >= left1) {
            overlapX = true;
        }

        if (left2 <= right1 && right2 >= right1) {
            overlapX = true;
        }

        if (top1 <= top2 && bottom1 >= top2) {
            overlapY = true;
        }

        if (top1 <= bottom2 && bottom1 >= bottom2) {
            overlapY = true;
        }

        if (top2 <= top1 && bottom2 >= top1) {
            overlapY = true;
        }

        if (top2 <= bottom1 && bottom2 >= bottom1) {
            overlapY = true;
        }

        return overlapY && overlapX;
    }

    public static void clearImages() {
        bloodSprite = null;
        predMapImage = null;
        alienMapImage = null;
        predIcon = null;
        alienIcon = null;
        portraits = null;
        mapImages[0] = null;
        mapImages[1] = null;
    }

    /**
     * Loads sprites, icons and portraits after the arena is drawn. An IOException leaves the
     * remaining images unset, and the HUD rows are then placed below the predator icon.
     */
    public static void loadImages() {
        try {
            predMapImage = Image.createImage("/pred_map.png");
            alienMapImage = Image.createImage("/alien_map.png");
            mapImages[0] = alienMapImage;
            mapImages[1] = predMapImage;
            predIcon = Image.createImage("/icon_pred.png");
            alienIcon = Image.createImage("/icon_alien.png");
            portraits = new MapRenderer();
            bloodSprite = Image.createImage("/blood.png");
            bloodWidth = bloodSprite.getWidth();
            bloodHeight = bloodSprite.getHeight();
        } catch (IOException e) {
        }

        // The bars sit 6 pixels below the icon's height and the seconds counter one row above the
        // bars.
        healthBarY = 6 + predIcon.getHeight();
        countdownY = healthBarY - 1;
    }

    /**
     * Stores the current seconds and picks a gap of 10 to 20 seconds, since the absolute remainder
     * of nextInt() by 11 is 0 to 10.
     */
    private static void scheduleComboCheck() {
        comboCheckSeconds = secondsLeft;
        comboCheckInterval = 10 + Math.abs(random.nextInt() % 11);
    }

    /**
     * Plays a sound only while sound is enabled, the game is not paused, and getState() of sounds
     * 9 and 12 is not 0. It stops every sound first, so only one plays at a time.
     */
    public static void playSound(int index) {
        if (soundEnabled && !paused && sounds[soundRoundStart].getState() != 0 && sounds[soundComboCue].getState() != 0) {
            stopSounds();
            sounds[index].play(1);
        }

    }

    public static void stopSounds() {
        for (int index = 0; index < sounds.length; ++index) {
            sounds[index].stop();
        }

    }

    /**
     * Clamps a stored level to 0 to 10, the same bounds advanceRound keeps.
     */
    private static int clampLevel(int level) {
        if (level < 0) {
            level = 0;
        }

        if (level >= 11) {
            level = 10;
        }

        return level;
    }

    /**
     * Reads the first record as four levels, five score/name pairs and the sound flag, in the
     * order saveRecords writes them. Any failure, including a missing store since it is opened
     * without creation, restores the defaults.
     */
    public static final void loadRecords() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("avprms", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            ByteArrayInputStream bytes = new ByteArrayInputStream(records.nextRecord());
            DataInputStream in = new DataInputStream(bytes);
            predatorBestLevel = clampLevel(in.readInt());
            alienBestLevel = clampLevel(in.readInt());
            predatorRecord = clampLevel(in.readInt());
            alienRecord = clampLevel(in.readInt());

            for (int index = 0; index < 5; ++index) {
                highScores[index] = in.readInt();
                highScoreNames[index] = in.readUTF();
            }

            soundEnabled = in.readBoolean();
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            closeStore(store);
            store = null;
            alienBestLevel = 0;
            predatorBestLevel = 0;
            alienRecord = 0;
            predatorRecord = 0;
            soundEnabled = true;

            for (int index = 0; index < 5; ++index) {
                highScores[index] = defaultScores[index];
                highScoreNames[index] = defaultNames[index];
            }
        }

    }

    /**
     * Deletes and recreates the store so it holds exactly one record, the one loadRecords reads
     * first. The write order of the fields must match loadRecords.
     */
    public static final void saveRecords() {
        RecordStore store = null;

        try {
            RecordStore.deleteRecordStore("avprms");
        } catch (Exception e) {
        }

        try {
            store = RecordStore.openRecordStore("avprms", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(predatorBestLevel);
            out.writeInt(alienBestLevel);
            out.writeInt(predatorRecord);
            out.writeInt(alienRecord);

            for (int index = 0; index < 5; ++index) {
                out.writeInt(highScores[index]);
                out.writeUTF(highScoreNames[index]);
            }

            out.writeBoolean(soundEnabled);
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            closeStore(store);
            store = null;
            e.printStackTrace();
        }

    }

    /**
     * A store left open could not be deleted by saveRecords, so a failed read or write closes it.
     */
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Halves the side's best level to pick the stage and the name shown for the player. Level 7
     * gives stage 3: "Squad leader" for side 1 and "Guard" for side 0.
     */
    public static void selectStage(byte side) {
        selectedStage = (side == 0 ? alienBestLevel : predatorBestLevel) >> 1;
        if (side == 0) {
            fighterName = alienNames[selectedStage];
        } else {
            fighterName = rankNames[selectedStage];
        }

    }
}
