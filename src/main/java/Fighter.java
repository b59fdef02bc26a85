/*
 * Simulates one fighter in a two-fighter game. A short action queue is filled by key presses for
 * the player or by updateAI for the computer opponent, and update advances the running state
 * (actions[0]) by one frame. Queue methods such as popAction and clearActions call
 * onActionChanged, which resets the per-state flags and picks the animation, timers and speeds for
 * the new state. Body, push and attack boxes are rebuilt from posX, posY, facingLeft and kind, and
 * FightCanvas tests them against the other fighter, which is found through the static
 * FightCanvas.player and FightCanvas.opponent. render advances stateTimer, so the 100 and 200
 * marks that update waits for only move as frames are drawn.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Ground level is the y value 124: posY below it means airborne, and update clamps posY back to
 * it. The visible window is 128 pixels wide, starting at FightCanvas.cameraX.
 */
public class Fighter {
	private static final int[] hitOffsetsB = { 0, 35 };
	private static final int[] hitOffsetsA = { 0, 35 };
	/**
	 * Per kind, {x offset from the body box, width} of collisionBox in the normal pose. Both kinds
	 * use a 35-wide box that starts at the body box edge.
	 */
	private static final int[][] hitOffsets = { hitOffsetsA, hitOffsetsB };

	public static final int[] attackOffsetsA = { 0, 0, 20, 49 };
	public static final int[] attackOffsetsB = { 0, 0, 22, 49 };

	public static final int[][] attackOffsets = { attackOffsetsA, attackOffsetsB };

	/**
	 * Combos are sequences of action codes 3 and 4. Combo index i can be used only when level is
	 * at least i + 1, or by the player in debug mode. comboC's six entries set the size of
	 * inputBuffer.
	 */
	public static final byte[] comboA = { 3, 4, 3 };
	public static final byte[] comboB = { 3, 3, 3, 4 };
	public static final byte[] comboC = { 3, 4, 4, 3, 3, 4 };
	public static final byte[][] combos = { comboA, comboB, comboC };

	/** コンボ入力バッファ */
	private byte[] inputBuffer = { 0, 0, 0, 0, 0, 0 };

	/** 最後に押されたキーコード */
	public int lastKey = 0;
	/** 次のキー入力を受け付けるかどうかのフラグ（同じキーを離すと真になる） */
	public boolean keyReady = true;

	/** 直近のキー入力履歴（1入力につき8ビット） */
	private long keyBits;

	/**
	 * Time of the previous accepted press. A gap of 750 ms or more clears keyBits, so a
	 * multi-press sequence has to be typed quickly.
	 */
	private long lastKeyTime;

	/** アクションキュー（0番が現在のアクション） */
	public byte[] actions = new byte[4];

	/**
	 * addAction caps this at actions.length - 1, which is 3, so actions[actionCount] is always a
	 * valid index for the shifting loops in popAction and removeAction. Entering action 5 sets it
	 * to -1 for a moment; the increment in addAction or the check in popAction brings it back to
	 * 0.
	 */
	public int actionCount;

	/** コンボ入力の現在文字数 */
	public int inputCount;

	/** コンボ完成の一歩手前まで入力したかどうかのフラグ */
	public boolean comboAlmostDone;

	/**
	 * Set together with comboAlmostDone when the buffer is one input short of a combo. No method
	 * here clears it.
	 */
	public boolean iconVisible;

	/** 現在の攻撃の判定が済んだかどうかのフラグ */
	boolean hitRegistered;

	/** アニメーション再生スピード */
	private int stepSpeed;

	/** 移動範囲の制限に使う半幅 */
	public int halfWidth;

	/** アニメーションの経過カウンタ */
	public int stateTimer;

	/**
	 * Set to 0 on the enemy each time this fighter's input buffer is reset.
	 */
	public int comboHits;

	/**
	 * The opponent's AI compares the player's value with 4 and 15. adjustAggression lowers it by
	 * 2, with a floor of 0. update sets it to 0 once a second has passed since lastCalmTime,
	 * unless this fighter is the active AI.
	 */
	public int threat;

	/**
	 * Counts grounded idle frames, up to 50. After that, update restores one energy point per
	 * frame.
	 */
	private int idleTicks;

	/** 操作を受け付けるかどうかのフラグ */
	public boolean active;

	/** ステート内の経過フレーム */
	private int actionTicks;

	/**
	 * Projectile box {x offset from posX, top y, width, height}. Kind 0 uses it for action 12.
	 */
	public static final int[] boxSizes = { 33, 72, 16, 7 };
	/**
	 * Per kind: row 0 builds weaponBox and row 1 builds secondBox. Each row is {forward offset
	 * from x, height above posY, width, height}.
	 */
	public static final int[][] attackOffsetsBoxesA = { { 28, 48, 17, 5 },
			{ 37, 41, 7, 15 } };
	public static final int[][] attackOffsetsBoxesB = { { 15, 50, 21, 5 },
			{ 14, 39, 7, 10 } };

	public static final int[][][] attackBoxOffsets = { attackOffsetsBoxesA,
			attackOffsetsBoxesB };

	public static final int[] comboDamage = { 8, 12, 16 };

	private static final int[] cycleFrames = { 0, 1, 2 };
	private static final int[] pingPongFrames = { 0, 1, 2, 1 };

	/** 体のあたり判定ボックス */
	public int[] bodyBox;

	/** 相手との押し合い判定ボックス */
	public int[] collisionBox = { 0, 0, 0, 0 };
	/**
	 * Box that action 3 checks for a hit. The AI also uses it to judge reach.
	 */
	public int[] weaponBox;

	/**
	 * Box that action 4 checks for a hit.
	 */
	public int[] secondBox;
	/**
	 * Rebuilt by updateGrabBox only when action 6 strikes or when the AI checks an incoming grab.
	 */
	private int[] grabBox = { 0, 0, 0, 0 };
	private static final int[] grabOffsetsB = { 35, -9, 15, 7 };
	private static final int[] grabOffsetsA = { 45, -9, 15, 7 };
	/**
	 * Per kind {forward offset, y offset added to posY, width, height}. For kind 0 facing right on
	 * the ground, the box is at x posX + 45, y 115, and is 15 by 7.
	 */
	private static final int[][] grabOffsets = { grabOffsetsA, grabOffsetsB };
	/**
	 * Width 20 and height 8 stay fixed. updateRangeBox places it 40 pixels ahead of posX and 50
	 * pixels above posY.
	 */
	public int[] rangeBox = { 0, 0, 20, 8 };
	private static final int[] specialOffsetsB = { -15, 30, 30, 25 };
	private static final int[] specialOffsetsA = { -35, 40, 45, 25 };
	/**
	 * Per kind, the body box used during actions 18 and 19. For kind 0 facing right on the ground,
	 * it spans x posX - 35 to posX + 10, with its top at y 84.
	 */
	private static final int[][] specialOffsets = { specialOffsetsA,
			specialOffsetsB };
	/**
	 * Rebuilt by updateKickBox for actions 18 and 19. decideDefense also reads it on the other
	 * fighter.
	 */
	public int[] kickBox = { 0, 0, 0, 0 };
	private static final int[][] kickOffsetsB = {
			{ 90, 20, 30, 10 }, { 15, -24, 25, 9 } };
	private static final int[][] kickOffsetsA = { { 60, 10, 10, 10 },
			{ 12, -24, 36, 9 } };
	/**
	 * updateKickBox reads only row 1 of each kind's pair.
	 */
	private int[][][] kickOffsets = { kickOffsetsA, kickOffsetsB };

	public static final int[] counterMovesA = { 57, 60, 10 };
	public static final int[] counterMovesB = { 24, 44, 8 };
	public static final int[][] counterMoves = { counterMovesA, counterMovesB };
	public static final int[] idleRange = { 0, 63, 6 };
	public static final int[] stanceRange = { 0, 40, 6 };
	public static final int[] hurtBox = { 45, 44, 8 };
	public static final int[] stanceA = { 0, 52, 4 };
	public static final int[] stanceB = { 0, 47, 4 };
	public static final int[] stanceC = { 0, 45, 4 };
	public static final int[] stanceD = { 0, 40, 4 };
	public static final int[] stanceE = { 35, 40, 8 };
	public static final int[] stanceF = { 70, 60, 10 };
	public static final int[] stanceG = { 30, 44, 8 };
	public int reactionMax = 60;
	public int reactionMin = 10;
	/**
	 * Left edge of the body box relative to posX when facing right. updateBoxes mirrors it when
	 * facing left.
	 */
	public int bodyOffsetX;
	/**
	 * It is subtracted, so the body box top sits 29 pixels below posY minus the height.
	 */
	public int bodyOffsetY = -29;
	public int bodyWidth;
	/**
	 * Height used instead of bodyHeight while the airborne flag is set. This gives a shorter body
	 * box.
	 */
	public int crouchHeight;
	public int bodyHeight;
	/** AI行動パターン番号 */
	public int patternIndex;
	/**
	 * Index into patternTable[patternIndex]. It points at the step code that updateAI runs.
	 */
	public int patternStep;
	private int maxRange;
	/** パターンタイマー、パターンが更新される度にリセットされます */
	public int patternTicks;
	public int thinkDelay;

	/**
	 * Raised on entering actions 9, 11 and 20.
	 */
	public int stateCount;
	/**
	 * Counter used by pattern step 7.
	 */
	public int waitTicks;
	/**
	 * Counts grounded AI frames. Pattern step 11 fires only after 100 of them.
	 */
	public int stuckTicks;
	/**
	 * While 0 or more, it counts up to retreatLimit and pattern steps are skipped. At -1, patterns
	 * run. -2 is set just before the +1 that follows a firing.
	 */
	public int retreatTicks;
	/**
	 * Drawn from 15 to 29 in init and again after each firing.
	 */
	public int retreatLimit;
	public long lastCalmTime;
	/**
	 * aggression goes back to its level default one second after this time.
	 */
	public long lastAggroTime;
	/** 歩きの移動量 */
	public int moveStep;
	/**
	 * Divisor for the walk animation step: 100 / 1 + 1 = 101 per render.
	 */
	private int walkSpeed = 1;
	/**
	 * Divisor for the idle and crouch animation step: 100 / 2 + 1 = 51 per render.
	 */
	private int idleSpeed = 2;
	/** Y軸上の速度 */
	public int velY;
	/**
	 * Horizontal move added each update through moveTo. It is reset to 0 on landing, which also
	 * ends action 19.
	 */
	public int dashX;
	/**
	 * Slide pushed away from the facing direction. Each update brings it 2 closer to 0 before
	 * applying it.
	 */
	public int slideX;
	/**
	 * After a punch reaches its hit frame, stepSpeed becomes 100 / punchSpeed + 1.
	 */
	public int punchSpeed = 1;
	public int kickSpeed = 1;
	/**
	 * Length of action 9. recoverLimit copies it each time action 9 ends.
	 */
	public int recoverTime;
	public int cooldownBase;
	public int cooldownMax;
	public int recoverLimit;
	/**
	 * Doubled to 4 for kind 0 in the constructor.
	 */
	public int hp = 2;
	/** 体力 */
	public int energy;
	/**
	 * Cap for the idle regeneration. init sets it from the starting energy.
	 */
	int maxEnergy;
	/**
	 * After the grab strikes, the animation step becomes 100 / 2 + 1 = 51.
	 */
	public int chargeSpeed = 2;
	/**
	 * Must be 0 or 1. The per-kind tables have two rows, and init already indexes them through
	 * refreshBoxes.
	 */
	public int kind;
	/**
	 * Indexes the ByLevel tables, which have six entries, so it must be 0 to 5. It also unlocks
	 * combos and special moves.
	 */
	public int level;
	/** 空中にいるかどうかのフラグ */
	private boolean airborne;
	/**
	 * Sets the first animation step of actions 3 and 4: 100 / 3 + 1 = 34, or 100 / 6 + 1 = 17.
	 */
	public int attackCooldown = 3;

