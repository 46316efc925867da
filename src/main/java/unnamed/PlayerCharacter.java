/*
 * Runs the player's fighter: each frame updateState applies passive regeneration, ticks skill
 * cooldowns, turns key input into an action code held in factor, and then dispatches on the
 * current state code in attrs[3] to one of the per-state update methods. setState is the one place
 * that changes that state; it charges mana, starts cooldowns and picks the animation through
 * refresh. performAttacks runs on animation key frames, damages overlapping targets and feeds the
 * combo counter that both damage and the HUD read. Equipment, bag items and pets live in
 * Hashtables keyed by strings, and equipping feeds wornStats, the set-bonus flags in blocks and
 * recomputeStats.
 */
package unnamed;

import game.CGame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends GameObject
{
	/**
	 * Raised outside this code; paint reads it once, clears it, and spawns the combo-count digit
	 * sprites.
	 */
	public static boolean showComboCount;
	/**
	 * Reset to 0 by levelUp and incremented on every paint; levelUpActive is cleared only once
	 * this is non-zero and the fixed level-up effect in slot 0 has finished.
	 */
	public static int levelUpFrames;
	/**
	 * Set by performAttacks for each struck target and consumed by paint, which plays the critical
	 * effects at hitX/hitY and then clears it.
	 */
	public static boolean criticalHit;
	/**
	 * World position of the last target performAttacks processed; paint places the critical-hit
	 * effect here.
	 */
	public static int hitX;
	public static int hitY;
	/**
	 * Set by refresh when a skill state 11..14 starts with a filled slot; paint plays
	 * skillEffectAnim until sparkPos returns to 0,0 and then clears it.
	 */
	public static boolean skillEffectActive;
	/**
	 * Indexed by the state code in attrs[3]; refresh uses the single entry as the animation frame
	 * index for every state except 11..14, 33 and 100, so a new state code at 45 or above needs a
	 * row here or its own branch in refresh.
	 */
	public static final short[][] stateAnimations = { { 0 }, { 1 }, { 2 }, { 6 }, { 6 }, { 3 }, { 4 }, { 5 }, { 7 }, { 6 }, { 7 }, { 9 }, { 9 }, { 9 }, { 9 }, { 7 }, { 7 }, { 7 }, { 0 }, { 7 }, { 0 }, { 0 }, { 1 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 8 }, { 8 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
	/**
	 * Global lock counter: -1 when idle, set to 40 by setState for skills and for states 20, 23,
	 * 27, 33 and 34, and counted down once per updateState to -1. While it is above 0, isBlocking
	 * reports the player as not strikeable outside night mode.
	 */
	public static int actionCooldown = -1;
	/**
	 * Order of this table matches mainSlots: findSlot and indexOfSkill turn a skill id into its
	 * index here, which is also the mainSlots index.
	 */
	public static final short[] skillIds = { 11, 12, 13, 14, 33, 34, 35, 36, 37, 38 };
	/**
	 * The four skill ids bound to the skill keys; static, so shared by every instance. An entry of
	 * -1 marks an empty slot, and resetSkillSlots refills it from the first four skillIds.
	 */
	public static short[] skillSlots = { 11, 12, 13, 14 };
	/**
	 * Column indexes into each actionRows row. The State column holds -2 for a disabled row, -1
	 * for a completed key sequence, or 0 and up for the index of the next key expected in
	 * comboKeys.
	 */
	public static int idx_State = 0;
	public static int idx_Priority = 1;
	/**
	 * Frames since the row's last accepted key; selectActionFromInput resets the row when this
	 * reaches a multiple of the Interval column.
	 */
	public static int idx_Counter = 2;
	/**
	 * A KeyMask of 1 keeps a completed row completed for as long as its last key stays held, so
	 * the action repeats each frame.
	 */
	public static int idx_KeyMask = 3;
	/**
	 * The action code copied into factor when the row completes.
	 */
	public static int idx_SkillId = 4;
	public static int idx_Interval = 5;
	/**
	 * Messages in the order of learnItem's result codes: 0 equipped, 1 level too low, 3 already
	 * equipped.
	 */
	public static final String[] STR_EQUIPPED_SUCCESS = { "Equiped Successfully", "Level is not enough.", "Here are other occupations' equipments.", "You have this equipment already." };
	/**
	 * Messages in the order of useItemById's result codes: 0 used, 1 not in the bag or count at
	 * zero, 2 MP already full, 3 HP already full.
	 */
	public static final String[] STR_USE_RST = { "Successful used!", "Can't find this good!", "MP is full!", "HP is full!" };
	public static final short[] EMPTY_SHORTS = {};
	/**
	 * Running score kept as an int; onAttacked mirrors it into the short stats[10] and caps that
	 * copy at 32767.
	 */
	public int scoreTotal;
	public int playTime;
	/**
	 * Action code chosen from input each frame: 1..4 for held directions, or the SkillId column of
	 * a completed actionRows row (for example 18..22); 0 means no action.
	 */
	private int factor;
	/**
	 * Step 0..2 of the basic attack chain; the chain states are comboStage + 5, that is 5, 6 and
	 * 7.
	 */
	private int comboStage;
	/**
	 * Combo hits times 50 plus frames since the last hit. Each hit adds 50 and rounds down to a
	 * multiple of 50, each frame adds 1, and reaching a remainder of 49 resets it to 0, so the
	 * combo breaks after 49 frames without a hit.
	 */
	public int comboTicks;
	public int experience;
	public int nextLevelExp;
	public int battleScore;
	public int damageTaken;
	public int maxCombo;
	public short roleId;
	public boolean critEffectPlaying;
	public boolean levelUpEffectPlaying;
	public boolean levelUpActive;
	public boolean inMenu;
	private boolean turningBack;
	/**
	 * Progress counters passed to Achievements.checkProgress: 0 play time, 1 best combo, 3 hits on
	 * targets in states 4..8, 5 score spent.
	 */
	public int[] records = new int[9];
	/**
	 * Only entry 12 is read here: recomputeStats adds 50 attack while it is set.
	 */
	public boolean[] achievementFlags = new boolean[14];
	public boolean[] skillDead = new boolean[14];
	public int potionHp = 0;
	public Vector knownNames = new Vector();
	/**
	 * One Skill per skillIds index, built in onInit; skill keys reach them through findSlot.
	 */
	public Skill[] mainSlots = new Skill[10];
	/**
	 * Rebuilt from scratch on every recomputeStats: the level curve, then each equipped item, then
	 * itemStats. Entry 11 of the curve goes to nextLevelExp instead.
	 */
	public short[] totalStats = new short[12];
	/**
	 * Permanent bonuses added by consumed items whose stat index is neither 0 (HP) nor 2 (MP);
	 * recomputeStats folds them into totalStats.
	 */
	public short[] itemStats = new short[12];
	/**
	 * updateState advances this first, so when CGame.regenInterval is below 100 the very first
	 * frame lands on a multiple of the interval and regeneration fires at once.
	 */
	public int regenTick = (int) (CGame.regenInterval - 1L);
	public short shieldBlock = 0;
	public boolean showSkillName = false;
	public byte castSlot = 0;
	public short skillNameScroll = 0;
	public short chargeTimer = -1;
	/**
	 * When true, equipping and unequipping still change wornStats but leave the set-bonus flags in
	 * blocks as they are.
	 */
	public boolean setBonusLocked = false;
	/**
	 * Count of worn pieces per set, filled from Item2.parseStats: learnItem adds a piece's counts
	 * and unequipById subtracts them.
	 */
	public short[] wornStats = new short[8];
	/**
	 * Set-bonus flags from computeSetBonuses. In this class: 0 auto HP potion at half health, 1
	 * and 7 periodic HP/MP regeneration, 2 +15% attack, 3 +10% critical chance, 4 +2 speed, 5 +100
	 * max HP, 6 doubled max HP, 8 +100 damage at low health, 9 lowers targets' block chance, 13
	 * doubles the bonus on hits against targets in states 4..8, 16 forces critical hits on frozen
	 * enemy units.
	 */
	public boolean[] blocks = new boolean[18];
	public Skill activeSkill = null;
	/**
	 * Frames since the dash in state 42 began; each one widens the dash step in updateCasting.
	 */
	public short dashTicks = 0;
	public boolean hitLanded = false;
	/**
	 * Attack presses gathered during the chain; updateGuarded spends one per finished animation to
	 * move to the next chain step.
	 */
	public int queuedCombos = 0;
	/**
	 * Facing saved while a dash runs, -1 otherwise; setState only resyncs facing and flip while
	 * this is -1, and updateCasting restores it when the dash ends.
	 */
	public short savedFacing = -1;
	public boolean dashReady = false;
	/**
	 * Frames counted by tryCastReady during the chain states; cleared in state 0 and when a dash
	 * ends.
	 */
	public short dashCharge = 0;
	public String skillNameText = "";
	public SpriteAnimation skillEffectAnim = null;
	/**
	 * Playback cursor for skillEffectAnim; paint treats a return to 0,0 as the end of the effect.
	 */
	public short[] sparkPos = new short[2];
	/**
	 * 0..49 animation clock for the power bar: performAttacks sets it to 0 on a hit and
	 * drawPowerBar advances it until it rests at 49, when the bar is no longer drawn.
	 */
	public int powerBarTicks = 49;
	/**
	 * Key masks that must be pressed in order, one array per actionRows row with the same index;
	 * the first row is empty and that row is disabled.
	 */
	public int[][] comboKeys = { new int[0], { 32 }, { 128 }, { 2048 }, { 8192 }, { 262656 }, { 262656 }, { 260, 260 }, { 1032, 1032 } };
	/**
	 * One row per key sequence, with columns named by the idx_ fields. For example row 7 needs key
	 * mask 260 twice with at most 6 frames between presses and then yields action 11.
	 */
	public int[][] actionRows = { { -2, 0, 0, 0, 0, 1 }, { 0, 1, 0, 0, 19, 10 }, { 0, 1, 0, 0, 20, 10 }, { 0, 1, 0, 0, 21, 10 }, { 0, 1, 0, 0, 22, 10 }, { 0, 2, 0, 0, 18, 10 }, { -2, 0, 0, 0, 0, 1 }, { 0, 3, 0, 0, 11, 6 }, { 0, 3, 0, 0, 12, 6 } };
	/**
	 * Index into CGame.objects of the object grabbed in onMoveStart, or -1; takeHit returns that
	 * object to state 1 and clears this.
	 */
	public int heldTargetIndex = -1;
	// Right answers in a row in number mode; each one pays its square in gold coins.
	public int answerStreak = 0;
	// The move direction (attrs[15]) the player had when it last walked into an enemy.
	public short bumpDir = -1;
	/**
	 * Whether the current state-9 attack has struck anything; updateState clears it in every other
	 * state, so it only carries across frames while the state stays 9.
	 */
	public boolean attackConnected = false;
	/**
	 * Equipment keyed by the string of Item2.getFlags(). params[2] is the count and params[6] is 1
	 * while the piece is worn.
	 */
	public Hashtable items = new Hashtable();
	/**
	 * Other items keyed the same way; params[2] is the stack count and an entry is removed once
	 * that count reaches 0.
	 */
	public Hashtable bag = new Hashtable();
	/**
	 * At most six pets, keyed by the string form of their uid.
	 */
	public Hashtable pets = new Hashtable(7);
	public Battlefield pet = null;
	/**
	 * addPet gives each new pet the uid petCount + 7, so the first pet added gets 8.
	 */
	public int petCount = 1;
	public final byte[] hpPotionIds = {};
	public final byte[] mpPotionIds = {};

	public static final PlayerCharacter orNull(final PlayerCharacter playerCharacter) {
		return (playerCharacter == null) ? null : playerCharacter;
	}

	/**
	 * Draws the shrinking power bar and the attack-bonus label. The bar starts at x 313 + t*71/50
	 * and is 71 - t*71/50 wide; with t = 25 it starts at 348 and is 36 pixels wide. The label
	 * shows the combo tier bonus plus the active skill's percentage.
	 */
	private void drawPowerBar(final Graphics graphics) {
		if (this.powerBarTicks % 50 < 49) {
			++this.powerBarTicks;
			graphics.drawImage(CGame.hudImage, 388, 88, 10);
			graphics.setColor(16769536);
			graphics.fillRect(this.powerBarTicks * 71 / 50 + 313, 87, 71 - this.powerBarTicks * 71 / 50, 1);
			graphics.setColor(16719360);
			graphics.fillRect(this.powerBarTicks * 71 / 50 + 313, 88, 71 - this.powerBarTicks * 71 / 50, 1);
		}
		// Combo hits; the tiers below give 5, 20, 50, 100, 200 or 400 percent for 5, 20, 30, 50,
		// 75 or 100 hits.
		final int n = this.comboTicks / 50;
		final StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append(GameStrings.attackPowerLabel).append("+").toString());
		int n2 = 0;
		if (n >= 100) {
			n2 = 400;
		}
		else if (n >= 75) {
			n2 = 200;
		}
		else if (n >= 50) {
			n2 = 100;
		}
		else if (n >= 30) {
			n2 = 50;
		}
		else if (n >= 20) {
			n2 = 20;
		}
		else if (n >= 5) {
			n2 = 5;
		}
		if (this.attrs[3] >= 11 && this.attrs[3] <= 14 && this.activeSkill != null) {
			n2 += this.activeSkill.getEffects()[9];
		}
		if (n2 != 0) {
			sb.append(n2);
		}
		sb.append("%");
		// The box is right-aligned to x 395 at 9 pixels per character; a 12-character label gives
		// a 108-pixel box from x 287, with the text centred at 341.
		if (sb.length() != 5 && n2 != 0) {
			final int n3 = sb.length() * 9;
			final int n4 = 395 - n3;
			HitTest.drawHitArea(graphics, 0, n4, 93, n3, 20, 60);
			TextRenderer.drawText(graphics, sb.toString(), n4 + n3 / 2, 103, 3, 7729884);
		}
	}

	/**
	 * Strikes every non-Battlefield object that can be struck, is in the same row and overlaps the
	 * strike box. Unlike performAttacks it skips the awake check and the block roll, and deals
	 * (blend mode - 1) * 20, so blend mode 3 gives 40.
	 */
	private void applyAreaHits() {
		for (int i = 0; i < CGame.activeObjects; ++i) {
			final GameObject gameObject = CGame.objects[CGame.activeIds[i]];
			if (gameObject != null && !(gameObject instanceof Battlefield) && this.isSameRow(gameObject) && gameObject.isBlocking() && GameUtils.rectsIntersect(this.getStrikeBox(), gameObject.getBodyBox())) {
				gameObject.takeHit(this, (CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]) - 1) * 20);
				// One of the hit sprites from 33 upward, chosen at random, or sprite 38 in states
				// 9 and 13.
				int n = GameUtils.randomBelow(5) + 33;
				if (this.attrs[3] == 9 || this.attrs[3] == 13) {
					n = 38;
				}
				Effect.addEffect(CGame.effectSprites, (short)n, gameObject.attrs[8], gameObject.attrs[9], (byte)1);
				this.hitLanded = true;
			}
		}
	}

	// Starts a dash (state 42) when a direction is tapped twice after a short charge.
	private boolean tryCastReady() {
		boolean started = true;
		++this.dashCharge;
		this.dashReady = false;
		// The fourth and each later call after dashCharge is reset allows a dash.
		if (this.dashCharge > 3) {
			this.dashReady = true;
		}
		// The key that must be requestable depends on facing: 4 when attrs[16] is 1, 8 when it is
		// 0. The dash reverses the facing and keeps the old value in savedFacing for updateCasting
		// to restore.
		if (this.dashReady && !this.isStationary() && (this.attrs[16] == 1 && KeyInput.canBeRequested(4) || this.attrs[16] == 0 && KeyInput.canBeRequested(8))) {
			this.savedFacing = this.attrs[16];
			this.flip = this.attrs[16] != 1 ? (short)1 : (short)0;
			this.attrs[16] = this.flip;
			this.setState((short)42);
		}
		else {
			started = false;
		}
		return started;
	}

	// True when this object stands behind the target, judged by the target's facing.
	private boolean isBehind(final GameObject gameObject) {
		boolean b = true;
		// Behind means strictly larger x for facing codes 0, 4 and 6, strictly smaller x for 1, 5
		// and 7, larger y for 2 and smaller y for 3; equal coordinates and any other code give
		// false.
		switch (gameObject.attrs[16]) {
			case 0:
			case 4:
			case 6: {
				if (this.attrs[8] <= gameObject.attrs[8]) {
					b = false;
				}
				break;
			}
			case 1:
			case 5:
			case 7: {
				if (this.attrs[8] >= gameObject.attrs[8]) {
					b = false;
				}
				break;
			}
			case 2: {
				if (this.attrs[9] <= gameObject.attrs[9]) {
					b = false;
				}
				break;
			}
			case 3: {
				if (this.attrs[9] >= gameObject.attrs[9]) {
					b = false;
				}
				break;
			}
			default: {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * Runs state 12: turns toward a held direction, attacks on key frames, and returns to idle
	 * with the skill name cleared once the animation stops.
	 */
	public final void updateAttackState() {
		++this.subState;
		switch (this.factor) {
			case 1:
			case 2:
			case 3:
			case 4: {
				if (this.attrs[15] != this.flip) {
					this.syncFacing();
					this.syncFlip();
				}
				break;
			}
			default:
				break;
		}
		this.performAttacks();
		if (this.isStationary()) {
			this.showSkillName = false;
			this.skillNameScroll = 0;
			this.skillNameText = "";
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 13 the same way as state 12.
	 */
	public final void updateIdleState() {
		++this.subState;
		switch (this.factor) {
			case 1:
			case 2:
			case 3:
			case 4: {
				if (this.attrs[15] != this.flip) {
					this.syncFacing();
					this.syncFlip();
				}
				break;
			}
			default:
				break;
		}
		this.performAttacks();
		if (this.isStationary()) {
			this.showSkillName = false;
			this.skillNameScroll = 0;
			this.skillNameText = "";
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 14 the same way as state 12.
	 */
	public final void updateHurtState() {
		++this.subState;
		switch (this.factor) {
			case 1:
			case 2:
			case 3:
			case 4: {
				if (this.attrs[15] != this.flip) {
					this.syncFacing();
					this.syncFlip();
				}
				break;
			}
			default:
				break;
		}
		this.performAttacks();
		if (this.isStationary()) {
			this.showSkillName = false;
			this.skillNameScroll = 0;
			this.skillNameText = "";
			this.setState((short)0);
		}
	}

	public final void updateStun() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 18. When the animation ends it goes on to skill state 12, which setState only
	 * enters if slot 1 is filled, ready and affordable.
	 */
	public final void updateDefend() {
		this.checkActionReady();
		if (this.isStationary()) {
			this.setState((short)12);
		}
	}

	/**
	 * Runs state 20; updateState does not grow comboTicks in this state, so the combo timer
	 * pauses.
	 */
	public final void updateWait() {
		this.performAttacks();
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 22, the state that toggleStance, updateCharge and updateFollow all return to,
	 * moving each frame by the animation's step.
	 */
	public final void updateRetreat() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
		this.tryMove(-1, this.getActionDx(), this.getActionDy());
	}

	/**
	 * Runs state 21, which onIdle enters after 40 idle frames; any action code brings it back to
	 * 0.
	 */
	public final void updateRally() {
		if (this.factor > 0) {
			this.setState((short)0);
		}
	}

	/**
	 * Runs states 23 and 28. In night mode the direction passed to tryMove is the opposite of the
	 * facing: 0 when attrs[16] is 1, else 1.
	 */
	public final void updateMove() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
		if (CGame.nightMode) {
			this.tryMove(this.attrs[16] != 1 ? 1 : 0, this.getActionDx(), this.getActionDy());
		}
		else {
			this.tryMove(-1, this.getActionDx(), this.getActionDy());
		}
	}

	/**
	 * Runs states 24, 25 and 44: when the animation ends the facing flips and the state becomes
	 * 22.
	 */
	public final void toggleStance() {
		if (this.isStationary()) {
			if (this.attrs[16] == 1) {
				this.attrs[16] = 0;
			}
			else {
				this.attrs[16] = 1;
			}
			this.setState((short)22);
		}
		if (CGame.nightMode) {
			this.tryMove(this.attrs[16] != 1 ? 1 : 0, this.getActionDx(), this.getActionDy());
		}
		else {
			this.tryMove(-1, this.getActionDx(), this.getActionDy());
		}
	}

	/**
	 * Runs states 26 and 27, moving like updateMove and handing over to state 22 at the end.
	 */
	public final void updateCharge() {
		if (this.isStationary()) {
			this.setState((short)22);
		}
		if (CGame.nightMode) {
			this.tryMove(this.attrs[16] == 1 ? 0 : 1, this.getActionDx(), this.getActionDy());
		}
		else {
			this.tryMove(-1, this.getActionDx(), this.getActionDy());
		}
	}

	/**
	 * Runs state 31; outside night mode the x step is the current speed stats[1] rather than the
	 * animation's dx.
	 */
	public final void updateFollow() {
		if (this.isStationary()) {
			this.setState((short)22);
		}
		if (CGame.nightMode) {
			this.tryMove(this.attrs[16] == 1 ? 0 : 1, this.getActionDx(), this.getActionDy());
		}
		else {
			this.tryMove(-1, this.stats[1], this.getActionDy());
		}
	}

	/**
	 * Runs state 37: sets speed 12, points flip 1, 5 or 7 by the factor group, attacks on key
	 * frames and moves.
	 */
	public final void chooseAttackMode() {
		switch (this.factor) {
			case 0: {
				this.stats[1] = 12;
				this.flip = 1;
				this.syncFlip();
				break;
			}
			case 1:
			case 6:
			case 9:
			case 14: {
				this.stats[1] = 12;
				this.flip = 5;
				this.syncFlip();
				break;
			}
			case 2:
			case 8:
			case 10:
			case 16: {
				this.stats[1] = 12;
				this.flip = 7;
				this.syncFlip();
				break;
			}
			case 3:
			case 11: {
				this.stats[1] = 12;
				this.flip = 1;
				this.syncFlip();
				break;
			}
			case 4:
			case 12: {
				this.stats[1] = 12;
				this.flip = 1;
				this.syncFlip();
				break;
			}
			case 5:
			case 13: {
				this.stats[1] = 12;
				this.flip = 5;
				this.syncFlip();
				break;
			}
			case 7:
			case 15: {
				this.stats[1] = 12;
				this.flip = 7;
				this.syncFlip();
				break;
			}
			default:
				break;
		}
		this.performAttacks();
		this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
	}

	/**
	 * Runs state 38: refills MP to max every frame and holds x at cameraX + 200 unless that tile
	 * is of type 1. Each ready key frame shakes the screen and hits every awake, strikeable object
	 * with no range or row check.
	 */
	public final void updateCombo() {
		this.stats[4] = this.stats[5];
		if (CGame.map.getTileAt((byte)2, CGame.cameraX + 200, this.attrs[9]) != 1) {
			this.attrs[8] = (short)(CGame.cameraX + 200);
		}
		if (this.isStationary()) {
			this.setState((short)0);
		}
		if (this.isOnKeyFrame() && this.checkActionReady()) {
			CGame.shake(1, 400);
			this.hitLanded = false;
			for (int i = 0; i < CGame.activeObjects; ++i) {
				final GameObject gameObject = CGame.objects[CGame.activeIds[i]];
				if (gameObject != null && gameObject.isAwake() && gameObject.isBlocking()) {
					gameObject.flip = this.isGreater(gameObject.attrs[8], this.attrs[8]);
					// The reaction state is the hit level + 13, so hit level 1 puts the target in
					// state 14.
					gameObject.setState((short)(this.getHitLevel() + 13));
					gameObject.takeHit(this, (CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]) - 1) * 20);
				}
			}
		}
	}

	public final void updateDodge() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	public final void updateParry() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	public final void updateFlinch() {
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 100: steps one tile direction at a time toward targetX/targetY. Direction 1 is
	 * chosen while x is below the target, 0 while above, then 3 or 2 by y; from (10,5) to (10,9)
	 * it picks 3.
	 */
	public final void updateSeek() {
		int b = 1;
		if (this.attrs[8] >= this.targetX) {
			if (this.attrs[8] > this.targetX) {
				b = 0;
			}
			else if (this.attrs[9] < this.targetY) {
				b = 3;
			}
			else if (this.attrs[9] > this.targetY) {
				b = 2;
			}
		}
		if (b != this.attrs[15]) {
			this.setDirection((short)b);
		}
		this.facing = this.isRightward((short)b);
		this.syncFacing();
		// Four failed moves end the walk even if the target is not reached.
		if (!this.tryMove(this.attrs[15], 0, 0)) {
			++this.stuckCount;
		}
		// Snaps to the target coordinate once posX or posY has passed it, so the equality test
		// below can succeed.
		switch (this.attrs[15]) {
			case 0: {
				if (this.posX < this.targetX) {
					this.attrs[8] = this.targetX;
				}
				break;
			}
			case 1: {
				if (this.posX > this.targetX) {
					this.attrs[8] = this.targetX;
				}
				break;
			}
			case 2: {
				if (this.posY < this.targetY) {
					this.attrs[9] = this.targetY;
				}
				break;
			}
			case 3: {
				if (this.posY > this.targetY) {
					this.attrs[9] = this.targetY;
				}
				break;
			}
			default:
				break;
		}
		// At the end the object returns to idle and its home direction, and flag 2048 is cleared
		// together with one count in GameObject.walkerCount.
		if (this.stuckCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
			this.setState((short)0);
			this.setDirection(this.homeState);
			this.facing = this.isRightward(this.homeState);
			this.syncFacing();
			if (this.hasStatus(2048)) {
				this.clearFlag(2048);
				GameObject.walkerCount--;
			}
		}
	}

	/**
	 * Turns the current action code into facing and flip, and sets turningBack when the new flip
	 * is opposite the current direction attrs[15] (pairs 2/3, 0/1, 4/7, 5/6). onMoveStart and
	 * updateReady read turningBack to drop to idle.
	 */
	public final void updateSkillState() {
		this.turningBack = false;
		switch (this.factor) {
			case 3:
			case 5:
			case 7:
			case 11:
			case 13:
			case 15: {
				this.facing = 0;
				break;
			}
			case 4:
			case 6:
			case 8:
			case 12:
			case 14:
			case 16: {
				this.facing = 1;
				break;
			}
			default:
				break;
		}
		switch (this.factor) {
			case 1:
			case 9: {
				this.flip = 2;
				break;
			}
			case 2:
			case 10: {
				this.flip = 3;
				break;
			}
			case 3:
			case 11: {
				this.flip = 0;
				break;
			}
			case 4:
			case 12: {
				this.flip = 1;
				break;
			}
			case 5:
			case 13: {
				this.flip = 4;
				break;
			}
			case 6:
			case 14: {
				this.flip = 5;
				break;
			}
			case 7:
			case 15: {
				this.flip = 6;
				break;
			}
			case 8:
			case 16: {
				this.flip = 7;
				break;
			}
			default:
				break;
		}
		if (this.flip == 2 && this.attrs[15] == 3) {
			this.turningBack = true;
		}
		else if (this.flip == 3 && this.attrs[15] == 2) {
			this.turningBack = true;
		}
		else if (this.flip == 0 && this.attrs[15] == 1) {
			this.turningBack = true;
		}
		else if (this.flip == 1 && this.attrs[15] == 0) {
			this.turningBack = true;
		}
		else if (this.flip == 4 && this.attrs[15] == 7) {
			this.turningBack = true;
		}
		else if (this.flip == 7 && this.attrs[15] == 4) {
			this.turningBack = true;
		}
		else if (this.flip == 5 && this.attrs[15] == 6) {
			this.turningBack = true;
		}
		else if (this.flip == 6 && this.attrs[15] == 5) {
			this.turningBack = true;
		}
	}

	/**
	 * Builds factor for this frame. Outside game state 4 it is 0; in state 9 while the animation
	 * plays, input is discarded; in state 42 while the dash plays, factor keeps its old value.
	 * Held direction masks give 1..4, and then completed actionRows rows may replace that.
	 */
	public final void selectActionFromInput() {
		if (CGame.gameState != 4) {
			this.factor = 0;
		}
		else if (this.attrs[3] == 9 && !this.isStationary()) {
			KeyInput.reset();
		}
		else if (this.attrs[3] != 42 || this.isStationary()) {
			this.factor = 0;
			if (KeyInput.isHeld(65)) {
				this.factor = 1;
			}
			else if (KeyInput.isHeld(4098)) {
				this.factor = 2;
			}
			else if (KeyInput.isHeld(260)) {
				this.factor = 3;
			}
			else if (KeyInput.isHeld(1032)) {
				this.factor = 4;
			}
			// The held direction turns the player: up 2, down 3, left 0, right 1; left and right also set the facing.
			if (this.factor > 0) {
				this.flip = (short)new byte[] { 0, 2, 3, 0, 1 }[this.factor];
				if (this.factor > 2) {
					this.facing = (short)(this.factor - 3);
				}
			}
			int b = 0;
			// A completed row sets factor when no direction is held, or replaces an earlier choice
			// only with strictly higher priority; rows that lose stay completed for later frames.
			// The winner is reset unless its KeyMask is 1 and its last key is still held.
			for (int i = 0; i < this.actionRows.length; ++i) {
				if (this.actionRows[i][idx_State] == -1) {
					if (this.factor == 0) {
						this.factor = this.actionRows[i][idx_SkillId];
						if (this.actionRows[i][idx_KeyMask] != 1 || !KeyInput.isHeld(this.comboKeys[i][this.comboKeys[i].length - 1])) {
							// Before the tutorial is done, a KeyMask-1 row that yields action 18
							// yields nothing instead.
							if (!CGame.tutorialDone && this.actionRows[i][idx_KeyMask] == 1 && this.actionRows[i][idx_SkillId] == 18) {
								this.factor = 0;
							}
							this.stopRow(i);
							b = i;
							continue;
						}
						if (!CGame.tutorialDone && this.actionRows[i][idx_SkillId] == 18) {
							this.factor = 0;
							this.stopRow(i);
							b = i;
							continue;
						}
					}
					else {
						if (this.actionRows[i][idx_Priority] <= this.actionRows[b][idx_Priority]) {
							continue;
						}
						this.stopRow(b);
						this.factor = this.actionRows[i][idx_SkillId];
						if (this.actionRows[i][idx_KeyMask] != 1 || !KeyInput.isHeld(this.comboKeys[i][this.comboKeys[i].length - 1])) {
							if (!CGame.tutorialDone && this.actionRows[i][idx_KeyMask] == 1 && this.actionRows[i][idx_SkillId] == 18) {
								this.factor = 0;
							}
							this.stopRow(i);
							b = i;
							continue;
						}
						if (!CGame.tutorialDone && this.actionRows[i][idx_SkillId] == 18) {
							this.factor = 0;
							this.stopRow(i);
							b = i;
							continue;
						}
					}
					b = i;
				}
				else if (this.actionRows[i][idx_State] >= 0) {
					// An unfinished sequence times out: with Interval 6 the row is reset 6 frames
					// after its last accepted key.
					this.actionRows[i][idx_Counter]++;
					if (this.actionRows[i][idx_Counter] % this.actionRows[i][idx_Interval] == 0) {
						this.stopRow(i);
					}
				}
			}
		}
	}

	/**
	 * Called on frames with a key press: each active row whose next key is held moves one step and
	 * restarts its counter; any other press resets the row. Passing the last key marks the row -1,
	 * which selectActionFromInput then reads.
	 */
	public final void advanceRows() {
		for (int b = 0; b < this.actionRows.length; ++b) {
			final int n = this.actionRows[b][idx_State];
			if (n >= 0) {
				if (KeyInput.isHeld(this.comboKeys[b][n])) {
					this.actionRows[b][idx_State]++;
					this.actionRows[b][idx_Counter] = 0;
					if (this.actionRows[b][idx_State] >= this.comboKeys[b].length) {
						this.actionRows[b][idx_State] = -1;
					}
				}
				else {
					this.stopRow(b);
				}
			}
		}
	}

	/**
	 * Resolves one attack key frame: charges chain mana, then for each overlapping, awake,
	 * strikeable object in the same row rolls a block, picks a reaction state, computes damage and
	 * grows the combo. Afterwards it applies area hits and plays a hit or swing sound.
	 */
	public final void performAttacks() {
		if (this.isOnKeyFrame() && this.checkActionReady()) {
			if (this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7) {
				// The chain states cost stats[17] MP per key frame; without enough MP the attack
				// turns into state 8 with a no-MP popup.
				if (this.stats[4] < this.stats[17]) {
					this.setState((short)8);
					CGame.popups.addElement(new ScorePopup(9, -1, this.attrs[8], this.attrs[9]));
				}
				else {
					this.addMana(-this.stats[17]);
				}
			}
			this.hitLanded = false;
			int b = 0;
			for (int i = 0; i < CGame.activeObjects; ++i) {
				final GameObject gameObject = CGame.objects[CGame.activeIds[i]];
				if (gameObject != null && this.isSameRow(gameObject) && gameObject.isAwake() && gameObject.isBlocking() && GameUtils.rectsIntersect(this.getStrikeBox(), gameObject.getBodyBox())) {
					int attackPower = this.getHitLevel();
					// The target blocks unless this holds. A target in states 4..8 blocks with
					// stats[13]/3 percent, any other with stats[13] percent, and blocks[9] lowers
					// that base by 3 first; stats[13] 30 in state 5 gives 10%, or 9% with
					// blocks[9]. Hit level 2, hit level 10 or more, or a target in state 29 never
					// block.
					if ((gameObject.attrs[3] != 4 && gameObject.attrs[3] != 5 && gameObject.attrs[3] != 6 && gameObject.attrs[3] != 7 && gameObject.attrs[3] != 8
							|| !GameUtils.rollChance((CGame.player.blocks[9] ? gameObject.stats[13] - 3 : gameObject.stats[13]) / 3, 100))
							&& (gameObject.attrs[3] == 4 || gameObject.attrs[3] == 5 || gameObject.attrs[3] == 6 || gameObject.attrs[3] == 7 || gameObject.attrs[3] == 8
							|| !GameUtils.rollChance(CGame.player.blocks[9] ? gameObject.stats[13] - 3 : gameObject.stats[13], 100))
							|| attackPower == 2 || gameObject.attrs[3] == 29 || attackPower >= 10) {
						gameObject.flip = this.isGreater(gameObject.attrs[8], this.attrs[8]);
						int b2 = 0;
						// Monster and MeleeUnit targets keep their own state. Others hit while in
						// states 4..8 get an extra effect and mark the hit for the +20% bonus
						// below.
						if (!(gameObject instanceof Monster) && !(gameObject instanceof MeleeUnit)) {
							if (gameObject.attrs[3] != 4 && gameObject.attrs[3] != 5 && gameObject.attrs[3] != 6 && gameObject.attrs[3] != 7 && gameObject.attrs[3] != 8) {
								b2 = 0;
							}
							else {
								Effect.addAcceleratedEffect(CGame.effectSprites, (short)79, 200, 120, 0, 0, 0, 0, null, (byte)1);
								b2 = 1;
							}
							// Night mode folds hit levels of 10 and up back to 0..9 and uses state
							// 44 for level 2 or level + 23 otherwise; by day level 10 and up sends
							// a state-27 target to 28, level 0 has a 50% chance of state 30, and
							// the rest use level + 13.
							if (CGame.nightMode) {
								if (attackPower >= 10) {
									attackPower %= 10;
								}
								if (attackPower == 2) {
									gameObject.setState((short)44);
									b = 1;
								}
								else {
									gameObject.setState((short)(attackPower + 23));
									b = 1;
								}
							}
							else if (attackPower >= 10) {
								if (gameObject.attrs[3] == 27) {
									gameObject.setState((short)28);
									b = 1;
								}
								else {
									attackPower %= 10;
									gameObject.setState((short)(attackPower + 13));
									b = 1;
								}
							}
							else if (attackPower == 0 && GameUtils.rollPercent(50)) {
								gameObject.setState((short)30);
								b = 1;
							}
							else {
								gameObject.setState((short)(attackPower + 13));
								b = 1;
							}
						}
						final int n = CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]);
						// Base damage is attack plus up to 9% of it: attack 200 gives 200 to 218.
						final int n2 = GameUtils.randomBelow(10) * this.stats[6] / 100;
						int n3 = this.stats[6] + n2;
						int n4 = this.stats[8];
						// Critical chance is stats[8] percent, plus the pet's stats[27] while HP
						// is at or below half; 40 of 100 HP qualifies.
						if (this.stats[2] * 100 / this.stats[3] <= 50 && this.pet != null) {
							n4 += this.pet.stats[27];
						}
						hitX = gameObject.attrs[8];
						hitY = gameObject.attrs[9];
						final boolean critRoll = GameUtils.rollPercent(n4);
						if (this.blocks[16] && gameObject instanceof EnemyUnit && ((EnemyUnit)gameObject).frozen ? true : critRoll) {
							n3 += n3 / 2;
							criticalHit = true;
							if (gameObject instanceof EnemyUnit) {
								b = 1;
								((EnemyUnit)gameObject).critical = true;
							}
						}
						else {
							criticalHit = false;
							int n5 = GameUtils.randomBelow(5) + 33;
							if (this.attrs[3] == 9 || this.attrs[3] == 13) {
								n5 = 38;
							}
							Effect.addEffect(CGame.effectSprites, (short)n5, hitX, hitY, (byte)1);
							if (gameObject instanceof EnemyUnit) {
								b = 1;
								((EnemyUnit)gameObject).critical = false;
							}
						}
						if (this.blocks[8] && CGame.player.stats[2] <= CGame.player.stats[3] / 5) {
							n3 += 100;
						}
						// Combo scaling by hit count: 100+ times 5, 75+ times 3, 50+ times 2, 30+
						// plus half, 20+ plus a tenth, 10+ plus a twentieth. 218 damage at 25 hits
						// becomes 239.
						final int n6 = this.comboTicks / 50;
						if (n6 >= 100) {
							n3 *= 5;
						}
						else if (n6 >= 75) {
							n3 *= 3;
						}
						else if (n6 >= 50) {
							n3 *= 2;
						}
						else if (n6 >= 30) {
							n3 += n3 / 2;
						}
						else if (n6 >= 20) {
							n3 += n3 / 10;
						}
						else if (n6 >= 10) {
							n3 += n3 / 20;
						}
						// In skill states 11..14 the skill adds a flat effects[4] plus effects[9]
						// percent of attack.
						if (this.attrs[3] >= 11 && this.attrs[3] <= 14 && this.activeSkill != null) {
							n3 = n3 + this.activeSkill.getEffects()[4] + this.stats[6] * this.activeSkill.getEffects()[9] / 100;
						}
						if (b2 != 0) {
							n3 += n3 / 5;
							if (this.blocks[13]) {
								n3 *= 2;
							}
							CGame.player.records[3]++;
							Achievements.checkProgress((byte)3, CGame.player.records[3]);
						}
						if (this.isBehind(gameObject)) {
							n3 += n3 / 5;
						}
						// Hit level 2 adds half again only when some target this key frame set b.
						if (attackPower == 2 && b != 0) {
							n3 += n3 / 2;
						}
						gameObject.takeHit(this, n3);
						if (n > 4) {
							CGame.shake(5, 400);
						}
						this.hitLanded = true;
						// Adds one combo hit and discards the frames since the last hit: 137
						// becomes 187 and then 150, meaning 3 hits with a fresh 49-frame window.
						this.comboTicks += 50;
						this.comboTicks = this.comboTicks / 50 * 50;
						this.powerBarTicks = 0;
					}
					else {
						// A blocked hit makes the target react in state 9, except a frozen
						// EnemyUnit or one off its landY, or any target when the hit level is 2.
						int reacts = 1;
						if (gameObject instanceof EnemyUnit) {
							final EnemyUnit enemyUnit = (EnemyUnit)gameObject;
							if (!enemyUnit.frozen && enemyUnit.attrs[9] == enemyUnit.landY) {
								b = 1;
							}
							else {
								reacts = 0;
								b = 1;
							}
						}
						if (reacts != 0 && attackPower != 2) {
							gameObject.setState((short)9);
						}
					}
					// Hit level 2 affects only the first qualifying object in activeIds order.
					if (attackPower == 2) {
						break;
					}
				}
			}
			if (b != 0 && !this.attackConnected) {
				this.attackConnected = true;
			}
			final boolean attackConnected = this.attackConnected;
			// In state 9 a key frame that has connected with nothing so far ends the attack at
			// once.
			if (this.attrs[3] == 9 && !attackConnected) {
				this.attackConnected = false;
				this.setState((short)0);
			}
			this.applyAreaHits();
			if (this.hitLanded) {
				CGame.sound.playEffect(GameUtils.randomRange(0, 2) + 3, 1);
			}
			else if (GameUtils.rollPercent(90)) {
				CGame.sound.playEffect(1, 1);
			}
			else {
				CGame.sound.playEffect(0, 1);
			}
		}
	}

	/**
	 * Experience restarts at 0 with no surplus kept, level and stats[11] each rise by 1, and
	 * recomputeStats mode 0 refills HP and MP.
	 */
	public final void levelUp() {
		Effect.setFixedAnchoredEffect((byte)0, CGame.effectSprites, (short)62, 200, 120, null, (byte)1);
		levelUpFrames = 0;
		this.experience = 0;
		++this.stats[0];
		++this.stats[11];
		this.recomputeStats((byte)0);
		this.levelUpActive = true;
		Achievements.checkProgress((byte)2, this.stats[0]);
	}

	/**
	 * Undoes refreshPetPosition's follow setup on the pet and drops the reference; the pet stays
	 * in the pets table.
	 */
	public final void releasePet() {
		if (this.pet != null) {
			this.pet.following = false;
			this.pet.clearFlag(16);
			this.pet.clearFlag(8);
			this.pet.addFlag(8192);
			this.pet = null;
		}
	}

	/**
	 * Puts the pet back into CGame.objects when its recorded slot no longer holds it, giving up
	 * quietly when findFreeSlot returns -1, then makes it follow and places it 10 pixels above the
	 * player.
	 */
	public final void refreshPetPosition() {
		if (this.pet != null) {
			if (this.pet.attrs[1] >= CGame.objects.length || CGame.objects[this.pet.attrs[1]] != this.pet) {
				final int freeSlot = CGame.findFreeSlot();
				if (freeSlot == -1) {
					return;
				}
				CGame.objects[freeSlot] = this.pet;
				this.pet.attrs[1] = (short)freeSlot;
			}
			this.pet.clearFlag(8192);
			this.pet.following = true;
			this.pet.addFlag(16);
			this.pet.addFlag(8);
			this.pet.setState((short)1);
			this.pet.setPosition(this.attrs[8], (short)(this.attrs[9] - 10));
		}
	}

	/**
	 * Menu-mode step: speed 4 and the same input pipeline, but only the direction actions matter.
	 * Factor 0 returns before moving; left and right also set facing.
	 */
	public final void updateSkillSlotsStep() {
		this.stats[1] = 4;
		if (KeyInput.hasPressed()) {
			this.advanceRows();
		}
		this.selectActionFromInput();
		switch (this.factor) {
			case 0: {
				return;
			}
			case 1: {
				this.attrs[7] = EMPTY_SHORTS[0];
				this.flip = 2;
				break;
			}
			case 2: {
				this.attrs[7] = EMPTY_SHORTS[1];
				this.flip = 3;
				break;
			}
			case 3: {
				this.attrs[7] = EMPTY_SHORTS[2];
				this.flip = 0;
				this.facing = this.isRightward(this.flip);
				this.syncFacing();
				break;
			}
			case 4: {
				this.attrs[7] = EMPTY_SHORTS[2];
				this.flip = 1;
				this.facing = this.isRightward(this.flip);
				this.syncFacing();
				break;
			}
			default:
				break;
		}
		if (this.attrs[15] != this.flip) {
			this.syncFlip();
		}
		this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
	}

	public final byte consumeItem(final Item2 storageEntry) {
		return this.useItemById(storageEntry.getFlags());
	}

	/**
	 * Index of the skill id in skillIds, or -1 when absent.
	 */
	public final byte indexOfSkill(final short n) {
		for (int b = 0; b < skillIds.length; ++b) {
			if (skillIds[b] == n) {
				return (byte)b;
			}
		}
		return -1;
	}

	/**
	 * Equips the piece whose key is n; the key must be present in items. Returns 3 if already worn
	 * and 1 if the level stats[0] is below the item's stat 2, otherwise 0. Kind 0..4 picks slot
	 * stats[22..26], and a piece already in that slot is unequipped first.
	 */
	public final int learnItem(final int n) {
		int n2 = 0;
		final Item2 item = (Item2)this.items.get(String.valueOf(n));
		if (item.params[6] == 1) {
			n2 = 3;
		}
		else if (this.stats[0] < item.getStat(2)) {
			n2 = 1;
		}
		else {
			int n4;
			switch (item.getKind()) {
				case 0: {
					n4 = 22;
					break;
				}
				case 1: {
					n4 = 23;
					break;
				}
				case 2: {
					n4 = 24;
					break;
				}
				case 3: {
					n4 = 25;
					break;
				}
				case 4: {
					n4 = 26;
					break;
				}
				default: {
					n4 = -1;
					break;
				}
			}
			if (this.stats[n4] != -1) {
				this.unequipById(this.stats[n4]);
			}
			final short[] setCounts = Item2.parseStats(Item2.displayName(item));
			for (int i = 0; i < setCounts.length; ++i) {
				this.wornStats[i] += setCounts[i];
			}
			if (!this.setBonusLocked) {
				this.blocks = this.computeSetBonuses(this.wornStats);
			}
			// Copies the set-bonus flags into FrameManager.savedFlags; unequipById does the same,
			// so the copy tracks every equipment change.
			FrameManager.savedFlags = new boolean[this.blocks.length];
			for (int j = this.blocks.length - 1; j >= 0; --j) {
				FrameManager.savedFlags[j] = this.blocks[j];
			}
			this.stats[n4] = (short)n;
			// stats[27..31] keep params[4] of the piece in the matching slot 22..26.
			this.stats[n4 + 5] = item.params[4];
			this.recomputeStats((byte)1);
			item.params[6] = 1;
		}
		return n2;
	}

	public final int learnBook(final Item2 item) {
		return this.learnItem(item.getFlags());
	}

	@Override
	public final void onInit() {
		// stats[15], [16], [12], [17] and [18] come from attrs[23..27]; stats[20] selects the row
		// of the loader tables, and -1 marks the five equipment slots empty.
		this.stats = new short[34];
		this.stats[15] = this.attrs[23];
		this.stats[16] = this.attrs[24];
		this.stats[12] = this.attrs[25];
		this.stats[17] = this.attrs[26];
		this.stats[18] = this.attrs[27];
		this.stats[20] = 0;
		this.stats[22] = -1;
		this.stats[23] = -1;
		this.stats[24] = -1;
		this.stats[25] = -1;
		this.stats[26] = -1;
		final short[] array = GameDataLoader.waveListA[this.stats[20]];
		// Each skill takes every other entry of the row: mainSlots[3] gets array[6].
		for (int i = 0; i < 10; ++i) {
			this.mainSlots[i] = new Skill(array[i * 2], i);
		}
		this.stats[0] = 1;
		this.recomputeStats((byte)0);
		this.attrs[3] = 0;
		this.flip = this.attrs[15];
		this.facing = this.attrs[16];
		PlayerCharacter.actionCooldown = -1;
	}

	/**
	 * Rebuilds the derived stats. Each curve value is a*L^3/100 + b*L^2/100 + L*c/100 + d/100 with
	 * each term truncated: level 2 with 10, 50, 300, 1000 gives 0 + 2 + 6 + 10 = 18. Mode 0 or 7
	 * refills HP and MP; callers here pass 0, 1 and 6.
	 */
	public final void recomputeStats(final byte b) {
		this.totalStats = new short[12];
		final short n = this.stats[0];
		for (int i = 0; i < 12; ++i) {
			final short n2 = GameDataLoader.waveSteps[this.stats[20]][i][0];
			final short n3 = GameDataLoader.waveSteps[this.stats[20]][i][1];
			final short n4 = GameDataLoader.waveSteps[this.stats[20]][i][2];
			final short n5 = GameDataLoader.waveSteps[this.stats[20]][i][3];
			final int n6 = n2 * (n * n * n) / 100 + n3 * (n * n) / 100 + n * n4 / 100 + n5 / 100;
			if (i == 11) {
				this.nextLevelExp = n6;
			}
			else {
				this.totalStats[i] = (short)n6;
			}
		}
		// Speed is taken before equipment is added, so stats[21] below ends up holding only the
		// equipment and item part.
		this.stats[1] = this.totalStats[7];
		for (int j = 0; j < 5; ++j) {
			if (this.stats[j + 22] != -1) {
				final short[] stats = ((Item2)this.items.get(String.valueOf(this.stats[j + 22]))).getStats();
				for (int k = 0; k < 12; ++k) {
					this.totalStats[k] += stats[k];
				}
			}
		}
		for (int l = 0; l < 12; ++l) {
			this.totalStats[l] += this.itemStats[l];
		}
		if (this.pet != null) {
			this.pet.applyStatBonus(this);
		}
		// HP max, MP max, attack, the value takeHit subtracts and critical chance, with percentage
		// bonuses from entries 9 and 10; set bonuses follow and stack on those results.
		this.stats[3] = this.totalStats[1];
		this.stats[5] = this.totalStats[3];
		this.stats[6] = this.totalStats[4];
		this.stats[7] = this.totalStats[5];
		this.stats[6] += this.stats[6] * this.totalStats[9] / 100;
		this.stats[7] += this.stats[7] * this.totalStats[10] / 100;
		this.stats[8] = this.totalStats[6];
		this.stats[21] = (short)(this.totalStats[7] - this.stats[1]);
		this.stats[32] = this.totalStats[8];
		if (this.blocks[2]) {
			this.stats[6] += this.stats[6] * 15 / 100;
		}
		if (this.blocks[3]) {
			this.stats[8] += this.stats[8] / 10;
		}
		if (this.blocks[4]) {
			this.stats[21] += 2;
		}
		if (this.blocks[5]) {
			this.stats[3] += 100;
			if (CGame.resetHealth) {
				this.stats[2] = this.stats[3];
			}
		}
		if (this.blocks[6]) {
			this.stats[3] *= 2;
			if (CGame.resetHealth) {
				this.stats[2] = this.stats[3];
			}
		}
		if (CGame.player.achievementFlags[12]) {
			CGame.player.stats[6] += 50;
		}
		if (b == 0 || b == 7) {
			this.stats[2] = this.stats[3];
			this.stats[4] = this.stats[5];
		}
		// With game variable 44 at 0, max HP and MP are pinned to 999 and refilled in modes 0 and
		// 4.
		if (CGame.gameVars[44] == 0) {
			this.stats[3] = 999;
			this.stats[5] = 999;
			if (b == 0 || b == 4) {
				this.stats[2] = this.stats[3];
				this.stats[4] = this.stats[5];
			}
		}
		this.clampStats();
	}

	public final void changeEnergy(final int n, final boolean b) {
		this.stats[4] += n;
		if (b) {
			CGame.popups.addElement(new ScorePopup(1, n, this.attrs[8], this.attrs[9]));
		}
		this.clampStats();
	}

	/**
	 * Draws the player and the HUD effects, and adds CGame.elapsedTime to play time on every
	 * paint; menu mode draws only the base sprite.
	 */
	@Override
	public final void paint(final Graphics graphics, final int n, final int i) {
		if (this.stats[11] > 0 && !CGame.nightMode) {
			if (Effect.fixedEffects[1] == null) {
				Effect.setFixedAnchoredEffect((byte)1, CGame.effectSprites, (short)74, 10, 80, null, (byte)(-1));
			}
		}
		else {
			Effect.fixedEffects[1] = null;
		}
		this.addPlayTime(CGame.elapsedTime);
		if (this.inMenu) {
			this.paintSuper(graphics, n, i);
		}
		else {
			final SpriteAnimation p = this.getAnimation2();
			if (p != null) {
				if (skillEffectActive) {
					if (CGame.fxPending) {
						this.skillEffectAnim = CGame.animations[CGame.effectSprites];
						CGame.fxPending = false;
					}
					this.skillEffectAnim.drawFrame(graphics, 67, this.sparkPos[0], 200, 159, false);
					this.skillEffectAnim.advance((short)67, this.sparkPos);
					if (this.sparkPos[0] == 0 && this.sparkPos[1] == 0) {
						this.sparkPos = new short[2];
						skillEffectActive = false;
					}
				}
				p.paint(graphics, this.attrs[7], this.offset[0], n, i, this.attrs[16] == 0, this.tint);
				if (!this.hasStatus(8192)) {
					this.paintEffect(graphics, n, i - 50);
				}
				this.levelUpEffectPlaying = Effect.fixedEffects[0] != null && !Effect.fixedEffects[0].isFinished();
				if (this.levelUpActive && !this.levelUpEffectPlaying && levelUpFrames != 0) {
					GameObject.showHints = false;
					this.levelUpActive = false;
				}
				++levelUpFrames;
				if (showComboCount) {
					showComboCount = false;
					final String string = String.valueOf(this.comboTicks / 50);
					if (this.comboTicks / 50 != 0) {
						// The digit sprite is the digit plus 0 when the count is a multiple of 10,
						// else plus 10: 23 hits draws sprites 12 and 13 at x 290 and 315, with
						// sprite 32 at x 360.
						final int digitBase = this.comboTicks / 50 % 10 == 0 ? 0 : 10;
						for (int j = 0; j < string.length(); ++j) {
							if (j == string.length() - 1) {
								Effect.addMovingEffect(CGame.effectSprites, (short)32, 360, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
							}
							Effect.addMovingEffect(CGame.effectSprites, (short)(string.charAt(j) + digitBase - 48), 340 - (string.length() - j) * 25, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
						}
					}
				}
				// A pending critical hit waits until the effect in fixed slot 5 has finished, then
				// plays at hitX/hitY with a screen shake.
				this.critEffectPlaying = Effect.fixedEffects[5] != null && !Effect.fixedEffects[5].isFinished();
				if (criticalHit && !this.critEffectPlaying) {
					final int n2 = GameUtils.randomBelow(2) + 39;
					Effect.setFixedEffect((byte)5, CGame.effectSprites, (short)n2, PlayerCharacter.hitX, hitY, (byte)1);
					Effect.setFixedAnchoredEffect((byte)6, CGame.effectSprites, (short)61, 200, 120, null, (byte)1);
					CGame.shake(4, 400);
					criticalHit = false;
				}
				this.drawPowerBar(graphics);
				if (CGame.activeTimer != null && CGame.activeTimer.attrs.length > 34 && CGame.activeTimer.attrs[34] == 1) {
					graphics.setColor(0);
					graphics.fillRect(110, 35, 27, 20);
					TextRenderer.drawText(graphics, new StringBuffer().append("The").append(Timer.waveIndex + 1).append("Round").toString(), 123, 45, 3, 7729884);
				}
				if (this.showSkillName && this.activeSkill != null) {
					graphics.setColor(0);
					graphics.fillRect(0, 35, 400, 20);
					++this.skillNameScroll;
					this.skillNameText = this.activeSkill.getName();
					// The name slides in from the right at x = 400 - s*s, reaching 111 at s = 17,
					// then stays at 123 from s = 18.
					TextRenderer.drawText(graphics, this.skillNameText, (400 - this.skillNameScroll * this.skillNameScroll > 93) ? (400 - this.skillNameScroll * this.skillNameScroll) : 123, 45, 3, 7729884);
				}
			}
		}
	}

	/**
	 * Per-frame update; always returns false. In menu mode only updateSkillSlotsStep runs.
	 * Otherwise the order matters: passive effects, cooldowns, input into factor, facing, combo
	 * clock, then the state dispatch, which reads the factor chosen this frame.
	 */
	@Override
	public final boolean updateState() {
		if (CGame.pendingScore != 0) {
			this.potionHp += CGame.pendingScore;
			CGame.pendingScore = 0;
		}
		if (CGame.playerChanged) {
			this.attrs[6] = CGame.selectedRole;
			CGame.playerChanged = false;
		}
		if (this.inMenu) {
			this.updateSkillSlotsStep();
		}
		else {
			// blocks[0] drinks an HP potion whenever HP is at or below half, outside night mode.
			if (CGame.player.stats[2] <= CGame.player.stats[3] / 2 && this.blocks[0] && !CGame.nightMode) {
				CGame.player.useQuickItem((byte)0);
			}
			this.regenTick = ++this.regenTick % 100;
			if (this.blocks[1] && this.regenTick % CGame.regenInterval == 0L) {
				++this.stats[2];
				++this.stats[4];
				this.clampStats();
			}
			if (this.blocks[7] && this.regenTick % CGame.regenInterval == 0L) {
				this.stats[2] += 10;
				this.stats[4] += 10;
				this.clampStats();
			}
			// MP regenerates by stats[18] per interval except in the attack, skill and death
			// states listed.
			switch (this.attrs[3]) {
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 18:
				case 33:
				case 34: {
					break;
				}
				default: {
					if (this.regenTick % CGame.regenInterval == 0L) {
						this.stats[4] += this.stats[18];
						this.clampStats();
					}
					break;
				}
			}
			// Each filled, enabled slot's cooldown drops by one per frame.
			for (int i = 0; i < skillSlots.length; ++i) {
				final int slot = this.findSlot(i);
				if (this.mainSlots[slot].enabled && skillSlots[i] != -1) {
					this.mainSlots[slot].setDelay(this.mainSlots[slot].cooldown - 1);
				}
			}
			if (KeyInput.hasPressed()) {
				this.advanceRows();
			}
			this.selectActionFromInput();
			this.updateSkillState();
			if (this.attrs[3] != 20 && !GameObject.paused && !GameObject.fastMode) {
				++this.comboTicks;
			}
			if (this.comboTicks / 50 > this.maxCombo) {
				this.maxCombo = this.comboTicks / 50;
				CGame.player.records[1] = this.maxCombo;
				Achievements.checkProgress((byte)1, this.maxCombo);
			}
			// The combo breaks here after 49 frames without a hit; see comboTicks.
			if (this.comboTicks % 50 == 49) {
				this.comboTicks = 0;
			}
			if (this.isOnKeyFrame()) {
				this.moveForward();
			}
			if (PlayerCharacter.actionCooldown >= 0) {
				--PlayerCharacter.actionCooldown;
			}
			if (this.attrs[3] != 9) {
				this.attackConnected = false;
			}
			switch (this.attrs[3]) {
				case 0: {
					this.showSkillName = false;
					this.dashCharge = 0;
					this.skillNameScroll = 0;
					this.onIdle();
					break;
				}
				case 1: {
					this.onMoveStart();
					break;
				}
				case 2: {
					this.updateReady();
					break;
				}
				case 5:
				case 6:
				case 7: {
					this.updateGuarded();
					break;
				}
				case 8: {
					this.updateSimple();
					break;
				}
				case 9: {
					this.updateAfterMove();
					break;
				}
				case 11: {
					this.updateMenuWait();
					break;
				}
				case 12: {
					this.updateAttackState();
					break;
				}
				case 13: {
					this.updateIdleState();
					break;
				}
				case 14: {
					this.updateHurtState();
					break;
				}
				case 18: {
					this.updateDefend();
					break;
				}
				case 19: {
					this.updateStun();
					break;
				}
				case 20: {
					this.updateWait();
					break;
				}
				case 21: {
					this.updateRally();
					break;
				}
				case 22: {
					this.updateRetreat();
					break;
				}
				case 23:
				case 28: {
					this.updateMove();
					break;
				}
				case 24:
				case 25:
				case 44: {
					this.toggleStance();
					break;
				}
				case 26:
				case 27: {
					this.updateCharge();
					break;
				}
				case 31: {
					this.updateFollow();
					break;
				}
				case 33:
				case 34: {
					this.onDeath();
					break;
				}
				case 37: {
					this.chooseAttackMode();
					break;
				}
				case 38: {
					this.updateCombo();
					break;
				}
				case 39: {
					this.updateDodge();
					break;
				}
				case 40: {
					this.updateParry();
					break;
				}
				case 41: {
					this.updateFlinch();
					break;
				}
				case 42: {
					this.updateCasting();
					break;
				}
				case 100: {
					this.stepToTarget();
					break;
				}
				default:
					break;
			}
			// The animation only advances on a key frame that landed no hit, so a hit holds that
			// frame.
			if (this.isOnKeyFrame() && !this.hitLanded) {
				this.offset[1] += this.getTickSkip();
			}
		}
		return false;
	}

	/**
	 * Drinks the first potion found, trying HP ids (b 0) or MP ids (b 1) in order and looking each
	 * one up in the bag by id. Refused in night mode with a popup; returns whether one was used.
	 */
	public final boolean useQuickItem(final byte b) {
		boolean b2 = false;
		if (CGame.nightMode) {
			CGame.popups.addElement(new ScorePopup(13, "Can't use pills now!", CGame.player.attrs[8], CGame.player.attrs[9]));
		}
		else {
			switch (b) {
				case 0: {
					short n = 0;
					search:
					while (n < this.hpPotionIds.length) {
						final Item2 hpPotion = Item2.create((short)1, (short)this.hpPotionIds[n]);
						final Enumeration elements = this.bag.elements();
						Item2 storageEntry;
						do {
							if (!elements.hasMoreElements()) {
								n++;
								continue search;
							}
							storageEntry = (Item2)elements.nextElement();
						} while (storageEntry.getId() != hpPotion.getId());
						this.consumeItem(storageEntry);
						b2 = true;
						break;
					}
					break;
				}
				case 1: {
					short n2 = 0;
					search:
					while (n2 < this.mpPotionIds.length) {
						final Item2 mpPotion = Item2.create((short)1, (short)this.mpPotionIds[n2]);
						final Enumeration bagItems = this.bag.elements();
						Item2 bagEntry;
						do {
							if (!bagItems.hasMoreElements()) {
								n2++;
								continue search;
							}
							bagEntry = (Item2)bagItems.nextElement();
						} while (bagEntry.getId() != mpPotion.getId());
						this.consumeItem(bagEntry);
						b2 = true;
						break;
					}
					break;
				}
				default:
					break;
			}
		}
		return b2;
	}

	public final boolean skillReady(final int n) {
		final int slot = this.findSlot(n);
		// An empty slot fails here; findSlot alone would map it to skill 0.
		return skillSlots[n] != -1 && this.mainSlots[slot].cooldown == 0;
	}

	/**
	 * Damage is the attacker's attack + n - this player's stats[7], or a random 0..5 when that is
	 * not positive: 50 + 20 - 80 gives 0..5. Returns false only while flag 8192 is set.
	 */
	@Override
	public final boolean takeHit(final GameObject gameObject, final int n) {
		boolean hit;
		if (this.hasStatus(8192)) {
			hit = false;
		}
		else {
			int n2 = gameObject.stats[6] + n - this.stats[7];
			if (n2 <= 0) {
				n2 = GameUtils.randomBelow(6);
			}
			// With game variable 44 at 0, a lethal hit leaves 1 HP instead.
			if (CGame.gameVars[44] == 0 && this.stats[2] < n2) {
				this.stats[2] = 1;
			}
			else {
				this.stats[2] -= n2;
			}
			this.damageTaken += n2;
			if (CGame.nightMode && Enemy.critical) {
				final String string = String.valueOf(Math.abs(n2));
				for (int i = 0; i < string.length(); ++i) {
					Effect.addAcceleratedEffect(CGame.effectSprites, (short)(string.charAt(i) + 41 - 48), this.attrs[8] + i * 15 - CGame.cameraX, this.attrs[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte)1);
				}
				Enemy.critical = false;
			}
			else {
				CGame.popups.addElement(new ScorePopup(13, n2, this.attrs[8] - 20, this.attrs[9]));
			}
			// Death sets state 33 and flag 16384; night mode also resets several global options.
			if (this.stats[2] <= 0) {
				if (CGame.nightMode) {
					GameObject.fastMode = false;
					GameObject.vibrate = false;
					GameObject.invincible = false;
					GameObject.toggleOption(9);
					GameObject.toggleOption(8);
					GameObject.toggleOption(16);
				}
				this.setState((short)33);
				this.addFlag(16384);
			}
			if (this.heldTargetIndex != -1) {
				CGame.objects[this.heldTargetIndex].setState((short)1);
				this.heldTargetIndex = -1;
			}
			CGame.dirty = true;
			hit = true;
		}
		return hit;
	}

	/**
	 * Rejects null and refuses once six pets are held.
	 */
	public final boolean addPet(final Battlefield addedPet) {
		boolean b = false;
		if (addedPet != null && this.pets.size() < 6) {
			addedPet.uid = this.petCount + 7;
			this.pets.put(new StringBuffer().append(addedPet.uid).append("").toString(), addedPet);
			++this.petCount;
			b = true;
		}
		return b;
	}

	public final boolean unequipItem(final Item2 storageEntry) {
		return this.unequipById(storageEntry.getFlags());
	}

	public final boolean removeItemCount(final Item2 storageEntry, final int n) {
		// A null entry returns false instead of failing.
		return (storageEntry == null) ? false : this.removeItemCountById(storageEntry.getFlags(), n);
	}

	/**
	 * Kinds other than 2 and 3 add n to the first bag entry of the same kind, or store this entry
	 * with n added. Kinds 2 and 3 create n fresh items through storeItem; with b set, item 46
	 * becomes 10 of item 47 when the pet table is full.
	 */
	public final boolean giveItems(final Item2 storageEntry, final int n, final boolean b) {
		if (storageEntry.getKind() != 3 && storageEntry.getKind() != 2) {
			final Enumeration keys = this.bag.keys();
			Item2 bagEntry;
			do {
				if (!keys.hasMoreElements()) {
					storageEntry.params[2] += n;
					this.bag.put(String.valueOf(storageEntry.getFlags()), storageEntry);
					return true;
				}
				final String key = (String)keys.nextElement();
				bagEntry = (Item2)this.bag.get(key);
			} while (!Item2.sameKind(bagEntry, storageEntry));
			bagEntry.params[2] += n;
			return true;
		}
		for (int i = 0; i < n; ++i) {
			final Item2 create = Item2.create((short)1, storageEntry.params[1]);
			if (b && create.getId() == 46) {
				if (this.pets.size() >= 6) {
					CGame.tipShowing = true;
					CGame.tipText = "\u7531\u4e8e\u4f60\u7684\u5ba0\u7269\u680f\u5df2\u6ee1,\u9001\u4f6010\u4e2a\u5ba0\u7269\u53e3\u7cae!";
					this.giveItems(Item2.create((short)1, (short)47), 10, false);
				}
				else {
					this.storeItem(create, false);
				}
			}
			else {
				this.storeItem(create, false);
			}
		}
		return true;
	}

	/**
	 * Always returns true. The new key is the highest getFlags among items of the same id, plus
	 * 100, plus the old params[3]: base 5 with 105 already present gives 210. Count is set to 1.
	 */
	public final boolean addItemToStore(final Item2 storageEntry, final boolean b) {
		final Enumeration elements = this.items.elements();
		int n = 0;
		while (elements.hasMoreElements()) {
			final Item2 bagEntry = (Item2)elements.nextElement();
			if (bagEntry.getId() == storageEntry.getId() && bagEntry.getFlags() > n) {
				n = bagEntry.getFlags();
			}
		}
		final short[] params = storageEntry.params;
		final short base = params[3];
		n += 100;
		params[3] = (short)(n + base);
		storageEntry.params[2] = 1;
		this.items.put(String.valueOf(storageEntry.getFlags()), storageEntry);
		if (b) {
			CGame.popups.addElement(new ScorePopup(5, storageEntry.getKey(), this.attrs[8], this.attrs[9]));
		}
		return true;
	}

	// Works out which set bonuses the equipped piece counts unlock.
	public final boolean[] computeSetBonuses(final short[] array) {
		// Each flag needs minimum counts in specific sets; flag 7 needs at least one piece from
		// all eight sets, flag 6 needs four of set 5 and two of set 3.
		final boolean[] array2 = new boolean[18];
		for (int i = 0; i < array2.length; ++i) {
			array2[i] = false;
			if (i == 0 && array[7] >= 2) {
				array2[i] = true;
			}
			if (i == 1 && array[7] >= 1 && array[0] >= 1) {
				array2[i] = true;
			}
			if (i == 2 && array[6] >= 3) {
				array2[i] = true;
			}
			if (i == 3 && array[6] >= 5) {
				array2[i] = true;
			}
			if (i == 4 && array[3] >= 2) {
				array2[i] = true;
			}
			if (i == 5 && array[5] >= 2) {
				array2[i] = true;
			}
			if (i == 6 && array[5] >= 4 && array[3] >= 2) {
				array2[i] = true;
			}
			if (i == 8 && array[7] >= 2 && array[5] >= 2 && array[4] >= 2) {
				array2[i] = true;
			}
			if (i == 9 && array[0] >= 2) {
				array2[i] = true;
			}
			if (i == 10 && array[0] >= 5 && array[1] >= 2) {
				array2[i] = true;
			}
			if (i == 11 && array[0] >= 3 && array[6] >= 2 && array[4] >= 1) {
				array2[i] = true;
			}
			if (i == 12 && array[4] >= 4 && array[2] >= 3) {
				array2[i] = true;
			}
			if (i == 13 && array[2] >= 1 && array[1] >= 1 && array[3] >= 2 && array[7] >= 1) {
				array2[i] = true;
			}
			if (i == 14 && array[2] >= 3 && array[5] >= 3) {
				array2[i] = true;
			}
			if (i == 15 && array[6] >= 2 && array[2] >= 1) {
				array2[i] = true;
			}
			if (i == 16 && array[6] >= 1 && array[5] >= 1 && array[3] >= 1 && array[1] >= 1 && array[4] >= 1) {
				array2[i] = true;
			}
			if (i == 7 && array[0] >= 1 && array[6] >= 1 && array[5] >= 1 && array[3] >= 1 && array[7] >= 1 && array[4] >= 1 && array[1] >= 1 && array[2] >= 1) {
				array2[i] = true;
			}
			if (i == 17 && array[1] >= 4 && array[2] >= 3 && array[7] >= 2 && array[4] >= 2) {
				array2[i] = true;
			}
		}
		return array2;
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}

	/**
	 * Clears the per-battle counters; powerBarTicks 49 hides the power bar.
	 */
	public final void resetCounters() {
		this.battleScore = 0;
		this.damageTaken = 0;
		this.maxCombo = 0;
		this.powerBarTicks = 49;
		this.battleScore = 0;
	}

	/**
	 * Returns 0 when the slot's id is not in skillIds, including an empty slot of -1, so callers
	 * check skillSlots for -1 themselves.
	 */
	public final int findSlot(final int n) {
		for (int i = 0; i < skillIds.length; ++i) {
			if (skillIds[i] == skillSlots[n]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Runs states 33 and 34. When the animation ends, night mode switches the game to state 20
	 * with the pause shown, and day mode takes the player out of play and switches to state 5.
	 */
	@Override
	public final void onDeath() {
		if (this.isStationary()) {
			if (CGame.nightMode) {
				CGame.pauseShown = true;
				CGame.pauseLocked = false;
				CGame.setState((byte)20);
			}
			else {
				this.addFlag(8192);
				this.clearFlag(16);
				this.clearFlag(8);
				CGame.setState((byte)5);
			}
		}
		else if (CGame.nightMode && this.isOnKeyFrame()) {
			this.checkActionReady();
		}
		this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
	}

	/**
	 * The only way state changes. It records the old state, resets subState, clears activeSkill,
	 * applies the new state's costs and locks, and then sets the animation and speed. Any refusal
	 * recurses into setState(0) and returns, so the caller sees state 0.
	 */
	@Override
	public final void setState(final short actionId) {
		if (actionId == 9) {
			CGame.sound.playEffect(6, 1);
		}
		this.pendingState = actionId;
		this.prevState = this.attrs[3];
		int skillIndex = 4;
		if (GameObject.fastMode) {
			GameObject.resetOptions();
		}
		this.lastState = this.attrs[3];
		this.subState = 0;
		if (this.savedFacing == -1) {
			this.syncFacing();
			this.syncFlip();
		}
		switch (this.lastState) {
			case 0: {
				this.comboStage = 0;
				break;
			}
			default:
				break;
		}
		this.activeSkill = null;
		switch (actionId) {
			case 1: {
				this.heldTargetIndex = -1;
				break;
			}
			case 5: {
				this.queuedCombos = 0;
				this.comboStage = 0;
				this.heldTargetIndex = -1;
				break;
			}
			case 6: {
				this.queuedCombos = 0;
				this.comboStage = 1;
				this.heldTargetIndex = -1;
				break;
			}
			case 7: {
				this.queuedCombos = 0;
				this.comboStage = 2;
				this.heldTargetIndex = -1;
				break;
			}
			// States 11..14 map to skill slots 0..3.
			case 11:
				skillIndex = 3;
			case 12:
				skillIndex--;
			case 13:
				skillIndex--;
			case 14: {
				skillIndex--;
				this.flip = this.isOne(this.attrs[16]);
				this.syncFlip();
				final int slot = this.findSlot(skillIndex);
				final short mpCost = this.mainSlots[slot].getMpCost();
				// Checks run in order: slot disabled or empty, cooldown running, then MP; only
				// after all pass are MP spent, the cooldown set to learningPoints and the lock
				// started.
				if (!this.mainSlots[slot].enabled || skillSlots[skillIndex] == -1) {
					this.setState((short)0);
					return;
				}
				if (this.mainSlots[slot].cooldown != 0 && skillSlots[skillIndex] != -1) {
					CGame.popups.addElement(new ScorePopup(13, "Skills stop for a while!", this.attrs[8], this.attrs[9]));
					this.setState((short)0);
					return;
				}
				if (this.stats[4] - mpCost < 0) {
					CGame.popups.addElement(new ScorePopup(9, -1, this.attrs[8], this.attrs[9]));
					this.setState((short)0);
					return;
				}
				this.addMana(-mpCost);
				final int skillSlot = this.findSlot(skillIndex);
				if (skillSlots[skillIndex] != -1) {
					this.mainSlots[skillSlot].setDelay(this.mainSlots[skillSlot].learningPoints * 100 / 100);
				}
				CGame.sound.playEffect(8, 1);
				PlayerCharacter.actionCooldown = 40;
				break;
			}
			case 20: {
				PlayerCharacter.actionCooldown = 40;
				break;
			}
			case 23:
			case 27: {
				PlayerCharacter.actionCooldown = 40;
				break;
			}
			case 33: {
				PlayerCharacter.actionCooldown = 40;
				break;
			}
			case 34: {
				PlayerCharacter.actionCooldown = 40;
				break;
			}
			default:
				break;
		}
		switch (actionId) {
			case 5:
			case 6:
			case 7: {
				skillEffectActive = false;
				// Chain states need stats[17] MP to start, the same cost performAttacks charges
				// per key frame.
				if (this.stats[4] < this.stats[17]) {
					this.setState((short)0);
					CGame.popups.addElement(new ScorePopup(9, -1, this.attrs[8], this.attrs[9]));
					return;
				}
				break;
			}
			case 11: {
				this.castSlot = 0;
				final int slot = this.findSlot(this.castSlot);
				this.activeSkill = this.mainSlots[slot];
				this.showSkillName = true;
				break;
			}
			case 12: {
				this.castSlot = 1;
				final int slot = this.findSlot(this.castSlot);
				this.activeSkill = this.mainSlots[slot];
				this.showSkillName = true;
				break;
			}
			case 13: {
				this.castSlot = 2;
				final int slot = this.findSlot(this.castSlot);
				this.activeSkill = this.mainSlots[slot];
				this.showSkillName = true;
				break;
			}
			case 14: {
				this.castSlot = 3;
				final int slot = this.findSlot(this.castSlot);
				this.activeSkill = this.mainSlots[slot];
				this.showSkillName = true;
				break;
			}
			default:
				break;
		}
		this.attrs[3] = actionId;
		this.refresh();
		// Speed averages the animation's dx and the equipment bonus: dx 6 with stats[21] 2 gives
		// 4.
		this.stats[1] = (short)((this.getActionDx() + this.stats[21]) / 2);
	}

	/**
	 * Entering menu mode switches to animation set 68 for role 2 or 75 otherwise and centres the
	 * camera 200 left and 120 above the player; leaving restores set 0, and the pet too when game
	 * variable 6 is not -1.
	 */
	public final void setInMenu(final boolean hasBlock) {
		if (hasBlock) {
			this.inMenu = true;
			this.addFlag(16);
			this.addFlag(8);
			this.attrs[6] = (this.roleId == 2) ? (short)68 : (short)75;
			this.setState((short)0);
			this.refresh();
			this.attrs[7] = 0;
			CGame.enterMode(this, 15);
			CGame.setCamera(this.attrs[8] - 200, this.attrs[9] - 120);
		}
		else {
			this.inMenu = false;
			if (CGame.gameVars[6] != -1) {
				this.refreshPetPosition();
			}
			this.attrs[6] = 0;
			this.setState((short)0);
		}
	}

	/**
	 * Refuses null or a pet that is already following, and releases the current pet first.
	 */
	public final boolean equipPet(final Battlefield newPet) {
		boolean b;
		if (newPet != null && !newPet.following) {
			if (this.pet != null) {
				this.releasePet();
			}
			this.pet = newPet;
			this.refreshPetPosition();
			b = true;
		}
		else {
			b = false;
		}
		return b;
	}

	public final boolean removeItem(final Item2 storageEntry, final int n) {
		return this.removeItemById(storageEntry.getFlags(), n);
	}

	/**
	 * Always stores. Kind 3 with params[0] 1 becomes a new pet on CGame.players[0]; kind 2 gets a
	 * unique key; every other kind adds one to the first same-kind bag stack or starts a new
	 * stack.
	 */
	public final boolean storeItem(final Item2 storageEntry, final boolean b) {
		boolean stored;
		if (storageEntry.params[0] == 1 && storageEntry.getKind() == 3) {
			final Battlefield newPet = Battlefield.create(-1);
			stored = CGame.players[0].addPet(newPet);
			// a pet that the player gets while none follows him becomes the active one; a later one waits in pets
			if (stored && CGame.players[0].pet == null)
				CGame.players[0].equipPet(newPet);
		}
		else {
			if (storageEntry.getKind() != 2) {
				final Enumeration keys = this.bag.keys();
				Item2 bagEntry;
				do {
					if (!keys.hasMoreElements()) {
						storageEntry.params[2]++;
						this.bag.put(String.valueOf(storageEntry.getFlags()), storageEntry);
						if (b) {
							CGame.popups.addElement(new ScorePopup(4, storageEntry.getKey(), this.attrs[8], this.attrs[9]));
						}
						return true;
					}
					final String key = (String)keys.nextElement();
					bagEntry = (Item2)this.bag.get(key);
				} while (!Item2.sameKind(bagEntry, storageEntry));
				bagEntry.params[2]++;
				if (b) {
					CGame.popups.addElement(new ScorePopup(4, storageEntry.getKey(), this.attrs[8], this.attrs[9]));
				}
				return true;
			}
			// Each such item gets its own unused key.
			int key = (short)(storageEntry.params[3] + 100);
			// Tries params[3] + 101, then each following short value, until no bag entry uses that
			// key: 105 and 106 taken gives 107.
			do {
				key++;
				key = (short)key;
			} while (this.bag.get(String.valueOf(key)) != null);
			storageEntry.params[3] = (short)key;
			storageEntry.params[2] = 1;
			this.bag.put(String.valueOf(storageEntry.getFlags()), storageEntry);
			if (b) {
				CGame.popups.addElement(new ScorePopup(4, storageEntry.getKey(), this.attrs[8], this.attrs[9]));
			}
			stored = true;
		}
		return stored;
	}

	/**
	 * Uses one of the bag item keyed by id, applying each non-zero stat: index 0 heals the player
	 * and pet, index 2 restores MP, and any other index adds permanently to itemStats. Returns 1
	 * when missing or empty, and 3 or 2 without using the item when HP or MP is already full.
	 */
	public final byte useItemById(final int id) {
		int result = 0;
		final Item2 storageEntry = (Item2)this.bag.get(String.valueOf(id));
		if (storageEntry == null) {
			result = 1;
		}
		else if (storageEntry.params[2] > 0) {
			final short[] stats = storageEntry.getStats();
			for (int i = 0; i < stats.length; ++i) {
				if (stats[i] != 0) {
					switch (i) {
						case 0: {
							if (this.stats[2] == this.stats[3]) {
								return 3;
							}
							this.addHealth(stats[i]);
							if (this.pet != null) {
								this.pet.addHealth(stats[i]);
							}
							break;
						}
						case 2: {
							if (this.stats[4] == this.stats[5]) {
								return 2;
							}
							this.changeEnergy(stats[i], true);
							if (this.pet != null) {
								this.pet.addMana(stats[i]);
							}
							break;
						}
						default: {
							this.itemStats[i] += stats[i];
							this.recomputeStats((byte)6);
							break;
						}
					}
				}
			}
			this.clampStats();
			if (this.pet != null) {
				this.pet.clampStats();
			}
			storageEntry.params[2]--;
			if (storageEntry.params[2] <= 0) {
				this.bag.remove(String.valueOf(id));
			}
		}
		else {
			result = 1;
		}
		return (byte)result;
	}

	/**
	 * Takes off and puts back each worn piece, rebuilding wornStats, blocks and the derived stats
	 * from the current items.
	 */
	public final void reequipAll() {
		for (int i = 0; i < 5; ++i) {
			if (this.stats[i + 22] != -1) {
				final Item2 storageEntry = (Item2)this.items.get(String.valueOf(this.stats[i + 22]));
				this.unequipItem(storageEntry);
				this.learnBook(storageEntry);
			}
		}
	}

	@Override
	public final boolean isAlive() {
		// Needs flags 16 and 8, no flag 8192, and a state outside 22..34.
		return (this.stats == null || this.stats[2] != -1) && this.hasStatus(16) && this.hasStatus(8) && !this.hasStatus(8192) && (this.attrs[3] < 22 || this.attrs[3] > 34);
	}

	/**
	 * Lowers the count of an item; a worn item or a negative key is refused, and a count that
	 * reaches 0 or less removes the entry.
	 */
	public final boolean removeItemCountById(final int key, final int num) {
		boolean removed;
		if (key < 0) {
			removed = false;
		}
		else {
			final Item2 itemEntry = (Item2)this.items.get(String.valueOf(key));
			if (itemEntry != null && itemEntry.params[6] == 1) {
				removed = false;
			}
			else if (itemEntry != null) {
				final int remaining = itemEntry.params[2] - num;
				if (remaining > 0) {
					itemEntry.params[2] = (short)remaining;
				}
				else {
					this.items.remove(String.valueOf(key));
				}
				removed = true;
			}
			else {
				removed = false;
			}
		}
		return removed;
	}

	/**
	 * Runs state 1: picks up the first drop touched, and on a key frame with nothing held grabs
	 * the first overlapping strikeable target. The target is put in state 10 facing the opposite
	 * way, 1 pixel in front of the player and 1 pixel up.
	 */
	@Override
	public final void onMoveStart() {
		for (int i = 0; i < Battlefield.drops.size(); ++i) {
			final ChaserUnit chaserUnit = (ChaserUnit)Battlefield.drops.elementAt(i);
			if (chaserUnit != null && chaserUnit.isTouchedBy(this)) {
				chaserUnit.pickUp(CGame.player);
				Battlefield.drops.removeElementAt(i);
				break;
			}
		}
		if (this.isOnKeyFrame() && this.heldTargetIndex == -1 && this.findTarget(0)) {
			CGame.objects[this.heldTargetIndex].facing = this.flipBit(this.attrs[16]);
			CGame.objects[this.heldTargetIndex].setState((short)10);
			if (this.attrs[16] == 0) {
				CGame.objects[this.heldTargetIndex].attrs[8] = (short)(this.attrs[8] - 1);
			}
			else {
				CGame.objects[this.heldTargetIndex].attrs[8] = (short)(this.attrs[8] + 1);
			}
			CGame.objects[this.heldTargetIndex].attrs[9] = (short)(this.attrs[9] - 1);
		}
		else if (this.turningBack) {
			this.setState((short)0);
		}
		else {
			// With no grab, the action code decides: 0 idles, 1..4 keep walking, 17..22 start the
			// matching attack or skill state.
			switch (this.factor) {
				case 0: {
					this.setState((short)0);
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4: {
					if (this.attrs[15] != this.flip) {
						this.syncFacing();
						this.syncFlip();
					}
					this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
					break;
				}
				case 17: {
					this.setState((short)3);
					break;
				}
				case 18: {
					this.setState((short)5);
					break;
				}
				case 19: {
					this.setState((short)11);
					break;
				}
				case 20: {
					this.setState((short)12);
					break;
				}
				case 21: {
					this.setState((short)13);
					break;
				}
				case 22: {
					this.setState((short)14);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public final void addHealth(final int n) {
		this.stats[2] += n;
		CGame.popups.addElement(new ScorePopup(0, n, this.attrs[8], this.attrs[9]));
		this.clampStats();
	}

	public final void paintSuper(final Graphics graphics, final int n, final int n2) {
		super.paint(graphics, n, n2);
	}

	/**
	 * Whether the player can be struck now: not with HP -1 or a hidden pet, nor in the listed
	 * states. In night mode skill states 11..14 are strikeable on 8% of checks; by day they never
	 * are, nor is the player while actionCooldown is above 0.
	 */
	@Override
	public final boolean isBlocking() {
		boolean b = true;
		if (this.stats != null && this.stats[2] == -1 || this.pet != null && this.pet.isHidden()) {
			b = false;
		}
		else if (CGame.nightMode) {
			final boolean percent = GameUtils.rollPercent(8);
			if (!this.hasStatus(16) || !this.hasStatus(8) || this.hasStatus(8192) || this.attrs[3] == 33 || this.attrs[3] == 20 || this.attrs[3] == 34 || this.attrs[3] == 23
					|| this.attrs[3] == 24 || this.attrs[3] == 27 || this.attrs[3] == 11 && !percent || this.attrs[3] == 12 && !percent
					|| this.attrs[3] == 13 && !percent || this.attrs[3] == 14 && !percent || this.attrs[3] == 22 || this.attrs[3] == 37 || this.attrs[3] == 39
					|| this.attrs[3] == 40 || this.attrs[3] == 41 || this.attrs[3] == 38) {
				b = false;
			}
		}
		else if (!this.hasStatus(16) || !this.hasStatus(8) || this.hasStatus(8192) || this.attrs[3] == 33 || this.attrs[3] == 20 || this.attrs[3] == 34 || this.attrs[3] == 23
				|| this.attrs[3] == 24 || this.attrs[3] == 27 || this.attrs[3] == 11 || this.attrs[3] == 12 || this.attrs[3] == 13 || this.attrs[3] == 14
				|| this.attrs[3] == 22 || this.attrs[3] == 37 || this.attrs[3] == 39 || this.attrs[3] == 40 || this.attrs[3] == 41 || this.attrs[3] == 9
				|| this.attrs[3] == 38 || PlayerCharacter.actionCooldown > 0) {
			b = false;
		}
		return b;
	}

	/**
	 * Mode 0 takes the first overlapping, strikeable, awake object in the same row; mode 1 asks
	 * isAlive instead of strikeability. Any other mode finds nothing, and heldTargetIndex stays
	 * -1.
	 */
	public final boolean findTarget(final int id) {
		boolean b = false;
		this.heldTargetIndex = -1;
		switch (id) {
			case 0: {
				for (int i = 0; i < CGame.activeObjects; ++i) {
					if (CGame.objects[CGame.activeIds[i]] != null && this.isSameRow(CGame.objects[CGame.activeIds[i]])
							&& CGame.objects[CGame.activeIds[i]].isAwake() && CGame.objects[CGame.activeIds[i]].isBlocking()
							&& GameUtils.rectsIntersect(this.getStrikeBox(), CGame.objects[CGame.activeIds[i]].getBodyBox())) {
						this.heldTargetIndex = CGame.activeIds[i];
						b = true;
						break;
					}
				}
				break;
			}
			case 1: {
				for (int j = 0; j < CGame.activeObjects; ++j) {
					if (CGame.objects[CGame.activeIds[j]] != null && this.isSameRow(CGame.objects[CGame.activeIds[j]])
							&& CGame.objects[CGame.activeIds[j]].isAwake() && CGame.objects[CGame.activeIds[j]].isAlive()
							&& GameUtils.rectsIntersect(this.getStrikeBox(), CGame.objects[CGame.activeIds[j]].getBodyBox())) {
						this.heldTargetIndex = CGame.activeIds[j];
						b = true;
						break;
					}
				}
				break;
			}
			default:
				break;
		}
		return b;
	}

	/**
	 * A missing key prints the key's low 12 bits and returns false; otherwise the count drops and
	 * the entry goes once it reaches 0 or less.
	 */
	public final boolean removeItemById(final int id, final int removeCount) {
		final Item2 storageEntry = (Item2)this.bag.get(String.valueOf(id));
		boolean removed;
		if (storageEntry == null) {
			System.out.println(new StringBuffer().append("")
					.append(id & 0xfff).toString());
			removed = false;
		}
		else {
			final int remaining = storageEntry.params[2] - removeCount;
			if (remaining > 0) {
				storageEntry.params[2] = (short)remaining;
			}
			else {
				storageEntry.params[2] = (short)remaining;
				this.bag.remove(String.valueOf(id));
			}
			removed = true;
		}
		return removed;
	}

	@Override
	public final int getHitLevel() {
		// performAttacks treats 2 as a single-target hit and 10 or more as a special reaction
		// level.
		return CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]);
	}

	/**
	 * Reverses learnItem for the piece keyed n, which must be in items: removes its set counts,
	 * empties its slot, recomputes stats and marks it unworn.
	 */
	public final boolean unequipById(final int n) {
		final Item2 storageEntry = (Item2)this.items.get(String.valueOf(n));
		final short[] setCounts = Item2.parseStats(Item2.displayName(storageEntry));
		for (int i = 0; i < setCounts.length; ++i) {
			this.wornStats[i] -= setCounts[i];
		}
		if (!this.setBonusLocked) {
			this.blocks = this.computeSetBonuses(this.wornStats);
		}
		FrameManager.savedFlags = new boolean[this.blocks.length];
		for (int j = this.blocks.length - 1; j >= 0; --j) {
			FrameManager.savedFlags[j] = this.blocks[j];
		}
		int n5;
		switch (storageEntry.getKind()) {
			case 0: {
				n5 = 22;
				break;
			}
			case 1: {
				n5 = 23;
				break;
			}
			case 2: {
				n5 = 24;
				break;
			}
			case 3: {
				n5 = 25;
				break;
			}
			case 4: {
				n5 = 26;
				break;
			}
			default: {
				n5 = -1;
				break;
			}
		}
		this.stats[n5] = -1;
		this.stats[n5 + 5] = 0;
		this.recomputeStats((byte)1);
		storageEntry.params[6] = 0;
		return true;
	}

	/**
	 * Skill states with an empty slot keep the current frame, and a filled one also starts
	 * skillEffectActive.
	 */
	@Override
	public final void refresh() {
		if (this.attrs[3] == 100) {
			super.setFrameIndex((short)1);
		}
		else if (this.attrs[3] >= 11 && this.attrs[3] <= 14) {
			if (skillSlots[this.attrs[3] - 11] != -1) {
				skillEffectActive = true;
				super.setFrameIndex(skillSlots[this.attrs[3] - 11]);
			}
		}
		else if (this.attrs[3] == 33) {
			super.setFrameIndex((short)32);
		}
		else {
			super.setFrameIndex(stateAnimations[this.attrs[3]][0]);
		}
	}

	/**
	 * Adds n to the score after catching up with stats[10] if that is higher. Negative amounts
	 * count as spending: n -30 adds 30 to records[5].
	 */
	@Override
	public final void onAttacked(final int n) {
		if (this.scoreTotal < this.stats[10]) {
			this.scoreTotal = this.stats[10];
		}
		if ((this.scoreTotal += n) < 32767) {
			this.stats[10] = (short)this.scoreTotal;
		}
		else {
			this.stats[10] = 32767;
		}
		if (n > 0) {
			CGame.popups.addElement(new ScorePopup(3, n, this.attrs[8], this.attrs[9]));
		}
		Achievements.checkProgress((byte)4, this.scoreTotal);
		if (n < 0) {
			CGame.player.records[5] -= n;
			Achievements.checkProgress((byte)5, CGame.player.records[5]);
		}
	}

	public final void rememberName(final int i) {
		// Names are kept as decimal strings with no duplicates.
		if (!this.knownNames.contains(String.valueOf(i))) {
			this.knownNames.addElement(String.valueOf(i));
		}
	}

	/**
	 * -1 resets every row; disabled rows with State -2 are never touched.
	 */
	public final void stopRow(final int n) {
		if (n == -1) {
			for (int i = 0; i < this.actionRows.length; ++i) {
				if (this.actionRows[i][idx_State] != -2) {
					this.actionRows[i][idx_State] = 0;
					this.actionRows[i][idx_Counter] = 0;
				}
			}
		}
		else if (this.actionRows[n][idx_State] != -2) {
			this.actionRows[n][idx_State] = 0;
			this.actionRows[n][idx_Counter] = 0;
		}
	}

	/**
	 * The status effect (0 burn, 1 drain, 2 freeze) of the first worn weapon that carries one, -1
	 * when none does.
	 */
	public final int getStatusEffect() {
		for (int j = 0; j < 5; ++j) {
			if (this.stats[j + 22] != -1) {
				final Item2 item = (Item2)this.items.get(String.valueOf(this.stats[j + 22]));
				if (item != null && item.params[7] != 0 && GameDataLoader.rowData[item.params[1]][3] == 0) {
					return item.params[8];
				}
			}
		}
		return -1;
	}

	public final int getBonusDamage() {
		// Rolls the active skill's chance from levelRects column 10; on success returns its
		// levelSlotsB value, else -1, and -1 also with no active skill.
		return this.activeSkill != null && GameUtils.rollPercent(GameDataLoader.levelRects[this.activeSkill.skillId][10]) ? (int)GameDataLoader.levelSlotsB[this.activeSkill.skillId][0] : -1;
	}

	@Override
	public final void stepToTarget() {
		this.updateSeek();
	}

	/**
	 * Direct HP loss with no defence and no popup; skipped while flag 8192 is set.
	 */
	public final void loseHp(final int n) {
		if (!this.hasStatus(8192)) {
			this.stats[2] -= n;
			if (this.stats[2] <= 0) {
				this.setState((short)33);
				this.addFlag(16384);
			}
		}
	}

	public final void addExperience(final int n) {
		if (!CGame.expLocked) {
			this.experience += n;
			if (n > 0) {
				CGame.popups.addElement(new ScorePopup(2, n, this.attrs[8], this.attrs[9]));
			}
			// Only one level per call, because levelUp zeroes experience; nothing past level 98 is
			// reached this way.
			if (this.experience >= this.nextLevelExp && this.stats[0] + 1 < 99) {
				this.levelUp();
			}
		}
	}

	public final void addPlayTime(final int n) {
		this.playTime += n;
		CGame.player.records[0] += n;
		Achievements.checkProgress((byte)0, CGame.player.records[0]);
	}

	public final void resetSkillSlots() {
		for (int i = 0; i < skillSlots.length; ++i) {
			skillSlots[i] = skillIds[i];
		}
	}

	/**
	 * Runs state 0: picks up a touched drop, then maps the action code to a state: 1..4 walk,
	 * 9..12 state 2, 17 state 3, 18 state 5, 19..22 skills 11..14, 29 state 18. With no input for
	 * more than 40 frames it enters state 21.
	 */
	public final void onIdle() {
		for (int i = 0; i < Battlefield.drops.size(); ++i) {
			final ChaserUnit chaserUnit = (ChaserUnit)Battlefield.drops.elementAt(i);
			if (chaserUnit != null && chaserUnit.isTouchedBy(this)) {
				chaserUnit.pickUp(CGame.player);
				Battlefield.drops.removeElementAt(i);
				break;
			}
		}
		switch (this.factor) {
			case 0: {
				++this.subState;
				if (this.subState > 40) {
					this.setState((short)21);
				}
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4: {
				if (this.attrs[15] != this.flip) {
					this.syncFacing();
					this.syncFlip();
					this.setState((short)1);
					break;
				}
				this.setState((short)1);
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12: {
				this.setState((short)2);
				break;
			}
			case 17: {
				this.setState((short)3);
				break;
			}
			case 18: {
				this.setState((short)5);
				break;
			}
			case 19: {
				this.setState((short)11);
				break;
			}
			case 20: {
				this.setState((short)12);
				break;
			}
			case 21: {
				this.setState((short)13);
				break;
			}
			case 22: {
				this.setState((short)14);
				break;
			}
			case 29: {
				this.setState((short)18);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Runs state 2. With no input, subState counts -1, -2 and so on, and returns to idle on the
	 * sixth such frame; code 17 leads to state 4 and 18 to state 9.
	 */
	public final void updateReady() {
		if (this.turningBack) {
			this.setState((short)0);
		}
		else {
			switch (this.factor) {
				case 0: {
					if (this.subState > 0) {
						this.subState = -1;
					}
					else {
						--this.subState;
					}
					if (this.subState < -5) {
						this.setState((short)0);
					}
					this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4: {
					if (this.attrs[15] != this.flip) {
						this.syncFacing();
						this.syncFlip();
					}
					this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12: {
					if (this.attrs[15] != this.flip) {
						this.syncFacing();
						this.syncFlip();
					}
					this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
					break;
				}
				case 17: {
					this.setState((short)4);
					break;
				}
				case 18: {
					this.flip = this.isOne(this.attrs[16]);
					this.syncFlip();
					this.setState((short)9);
					break;
				}
				case 19: {
					this.setState((short)11);
					break;
				}
				case 20: {
					this.setState((short)12);
					break;
				}
				case 21: {
					this.setState((short)13);
					break;
				}
				case 22: {
					this.setState((short)14);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Runs state 42. The dash step grows with dashTicks (dx 4, width 2, tick 3 gives 10), and when
	 * the animation ends the saved facing is restored and the dash counters cleared.
	 */
	public final void updateCasting() {
		this.performAttacks();
		if (this.isStationary()) {
			this.dashReady = false;
			this.dashTicks = 0;
			this.dashCharge = 0;
			this.setState((short)0);
			this.attrs[16] = this.savedFacing;
			this.flip = this.savedFacing;
			this.facing = this.savedFacing;
			this.savedFacing = -1;
		}
		++this.dashTicks;
		this.tryMove(this.flip, this.getActionDx() + this.getActionWidth() * this.dashTicks, this.getActionDy());
	}

	/**
	 * Runs chain states 5..7 unless a dash starts first. Attack presses queue up, and each
	 * finished animation spends one to move to the next step; after step 2 the chain wraps to
	 * state 5 while input continues, or drops to idle when it has stopped.
	 */
	public final void updateGuarded() {
		if (!this.tryCastReady()) {
			if (this.isOnKeyFrame()) {
				this.clampStats();
				this.performAttacks();
				this.flip = this.isOne(this.attrs[16]);
				this.syncFlip();
			}
			switch (this.factor) {
				case 0: {
					if (this.isStationary()) {
						if (this.queuedCombos > 0) {
							--this.queuedCombos;
							++this.comboStage;
							if (this.comboStage > 2) {
								this.comboStage = 0;
								this.setState((short)0);
								break;
							}
							this.setState((short)(this.comboStage + 5));
							break;
						}
						this.setState((short)0);
					}
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4: {
					if (this.isStationary()) {
						this.setState((short)1);
					}
					if (this.attrs[15] != this.flip) {
						this.syncFacing();
						this.syncFlip();
					}
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12: {
					if (this.isStationary()) {
						this.setState((short)2);
					}
					if (this.attrs[15] != this.flip) {
						this.syncFacing();
						this.syncFlip();
					}
					break;
				}
				case 17: {
					this.setState((short)3);
					break;
				}
				case 18: {
					++this.queuedCombos;
					if (this.isStationary()) {
						if (this.queuedCombos > 0) {
							--this.queuedCombos;
							++this.comboStage;
						}
						else {
							this.comboStage = 0;
						}
						if (this.comboStage > 2) {
							this.comboStage = 0;
							this.setState((short)(this.comboStage + 5));
							break;
						}
						this.setState((short)(this.comboStage + 5));
					}
					break;
				}
				case 19: {
					if (this.skillReady(0)) {
						this.setState((short)11);
					}
					break;
				}
				case 20: {
					if (this.skillReady(1)) {
						this.setState((short)12);
					}
					break;
				}
				case 21: {
					if (this.skillReady(2)) {
						this.setState((short)13);
					}
					break;
				}
				case 22: {
					if (this.skillReady(3)) {
						this.setState((short)14);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	public final void updateSimple() {
		this.performAttacks();
		if (this.isStationary()) {
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 9; when it ends every key sequence is reset so no half-typed sequence carries
	 * over.
	 */
	public final void updateAfterMove() {
		this.performAttacks();
		if (this.isStationary()) {
			this.stopRow(-1);
			this.setState((short)0);
		}
	}

	/**
	 * Runs state 11 the same way updateAttackState runs state 12.
	 */
	public final void updateMenuWait() {
		++this.subState;
		this.performAttacks();
		if (this.isStationary()) {
			this.showSkillName = false;
			this.skillNameScroll = 0;
			this.skillNameText = "";
			this.setState((short)0);
		}
	}
}