	/**
	 * A null stage selects the alternative speed constants in the constructor and skips
	 * updateCamera in moveTo.
	 */
	private FightCanvas stage;

	/**
	 * In adjustAggression, a roll of 0 to 99 at or above this value picks the slower attack setup.
	 * At level 0 the value is 30, so the slow setup wins 70 times in 100.
	 */
	public static final int[] rushByLevel = { 30, 41, 52, 63, 79,
			85 };
	public static final int[] lowHpLimits = { 50, 40, 35, 30, 25,
			20 };

	/**
	 * Each row is a pattern of step codes that the switch in updateAI runs. A row ends when
	 * patternStep passes its length, and pickNewPattern then draws another row.
	 */
	public static final int[][] patternTable = {
			{ 0, 14, 14, 14, 14, 14, 14 }, { 0, 14, 14, 14 },
			{ 0, 14, 14, 14 }, { 0, 14, 14, 14, 14 }, { 0, 14, 14, 14 },
			{ 11 }, { 14 }, { 10 }, { 13 }, { 0, 14 }, { 12 }, { 3 }
	};
	/**
	 * Index drawn uniformly, so 4 is picked 4 times in 8.
	 */
	public int[] delayChoices = { 2, 3, 3, 4, 4, 4, 4, 5 };
	public Random rng = new Random();
	/**
	 * Percent thresholds compared with rolls of 0 to 99, indexed by level.
	 */
	public static final int[] aggressionByLevel = { 20, 25, 30, 40, 55, 75 };
	public static final int[] threatByLevel = { 60, 65, 70, 80, 90, 100 };
	public static final int[] reactByLevel = { 35, 45, 58, 70, 80, 90 };
	/** 現在の攻撃性 */
	public int aggression;
	/** 防御行動中なら真です */
	public boolean defending;

	public boolean introDone;

	public boolean turnDone;

	/**
	 * Update frames to wait before the strike of actions 6, 13 (kind 0), 18 and 19.
	 */
	private int delayTicks;
	/**
	 * Animation id passed to MapRenderer.drawTiles. setAnimState is the only setter, and it
	 * restarts stateTimer.
	 */
	private short animState;
	public boolean facingLeft;
	private int baseRange;

	/**
	 * Time of the last jump-over escape, which can repeat only after 15 seconds.
	 */
	private long lastAttackTime;

	public int posX;

	public int posY;

	/**
	 * Projectile world x. getHitbox and the draw methods read it.
	 */
	public int projX;

	public int projVelX;

	/**
	 * Absolute y of the projectile box top. The projectile drawing also uses it as its y.
	 */
	public int hitTop;

	/**
	 * Projectile animation counter. It steps by 100, so it alternates between two frames.
	 */
	public int animPhase;

	public boolean projFacingLeft;

	/**
	 * 0 for kind 1's action 12, 1 for kind 1's action 13, 2 for kind 0's action 12. drawProjectile
	 * picks its tiles from this value.
	 */
	public int projType;

	/**
	 * Kind 1 projectile geometry, laid out like boxSizes. Row 0 is for action 12 and row 1 for
	 * action 13.
	 */
	public static final int[][] hitboxTable = {
			{ 18, 70, 14, 6 }, { 9, 72, 7, 5 }
	};

	public static final int[] hurtSizes = { 15, 19 };

	public int hitWidth;

	public int hitExtra;

	public int hitOffsetX;

	/**
	 * Keeps action 12 from spawning more than once. onActionChanged clears it on every state
	 * change.
	 */
	private boolean projSpawned;

	/**
	 * While set, canUseMove refuses action 12, and action 13 for kind 1. Actions 14 and 15 clear
	 * it.
	 */
	public boolean projVisible;

	/**
	 * Cleared by actions 6, 13 and 19, and by the action 12 spawn. update sets it again after 50
	 * frames, counted in recoverCounter.
	 */
	public boolean canAct;

	public int recoverCounter;

	public int drawPhase;

	public int drawSpeed;

	/**
	 * 0 draws nothing, 1 draws the flight frames, 2 the flash, 3 the throw. Each drawProjectile
	 * type moves from 1 to 2 after its frames.
	 */
	public int drawMode;

	/**
	 * Shared result array. Each getHitbox call overwrites it, so callers must read it before
	 * calling again.
	 */
	public int[] hitboxOut = new int[4];

	public int patternStepA;

	/**
	 * Set once pattern step 14 queues an attack. It stays set until the next state change, so the
	 * step does not queue another attack over the running one.
	 */
	private boolean fallbackUsed;

	/**
	 * Static, so both fighters share it. updateAI clears it, and decideDefense sets it when a
	 * player's air kick is about to connect.
	 */
	private static boolean anyHit;

	/**
	 * True only while idle or walking on the ground with no vertical speed. updateAI sets it each
	 * frame.
	 */
	private boolean rangeOk;

	public Fighter(int x, int y, int kind,
			boolean facingLeft, int energy, FightCanvas stage) {
		// A non-null stage gives attackCooldown 3 (first step 34) and recovery 6; a null stage
		// gives cooldown 6 (step 17) and recovery 4.
		if (stage != null) {
			this.attackCooldown = 3;
			this.punchSpeed = 1;
			this.kickSpeed = 1;

			this.recoverTime = 6;
			this.cooldownBase = 4;
			this.cooldownMax = 12;
		} else {
			this.attackCooldown = 6;
			this.punchSpeed = 2;
			this.kickSpeed = 2;

			this.recoverTime = 4;
			this.cooldownBase = 2;
			this.cooldownMax = 6;
		}

		this.kind = kind;

		this.moveStep = 4;
		this.velY = 0;

		switch (kind) {
			default:
				break;
			case 0:
				this.maxRange = 60;
				this.baseRange = 35;
				this.bodyOffsetX = -13;
				this.crouchHeight = 68;
				this.bodyHeight = 80;
				this.bodyWidth = 35;

				this.hitTop = 100;
				// kind 0 ends with hp 4.
				this.hp *= 2;

				this.hitOffsetX = 0;
				this.hitWidth = 18;
				break;
			case 1:
				this.maxRange = 40;
				this.baseRange = 35;
				this.bodyOffsetX = -22;
				this.crouchHeight = 68;
				this.bodyHeight = 75;
				this.bodyWidth = 35;

				this.hitTop = 100;

				this.hitOffsetX = 0;
				this.hitWidth = 19;
				break;
		}

		// The boxes must exist before init, because init calls refreshBoxes, which writes into
		// them.
		this.bodyBox = new int[4];

		this.weaponBox = new int[4];

		this.secondBox = new int[4];
		init(x, y, facingLeft, energy, stage);
	}

	public void init(int x, int y,
			boolean facingLeft, int energy, FightCanvas stage) {
		resetInput();
		this.introDone = false;
		this.turnDone = false;

		this.comboAlmostDone = false;

		this.patternIndex = 0;
		this.patternStep = 0;
		this.patternTicks = 0;

		// At construction, level is still 0, so the level 0 aggression is used.
		this.aggression = aggressionByLevel[this.level];

		this.recoverLimit = this.recoverTime;
		this.comboHits = 0;
		this.threat = 0;
		this.defending = false;
		this.hitRegistered = false;
		this.fallbackUsed = false;
		this.stateCount = 0;
		this.waitTicks = 0;
		this.stuckTicks = 0;
		this.retreatTicks = 0;
		this.retreatLimit = 0;

		this.idleTicks = 0;
		this.projVisible = false;
		this.canAct = true;
		this.drawMode = 0;
		this.airborne = false;

		this.stage = stage;

		this.posX = x;

		this.posY = y;

		this.velY = 0;
		this.slideX = 0;
		this.dashX = 0;
		this.keyBits = 0L;

		this.actionCount = 0;

		this.actions[0] = 0;

		// The idle pose is set directly. onActionChanged is not run, so stepSpeed keeps its
		// previous value.
		setAnimState((short) 12);

		this.thinkDelay = delayChoices[Math.abs(this.rng.nextInt())
				% delayChoices.length];

		// Random limit from 15 to 29. With retreatTicks at 0, patterns stay off for that many
		// grounded frames after init.
		this.retreatLimit = 15 + Math.abs(this.rng.nextInt()) % 15;
		this.facingLeft = facingLeft;

		this.energy = energy;
		this.maxEnergy = energy;

		refreshBoxes();

		// Dating the last escape 10 seconds back means the 15-second wait for a jump-over ends 5
		// seconds after init.
		this.lastAttackTime = System.currentTimeMillis() - 10000L;
	}

	/**
	 * With posX 100 facing right, the box covers x 140 to 160. Facing left, it covers 40 to 60.
	 * Its top is 50 above posY.
	 */
	private void updateRangeBox() {
		this.rangeBox[0] = this.posX
				+ (this.facingLeft ? (-40 - this.rangeBox[2])
						: 40);

		this.rangeBox[1] = this.posY - 50;
	}

	/**
	 * Builds every box for a candidate x but the current posY, so callers can test a move before
	 * committing it. moveTo then rebuilds the boxes at the final x.
	 */
	public void updateBoxes(int x) {
		int height = this.bodyHeight;

		// For kind 0, the standing body box on the ground runs from y 124 - 80 + 29 = 73 with
		// height 50. With the airborne flag it starts at 85 with height 38.
		if (this.airborne) {
			height = this.crouchHeight;
		}
		if (this.facingLeft) {
			// Actions 18 and 19 swap in the specialOffsets body, and the push box takes that
			// body's x and width.
			if ((this.actions[0] == 18) || (this.actions[0] == 19)) {
				this.bodyBox[0] = x - specialOffsets[this.kind][0]
						- specialOffsets[this.kind][2];

				this.bodyBox[1] = this.posY
						- specialOffsets[this.kind][1];

				this.bodyBox[2] = specialOffsets[this.kind][2];

				this.bodyBox[3] = specialOffsets[this.kind][3];

				this.collisionBox[0] = this.bodyBox[0];

				this.collisionBox[2] = this.bodyBox[2];
			} else {
				// Mirror of the facing-right case. For kind 0, the body spans posX - 13 to posX +
				// 22 facing right and posX - 22 to posX + 13 facing left.
				this.bodyBox[0] = x - this.bodyOffsetX - this.bodyWidth;

				this.bodyBox[1] = this.posY - height - this.bodyOffsetY;

				this.bodyBox[2] = this.bodyWidth;

				this.bodyBox[3] = height - 30;

				this.collisionBox[2] = hitOffsets[this.kind][1];

				this.collisionBox[0] = x - this.bodyOffsetX
						- this.collisionBox[2] - hitOffsets[this.kind][0];
			}

			// Attack boxes mirror the same way: the left edge is x minus the offset minus the
			// width.
			this.weaponBox[0] = x - attackBoxOffsets[this.kind][0][0]
					- attackBoxOffsets[this.kind][0][2];

			this.weaponBox[1] = this.posY - attackBoxOffsets[this.kind][0][1];

			this.weaponBox[2] = attackBoxOffsets[this.kind][0][2];

			this.weaponBox[3] = attackBoxOffsets[this.kind][0][3];

			this.secondBox[0] = x - attackBoxOffsets[this.kind][1][0]
					- attackBoxOffsets[this.kind][1][2];

			this.secondBox[1] = this.posY - attackBoxOffsets[this.kind][1][1];

			this.secondBox[2] = attackBoxOffsets[this.kind][1][2];

			this.secondBox[3] = attackBoxOffsets[this.kind][1][3];
		} else {
			if ((this.actions[0] == 18) || (this.actions[0] == 19)) {
				this.bodyBox[0] = x + specialOffsets[this.kind][0];

				this.bodyBox[1] = this.posY - specialOffsets[this.kind][1];

				this.bodyBox[2] = specialOffsets[this.kind][2];

				this.bodyBox[3] = specialOffsets[this.kind][3];

				this.collisionBox[0] = this.bodyBox[0];

				this.collisionBox[2] = this.bodyBox[2];
			} else {
				this.bodyBox[0] = x + this.bodyOffsetX;

				this.bodyBox[1] = this.posY - height - this.bodyOffsetY;

				this.bodyBox[2] = this.bodyWidth;

				this.bodyBox[3] = height - 30;

				this.collisionBox[0] = this.bodyBox[0]
						+ hitOffsets[this.kind][0];

				this.collisionBox[2] = hitOffsets[this.kind][1];
			}

			this.weaponBox[0] = x + attackBoxOffsets[this.kind][0][0];

			this.weaponBox[1] = this.posY - attackBoxOffsets[this.kind][0][1];

			this.weaponBox[2] = attackBoxOffsets[this.kind][0][2];

			this.weaponBox[3] = attackBoxOffsets[this.kind][0][3];

			this.secondBox[0] = x + attackBoxOffsets[this.kind][1][0];

			this.secondBox[1] = this.posY - attackBoxOffsets[this.kind][1][1];

			this.secondBox[2] = attackBoxOffsets[this.kind][1][2];

			this.secondBox[3] = attackBoxOffsets[this.kind][1][3];
		}

		// The push box always shares the body box's vertical span.
		this.collisionBox[1] = this.bodyBox[1];

		this.collisionBox[3] = this.bodyBox[3];
	}

	public void refreshBoxes() {
		updateBoxes(this.posX);
	}

	/**
	 * The box lies ahead of posX. Facing left, its right edge sits offset pixels left of posX.
	 */
	private void updateGrabBox() {
		this.grabBox[0] = this.posX
				+ (this.facingLeft ? -grabOffsets[this.kind][0]
						- grabOffsets[this.kind][2]
						: grabOffsets[this.kind][0]);

		this.grabBox[1] = this.posY + grabOffsets[this.kind][1];

		this.grabBox[2] = grabOffsets[this.kind][2];

		this.grabBox[3] = grabOffsets[this.kind][3];
	}

	/**
	 * Forward offset from posX, y offset added to posY.
	 */
	private void updateKickBox() {
		int sideIndex = 1;

		this.kickBox[0] = this.posX
				+ (this.facingLeft ? (-kickOffsets[this.kind][sideIndex][0]
						- kickOffsets[this.kind][sideIndex][2])
						: kickOffsets[this.kind][sideIndex][0]);

		this.kickBox[1] = this.posY + kickOffsets[this.kind][sideIndex][1];

		this.kickBox[2] = kickOffsets[this.kind][sideIndex][2];

		this.kickBox[3] = kickOffsets[this.kind][sideIndex][3];
	}

	/**
	 * Restarting the timer makes each new animation, and update's 100 and 200 marks, count from 0.
	 */
	private void setAnimState(short state) {
		this.animState = state;
		this.stateTimer = 0;
	}

	/**
	 * Draws the pose at its screen position, flipped when facing left. It then adds stepSpeed to
	 * stateTimer, which is the only place the timer advances.
	 */
	public void render(Graphics graphics) {
		int screenX = this.posX - FightCanvas.cameraX;

		MapRenderer.drawTiles(
				DirectUtils.getDirectGraphics(graphics), graphics, screenX,
				this.posY, this.kind, this.animState,
				this.facingLeft ? DirectGraphics.FLIP_HORIZONTAL : 0, this.stateTimer);

		this.stateTimer += this.stepSpeed;
	}

	/**
	 * A full buffer (6 entries) is emptied and the input dropped. Otherwise the input is appended,
	 * and if the buffer is no longer the start of any available combo, the buffer restarts with
	 * this input alone. For example, at level 1 only comboA {3, 4, 3} is open, so 3 then 3 leaves
	 * the buffer as [3].
	 */
	public void pushInput(byte input) {
		if (this.inputCount >= this.inputBuffer.length) {
			this.inputCount = 0;
			return;
		}
		if (this.inputCount > 0) {
			this.inputBuffer[this.inputCount++] = input;
			if (findComboMatch() == -1) {
				this.inputBuffer[0] = input;
				this.inputCount = 1;
			}
		} else {
			this.inputBuffer[this.inputCount++] = input;
		}
	}

	/**
	 * Same prefix test as findComboMatch, but it searches from the longest combo down and skips
	 * locked combos instead of stopping. So it returns the highest-index open combo whose start
	 * matches the buffer.
	 */
	private int findComboPrefix() {
		for (int comboIdx = combos.length - 1; comboIdx >= 0; comboIdx--) {
			// Combo index i is open when i <= level - 1, or for the player in debug mode.
			if (!((comboIdx <= this.level - 1)
					|| (FightCanvas.debugInfo && (this == FightCanvas.player)))) {
				continue;
			}

			int i = 0;
			while (i < combos[comboIdx].length) {
				if (this.inputBuffer[i] != combos[comboIdx][i]) {
					break;
				}
				// The match succeeds once entry inputCount - 1 agrees. If inputCount is longer
				// than the combo, the loop runs out and the next combo is tried.
				if (i < this.inputCount - 1) {
					i++;
				} else {
					// comboAlmostDone marks the step one short of completion, so the cue sound plays
					// only once per attempt.
					if ((this.inputCount == combos[comboIdx].length - 1)
							&& !this.comboAlmostDone) {
						this.comboAlmostDone = true;
						this.iconVisible = true;
						FightCanvas.playSound(FightCanvas.soundComboCue);
					}
					return comboIdx;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the lowest-index open combo whose start equals the first inputCount buffer entries,
	 * or -1. It stops at the first locked combo, since combos unlock in index order. Being one
	 * input short plays the cue once and sets the flags.
	 */
	private int findComboMatch() {
		for (int comboIdx = 0; comboIdx < combos.length; comboIdx++) {
			if (!((comboIdx <= this.level - 1)
					|| (FightCanvas.debugInfo && (this == FightCanvas.player)))) {
				break;
			}

			int i = 0;
			while (i < combos[comboIdx].length) {
				if (this.inputBuffer[i] != combos[comboIdx][i]) {
					break;
				}
				if (i < this.inputCount - 1) {
					i++;
				} else {
					if ((this.inputCount == combos[comboIdx].length - 1)
							&& !this.comboAlmostDone) {
						FightCanvas.playSound(FightCanvas.soundComboCue);
						this.comboAlmostDone = true;
						this.iconVisible = true;
					}
					return comboIdx;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the lowest-index open combo that matches the last entries of the buffer, or -1.
	 * Combos longer than inputCount are skipped.
	 */
	public int findComboEnd() {
		for (int comboIdx = 0; comboIdx < combos.length; comboIdx++) {
			if (!((comboIdx <= this.level - 1)
					|| (FightCanvas.debugInfo && (this == FightCanvas.player)))) {
				break;
			}
			if (this.inputCount < combos[comboIdx].length) {
				continue;
			}

			// With inputCount 5 and comboA (length 3), the comparison covers buffer entries 2 to
			// 4.
			int offset = this.inputCount - combos[comboIdx].length;
			int i = 0;
			while (i < combos[comboIdx].length) {
				if (this.inputBuffer[i + offset] != combos[comboIdx][i]) {
					break;
				}
				i++;
			}
			if (i == combos[comboIdx].length) {
				return comboIdx;
			}
		}
		return -1;
	}

	/**
	 * Breaking a combo also clears the enemy's comboHits.
	 */
	public void resetInput() {
		this.comboAlmostDone = false;
		this.inputCount = 0;

		Fighter enemy = getEnemy();
		// getEnemy can return null while the static fighter references are unset.
		if (enemy != null) {
			enemy.comboHits = 0;
		}
	}

	public void onKeyPressed(int code) {
		if (!this.active) {
			return;
		}

		// keyReady is set again only when this same code is released, so a second key pressed
		// while the first is held is ignored.
		if (!this.keyReady) {
			return;
		}
		this.lastKey = code;
		this.keyReady = false;
		long now = System.currentTimeMillis();

		// A pause of 750 ms or more starts a fresh sequence.
		if (now - this.lastKeyTime >= 750L) {
			this.keyBits = 0L;
		}
		this.lastKeyTime = now;
		// The shift comes before the air filter, so a refused press still pushes a zero byte into
		// the history.
		this.keyBits = this.keyBits << 8;

		// 空中では 55 キー以外を受け付けない
		if ((this.posY < 124)
				&& ((code != FullCanvas.KEY_NUM7) || ((this.posY > 74) && (this.velY > 0)))) {
			// In the air, only key 7 passes, and only while posY <= 74 or velY <= 0. On a standard
			// jump (heights 100, 83, 73, 70, 74, 85, 103), it is taken up to 74 and refused at 85
			// and 103.
			return;
		}

		switch (code) {
			case FullCanvas.KEY_RIGHT_ARROW:
			case FullCanvas.KEY_NUM6:
				// Directional keys use insertAction so they do not push an attack out of the
				// queue. Right stores 2 in keyBits and left stores 1.
				insertAction((byte) 8);
				this.keyBits += 2L;
				break;
			case FullCanvas.KEY_LEFT_ARROW:
			case FullCanvas.KEY_NUM4:
				insertAction((byte) 7);
				this.keyBits += 1L;
				return;
			case FullCanvas.KEY_DOWN_ARROW:
			case FullCanvas.KEY_NUM8:
				insertAction((byte) 2);
				return;
			case FullCanvas.KEY_UP_ARROW:
			case FullCanvas.KEY_NUM2:
				// Up stores 3 in keyBits.
				this.keyBits += 3L;
				// 左上・右上の同時入力なら斜めジャンプ
				if (((this.keyBits & 0xFFFFFFL) != 65795L)
						&& ((this.keyBits & 0xFFFFFFL) != 131587L)) {
					// 65795 is 0x010103 and 131587 is 0x020203. A diagonal therefore needs the
					// last three presses to be left, left, up or right, right, up. Anything else
					// queues action 5, a straight jump.
					insertAction((byte) 5);
					return;
				}

				// A diagonal starts only from idle or walking. It sets the velocities directly and
				// queues nothing.
				if ((this.actions[0] != 0) && (this.actions[0] != 7)
						&& (this.actions[0] != 8)) {
					return;
				}
				if ((this.keyBits & 0xFFFFFFL) == 65795L) {
					this.dashX = -22;
				} else {
					this.dashX = 22;
				}
				this.velY = -24;
				return;
			case FullCanvas.KEY_POUND:
				if (canUseMove(19)) {
					addAction((byte) 19);
				}
				break;
			case FullCanvas.KEY_STAR:
				// Guard (1) is not queued again while action 1 or 10 is running.
				if ((this.actions[0] != 10) && (this.actions[0] != 1)) {
					insertAction((byte) 1);
					return;
				}
				return;
			case FullCanvas.KEY_NUM1:
				if (canUseMove(13)) {
					addAction((byte) 13);
				}
				return;
			case FullCanvas.KEY_NUM3:
				if (canUseMove(12)) {
					addAction((byte) 12);
				}
				return;
			case FullCanvas.KEY_NUM5:
				addAction((byte) 3);
				return;
			case FullCanvas.KEY_NUM7:
				// In the air, key 7 gives action 18. On the ground it gives action 4.
				if (this.posY < 124) {
					addAction((byte) 18);
				} else {
					addAction((byte) 4);
				}
				return;
			case FullCanvas.KEY_NUM9:
				if (canUseMove(6)) {
					addAction((byte) 6);
				}
				return;
			default:
				break;
		}
	}

	/**
	 * Refuses the move while canAct is false, or when the move is already queued. Moves 6, 12, 13
	 * and 19 also need level 1, 2, 3 and 4 respectively, which debug mode waives for the player.
	 * Projectile moves also need no projectile on screen.
	 */
	public boolean canUseMove(int moveId) {
		if ((!this.canAct)) {
			return false;
		}
		int i = 0;
		while (i < this.actionCount) {
			if (this.actions[i] == moveId) {
				return false;
			}
			i++;
		}
		switch (moveId) {
			case 6:
				if ((this.level < 1)
						&& !(FightCanvas.debugInfo && (this == FightCanvas.player))) {
					return false;
				}
				break;
			case 12:
				if ((this.level < 2)
						&& !(FightCanvas.debugInfo && (this == FightCanvas.player))) {
					return false;
				}
				if (this.projVisible) {
					return false;
				}
				break;
			case 13:
				if ((this.level < 3)
						&& !(FightCanvas.debugInfo && (this == FightCanvas.player))) {
					return false;
				}
				if ((this.kind == 1) && this.projVisible) {
					return false;
				}
				break;
			case 19:
				if ((this.level < 4)
						&& !(FightCanvas.debugInfo && (this == FightCanvas.player))) {
					return false;
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Held actions (walks, crouch, guard) leave the queue when their key is released.
	 */
	public void onKeyReleased(int code) {
		if (!this.active) {
			return;
		}
		if (this.lastKey == code) {
			this.keyReady = true;
		}
		switch (code) {
			case FullCanvas.KEY_RIGHT_ARROW:
			case FullCanvas.KEY_NUM6:
				removeAction((byte) 8);
				break;
			case FullCanvas.KEY_LEFT_ARROW:
			case FullCanvas.KEY_NUM4:
				removeAction((byte) 7);
				break;
			case FullCanvas.KEY_DOWN_ARROW:
			case FullCanvas.KEY_NUM8:
				removeAction((byte) 2);
				return;
			case FullCanvas.KEY_STAR:
				removeAction((byte) 1);
				return;
			default:
				break;
		}
	}

	/**
	 * Clamps x first to the arena, then to the 128-pixel camera window. The window is applied
	 * last, so it wins when the two disagree.
	 */
	public void moveTo(int x) {
		if (x - this.halfWidth < FightCanvas.arenaLeft) {
			x = FightCanvas.arenaLeft + this.halfWidth;
		}
		if (x + this.halfWidth > FightCanvas.arenaRight + 128) {
			x = FightCanvas.arenaRight + 128 - this.halfWidth;
		}
		if (x - this.halfWidth < FightCanvas.cameraX) {
			x = FightCanvas.cameraX + this.halfWidth;
		}
		if (x + this.halfWidth > FightCanvas.cameraX + 128) {
			x = FightCanvas.cameraX + 128 - this.halfWidth;
		}
		if (this.stage != null) {
			this.stage.updateCamera(0);
		}
		this.posX = x;
		// Boxes always follow the committed position.
		refreshBoxes();
	}

	public void update() {
		// The AI runs before the state step, so its queue changes act in the same frame.
		if (this.active && (this == FightCanvas.opponent)) {
			updateAI();
		} else if (this.threat != 0) {
			if (Math.abs(FightCanvas.frameStart - this.lastCalmTime) >= 1000L) {
				this.threat = 0;
			}
		}

		switch (this.actions[0]) {
			case 0:
				if (this.posY != 124) {
					this.idleTicks = 0;
				}
				// After 50 grounded idle frames, energy rises by 1 per frame up to maxEnergy.
				// Leaving the ground resets the count.
				if (this.idleTicks >= 50) {
					this.idleTicks = 50;
					this.energy += 1;
					if (this.energy > this.maxEnergy) {
						this.energy = this.maxEnergy;
					}
				} else {
					this.idleTicks += 1;
				}
				if ((this.posY < 124) || this.active) {
					break;
				}
				popAction();
				break;
			// With attackCooldown 3, the first step is 34, so stateTimer reaches the hit frame at
			// 102 after three renders. The punch slides 1 pixel forward per frame unless the push
			// boxes would overlap.
			case 3:
				if (this.stateTimer > 0) {
					int nx;
					if (this.facingLeft) {
						nx = this.posX - 1;
					} else {
						nx = this.posX + 1;
					}
					// The boxes are tested at the candidate x. moveTo then rebuilds them at the
					// committed x.
					updateBoxes(nx);
					if (FightCanvas.boxesOverlap(this.collisionBox,
							getEnemy().collisionBox)) {
						nx = this.posX;
					}
					moveTo(nx);
				}
				this.actionTicks += 1;
				if (this.stateTimer >= 100) {
					// The animation speed is chosen once the move reaches its hit frame. With
					// punchSpeed 1, one render step of 101 finishes the move. With 2, a step of 51
					// takes two frames.
					this.stepSpeed = 100 / this.punchSpeed + 1;
					if (!this.hitRegistered) {
						this.hitRegistered = FightCanvas.checkHit(this,
								this.weaponBox);
					}
				}
				// A punch that finds nothing by 200 counts as done, so combo follow-ups are not
				// attempted.
				if ((!this.hitRegistered) && (this.stateTimer >= 200)) {
					this.hitRegistered = true;
				}
				// After the recovery pose starts, the action pops once actionTicks reaches 3.
				if (this.animState == 12) {
					if (this.actionTicks < 3) {
						break;
					}
					popAction();
					break;
				}

				if (this.stateTimer < 200) {
					break;
				}
				setAnimState((short) 12);
				break;
			// Like action 3, but it moves only from the hit frame on, tests secondBox, and uses
			// kickSpeed.
			case 4:
				if (this.stateTimer >= 100) {
					int nx;
					if (this.facingLeft) {
						nx = this.posX - 1;
					} else {
						nx = this.posX + 1;
					}
					updateBoxes(nx);
					if (FightCanvas.boxesOverlap(this.collisionBox,
							getEnemy().collisionBox)) {
						nx = this.posX;
					}
					moveTo(nx);
				}
				this.actionTicks += 1;
				if (this.stateTimer >= 100) {
					this.stepSpeed = 100 / this.kickSpeed + 1;
					if (!this.hitRegistered) {
						this.hitRegistered = FightCanvas.checkHit(this,
								this.secondBox);
					}
				}
				if ((!this.hitRegistered) && (this.stateTimer >= 200)) {
					this.hitRegistered = true;
				}
				if (this.animState == 12) {
					if (this.actionTicks < 3) {
						break;
					}
					popAction();
					break;
				}

				if (this.stateTimer < 200) {
					break;
				}
				setAnimState((short) 12);
				break;
			// With delayTicks 6 from onActionChanged, the grab strikes on the sixth update for 8.
			// The animation then speeds up to 51 per render and the action ends at 200.
			case 6:
				if (this.delayTicks > 0) {
					this.delayTicks -= 1;
					if (this.delayTicks <= 0) {
						updateGrabBox();
						FightCanvas.applyAttack(this,
								this.grabBox, 8);
						this.stepSpeed = 100 / this.chargeSpeed + 1;
					}
				}

				if (this.stateTimer < 200) {
					break;
				}
				popAction();
				break;
			// Walks left by moveStep (4). If the push boxes would overlap, the step is undone and
			// the fighter stays put.
			case 7: {
				int nx = this.posX - this.moveStep;
				updateBoxes(nx);
				if (FightCanvas.boxesOverlap(
						this.collisionBox,
						getEnemy().collisionBox)) {
					nx += this.moveStep;
				}
				moveTo(nx);
				break;
			}
			case 8: {
				int nx = this.posX + this.moveStep;
				updateBoxes(nx);
				if (FightCanvas.boxesOverlap(
						this.collisionBox,
						getEnemy().collisionBox)) {
					nx -= this.moveStep;
				}
				moveTo(nx);
				break;
			}
			// Waits recoverLimit updates, then ends only once on the ground.
			case 9:
				if (this.actionTicks < this.recoverLimit) {
					this.actionTicks += 1;

				} else if (this.posY == 124) {
					this.recoverLimit = this.recoverTime;
					popAction();
				}
				break;
			// With stepSpeed 17, the projectile appears after six renders (102) and the action
			// ends after twelve (204). The spawn also starts the 50-frame canAct lock.
			case 12:
				if (this.stateTimer >= 200) {
					popAction();
					break;
				}
				if ((this.stateTimer < 100) || this.projSpawned) {
					break;
				}
				FightCanvas.playSound(FightCanvas.soundShot);
				this.projX = (this.posX + (this.facingLeft ? -this.hitOffsetX
						: this.hitOffsetX));

				this.projVelX = (this.facingLeft ? -15 : 15);
				this.projFacingLeft = this.facingLeft;
				this.projSpawned = true;
				this.projVisible = true;

				this.canAct = false;
				this.recoverCounter = 0;
				this.animPhase = 0;
				this.drawMode = 1;
				if (this.kind == 1) {
					this.projType = 0;
				} else
					this.projType = 2;
				break;
			// For kind 0, the ranged strike lands after 6 updates for 16. Kind 1 spawned its
			// projectile in onActionChanged and has delayTicks 0, so nothing happens here.
			case 13:
				if (this.delayTicks > 0) {
					this.delayTicks -= 1;
					if (this.delayTicks <= 0) {
						updateRangeBox();
						FightCanvas.applyAttack(this, this.rangeBox,
								16);
					}
				}
				if (this.stateTimer >= 200) {
					popAction();
				}
				break;
			case 14: {
				Fighter enemy = getEnemy();
				// actionTicks starts counting only once the enemy enters state 15. After 4 further
				// ticks the pose switches to 13.
				if (this.actionTicks > 4) {
					setAnimState((short) 13);
				}
				if (this.actionTicks > 0) {
					this.actionTicks += 1;
				}
				if ((this.actionTicks == 0) && (enemy.actions[0] == 15)) {
					this.actionTicks += 1;
				}
			}
			// Action 14 falls through to here, so it also hides the projectile every frame.
			case 15:
				this.projVisible = false;
				break;
			// The air kick is tested every frame once the 2-frame delay ends, until it hits. It
			// ends on landing.
			case 18:
				if (this.posY >= 124)
					popAction();
				else {
					updateKickBox();
					if ((!this.hitRegistered) && (this.delayTicks <= 0)) {
						this.hitRegistered = FightCanvas
								.checkHit(this, this.kickBox);
					}
					if (this.delayTicks > 0) {
						this.delayTicks -= 1;
					}
				}
				break;
			// Applies 20 damage once the 1-frame delay has passed. The move ends when landing
			// zeroes dashX.
			case 19:
				if (this.dashX == 0) {
					popAction();
				} else {
					if ((!this.hitRegistered) && (this.delayTicks <= 0)) {
						updateKickBox();
						this.hitRegistered = FightCanvas
								.applyAttack(this, this.kickBox, 20);
					}
					if (this.delayTicks > 0) {
						this.delayTicks -= 1;
					}
				}
				break;
			default:
				break;
		}

		// Gravity adds 7 per frame. A jump from 124 with velY -24 passes 100, 83, 73, 70, 74, 85,
		// 103 and lands on the eighth frame at 128, which is clamped to 124.
		if (this.posY < 124) {
			this.velY += 7;
		}
		this.posY += this.velY;
		if (this.posY >= 124) {
			this.posY = 124;
			this.dashX = 0;
			this.velY = 0;
		}
		// Above y 75 the crouched air pose is used (except in 17 and 18), and below 75 the normal
		// pose returns. In the jump above, this switches at 73 and back at 85.
		if ((this.actions[0] != 17) && (this.actions[0] != 18) && (this.posY < 75) && (!this.airborne)) {
			this.airborne = true;
			setAnimState((short) 7);
		}
		if ((this.posY >= 75) && (this.posY < 124) && (this.airborne)) {
			this.airborne = false;
			setAnimState((short) 12);
		}
		// A slide of 8 moves 6, 4 and 2 pixels, then 0. The following frame ends actions 10, 11
		// and 20. A defending 10 becomes guard 1 instead.
		if (this.slideX == 0) {
			if ((this.actions[0] == 10) || (this.actions[0] == 11) ||
					(this.actions[0] == 20)) {
				if ((this.actions[0] == 10) && this.defending) {
					this.actions[0] = 1;
				} else
					popAction();
			}
		} else if (this.facingLeft) {
			this.slideX -= 2;
		} else {
			this.slideX += 2;
		}
		// dashX and slideX are applied as separate moves, each clamped by moveTo.
		moveTo(this.posX + this.dashX);
		moveTo(this.posX + this.slideX);
		if (!this.canAct) {
			this.recoverCounter += 1;
			if (this.recoverCounter >= 50) {
				this.canAct = true;
			}
		}
	}

	/**
	 * Restarts the pattern at its first step with a fresh tick count.
	 */
	public void setPattern(int patternId) {
		this.patternIndex = patternId;
		this.patternStep = 0;
		this.patternTicks = 0;
	}

	/**
	 * Redraws until the index is not 10, so pattern 10 is never picked at random.
	 */
	public void pickNewPattern() {
		this.patternIndex = 10;
		while (this.patternIndex == 10) {
			int newPattern = Math.abs(this.rng.nextInt())
					% patternTable.length;
			setPattern(newPattern);
		}
	}

	/**
	 * Drops the queue and moves to the next step, drawing a new pattern when the row is used up.
	 */
	public void advancePattern() {
		clearActions();
		this.patternStep += 1;
		this.patternTicks = 0;
		if (this.patternStep >= patternTable[this.patternIndex].length) {
			pickNewPattern();
		}
		popAction();
	}

	private boolean isAttackState(int action) {
		switch (action) {
			case 3:
			case 4:
			case 6:
			case 12:
			case 13:
			case 18:
			case 19:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 相手の攻撃に対する防御行動を決めます（0:ガード、1:ジャンプ、2:しゃがみ、-1:なし）。
	 */
	private int decideDefense() {
		// Reads FightCanvas.player directly, so this method is meant for the opponent. It returns
		// 0 to guard, 1 to jump, 2 to crouch, or -1.
		byte enemyAction = FightCanvas.player.actions[0];

		boolean enemyIsAttack = isAttackState(enemyAction);
		Fighter enemy = FightCanvas.player;
		if (this.defending) {
			switch (this.actions[0]) {
				// An idle state while defending follows a jump defense. Returning 1 lets updateAI
				// turn it into an air kick.
				case 0:
					return 1;
				// Guarding goes on while the player's attack has not yet registered. For actions 3
				// and 4, the player's attack box must also come within 2 pixels of the body.
				case 1:
					if (enemyIsAttack) {
						if ((!enemy.hitRegistered) &&
								((enemyAction != 3)
								|| (FightCanvas.boxesOverlapMargin(
								this.bodyBox,
								enemy.weaponBox,
								2)))) {
							if ((enemyAction != 4)
									|| (FightCanvas.boxesOverlapMargin(
									this.bodyBox,
									enemy.secondBox,
									2))) {
								return 0;
							}
						}
					}
					break;
				// Crouching goes on against a punch or a projectile that has not yet passed the
				// body edge. Against kind 0's ranged move, it switches to a guard.
				case 2:
					int[] hitbox;
					if (enemyAction == 3) {
						return 2;
					}
					if (enemy.projVisible) {
						hitbox = enemy.getHitbox();
						if (enemy.projFacingLeft) {
							if (this.bodyBox[0] <= hitbox[0] + hitbox[2]) {
								return 2;
							}
						} else if (this.bodyBox[0] + this.bodyBox[2] >= hitbox[0]) {
							return 2;
						}
					}
					if ((enemy.kind == 0) && (enemyAction == 13)) {
						return 0;
					}
					break;
				case 10:
					return 0;
				case 18:
					// Once landed while falling, the jump is settled and -1 ends the defense.
					if ((this.posY >= 124) && (this.velY > 0)) {
						this.posY = 124;
						this.velY = 0;
						this.dashX = 0;
					} else
						return 1;
					break;
				default:
					break;
			}
		} else {
			if (((this.actions[0] != 0) && (this.actions[0] != 7) && (this.actions[0] != 8))
					|| (this.posY != 124) || (this.velY != 0)) {
				return -1;
			}
			// A projectile 40 or more pixels away is jumped, and a closer one is crouched under.
			// For example, a box ending at x 50 facing a body at x 100 gives a gap of 50, so the
			// fighter jumps. A gap of 0 or less means it has reached or passed the body, and the
			// move checks below follow.
			if (enemy.projVisible) {
				int[] hitbox = enemy.getHitbox();
				int gap;
				if (enemy.projFacingLeft) {
					gap = hitbox[0] - (this.bodyBox[0] + this.bodyBox[2]);
				} else {
					gap = this.bodyBox[0] - (hitbox[0] + hitbox[2]);
				}
				if (gap >= 40) {

					return 1;
				}
				if (gap > 0) {
					return 2;
				}
			}
			switch (enemyAction) {
				case 3:
					if ((!enemy.hitRegistered) && (
							FightCanvas.boxesOverlapMargin(
							this.bodyBox,
							enemy.weaponBox,
							2))) {
						return 0;
					}
					break;

				case 4:

					if ((!enemy.hitRegistered) && (
							FightCanvas.boxesOverlapMargin(
							this.bodyBox,
							enemy.secondBox,
							2))) {
						return 0;
					}
					break;

				case 6:

					// Reacts only when the grab is one frame or less from striking.
					if ((enemy.delayTicks > 1))
						break;
					enemy.updateGrabBox();
					if (FightCanvas.boxesOverlap(this.bodyBox,
							enemy.grabBox)) {
						return 1;
					}

					break;
				case 13:
					// Only kind 0's ranged move uses rangeBox, so kind 1 is ignored here.
					if ((enemy.delayTicks > 1) || (enemy.kind == 1)) {
						break;
					}
					if (FightCanvas.boxesOverlap(bodyBox, enemy.rangeBox)) {
						return 2;
					}
					break;
				// Moves the player's kick box by one frame of dashX and velY, so the guard starts
				// before contact.
				case 18:
					if ((!enemy.hitRegistered) &&
							(FightCanvas.rectsOverlap(this.bodyBox[0],
							this.bodyBox[0] + this.bodyBox[2],
							this.bodyBox[1],
							this.bodyBox[1] + this.bodyBox[3],
							enemy.kickBox[0] + enemy.dashX,
							enemy.kickBox[0] + enemy.dashX + enemy.kickBox[2],
							enemy.kickBox[1] + enemy.velY,
							enemy.kickBox[1] + enemy.kickBox[3] + enemy.velY))) {

						anyHit = true;
						return 0;
					}
					break;
				case 19:
					return 0;
				default:
					break;
			}
		}
		return -1;
	}

	/**
	 * 自分キャラと相手キャラの現在の距離を算出します。
	 */
	private int distanceToEnemy() {
		// Gap between body boxes in the facing direction, never below 0. For example, facing right
		// with the body at 10 to 45 and the enemy body starting at 60, the gap is 15.
		Fighter enemy = getEnemy();
		int dist;
		if (this.facingLeft) {
			dist = this.bodyBox[0] - enemy.bodyBox[0] - enemy.bodyBox[2];
			if (dist < 0) {
				dist = 0;
			}
		} else {
			dist = enemy.bodyBox[0] - this.bodyBox[0] - this.bodyBox[2];
			if (dist < 0) {
				dist = 0;
			}
		}
		return dist;
	}

	/**
	 * 相手がパンチかキックの最中かどうかを判定します。
	 */
	private boolean enemyIsAttacking() {
		Fighter enemy = getEnemy();

		if ((enemy.actions[0] != 3) && (enemy.actions[0] != 4)) {
			return false;
		}
		return true;
	}

	/**
	 * 現在の相手の状態に有効な攻撃アクションを返します（なければ-1）。
	 */
	private byte chooseAttack() {
		// Picks an attack that suits the player's state, or returns -1. Against idle, walking,
		// guarding or recovering states it tries the ranged move and the projectile first, then
		// grab, punch or kick within weapon reach. Against a crouch it tries only grab and kick.
		byte enemyAction = FightCanvas.player.actions[0];
		Fighter enemy = FightCanvas.player;
		switch (enemyAction) {
			case 0:
			case 1:
			case 7:
			case 8:
			case 9:
			case 17:
				// Kind 1 fires at any distance. Kind 0 needs the player inside rangeBox as last
				// placed by updateRangeBox.
				if (canUseMove(13)) {
					if ((this.kind == 1)
							|| (FightCanvas.boxesOverlap(
							this.rangeBox,
							enemy.bodyBox))) {
						return 13;
					}

				}
				if (canUseMove(12)) {
					return 12;
				}

				if (FightCanvas.boxesOverlap(this.weaponBox,
						enemy.bodyBox)) {
					if (canUseMove(6)) {
						return 6;
					}

					// Punch and kick are chosen with even odds.
					if (Math.abs(this.rng.nextInt()) % 2 == 0) {
						return 3;
					}
					return 4;
				}

				break;
			case 2:
				if ((canUseMove(6))
						&& (FightCanvas.boxesOverlap(
						this.weaponBox,
						enemy.bodyBox))) {
					return 6;
				}

				if (FightCanvas.boxesOverlap(this.secondBox,
						enemy.bodyBox)) {
					return 4;
				}

				break;
			default:
				break;
		}

		return -1;
	}

	/**
	 * Per-frame opponent brain. It first tries defenses, then reacts to player attacks and combos.
	 * On the ground, it then runs the current pattern step. Several branches return early, so only
	 * one decision takes effect per frame.
	 */
	public void updateAI() {
		Fighter enemy = getEnemy();
		anyHit = false;

		this.rangeOk = (((this.actions[0] == 0) || (this.actions[0] == 7) || (this.actions[0] == 8)) &&
				(this.posY == 124) && (this.velY == 0));

		// Temporary aggression changes last one second.
		if ((this.aggression != aggressionByLevel[this.level]) &&
				(Math.abs(System.currentTimeMillis() - this.lastAggroTime) >= 1000L)) {
			this.aggression = aggressionByLevel[this.level];
		}

		if ((this.posY == 124) || (this.defending)) {
			int defense = decideDefense();
			if (defense != -1) {
				this.retreatTicks = -1;

				// A jump defense that is still in the air and idle turns into an air kick (18)
				// with a forward dash.
				if ((this.defending) && (this.posY < 124) && (this.actions[0] == 0)) {
					this.dashX = (this.facingLeft ? -22 : 22);
					clearActions();
					addAction((byte) 18);
					this.defending = true;
				}

				// A new defense is taken on a roll at or below aggression. At level 0 (aggression
				// 20), that is 21 rolls in 100. If the player's threat is above 4, a second roll
				// against reactByLevel is also allowed.
				if ((!this.defending)
						&& ((this.aggression >= Math.abs(this.rng.nextInt()) % 100)
								|| ((enemy.threat > 4) && (reactByLevel[this.level] >= Math
										.abs(this.rng.nextInt()) % 100)))) {
					clearActions();

					switch (defense) {
						case 0:
							addAction((byte) 1);
							break;
						case 1:
							this.velY = -24;
							break;
						case 2:
							addAction((byte) 2);
							break;
						default:
							break;
					}

					this.defending = true;
				}
			} else if (this.defending) {
				this.defending = false;

				trimActions();
			}

			if (this.defending) {
				return;
			}

			if (this.actions[0] == 1) {
				clearActions();
			}

			int dist = distanceToEnemy();

			// Against the player's air kick, the opponent punches only if the player is under 15
			// pixels away and falling below y 84, on a roll at or below threatByLevel (61 in 100
			// at level 0). Otherwise it guards if the kick was predicted to connect.
			if ((FightCanvas.player.actions[0] == 18) && (this.rangeOk)) {
				clearActions();
				if ((dist < 15) && (FightCanvas.player.velY > 0)
						&& (FightCanvas.player.posY > 84)
						&& (threatByLevel[this.level] >= Math.abs(this.rng
								.nextInt())
								% 100)) {
					addAction((byte) 3);
				} else if (anyHit) {
					addAction((byte) 1);
					this.defending = true;
				}
				return;
			}

			if (!this.rangeOk) {
				return;
			}

			// When the player keeps attacking with threat above 4, the opponent answers with a
			// projectile if it can. Failing that, it tries a jump-over, and failing that, a guard.
			if ((enemyIsAttacking()) && (this.rangeOk)
					&& (enemy.threat > 4)) {
				clearActions();
				this.retreatTicks = -1;

				if (canUseMove(12)) {
					addAction((byte) 12);
					return;
				}

				// The jump-over needs 15 seconds since the last one, and either a 1 in 30 roll or
				// the player's threat above 15.
				if ((Math.abs(this.lastAttackTime - FightCanvas.frameStart) > 15000L)
						&& ((Math.abs(this.rng.nextInt()) % 30 == 0)
								|| (enemy.threat > 15))) {
					clearActions();
					this.velY = -24;
					if (this.facingLeft) {
						this.dashX = -22;
					} else {
						this.dashX = 22;
					}
					this.defending = true;
					this.lastAttackTime = FightCanvas.frameStart;

					return;
				}

				if ((defense == 0) && (this.actions[0] != 1)
						&& (this.actions[0] != 10)) {
					clearActions();
					addAction((byte) 1);

					this.defending = true;
					return;
				}
			}

			// When the player stands, crouches or walks toward the opponent inside its weapon
			// reach, the pattern is overridden. Under 20 pixels, it switches to pattern 6
			// (attack). Under 30, it switches to pattern 11 one time in five, otherwise to pattern
			// 0, unless the current step already attacks, retreats or walks in.
			if ((this.patternIndex != 0) && (this.rangeOk) && (
					((enemy.actions[0] == 8) && (this.facingLeft)) ||
							((enemy.actions[0] == 7) && (!this.facingLeft)) ||
							(enemy.actions[0] == 0) ||
							(enemy.actions[0] == 2))
					&& (FightCanvas.boxesOverlap(
					enemy.bodyBox,
					this.weaponBox))) {
				if (dist < 20) {
					if (patternTable[this.patternIndex][this.patternStep] != 14) {
						trimActions();
						setPattern(6);
						this.retreatTicks = -1;
					}
				} else if ((dist < 30)
						&& (patternTable[this.patternIndex][this.patternStep] != 14)
						&& (patternTable[this.patternIndex][this.patternStep] != 11)
						&& (patternTable[this.patternIndex][this.patternStep] != 3)
						&& (patternTable[this.patternIndex][this.patternStep] != 0)) {
					clearActions();

					if (Math.abs(this.rng.nextInt()) % 5 == 0) {
						setPattern(11);
					} else {
						setPattern(0);
					}
					this.retreatTicks = -1;
				}
			}

			// 攻撃が当たったらコンボの続きを入力する
			if (((this.actions[0] == 3) || (this.actions[0] == 4))
					&& (this.hitRegistered)
					&& (enemy.posY == 124)
					&& ((this.inputCount > 1) || ((this.inputCount > 0) && (Math
							.abs(this.rng.nextInt()) % 100 < aggressionByLevel[this.level])))) {
				int prefixIndex = findComboPrefix();

				if (prefixIndex != -1) {
					// Keeps only the running attack and queues the next input of the longest open
					// combo that the buffer starts. At level 3 with buffer 3, 4 and inputCount 2,
					// comboC matches first, so 4 (comboC[2]) is queued.
					this.actionCount = 1;
					addAction(combos[prefixIndex][this.inputCount]);

					return;
				}
			}

			if ((this.inputCount >= 2) && (!this.rangeOk)) {
				return;
			}

			// While the player is in the air, the opponent drops its plans and waits.
			if (FightCanvas.player.posY < 124) {
				if (this.actions[0] != 0) {
					clearActions();
				}
				return;
			}
		}

		// Pattern steps run only on the ground.
		if (this.posY < 124) {
			return;
		}

		this.stuckTicks += 1;
		if (this.actions[0] == 10) {
			this.retreatTicks = -1;
		} else {
			// Before patterns resume, the retreat countdown runs once. When it passes
			// retreatLimit, it tries a projectile and ends at -1.
			if (this.retreatTicks >= 0) {
				if (this.retreatTicks > this.retreatLimit) {
					if (canUseMove(12)) {
						addAction((byte) 12);
					}
					this.retreatTicks = -2;
					this.retreatLimit = (15 + Math.abs(this.rng
							.nextInt()) % 15);
				}
				this.retreatTicks += 1;

			} else if (this.actions[0] == 10) {
				this.waitTicks = 1;
			} else {
				switch (patternTable[this.patternIndex][this.patternStep]) {

					// Walks toward the player for at most 16 ticks, or until the push boxes come
					// within twice moveStep, then advances.
					case 0:
						if ((!FightCanvas.boxesOverlapMargin(this.collisionBox,
								getEnemy().collisionBox, this.moveStep * 2))
								&& (this.patternTicks <= 15)) {
							this.patternTicks += 1;
							if (this.facingLeft) {
								if (this.actions[0] != 7) {
									addAction((byte) 7);
								}
							} else if (this.actions[0] != 8) {
								addAction((byte) 8);
							}
						} else {
							advancePattern();
						}
						break;
					// Queues one punch and advances once it is no longer running. Step 2 does the
					// same with a kick.
					case 1:
						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 3);
						}
						this.patternTicks += 1;

						if (this.actions[0] != 3) {
							advancePattern();

						}
						break;
					case 2:
						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 4);
						}
						this.patternTicks += 1;

						if (this.actions[0] != 4) {
							advancePattern();

						}
						break;

					// Steps back, away from the facing direction, for up to 4 ticks. It advances
					// early if posX leaves the camera window.
					case 3:
						if (this.facingLeft) {
							if (this.actions[0] != 8) {
								clearActions();
								addAction((byte) 8);
							}
						} else if (this.actions[0] != 7) {
							clearActions();

							addAction((byte) 7);
						}

						this.patternTicks += 1;
						if ((this.patternTicks < 4)
								&& (this.posX > FightCanvas.cameraX)
								&& (this.posX < FightCanvas.cameraX + 128)) {
							break;
						}
						advancePattern();
						break;
					// Steps back for 7 ticks.
					case 4:
						if (this.facingLeft) {
							if (this.actions[0] != 8) {
								clearActions();
								addAction((byte) 8);
							}
						} else if (this.actions[0] != 7) {
							clearActions();

							addAction((byte) 7);
						}

						this.patternTicks += 1;
						if (this.patternTicks >= 7) {
							advancePattern();
						}
						break;
					// Walks forward for 7 ticks.
					case 5:
						if (!this.facingLeft) {
							if (this.actions[0] != 8) {
								clearActions();
								addAction((byte) 8);
							}
						} else if (this.actions[0] != 7) {
							clearActions();

							addAction((byte) 7);
						}

						this.patternTicks += 1;
						if (this.patternTicks >= 7) {
							advancePattern();
						}
						break;
					// Guards for 10 ticks.
					case 6:
						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 1);
						}
						this.patternTicks += 1;
						if (this.patternTicks >= 10) {
							advancePattern();
						}
						break;
					// Guards for 20 ticks, counted in waitTicks.
					case 7:
						if (this.waitTicks == 0) {
							clearActions();
							addAction((byte) 1);
						}
						this.waitTicks += 1;
						if (this.waitTicks >= 20) {
							advancePattern();
						}
						break;
					// Steps 8, 9 and 10 fire the grab, projectile and ranged move. Each is skipped
					// at once if canUseMove refuses it.
					case 8:
						if (!canUseMove(6)) {
							advancePattern();
							return;
						}
						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 6);
						}
						this.patternTicks += 1;

						if (this.actions[0] != 6) {
							advancePattern();
						}
						break;
					case 9:
						if (!canUseMove(12)) {
							advancePattern();
							return;
						}
						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 12);
						}
						this.patternTicks += 1;

						if (this.actions[0] != 12) {
							advancePattern();

						}
						break;
					case 10:
						if (!canUseMove(13)) {
							advancePattern();

							return;
						}

						if (this.patternTicks == 0) {
							clearActions();
							addAction((byte) 13);
						}

						this.patternTicks += 1;
						if (this.actions[0] != 13) {
							advancePattern();
						}
						break;
					// Fires only after 100 grounded frames. Below 80 percent energy (80 of 100),
					// it sets stuckTicks to -30 and backs off one step if that stays on screen. It
					// then advances on the next tick, so the step cannot fire again for 130
					// frames. With enough energy, it advances and restarts the count.
					case 11:
						if (this.stuckTicks < 100) {
							advancePattern();

							break;
						}
						if ((this.energy < this.maxEnergy * 8 / 10)) {
							if (this.stuckTicks >= 100) {

								this.stuckTicks = -30;

							} else if (this.stuckTicks > 0) {
								advancePattern();

								break;
							}
							if (((!this.facingLeft) || (this.posX <= FightCanvas.cameraX
									+ 128 - this.moveStep))
									&& ((this.facingLeft) || (this.posX >= FightCanvas.cameraX
											+ this.moveStep))) {
								if (this.facingLeft) {
									if (this.actions[0] != 8) {
										clearActions();

										addAction((byte) 8);
									}
								} else if (this.actions[0] != 7) {
									addAction((byte) 7);
								}
							} else {
								popAction();
							}
						} else {
							advancePattern();
							this.stuckTicks = 0;
						}
						break;
					// Jumps forward from idle or walking, then advances after landing. If the
					// fighter is busy at the first tick, it advances at once.
					case 12:
						if ((this.patternTicks == 0)
								&& ((this.actions[0] == 0) || (this.actions[0] == 7) || (this.actions[0] == 8))) {
							if (this.facingLeft) {
								this.dashX = -22;
							} else {
								this.dashX = 22;
							}
							this.velY = -24;
							this.patternTicks += 1;
						} else if (this.posY >= 124) {
							advancePattern();

						}

						break;
					// Uses the dash kick (19) and advances after landing.
					case 13:
						if (canUseMove(19)) {
							if (this.patternTicks == 0) {
								clearActions();
								addAction((byte) 19);
								this.patternTicks += 1;

							} else if (this.posY >= 124) {
								advancePattern();
							}
						} else {
							advancePattern();

						}
						break;
					// A chosen attack is used on a roll at or below aggression. Otherwise one of
					// five picks is rolled, with punch or kick as fallback when a special move is
					// refused. The step repeats while chooseAttack keeps finding an attack, and
					// advances when it finds none.
					case 14:
						byte attack = chooseAttack();
						if ((!this.fallbackUsed) && (attack != -1)) {
							clearActions();
							if (Math.abs(this.rng.nextInt()) % 100 <= this.aggression) {
								addAction(attack);
							} else {
								attack = (byte) (Math.abs(this.rng.nextInt()) % 5);
								switch (attack) {
									default:
										break;
									case 0:
										attack = 3;
										break;
									case 1:
										attack = 4;
										break;
									case 2:
										if (canUseMove(6)) {
											attack = 6;
										} else
											attack = 3;
										break;
									case 3:
										if (canUseMove(12)) {
											attack = 12;
										} else
											attack = 4;
										break;
									case 4:
										if (canUseMove(13)) {
											attack = 13;
										} else {
											attack = 3;
										}
										break;
								}
								addAction(attack);
							}
							this.fallbackUsed = true;
						}
						if (!this.fallbackUsed)
							advancePattern();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 二人の位置が入れ替わっていたら両者の向きを反転します。
	 */
	public final static void updateFacing(Fighter first, Fighter second) {
		// Both facings flip together, so the two fighters are expected to face each other.
		if (first.facingLeft && first.posX >= second.posX) {
			return;
		}
		if (!first.facingLeft && first.posX <= second.posX) {
			return;
		}
		first.facingLeft = !first.facingLeft;
		second.facingLeft = !second.facingLeft;
	}

	/**
	 * Picks whichever static fighter this is not.
	 */
	public Fighter getEnemy() {
		Fighter enemy = FightCanvas.player;
		if (this == enemy) {
			enemy = FightCanvas.opponent;
		}
		return enemy;
	}

	/* アクションキュー管理メソッド */

	public void addAction(byte state) {
		// Appends only while fewer than 3 entries are queued. Extra states are dropped. Adding to
		// an empty queue starts the state at once.
		if (this.actionCount < this.actions.length - 1) {
			this.actions[this.actionCount] = state;
			if (this.actionCount == 0) {
				onActionChanged();
			}
			this.actionCount += 1;
		}
	}

	/**
	 * In the air with nothing running, or during the listed busy states with energy left, the new
	 * state becomes the only follow-up (count 2). Otherwise it replaces the running state. With
	 * energy 0 or less, it replaces anything except 9 and 11.
	 */
	public void setAction(byte state) {
		if ((this.actions[0] == 0) && (this.posY < 124)) {
			this.actionCount = 2;
			this.actions[1] = state;
			return;
		}

		if (this.energy > 0) {
			switch (this.actions[0]) {
				case 3:
				case 4:
				case 6:
				case 10:
				case 11:
				case 12:
				case 13:
				case 18:
				case 19:
				case 20:
					this.actionCount = 2;
					this.actions[1] = state;
					break;
				default:
					this.actions[0] = state;
					onActionChanged();
					break;
			}
		} else if ((this.actions[0] != 9)
				&& (this.actions[0] != 11)) {
			this.actions[0] = state;
			onActionChanged();
		} else {
			this.actionCount = 2;
			this.actions[1] = state;
		}
	}

	/**
	 * Scans the entries after the running one. A queued move or guard makes the new action be
	 * dropped. A queued attack is replaced and the queue is cut after it. For example, [3, 4] plus
	 * 7 becomes [3, 7]. If neither is found, the action is appended.
	 */
	public void insertAction(byte action) {
		int i = 1;

		while (i < this.actionCount) {
			switch (this.actions[i]) {
				case 1:
				case 2:
				case 5:
				case 7:
				case 8:
				case 10:
					return;
				case 3:
				case 4:
				case 6:
				case 12:
				case 13:
				case 19:
					this.actionCount = (i + 1);
					this.actions[i] = action;
					return;
				default:
					i++;
					break;
			}
		}

		addAction(action);
	}

	/**
	 * During states 9, 10, 11, 18 and 20, the queue collapses to the new state alone. Otherwise
	 * all entries shift right, dropping the last when full: [3, 4, 7] with 1 becomes [1, 3, 4].
	 */
	public void prependAction(byte state) {
		switch (this.actions[0]) {
			case 9:
			case 10:
			case 11:
			case 18:
			case 20:
				this.actionCount = 1;
				break;
			default:
				if (this.actionCount == this.actions.length - 1) {
					this.actionCount -= 1;
				}
				for (int t = this.actionCount; t >= 1; t--) {
					this.actions[t] = this.actions[(t - 1)];
				}
				this.actionCount += 1;
				break;
		}

		this.actions[0] = state;
		onActionChanged();
	}

	/**
	 * Removes the last occurrence and shifts later entries left. onActionChanged runs only when
	 * the queue becomes empty.
	 */
	public int removeAction(byte state) {
		for (int i = this.actionCount - 1; i >= 0; i--) {
			if (this.actions[i] == state) {
				for (int t = i + 1; t <= this.actionCount; t++) {
					this.actions[(t - 1)] = this.actions[t];
				}
				this.actionCount -= 1;
				if (this.actionCount == 0) {
					this.actions[0] = 0;
					onActionChanged();
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts the leading entries that are hit or slide states (9, 10, 11, 17, 20).
	 */
	public int firstBlockingIndex() {
		int i = 0;
		while (i < this.actionCount) {
			switch (this.actions[i]) {
				case 9:
				case 10:
				case 11:
				case 17:
				case 20:
					i++;
					break;
				default:
					return i;
			}
		}
		return i;
	}

	public void clearActions() {
		this.actionCount = 0;
		this.actions[0] = 0;
		onActionChanged();
	}

	/**
	 * Keeps only the leading hit and slide states. If none remain, the fighter goes idle.
	 */
	public void trimActions() {
		this.actionCount = firstBlockingIndex();
		if (this.actionCount == 0) {
			this.actions[0] = 0;
			onActionChanged();
		}
	}

	/**
	 * Shifts the queue left and starts the next state. An empty queue starts idle.
	 */
	public void popAction() {
		if (this.actionCount > 0) {
			int i = 1;
			while (i <= this.actionCount) {
				this.actions[(i - 1)] = this.actions[i];

				i += 1;
			}
			this.actionCount -= 1;
			if (this.actionCount == 0) {
				this.actions[0] = 0;
			}
			onActionChanged();
			if (this.actionCount == -1)
				this.actionCount = 0;
		}
	}

	/**
	 * CPU側の攻撃速度と相手の硬直時間を調整します。
	 */
	private void adjustAggression() {
		// Run when the opponent starts a punch or kick. Unless it is punching under a player air
		// kick, with inputCount under 2 and player threat 4 or less, a roll at or above
		// rushByLevel picks the slow setup. The slow setup uses speed 2 and cooldown 6, and
		// lengthens the player's recovery. Otherwise it lowers the player's threat by 2 and picks
		// the fast setup. It runs before attackCooldown is read, so the attack already uses the
		// new value.
		Fighter enemy = FightCanvas.player;
		if ((enemy.actions[0] != 18)
				|| (this.actions[0] != 3)) {

			if ((this.inputCount < 2)
					&& (enemy.threat <= 4)
					&& (Math.abs(this.rng.nextInt()) % 100 >= rushByLevel[this.level])) {

				this.punchSpeed = 2;
				this.kickSpeed = 2;
				enemy.recoverTime = 6;
				enemy.cooldownBase = 4;
				enemy.cooldownMax = 12;
				this.attackCooldown = 6;
				return;
			}
		}

		enemy.threat -= 2;
		if (enemy.threat < 0) {
			enemy.threat = 0;
		}
		this.punchSpeed = 1;
		this.kickSpeed = 1;
		enemy.recoverTime = 4;
		enemy.cooldownBase = 2;
		enemy.cooldownMax = 6;
		this.attackCooldown = 3;
	}

	/**
	 * Shared setup for a new running state. It clears the strike, spawn and fallback flags. It
	 * keeps defending only in 10, 11 and 20, and breaks the combo buffer unless the new state is 3
	 * or 4.
	 */
	public void onActionChanged() {
		this.stepSpeed = 100;
		this.comboAlmostDone = false;
		this.projSpawned = false;
		this.airborne = false;
		this.delayTicks = 0;
		this.hitRegistered = false;
		this.fallbackUsed = false;
		if ((this.actions[0] != 10) && (this.actions[0] != 11) &&
				(this.actions[0] != 20)) {
			this.defending = false;
		}
		if (this.actions[0] != 0) {
			this.idleTicks = 0;
		}
		if ((this.actions[0] != 4) && (this.actions[0] != 3)) {
			resetInput();
		}
		switch (this.actions[0]) {
			case 0:
				this.stepSpeed = (100 / this.idleSpeed + 1);
				setAnimState((short) 12);
				break;
			case 1:
				setAnimState((short) 6);
				break;
			case 2:
				this.airborne = true;
				setAnimState((short) 7);
				this.stepSpeed = (100 / this.idleSpeed + 1);
				break;
			case 3:
				// The press is added to the combo buffer and counted for the cue. Then inputCount
				// is stepped back by one, so the entry stays but the next push overwrites it
				// unless inputCount grows in between.
				pushInput((byte) 3);
				findComboMatch();
				if (this == FightCanvas.opponent) {
					adjustAggression();
				}
				this.inputCount -= 1;
				if (this.inputCount < 0) {
					this.inputCount = 0;
				}
				this.delayTicks = this.attackCooldown;
				this.actionTicks = 0;
				setAnimState((short) 2);
				this.stepSpeed = (100 / this.attackCooldown + 1);
				// Against a player air kick, the punch skips straight to its hit frame.
				if ((this == FightCanvas.opponent) &&
						(FightCanvas.player.actions[0] == 18)) {
					this.stateTimer = 100;
				}
				break;
			case 4:
				pushInput((byte) 4);
				findComboMatch();
				if (this == FightCanvas.opponent) {
					adjustAggression();
				}
				this.inputCount -= 1;
				if (this.inputCount < 0) {
					this.inputCount = 0;
				}
				this.delayTicks = this.attackCooldown;
				this.actionTicks = 0;
				this.stepSpeed = (100 / this.attackCooldown + 1);
				setAnimState((short) 0);
				break;
			case 5:
				// The jump queues nothing. The -1 becomes 0 after addAction's increment or in
				// popAction, leaving an empty queue with velY -24.
				this.actionCount = -1;
				this.actions[0] = 0;
				this.velY = -24;
				this.stepSpeed = (100 / this.idleSpeed + 1);
				setAnimState((short) 12);
				break;
			case 6:
				// Grab: 6-frame windup at step 17, and the 50-frame canAct lock.
				this.canAct = false;
				this.recoverCounter = 0;
				if (this.kind == 0) {
					setAnimState((short) 3);
				} else {
					setAnimState((short) 1);
				}
				this.delayTicks = 6;
				this.stepSpeed = 17;
				break;
			case 7:
			case 8:
				// The later assignment wins, giving 101 with walkSpeed 1.
				this.stepSpeed = 50;
				setAnimState((short) 9);
				this.stepSpeed = (100 / this.walkSpeed + 1);
				break;
			case 9:
				this.introDone = false;
				this.turnDone = false;
				if (this.velY < 0) {
					this.velY = 0;
				}
				this.stateCount += 1;
				this.actionTicks = 0;
				if (this.kind == 0) {
					FightCanvas.playSound(FightCanvas.soundAlienHurt);
				} else {
					FightCanvas.playSound(FightCanvas.soundPredatorHurt);
				}
				setAnimState((short) 11);
				break;
			// Falls into case 10, so both slide back 8 pixels and cancel upward speed.
			case 11:
				this.stateCount += 1;
				setAnimState((short) 11);
			case 10:
				if (this.velY < 0) {
					this.velY = 0;
				}
				this.actionTicks = 0;
				if (this.facingLeft) {
					this.slideX = 8;
				} else {
					this.slideX = -8;
				}
				break;
			case 12:
				if (this.kind == 1) {
					// Loads the projectile geometry: hitboxTable row 0 for kind 1, boxSizes for
					// kind 0.
					applyBoxTable(0);
				} else {
					applyDefaultBox();
				}
				if (this.kind == 0) {
					setAnimState((short) 1);
				} else
					setAnimState((short) 3);
				this.stepSpeed = 17;
				break;
			case 13:
				this.canAct = false;
				this.recoverCounter = 0;
				// Kind 1 spawns a projectile at once, with row 1 geometry and speed 15. Kind 0
				// waits 6 frames for the ranged strike.
				if (this.kind == 1) {
					applyBoxTable(1);

					this.projX = (this.posX + (this.facingLeft ? -this.hitOffsetX
							: this.hitOffsetX));

					this.projVelX = (this.facingLeft ? -15 : 15);
					this.projFacingLeft = this.facingLeft;
					this.projVisible = true;

					this.drawMode = 1;
					this.animPhase = 0;

					this.projType = 1;
					setAnimState((short) 4);

				} else {
					this.delayTicks = 6;
					setAnimState((short) 5);
					this.stepSpeed = 17;
				}
				break;
			case 14:
				this.introDone = false;
				this.turnDone = false;
				this.velY = 0;
				this.posY = 124;
				this.dashX = 0;
				this.slideX = 0;
				this.actionTicks = 0;
				setAnimState((short) 12);
				break;
			case 15:
				this.introDone = false;
				this.turnDone = false;
				this.velY = 0;
				this.posY = 124;
				this.dashX = 0;
				this.slideX = 0;
				setAnimState((short) 8);
				break;
			case 18:
				// Air kick: the frame is held by stateTimer 150 with step 0, and the strike starts
				// after 2 frames.
				this.delayTicks = 2;
				this.actionTicks = 0;
				if (this.kind == 0) {
					setAnimState((short) 4);
				} else {
					setAnimState((short) 5);
				}
				this.stateTimer = 150;
				this.stepSpeed = 0;
				break;
			case 19:
				// Dash kick: it leaps forward 20 per frame with velY -10, strikes after 1 frame,
				// and locks canAct.
				this.delayTicks = 1;
				this.canAct = false;
				this.recoverCounter = 0;
				this.dashX = (this.facingLeft ? -20 : 20);
				this.velY = -10;
				if (this.kind == 0) {
					setAnimState((short) 4);
				} else {
					setAnimState((short) 5);
				}
				this.stateTimer = 150;
				this.stepSpeed = 0;
				break;
			// Longer slide of 16, which moves 14 + 12 + ... + 2 = 56 pixels.
			case 20:
				this.stateCount += 1;
				this.actionTicks = 0;
				if (this.facingLeft) {
					this.slideX = 16;
				} else {
					this.slideX = -16;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Row layout: {spawn offset from posX, top y, width, height}.
	 */
	public void applyBoxTable(int index) {
		this.hitOffsetX = hitboxTable[index][0];

		this.hitTop = hitboxTable[index][1];

		this.hitWidth = hitboxTable[index][2];

		this.hitExtra = hitboxTable[index][3];
	}

	public void applyDefaultBox() {
		this.hitOffsetX = boxSizes[0];

		this.hitTop = boxSizes[1];

		this.hitWidth = boxSizes[2];

		this.hitExtra = boxSizes[3];
	}

	/**
	 * The box starts at projX and extends forward, or backward by its width when the projectile
	 * faces left.
	 */
	public int[] getHitbox() {
		this.hitboxOut[0] = (this.projX + (this.projFacingLeft ? -this.hitWidth : 0));

		this.hitboxOut[1] = this.hitTop;

		this.hitboxOut[2] = this.hitWidth;

		this.hitboxOut[3] = this.hitExtra;
		return this.hitboxOut;
	}

	/**
	 * Draws nothing unless a projectile is visible.
	 */
	public void draw(Graphics graphics) {
		if (!this.projVisible) {
			return;
		}
		switch (this.drawMode) {
			case 1:
				drawProjectile(graphics);
				break;
			case 2:
				drawFlash(graphics);
				break;
			case 3:
				drawThrow(graphics);
				break;
			default:
				break;
		}
	}

	public void drawThrow(Graphics graphics) {
		MapRenderer.drawTiles(DirectUtils.getDirectGraphics(graphics),
				graphics, this.projX - FightCanvas.cameraX, this.hitTop,
				this.kind, 15, this.projFacingLeft ? DirectGraphics.FLIP_HORIZONTAL
						: 0, this.animPhase);

		// Alternates between phases 0 and 100.
		this.animPhase += 100;
		this.animPhase %= 200;
	}

	public void drawFlash(Graphics graphics) {
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

		int flip = this.projFacingLeft ? DirectGraphics.FLIP_HORIZONTAL : 0;

		MapRenderer.drawTiles(directGraphics, graphics,
				this.projX - FightCanvas.cameraX,
				this.hitTop, this.kind, this.projType == 1 ? 16 : 14,
				flip, this.animPhase);

		this.animPhase += 100;
		this.animPhase %= 200;
	}

	public void drawProjectile(Graphics graphics) {
		int screenX = this.projX - FightCanvas.cameraX;

		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

		int flip = this.projFacingLeft ? DirectGraphics.FLIP_HORIZONTAL : 0;

		// Types 0 and 2 show two flight frames and type 1 shows one, then each switches to the
		// flash (mode 2). Tile sets 1 and 0 are passed directly instead of kind.
		switch (this.projType) {
			case 0:
				MapRenderer.drawTiles(directGraphics, graphics,
						screenX, this.hitTop,
						1, 14, flip, this.animPhase);

				this.animPhase += 100;
				if (this.animPhase >= 200) {
					this.animPhase = 0;
					this.drawMode = 2;
				}
				this.animPhase %= 200;
				break;
			case 1:
				MapRenderer.drawTiles(directGraphics, graphics,
						screenX, this.hitTop,
						1, 17, flip, this.animPhase);

				this.animPhase += 100;
				if (this.animPhase >= 100) {
					this.animPhase = 0;
					this.drawMode = 2;
				}
				break;
			case 2:
				MapRenderer.drawTiles(directGraphics, graphics,
						screenX, this.hitTop,
						0, 14, flip, this.animPhase);

				this.animPhase += 100;
				if (this.animPhase >= 200) {
					this.animPhase = 0;
					this.drawMode = 2;
				}
				this.animPhase %= 200;
				break;
			default:
				break;
		}
	}

	/**
	 * Kind 0, and kind 1's type 0 projectile, simply vanish. Otherwise the throw animation starts
	 * 13 pixels further ahead.
	 */
	public void startThrow() {
		if (this.kind == 0) {
			this.drawMode = 0;
			this.projVisible = false;
		} else if (this.projType == 0) {
			this.drawMode = 0;
			this.projVisible = false;
		} else {
			this.drawMode = 3;
			this.projX += (this.projFacingLeft ? -13 : 13);

			this.animPhase = 0;

			this.drawPhase = 0;
			this.drawSpeed = 2;
		}
	}

}
