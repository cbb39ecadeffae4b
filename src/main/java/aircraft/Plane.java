/*
 * A controllable plane that flies on an energy-based flight model and owns its weapon slots,
 * cooldown timers, energy, hit points and kill bookkeeping, and draws itself and its HUD. The
 * constructor builds power-up slots, then the two gun ranges, and leaves the plane dead and
 * disabled; prepareLaunch and resetState then bring it into play. Each tick, update counts the
 * cooldowns down, regenerates energy and advances shots, effects and the marker, while
 * updatePhysics turns roll and throttle input plus energyBuf into velocity. Damage goes through
 * recordAttacker into applyDamage, which at zero hit points books the kill or calls explode.
 */
package aircraft;

import Comm.Buffer;

import Game.Color2;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;
import Game.LevelSettings;
import Game.MathUtil;
import Game.PlayerController;
import Game.Stage.LandingStrip;
import Game.Stage.StageObject;
import effects.DebrisEffect;
import effects.Effect;
import shapes.CollisionInfo;
import shapes.CollisionObject;
import timing.HighResTimer;
import unit.Unit;

import java.util.ArrayList;

/**
 * Represents a plane game object.
 */
public class Plane extends shapes.CollisionObject implements Comparable {
	/**
	 * Durations in game ticks, converted from seconds; they are written into cooldowns slots and
	 * update counts each one down by one per tick.
	 */
	public static final int			SHIELD_TIME				= GameConfig.secondsToTicks(2.5);
	public static final int			STUN_TIME				= GameConfig.secondsToTicks(1.7);
	public static final int			FIRE_COOLDOWN			= GameConfig.secondsToTicks(0.35);
	public static final int			STALL_TIME				= GameConfig.secondsToTicks(0.4);
	public static final int			FREEZE_TIME				= GameConfig.secondsToTicks(1.0);
	public static final int			LANDING_COOLDOWN		= GameConfig.secondsToTicks(5.0);
	public static final int			POWER_SHOT_TIME			= GameConfig.secondsToTicks(5.0);
	public static final int			LANDING_RESET			= GameConfig.secondsToTicks(0.5);
	public static final int			PICKUP_COOLDOWN			= GameConfig.secondsToTicks(1.0);

	/**
	 * Stays null when the constructor gets no engine; it then returns early, leaving effects and
	 * weapons unset, so methods that use game or effects cannot run.
	 */
	public Game.Engine			game					= null;
	public String					displayName				= "non-initialized";
	public String					description				= "This plane needs.....           a description!";
	public String					fire1Label				= "Fire1";
	public String					fire2Label				= "Fire2";
	private String					playerName;
	private String					shownName;
	public Color2						baseColor;
	public boolean					isLaunched;
	public int						planeId;
	public int						teamId;
	public int						ownerIndex;
	public int						powerupId				= -1;
	public Color2[]					fireTypes;
	public int						killCount;
	public int						deathCount;
	/**
	 * Created by createMarker during prepareLaunch; until then it is null, which update and
	 * drawMarker check for.
	 */
	public HomingMissile			marker;
	/**
	 * Acts as the plane's hit points: applyDamage subtracts from it, death comes at ammo <= 0,
	 * damageRatio is derived from it, and resetState and respawn refill it to maxAmmo.
	 */
	public int						ammo;
	public int						maxAmmo;
	public int						shotCount;
	/**
	 * Filled in order by addShot up to its 100 entries. With the default configure, indices 0 to 8
	 * are the power-ups from initWeapons, 9 to 13 the front guns and 14 to 23 the side guns.
	 */
	public Shooter[]				shots;
	/**
	 * Part index and vertex index of the muzzle point read by shotX/shotY and the fire1/fire2
	 * coordinate methods; both start at 0.
	 */
	public int[]					shotPos;
	private boolean					hitFlag;
	public boolean					hitThisFrame;
	public boolean					wasHit;
	public boolean					isDead;
	public boolean					flagPending;


	// cooldown slots
	public static final int			SLOT_FIRE_COOLDOWN		= 0;
	public static final int			SLOT_SHIELD				= 1;
	public static final int			SLOT_STUN				= 2;
	public static final int			SLOT_STALL				= 3;
	public static final int			SLOT_FIRE1				= 4;
	public static final int			SLOT_FIRE2				= 5;
	public static final int			SLOT_6					= 6;
	public static final int			SLOT_7					= 7;
	public static final int			SLOT_FREEZE				= 8;
	public static final int			SLOT_FIRE_DELAY			= 9;
	public static final int			SLOT_LANDING			= 10;
	public static final int			SLOT_POWER_SHOT			= 11;
	public static final int			SLOT_SPARKS				= 12;
	public static final int			SLOT_FLASH				= 13;
	public static final int			SLOT_POWERUP_FIRE		= 14;
	public static final int			SLOT_EXTRA				= 15;
	/**
	 * Per-slot tick counters indexed by the SLOT_ constants; 0 means ready or inactive, and update
	 * decrements every positive entry below SLOT_EXTRA.
	 */
	public int[]					cooldowns				= new int[15];
	public boolean					isVisible				= true;
	// weapon temp attributes
	public int						activePowerup;
	/**
	 * Half-open range [fire1Start, fire1End) of primary gun slots in shots; fire1Next is the slot
	 * fireOne tries next and wraps back to fire1Start. The fire2 fields work the same for the side
	 * guns.
	 */
	public int						fire1Start;
	public int						fire1Next;
	public int						fire1End;
	public int						fire2Start;
	public int						fire2Next;
	public int						fire2End;
	public static final int			FIRE_DELAY				= GameConfig.secondsToTicks(0.25);
	public int						fire1Cost;
	public int						fire2Cost;
	public int						fire1Ammo;
	public int						fire2Ammo;


	/**
	 * Fraction of maxAmmo lost, from 0 when full to 1 when empty; for example maxAmmo 20 and ammo
	 * 15 give 0.25.
	 */
	public double					damageRatio				= 0;
	public double					drag					= .07;
	public double					prevPosY;
	/**
	 * Squared-speed reservoir: the flight speed is sqrt(energyBuf) scaled by speed/1000, so the 60
	 * set by resetState gives about 7.75 at full throttle.
	 */
	public double					energyBuf;
	public double					headingAlignment;
	public double					maxRatio;

	/**
	 * Taken from the level runner's scale in the constructor; updatePhysics multiplies the
	 * vertical move of each frame by it.
	 */
	public double					gravity;
	public double					mass					= 1;
	public double					energyDecay				= 0.001;
	public double					baseEnergyCap			= 50.0;
	/**
	 * Above this, energyBuf and the dive velocity decay each tick; resetState restores it to
	 * baseEnergyCap.
	 */
	public double					energyCap				= baseEnergyCap;
	public double					gravityAccel			= 0.117;
	public double					energyGain				= 0.49;

	/**
	 * These are compared with computeKineticEnergy: below diveThreshold the plane starts diving,
	 * above diveExitEnergy (scaled by throttle squared) it leaves the dive, and landing completes
	 * only below landingSpeedLimit.
	 */
	public double					diveThreshold			= 6.0;
	public double					diveExitEnergy			= 18.0;
	public double					landingSpeedLimit		= 8.0;
	public double					minRatio				= 0.85;

	public boolean					isDiving;
	public boolean					isLanding;
	public int						landingTicks;
	public LandingStrip				landingStrip;
	final static int				LAND_DELAY				= GameConfig.secondsToTicks(1.0);
	public double					pitch;
	public double					pitchStep				= 0.6;
	/**
	 * Pitch is the turn in degrees per tick; with no roll key held it shrinks toward 0 by 1.8 per
	 * tick, and beyond stallPitch (3.25) energy bleeds off.
	 */
	public double					pitchDamping			= 3.0 * pitchStep;
	public double					maxPitch				= 6.5;
	public double					stallPitch				= maxPitch / 2.0;
	public boolean					atMaxPitch;
	public boolean					rollLeftHeld;
	public boolean					rollRightHeld;
	public boolean					pitchUpHeld;
	public boolean					pitchDownHeld;
	public boolean					active;
	/**
	 * Throttle in thousandths, kept within 0 to 1000 by updatePhysics; speedDelta is the change
	 * applied this tick.
	 */
	public int						speed;
	public int						speedDelta;
	public int						pitchUpRate				= 30;
	public int						pitchDownRate			= 40;

	private int						score;
	private int						xTailOffset;
	private int						yTailOffset;
	public boolean					isPowerupActive;

	public double					dragForce;
	public double					prevSpeed;
	/**
	 * dx and dy are the velocity from the energy model; horizontalVelocity and verticalVelocity
	 * are extra velocity from collisions and dive exits that decays each tick. setVelocity uses
	 * their sum.
	 */
	public double					dx						= 0;
	public double					dy						= 0;
	public double					speedMagnitude			= 0;
	public double					speedFactor				= 1;
	public double					horizontalVelocity;
	public double					verticalVelocity;
	public double					damageMultiplier;
	public double					bounceMultiplier;
	public int						wCount;
	public int						team;
	public int						sCount;
	public int						frameCount;
	public int						hMin;
	public int						wMax;
	public int						wMin;

	public int						killerIndex;
	public int						uiState;
	private PlayerStats				stats;
	private int						streakCount;
	private int						bestStreakCount;
	private double					lastKillTime;
	private int						multiKillCount;
	private int						streak;

	final int						EFFECT_CAPACITY			= 10;
	ArrayList						effects;
	Effect							pendingEffect;

	private int						energy;
	public static final int			MAX_FIRE_COUNT			= 5;
	private int						lastKillerIndex;
	/**
	 * Damage dealt to this plane per attacker index; allocated only when stats are enabled.
	 */
	private int[]					damageByPlane;
	private int						topKillerIndex;
	private int						totalDamage;

	private static final Color2				FLASH_COLOR				= new Color2(0f, .9f, 0f);
	static final Color2				NEUTRAL_COLOR			= new Color2(150, 150, 150);
	static final Color2				POWERUP_COLOR			= new Color2(153, 204, 255);
	static final Color2				ENERGY_COLOR			= new Color2(55, 0, 255);
	static final Color2				AMMO_COLOR				= GameConfig.colorGreen;


	/**
	 * Gives each of the partCount parts the Color2.BASE fill and returns the same array that is
	 * kept in fireTypes.
	 */
	public Color2[] buildFills(Color2 engineColor) {
		fireTypes = new Color2[partCount];
		for (int xi = 0; xi < fireTypes.length; xi++) {
			fireTypes[xi] = Color2.BASE;
		}

		return fireTypes;
	}


	public final void resetPaint() {
		setPartsPaint(GameConfig.colorBlack);
	}


	public final Color2 getBaseColor() {
		return baseColor;
	}


	public final void setDisplayName(String name) {
		displayName = name;
	}


	public final void setDescription(String desc) {
		description = desc;
	}


	public final void setFire1Label(String label) {
		fire1Label = label;
	}


	public final void setFire2Label(String label) {
		fire2Label = label;
	}


	/**
	 * Order matters: the shot array must exist before initWeapons, and initWeapons must run before
	 * configure so the gun ranges start after the power-up slots. The plane ends dead,
	 * non-collidable and disabled until resetState.
	 */
	public Plane(int id, Game.Engine game_, int[][] shapeX, int[][] shapeY, Color2 color) {
		super(shapeX, shapeY, null, null, 0, 0, 1);

		baseColor = color;
		setFills(buildFills(color));
		setPartsFlag(true);
		resetPaint();
		isLaunched = true;
		planeId = id;
		frameCount = 0;
		killCount = 0;
		deathCount = 0;
		hMin = 0;
		wMax = 0;
		killerIndex = -1;
		setMaxAmmo(20);
		// With -1, getPowerup returns null, so this call never touches game even though game is
		// not yet assigned.
		setPowerup(-1);
		shotCount = 0;
		shots = new Shooter[100];
		shotPos = new int[2];

		if (game_ == null) {
			return;
		}

		game = game_;
		gravity = game_.levelManager.runner.scale;

		if (game.statsEnabled()) {
			// damageByPlane exists only when stats are enabled. Every use of it is guarded the same
			// way.
			damageByPlane = new int[game.maxPlayers];
		}

		// The list must exist before addEffect, which the debris effect below relies on.
		effects = new ArrayList(EFFECT_CAPACITY);
		initWeapons();
		configure();
		addEffect(new DebrisEffect(this));
		// Starting as dead makes the first resetState clear the score.
		isDead = true;
		collidable = false;
		disable();
	}


	public final void addEffect(Effect effect) {
		effects.add(effect);
	}


	/**
	 * Prepares the plane to be launched on to the level.
	 */
	public final void prepareLaunch() {
		// Marks the plane as not launched, builds its marker, resets the heading to 0 and sets the
		// offsets that drawBefore uses to place the power-up and score icons beside the hull.
		isLaunched = false;
		createMarker();
		setAngleInt(0);
		flipForHeading(false);
		// Taken from the lowest local y of the hull plus 3; the other offset comes from the
		// highest local y less 1 and the score icon radius.
		xTailOffset = Global.minValue(localY) + 3;
		yTailOffset = Global.maxValue(localY) - 1 - (int) LevelSettings.scoreMarker.radius;
	}


	public final void createMarker() {
		marker = new HomingMissile(game.getLocalPlane(), this);
	}


	/**
	 * Passing true always flips. Otherwise it flips an unflipped plane facing right (above 315 or
	 * below 45 degrees) and a flipped plane facing left (between 135 and 225), so facing 10
	 * unflipped flips once, while facing 90 leaves the plane as it is.
	 */
	public final void flipForHeading(boolean flipped) {
		if (flipped) {
			flip(true);
		}
		else if (!flipX && (facing > 315 || facing < 45)) {
			flip(true);
		}
		else if (flipX && facing > 135 && facing < 225) {
			flip(true);
		}
	}


	public final void resetMultipliers() {
		damageMultiplier = 1;
		bounceMultiplier = 1;
	}


	public final void registerPlane() {
		game.levelManager.runner.assignSpawn(this);
	}


	public final void setMaxAmmo(int newMax) {
		maxAmmo = newMax;
	}


	/**
	 * Brings the plane back into play: shield and stun timers restart, gun timers start at their
	 * costs, and landing and power-shot timers are set only when scoring is on. Full energy and
	 * throttle, energyBuf of cap plus 10 (60 by default) and a velocity of sqrt(60), about 7.75,
	 * along the heading follow. Score is cleared only when coming back from death.
	 */
	public final void resetState() {
		cooldowns[SLOT_SHIELD] = SHIELD_TIME;
		cooldowns[SLOT_STUN] = STUN_TIME;
		cooldowns[SLOT_STALL] = 0;
		cooldowns[SLOT_FREEZE] = 0;
		cooldowns[SLOT_FIRE_DELAY] = FIRE_DELAY;
		cooldowns[SLOT_FIRE1] = fire1Cost;
		cooldowns[SLOT_FIRE2] = fire2Cost;
		cooldowns[SLOT_6] = 0;
		cooldowns[SLOT_7] = 0;
		cooldowns[SLOT_SPARKS] = 0;

		if (game.levelManager.runner.scoreEnabled) {
			cooldowns[SLOT_LANDING] = LANDING_COOLDOWN;
			cooldowns[SLOT_POWER_SHOT] = POWER_SHOT_TIME;
		}

		setFireCooldown();
		energy = 1000;
		resetKillTracking();
		registerPlane();
		resetMultipliers();
		speed = 1000;
		energyCap = baseEnergyCap;
		energyBuf = energyCap + 10;
		speedMagnitude = Math.sqrt(energyBuf);
		setVelocity(
				speedMagnitude * MathUtil.cosDeg(facing),
				speedMagnitude * MathUtil.sinDeg(facing));
		horizontalVelocity = 0;
		verticalVelocity = 0;
		damageRatio = 0;
		isDiving = false;
		isLanding = false;
		pitch = 0;
		prevPosY = posY;
		ammo = maxAmmo;
		active = true;
		flipForHeading(false);

		if (isDead) {
			score = 0;
		}

		hitFlag = false;
		hitThisFrame = false;
		isDead = false;
		collidable = true;
		enable();
		refreshParts();
	}


	/**
	 * Limits the size and keeps the sign; -20 with threshold 15 gives -15.
	 */
	private double clampMagnitude(double value, double threshold) {
		if (Math.abs(value) > threshold) {
			return (value > 0 ? 1 : -1) * threshold;
		}
		return value;
	}


	/**
	 * Snaps extra velocities under 0.2 to zero, then bounds the extra and base velocities to ±15
	 * and energyBuf to ±3·energyCap (150 with the default cap).
	 */
	private void decayVelocities() {
		if (Math.abs(horizontalVelocity) < 0.2) {
			horizontalVelocity = 0;
		}

		if (Math.abs(verticalVelocity) < 0.2) {
			verticalVelocity = 0;
		}

		horizontalVelocity = clampMagnitude(horizontalVelocity, 15);
		verticalVelocity = clampMagnitude(verticalVelocity, 15);
		energyBuf = clampMagnitude(energyBuf, 3 * energyCap);
		dx = clampMagnitude(dx, 15);
		dy = clampMagnitude(dy, 15);
	}


	public final void setPlayerName(String m) {
		playerName = m;
		// The filtered text from game.filterChat is what getShownName and drawName show; the raw
		// name is kept separately.
		shownName = game.filterChat(m);
	}


	public final String getShownName() {
		return shownName;
	}


	public final String getPlayerName() {
		return playerName;
	}


	public final String getKillerName() {
		// Gives the killer index as text, or "-" when killerIndex is negative.
		return killerIndex >= 0 ? String.valueOf(killerIndex) : "-";
	}


	/**
	 * Overridable weapon setup: 5 front-gun slots firing every 1/6 s and 10 side-gun slots every
	 * 1/15 s, each range appended after the existing shots.
	 */
	public void configure() {
		setFireCount(5);
		fire1Cost = GameConfig.secondsToTicks(1. / 6);
		setFire2Count(10);
		fire2Cost = GameConfig.secondsToTicks(1. / 15);
	}


	/**
	 * Adds nine power-up slots at indices 0 to 8; index 6 is the TeamBomb slot that setPowerup and
	 * drawBefore treat specially.
	 */
	public final void initWeapons() {
		// The slot is the power-up id; LevelSettings.sprites holds the icons in the same order.
		addShot(new unit.Ammo(game, this));
		addShot(new unit.HomingMissile(game, this));
		addShot(new unit.Arrow(game, this));
		addShot(new unit.Cloak(game, this));
		addShot(new unit.Shield(game, this));
		addShot(new unit.HealthPack(game, this));
		addShot(new unit.TeamBomb(game, this));
		addShot(new unit.Repair(game, this));
		addShot(new unit.Wall(game, this));
	}


	/**
	 * Records the range around allocateSlots so fire1Start and fire1End bracket exactly the slots
	 * just added; calling it again appends a new range and leaves the old slots in the array.
	 */
	public final void setFireCount(int count) {
		fire1Start = shotCount;
		fire1Next = fire1Start;
		allocateSlots(count, 1);
		fire1End = shotCount;
	}


	public final void setFire2Count(int count) {
		fire2Start = shotCount;
		fire2Next = fire2Start;
		allocateSlots(count, 2);
		fire2End = shotCount;
	}


	public Shooter createFrontGun() {
		return new FrontGun(game, this);
	}


	public Shooter createSideGun() {
		return new SideGun(game, this);
	}


	public final void addShot(Shooter newShot) {
		// The limit matches the length of shots; extra shots are dropped with a console message.
		if (shotCount >= 100) {
			System.out.println("MAX_FIRE exceeded!");
			return;
		}

		shots[shotCount] = newShot;
		// Each shot's messageId is its slot index.
		shots[shotCount].messageId = shotCount;
		shotCount++;
	}


	/**
	 * Returns how many slots a weapon needs to fire every cost ticks while each shot lives for the
	 * weapon's interval, for setFireCount and setFire2Count.
	 */
	public final int slotsFor(int cost, Shooter weapon) {
		// Ceiling division of the interval by the cost, at least 1, with a cost of 0 treated as 1;
		// interval 30 and cost 10 give (30+9)/10 = 3.
		return Math.max(1, (weapon.getInterval() + cost - 1) / Math.max(1, cost));
	}


	/**
	 * Level 1 adds front guns, level 2 side guns, and any other level adds nothing.
	 */
	public final void allocateSlots(int count, int level) {
		for (int xi = 0; xi < count; xi++) {
			switch (level) {
				case 1:
					addShot(createFrontGun());
					break;

				case 2:
					addShot(createSideGun());
					break;
			}
		}
	}


	public final boolean inFire1Range(int shotSlot) {
		return shotSlot >= fire1Start && shotSlot < fire1End;
	}


	public final boolean inFire2Range(int shotSlot) {
		return shotSlot >= fire2Start && shotSlot < fire2End;
	}


	public final boolean canFire() {
		return enabled && !isStunned();
	}


	/**
	 * A slot is free when its shot is not enabled; a free slot is launched from the given point
	 * and heading and counted, while a busy one returns false.
	 */
	public final boolean tryFireSlot(int slotId, int x, int y, int heading) {
		if (!shots[slotId].enabled) {
			game.launchShot(shots[slotId], x, y, heading);
			onShotFired(shots[slotId]);
			return true;
		}
		else {
			return false;
		}
	}


	public void onShotFired(Shooter shooter) {
		if (game.statsEnabled()) {
			getStats().shotsFired++;
		}
	}


	public final Unit getPowerup() {
		if (activePowerup < 0) {
			return null;
		}

		return (Unit) shots[activePowerup];
	}


	/**
	 * Any id of 0 or more counts as a collected power-up in the stats and restarts that unit's
	 * charges; only id 6 sets isPowerupActive.
	 */
	public final void setPowerup(int powerupId) {
		activePowerup = powerupId;

		isPowerupActive = powerupId == 6;

		Unit newPU = getPowerup();

		if (newPU != null) {
			if (game.statsEnabled()) {
				getStats().powerupsCollected++;
			}

			newPU.resetCount();
		}
	}


	/**
	 * force skips the shared fire delay and does not restart it. A power-up still in flight is
	 * disabled first so its slot can launch again, and once its charges run out the slot is
	 * cleared.
	 */
	public final void firePowerup(boolean force) {
		if (!canFire() || activePowerup == -1) {
			return;
		}

		if (!force && cooldowns[SLOT_FIRE_DELAY] > 0) {
			return;
		}

		if (!force) {
			cooldowns[SLOT_FIRE_DELAY] = FIRE_DELAY;
		}

		if (getPowerup().enabled) {
			getPowerup().disable();
		}

		boolean fired = tryFireSlot(activePowerup, shotX(), shotY(), shotHeading());

		if (!fired) {
			return;
		}

		if (getPowerup().isEmpty()) {
			if (game.statsEnabled()) {
				if (activePowerup == 6) {
					getStats().specialsUsed++;
				}

				getStats().powerupsUsed++;
			}

			cooldowns[SLOT_POWERUP_FIRE] = 0;
			setPowerup(-1);
		}
	}


	public final int shotX() {
		return parts[shotPos[0]].xs[shotPos[1]];
	}


	public final int shotY() {
		return parts[shotPos[0]].ys[shotPos[1]];
	}


	public final int shotHeading() {
		return facing;
	}


	/**
	 * Round-robin firing: with a range of 9 to 13, a successful shot from slot 13 moves fire1Next
	 * to 14, which equals fire1End, so it wraps to 9. A busy slot prints a console message and
	 * returns null.
	 */
	public final Shooter fireOne() {
		boolean fired = tryFireSlot(fire1Next, fire1X(), fire1Y(), fire1Heading());

		if (fired) {
			Shooter shot = shots[fire1Next];
			fire1Next++;

			if (fire1Next >= fire1End) {
				fire1Next = fire1Start;
			}

			return shot;
		}
		else {
			PlayerController.consoleView.print("Tell pixelwren to tweak this plane's fire_1");
			return null;
		}
	}


	public final int fire1X() {
		return parts[shotPos[0]].xs[shotPos[1]];
	}


	public final int fire1Y() {
		return parts[shotPos[0]].ys[shotPos[1]];
	}


	public int fire1Heading() {
		return facing;
	}


	public final Shooter fireTwo() {
		boolean fired = tryFireSlot(fire2Next, fire2X(), fire2Y(), fire2Heading());

		if (fired) {
			Shooter shot = shots[fire2Next];
			fire2Next++;

			if (fire2Next >= fire2End) {
				fire2Next = fire2Start;
			}

			return shot;
		}
		else {
			PlayerController.consoleView.print("Tell pixelwren to tweak this plane's fire_2");
			return null;
		}
	}


	public int fire2X() {
		return parts[shotPos[0]].xs[shotPos[1]];
	}


	public int fire2Y() {
		return parts[shotPos[0]].ys[shotPos[1]];
	}


	public int fire2Heading() {
		return facing;
	}


	public void moveShot(int shotId, int x, int y) {
		shots[shotId].moveTo(x, y);
	}


	public final int getEnergy() {
		return energy;
	}


	/**
	 * Also the upper clamp used by changeEnergy.
	 */
	public static final int getMaxEnergy() {
		return 1000;
	}


	public final boolean tryUseEnergy(int amount) {
		if (hasEnergy(amount)) {
			changeEnergy(-amount);
			return true;
		}

		return false;
	}


	public final boolean hasEnergy(int necessary) {
		return energy >= necessary;
	}


	/**
	 * Clamps energy to 0..1000 and returns the change actually applied; energy 990 plus 20 gives
	 * 1000 and returns 10.
	 */
	public final int changeEnergy(int delta) {
		int startingEnergy = energy;
		energy = Math.max(0, Math.min(1000, energy + delta));
		return energy - startingEnergy;
	}


	public final boolean isCooldownReady(int flagId) {
		return cooldowns[flagId] == 0;
	}


	public final int setCooldown(int flagId, int value) {
		cooldowns[flagId] = value;
		return value;
	}


	/**
	 * Called once per tick from update, adding getRegenRate (20 unless overridden).
	 */
	public final int regenEnergy() {
		return changeEnergy(getRegenRate());
	}


	public int getRegenRate() {
		return 20;
	}


	/**
	 * The fill is proportional to energy: 500 of 1000 gives 100*500/1000 - 1 = 49 pixels, drawn at
	 * x = 290 inside a 100 by 20 outline.
	 */
	public void drawEnergyBar(GLRenderer j) {
		j.setColor(Color2.ENERGY);
		int width = 100;
		int height = 20;

		Global.fillRect(j,
				width * 5 / 2 + 40,
				height + 15,
				width * getEnergy() / getMaxEnergy() - 1,
				height - 1);
		j.setColor(Color2.OUTLINE);
		Global.drawRect(j,
				width * 5 / 2 + 40,
				height + 15,
				width,
				height);
	}


	/**
	 * Fires only when the plane can fire, the slot's cooldown is 0 and the next round-robin slot
	 * is free; fire1Ammo energy is then taken and the cooldown restarted before the shot.
	 */
	public void tryFireOne() {
		if (!canFire() || !isCooldownReady(SLOT_FIRE1) || shots[fire1Next].enabled) {
			return;
		}

		if (tryUseEnergy(fire1Ammo)) {
			setCooldown(SLOT_FIRE1, fire1Cost);
			fireOne();
		}
	}


	public void tryFireTwo() {
		if (!canFire() || !isCooldownReady(SLOT_FIRE2) || shots[fire2Next].enabled) {
			return;
		}

		if (tryUseEnergy(fire2Ammo)) {
			setCooldown(SLOT_FIRE2, fire2Cost);
			fireTwo();
		}
	}


	/**
	 * Rounds up 1.2/strength times the shooter's delay; strength 2 and delay 10 give ceil(6.0) =
	 * 6.
	 */
	public final int scoreFor(int strength, Shooter shooter) {
		return (int) Math.ceil((1.2 / strength) * shooter.delay);
	}


	public final void setStats(PlayerStats newStats) {
		stats = newStats;
		
		if (stats == null){
			System.out.println("null stat init");
		}
	}


	/**
	 * A missing stats object prints a stack trace and falls back to the local plane's stats; for
	 * the local plane itself it returns null, so callers can receive null.
	 */
	public final PlayerStats getStats() {
		if (stats == null) {
			Exception e = new Exception();
			e.printStackTrace();
			System.out.println("null stats");
			
			if (this == game.getLocalPlane()) {
				System.out.println("baaad null stats");
				return null;
			}
			
			return game.getLocalPlane().getStats();
		}
		else {
			return stats;
		}
	}


	public final void addScore(int points) {
		score += points;
	}


	/**
	 * One level per 1000 points, capped at 5, and 0 when scoring is off; 3400 points give level 3
	 * and a multiplier of 1.24.
	 */
	public final int scoreLevel() {
		if (game.levelManager.runner.scoreEnabled) {
			return Math.min(5, score / 1000);
		}
		else {
			return 0;
		}
	}


	public final double getScoreMultiplier() {
		return 1.0 + 0.08 * scoreLevel();
	}


	public final double getBaseMultiplier() {
		return 1;
	}


	/**
	 * The top attacker starts as this plane's own teamId, so recordDamage compares new attackers
	 * against that entry.
	 */
	public final void resetKillTracking() {
		lastKillerIndex = -1;

		if (game.statsEnabled()) {
			for (int xi = 0; xi < damageByPlane.length; xi++) {
				damageByPlane[xi] = 0;
			}
		}

		topKillerIndex = teamId;
		totalDamage = 0;
	}


	/**
	 * Keeps the running total and each attacker's share, and moves topKillerIndex to an attacker
	 * once their sum exceeds the current top entry.
	 */
	public final void recordDamage(int delta, int attacker) {
		// Zero or negative deltas are ignored, as are indices outside damageByPlane, which includes
		// the -1 "no attacker" value.
		if (delta <= 0 || attacker < 0 || attacker >= damageByPlane.length) {
			return;
		}

		totalDamage += delta;
		damageByPlane[attacker] += delta;

		if (damageByPlane[attacker] > damageByPlane[topKillerIndex]) {
			topKillerIndex = attacker;
		}
	}


	public final void creditKill(int sourceId, int damage, int attacker) {
		recordAttacker(damage, attacker);
	}


	/**
	 * Remembers the attacker only for non-negative damage from a valid index other than this
	 * plane's own teamId, then applies the damage whether or not the attacker was kept.
	 */
	public final void recordAttacker(int damage, int attacker) {
		if (damage >= 0 && attacker > -1 && attacker != teamId) {
			lastKillerIndex = attacker;
		}

		applyDamage(damage);
	}


	/**
	 * Particle count scales with the hit; damage 10 against maxAmmo 20 gives 15.
	 */
	public void spawnEffect(int damage) {
		game.effects.emit(0, intX, intY, Math.round(((float) damage / maxAmmo * 30)));
	}


	public final void applyDamage(int damage) {
		if (isDead) {
			return;
		}

		if (damage > 0) {
			spawnEffect(damage);
		}

		// Bounds the change so hit points stay in 0..maxAmmo: with ammo 5 of 20, damage 8 gives 5,
		// and damage -30 gives max(-15, -30) = -15, healing back to 20.
		int delta = Math.max(ammo - maxAmmo, Math.min(ammo, damage));

		if (game.statsEnabled()) {
			recordDamage(delta, lastKillerIndex);

			if (delta > 0) {
				getStats().damageTaken += delta;
			}
		}

		ammo -= delta;
		damageRatio = (double) (maxAmmo - ammo) / (maxAmmo);

		// With stats on, the death is booked and reported to the game; with stats off, only the
		// locally controlled plane explodes here.
		if (ammo <= 0) {
			if (game.statsEnabled()) {
				if (lastKillerIndex != -1) {
					Plane k = game.getPlane(lastKillerIndex);
					Plane v = this;

					// A same-team killer loses a kill instead of gaining one.
					if (k.team == team) {
						deathCount++;
						k.killCount--;

						if (game.statsEnabled()) {
							k.getStats().teamKills++;
							v.getStats().teamKilled++;
							v.getStats().deaths++;
						}
					}
					else {
						// world state updates
						deathCount++;
						game.getPlane(lastKillerIndex).killCount++;

						// stats updates
						if (game.statsEnabled()) {
							// If another plane did most of the damage and its share reaches
							// THRESHOLD_HIGH percent (16 of 20 damage is 80), that plane records a
							// lost kill.
							if (k.teamId != topKillerIndex) {
								int percent = (100 * v.damageByPlane[topKillerIndex] / v.totalDamage);

								if (percent >= PlayerStats.THRESHOLD_HIGH) {
									game.getPlane(topKillerIndex).getStats().lostKills++;
								}
							}

							if (k != game.placeholderPlane) {
								// A killer whose own share is at most THRESHOLD_LOW percent
								// records a stolen kill.
								int percent = (100 * v.damageByPlane[k.teamId] / v.totalDamage);

								if (percent <= PlayerStats.THRESHOLD_LOW) {
									k.getStats().stolenKills++;
								}

								k.getStats().bestStreak = Math.max(k.getStats().bestStreak, ++k.streakCount);
								k.getStats().kills++;

								// A kill less than 2000 ms after the killer's previous
								// kill extends the multi-kill count. Otherwise the count restarts
								// at 1.
								if (HighResTimer.elapsedMillis() - k.lastKillTime < 2000.0) {
									k.getStats().bestMultiKill = Math.max(k.getStats().bestMultiKill, ++k.multiKillCount);
									System.out.println("MULTIKILL: " + k.multiKillCount);
								}
								else {
									k.multiKillCount = 1;
								}

								k.lastKillTime = HighResTimer.elapsedMillis();
							}

							v.getStats().deaths++;

							if (v.isPowerupActive) {
								if (k != game.placeholderPlane) {
									k.getStats().specialKills++;
								}

								v.getStats().specialDeaths++;
							}
						}
					}
				}
				else {
					// No recorded attacker counts as a suicide.
					deathCount++;

					if (game.statsEnabled()) {
						getStats().suicides++;
						getStats().deaths++;

						if (isPowerupActive) {
							getStats().specialDeaths++;
						}
					}
				}

				game.sendScores();
				game.onPlaneKilled(teamId, lastKillerIndex);
			}
			else if (isOwnTeam()) {
				explode();
			}
		}
	}


	/**
	 * Returns true once after explode sets flagPending, then false until the next explosion.
	 */
	public final boolean consumeFlag() {
		if (flagPending) {
			flagPending = false;
			return true;
		}

		return flagPending;
	}


	/**
	 * Does nothing if already dead. Extends the death streak when no kill came since the last
	 * death, otherwise resets the streaks. It then plays the sound and effects, marks the plane
	 * dead with flagPending set, clears the power-up, stops it and disables it.
	 */
	public void explode() {
		if (isDead) {
			return;
		}

		if (game.statsEnabled()) {
			if (streakCount == 0) {
				getStats().worstDeathStreak = Math.max(getStats().worstDeathStreak, ++bestStreakCount);
			}
			else {
				streakCount = 0;
				bestStreakCount = 1;
			}
		}

		// Explosion size from overkill: -ammo below 50 becomes 75 and above 105 becomes 105, so
		// ammo -3 gives 75.
		int sfxVol = -ammo;

		if (sfxVol < 50) {
			sfxVol = 75;
		}
		else if (sfxVol > 105) {
			sfxVol = 105;
		}

		game.playEffect(8, .85f, intX, intY);
		game.effects.emit(0, intX, intY, 25);
		game.effects.addEffect("Explosion", intX, intY, new int[] { sfxVol, 50, 0 });

		if (game.planeCount() > 1) {
			game.effects.addEffect("DeadPlane", intX, intY, new int[] { teamId });
		}

		isDead = true;
		flagPending = true;
		collidable = false;
		setPowerup(-1);
		moveTo(intX, intY);
		setVelocity(0, 0);
		disable();
	}


	/**
	 * Refills hit points and clears damage tracking; isDead is left for resetState to clear.
	 */
	public final void respawn() {
		ammo = maxAmmo;

		if (ammo > maxAmmo) {
			ammo = maxAmmo;
		}

		damageRatio = (double) (maxAmmo - ammo) / (maxAmmo);
		resetKillTracking();
	}


	/**
	 * Ignored while frozen; otherwise the freeze timer restarts. Only the locally controlled plane
	 * is moved, and a heading of 0 or less keeps the current one.
	 */
	public final void takeHit(int intX_, int intY_, int facing_) {
		if (isFrozen()) {
			return;
		}

		game.effects.emit(1, intX, intY, 60);
		cooldowns[SLOT_FREEZE] = FREEZE_TIME;

		if (isOwnTeam()) {
			moveTo(intX_, intY_);

			if (facing_ > 0) {
				setAngleInt(facing_);
				updateTrajectory();
			}

			// Stops the next updatePhysics from counting the jump in height as a climb or fall.
			prevPosY = intY_;
		}
	}


	/**
	 * With moveMomentum set, a stalled plane ignores the boost. A total below 0 leaves the
	 * velocity unchanged; otherwise the velocity is rebuilt and the 0.4 s stall starts, which
	 * blocks the next momentum boost.
	 */
	public final void addEnergyChecked(int energy_, boolean moveMomentum) {
		if (moveMomentum && isStalled()) {
			return;
		}

		energyBuf += energy_;
		isDiving = false;

		if (energyBuf < 0) {
			return;
		}

		updateTrajectory();
		cooldowns[SLOT_STALL] = STALL_TIME;
	}


	/**
	 * Speed along the heading from energy and throttle: energyBuf 64 at speed 500 gives 8 × 0.5 =
	 * 4.
	 */
	public final void updateTrajectory() {
		speedMagnitude = Math.sqrt(energyBuf);
		speedMagnitude *= (speed / 1000.0);
		setVelocity(
				speedMagnitude * MathUtil.cosDeg(facing),
				speedMagnitude * MathUtil.sinDeg(facing));
	}


	public final void addEnergy(int energy_) {
		addEnergyChecked(energy_, false);
	}


	/**
	 * resetState runs first so the velocity bounds apply to the fresh values.
	 */
	public final void resetFrame() {
		if (game.statsEnabled()) {
			streak = 0;
		}

		resetState();
		decayVelocities();
	}


	public final void setHitFlag(boolean hit) {
		hitFlag = hit;
	}


	public boolean getHitFlag() {
		return hitFlag;
	}


	public final boolean hasShield() {
		return cooldowns[SLOT_SHIELD] > 0;
	}


	public final boolean isStunned() {
		return cooldowns[SLOT_STUN] > 0;
	}


	public final boolean isFireCooled() {
		return cooldowns[SLOT_FIRE_COOLDOWN] == 0;
	}


	public final boolean hasPowerShot() {
		return cooldowns[SLOT_POWER_SHOT] > 0;
	}


	public final void setFireCooldown() {
		cooldowns[SLOT_FIRE_COOLDOWN] = FIRE_COOLDOWN;
	}


	public final boolean isStalled() {
		return cooldowns[SLOT_STALL] > 0;
	}


	public final boolean isFrozen() {
		return cooldowns[SLOT_FREEZE] > 0;
	}


	/**
	 * Works in relative velocity. The plane is pushed out along the collision offset plus twice
	 * the other object's velocity, then reflected about the normal, scaled by bounceMultiplier and
	 * 1 + compensation. Impulse is -5 times the normal speed, doubled for head-on hits. Damage is
	 * round(impulse·maxDamageFactor/100), held between the two limits (swapped if given in
	 * reverse). Normal speed -2 gives impulse 10, or 20 head-on; with factor 20 that is 4 damage.
	 */
	public final void resolveCollision(CollisionInfo data,
			CollisionObject o,
			int lastTouchId,
			double compensation,
			int maxNonFatal,
			int maxDamageFactor) {
		boolean firstPass = true;
		boolean bounce = true;
		double impulse = 0;

		// runs a single pass
		while (bounce) {
			double xV = velX - o.velX;
			double yV = velY - o.velY;

			setPosition(
					posX + data.offsetX + 2.0 * o.velX,
					posY + data.offsetY + 2.0 * o.velY);

			double relVelDotColNormal = xV * data.normalX + yV * data.normalY;
			double relSpeed = Math.sqrt(xV * xV + yV * yV);

			if (firstPass) {
				firstPass = false;
				impulse = relVelDotColNormal * -5.0;

				// The cosine between relative velocity and normal is below -0.5, meaning the
				// approach is more than 120 degrees from the normal.
				if ((xV * data.normalX / relSpeed + yV * data.normalY / relSpeed) < -0.5) {
					impulse *= 2.;
				}
			}

			setVelocity(
					xV - data.normalX * bounceMultiplier *
							(1 + compensation) * relVelDotColNormal,
					yV - data.normalY * bounceMultiplier *
							(1 + compensation) * relVelDotColNormal);

			double minSpeed = 0;

			if (relSpeed < minSpeed) {
				velX *= minSpeed / relSpeed;
				velY *= minSpeed / relSpeed;
			}

			dx = velX;
			dy = velY;
			horizontalVelocity = 0;
			verticalVelocity = 0;

			double newAngle = MathUtil.RAD_TO_DEG * Math.atan2(velY, velX);

			if (!Double.isNaN(newAngle)) {
				// keep the nose on the side the plane is already facing
				if (Math.abs(newAngle - angle) % 360 > 90 &&
						Math.abs(newAngle - angle) % 360 < 270) {
					newAngle += 180;
				}

				if (Math.abs(newAngle - angle) % 360 > 45 &&
						Math.abs(newAngle - angle) % 360 < 315) {
					newAngle = angle;
					startDiving();
				}

				setAngle(newAngle);
			}

			bounce = false;
		}

		int damageAmount = (int) Math.round(impulse * (maxDamageFactor) / (100.0));

		if (maxNonFatal > maxDamageFactor) {
			int swap = maxDamageFactor;
			maxDamageFactor = maxNonFatal;
			maxNonFatal = swap;
		}

		if (damageAmount < maxNonFatal) {
			damageAmount = maxNonFatal;
		}

		if (damageAmount > maxDamageFactor) {
			damageAmount = maxDamageFactor;
		}

		// Damage is scaled by damageMultiplier and reported through the game with lastTouchId as
		// the attacker.
		game.onCollision(this);
		game.applyDamage(teamId, Math.round((float) damageMultiplier *
				damageAmount), lastTouchId);
	}


	/**
	 * Drag serves as compensation, and the damage range runs from 3% to 100% of maxAmmo times the
	 * object's damage factor; factor 0.5 with maxAmmo 20 gives 0 to 10.
	 */
	public final void collideStage(StageObject obj) {
		resolveCollision(obj.collision, obj, -1, obj.getDrag(),
				(int) Math.round(obj.damageFactor() * 0.03 * maxAmmo),
				(int) Math.round(obj.damageFactor() * maxAmmo));
	}


	/**
	 * Keeps the longer of the remaining and the new flash; update restores the black paint when
	 * the counter reaches 1.
	 */
	public final void setFlash(int duration) {
		if (duration <= 0) {
			return;
		}

		cooldowns[SLOT_FLASH] = Math.max(cooldowns[SLOT_FLASH], duration);
		setPartsPaint(FLASH_COLOR);
	}


	public final void refreshFlip() {
		if (!isLanding) {
			flipForHeading(false);
		}
	}


	/**
	 * Ignored while the landing cooldown runs. Vertical motion is removed, energyBuf becomes velX
	 * squared so horizontal speed is kept, the nose turns to heading 0 by the shortest way, and
	 * the hull's lowest point is set on the strip's top edge.
	 */
	public final void landOn(LandingStrip strip) {
		if (cooldowns[SLOT_LANDING] > 0) { // landing is on cooldown
			return;
		}

		landingStrip = strip;
		setVelocity(velX, 0);
		energyBuf = velX * velX;
		horizontalVelocity = 0;
		verticalVelocity = 0;
		rotateBy(getShortestTurn(0));
		int yLevel = landingStrip.intY + Global.maxValue(landingStrip.localY) - 1 - Global.minValue(localY);
		moveTo(intX, yLevel);
		isDiving = false;
		isLanding = true;
		landingTicks = 0;
	}


	public final void startDiving() {
		isDiving = true;
	}


	/**
	 * Squared speed times the cosine between velocity and heading, so it is negative when moving
	 * backward: velocity (3,4) at heading 0 gives 25 × 0.6 = 15.
	 */
	public final double computeKineticEnergy() {
		speedMagnitude = Math.sqrt(velX * velX + velY * velY);

		if (speedMagnitude == 0) {
			headingAlignment = 0;
		}
		else {
			headingAlignment = (velX * MathUtil.cosDeg(facing) + velY * MathUtil.sinDeg(facing)) / speedMagnitude;
		}

		return (Math.pow(velX, 2) + Math.pow(velY, 2)) * headingAlignment;
	}


	/**
	 * Skipped when dead or stunned. The steps run in order: landing or dive state, roll into
	 * pitch, gravity and stall losses, throttle, velocity from either dive or energy, then decay
	 * of the extra velocity.
	 */
	public final void updatePhysics() {
		if (isDead || isStunned()) {
			return;
		}

		refreshParts();

		for (int xi = 0; xi < shotCount; xi++) {
			if (shots[xi].enabled) {
				shots[xi].refreshParts();
			}
		}

		hitThisFrame = false;
		double energyAboveGravity = computeKineticEnergy();

		if (isLanding) {
			// Landing is dropped and retried after LANDING_RESET if the nose is not level, the
			// plane moves vertically, or the local plane rolls off the strip ends.
			if (facing != 0 && facing != 180 || Math.abs(verticalVelocity) > 0.1 ||
					isOwnTeam() && (intX > landingStrip.endX || intX < landingStrip.startX)) {
				cooldowns[SLOT_LANDING] = LANDING_RESET;
				isLanding = false;
			}
			else {
				// Rolling on the strip loses 20% energy per tick; after LAND_DELAY ticks and below
				// landingSpeedLimit the local plane reports the landing.
				energyBuf *= 0.8;
				landingTicks++;

				if (isOwnTeam() && landingTicks >= LAND_DELAY &&
						energyAboveGravity < landingSpeedLimit) {
					game.land(teamId, landingStrip.getObjectId());
				}
			}
		}
		else {
			if (!isDiving && energyAboveGravity < diveThreshold) {
				startDiving();
			}
		}

		// Leaving a dive sets energyBuf from the current energy and carries the gap between the
		// dive velocity and the new heading velocity into the extra velocities, so the motion
		// stays continuous.
		if (isDiving &&
				energyAboveGravity * (speed * speed / 1000000.0) > diveExitEnergy) {
			isDiving = false;
			energyBuf = energyAboveGravity;

			if (energyBuf <= 0) {
				energyBuf = 0.1;
			}

			speedMagnitude = Math.sqrt(energyBuf);
			horizontalVelocity +=
					dx -
							Math.sqrt(energyBuf)
							* MathUtil.cosDeg(facing);
			verticalVelocity +=
					dy -
							Math.sqrt(energyBuf)
							* MathUtil.sinDeg(facing);
		}

		// Both roll keys together cancel out; reversing direction drops pitch to 0 before
		// stepping, so the turn never carries over the wrong way.
		if (!(rollLeftHeld && rollRightHeld)) {
			if (rollLeftHeld) {
				if (pitch > 0) {
					pitch = 0;
				}

				pitch -= pitchStep;
			}
			else if (rollRightHeld) {
				if (pitch < 0) {
					pitch = 0;
				}

				pitch += pitchStep;
			}
		}

		if (pitch > maxPitch) {
			pitch = maxPitch;
		}

		if (pitch < -maxPitch) {
			pitch = -maxPitch;
		}

		atMaxPitch = Math.abs(pitch) == maxPitch;

		if (!rollLeftHeld && !rollRightHeld) {
			if (pitch > 0) {
				// Damping never passes zero: pitch 1.0 with damping 1.8 drops by 1.0 to exactly 0.
				pitch -= pitchDamping < pitch ? pitchDamping : pitch;
			}

			if (pitch < 0) {
				pitch += pitchDamping < -pitch ? pitchDamping : -pitch;
			}
		}

		if (!isLanding) {
			rotateBy(pitch);
		}


		// Climbing or falling changes energy by gravity times the vertical move since the previous
		// frame. prevPosY holds the posY from that frame.
		energyBuf += gravity * (posY - prevPosY);

		if (Math.abs(pitch) > stallPitch) {
			energyBuf *= 0.989;
		}

		speedDelta = 0;

		// When both keys are held, the down rate wins because it is applied last.
		if (pitchUpHeld) {
			speedDelta = pitchUpRate;
		}

		if (pitchDownHeld) {
			speedDelta = -pitchDownRate;
		}

		speed += speedDelta;

		if (speed > 1000) {
			speed = 1000;
		}
		else if (speed < 0) {
			speed = 0;
		}

		if (energyBuf <= 0) {
			energyBuf = 0.1;
		}

		// In a dive gravity adds to dy, and once dx²+dy² passes energyCap both shrink by 1 -
		// energyDecay·(ratio^1.6).
		if (isDiving) {
			dy += gravityAccel;


			double positionMagnitude = dx * dx + dy * dy;

			if (positionMagnitude > energyCap) {
				double decayAdjust = 1 - energyDecay * Math.pow(positionMagnitude / energyCap, 1.6);
				dx *= decayAdjust;
				dy *= decayAdjust;
			}
		}
		else {
			// Out of a dive the velocity comes from energy along the heading; energy grows by
			// energyGain while below the cap and decays above it. energyBuf 100 with cap 50 gives
			// 2^1.6 ≈ 3.03 and a factor of about 0.997.
			double speedBeforeDecay = Math.sqrt(energyBuf);
			speedMagnitude = speedBeforeDecay;
			speedMagnitude *= (speed / 1000.0);
			dx = speedMagnitude * MathUtil.cosDeg(facing);
			dy = speedMagnitude * MathUtil.sinDeg(facing);

			if (energyAboveGravity * (1000000.0 / (speed * speed)) < energyCap) {
				energyBuf += energyGain;
			}

			if (energyBuf > energyCap) {
				double positionMagnitude = energyBuf;
				double decayAdjust = 1 - energyDecay * Math.pow(positionMagnitude / energyCap, 1.6);
				speedMagnitude *= decayAdjust;
				dx *= decayAdjust;
				dy *= decayAdjust;
				energyBuf = Math.pow(speedBeforeDecay * decayAdjust, 2);

				if (energyBuf <= 0) {
					energyBuf = 0.1;
				}
			}

			if (Double.isNaN(energyBuf)) {
				System.out.println("Energy not a number! E_effective = " +
						energyCap);
			}
		}

		setVelocity(dx + horizontalVelocity, dy + verticalVelocity);

		// The extra velocities lose 4.7% per tick; when that loss has the same sign as the base
		// velocity, the base velocity shrinks by the same amount.
		double oldHorizontal = horizontalVelocity;
		double oldVertical = verticalVelocity;

		if (isDiving) {
			horizontalVelocity *= 0.953;
			verticalVelocity *= 0.953;
		}
		else {
			horizontalVelocity *= 0.953;
			verticalVelocity *= 0.953;
		}

		double xFriction = horizontalVelocity - oldHorizontal;
		double yFriction = verticalVelocity - oldVertical;

		if (xFriction * dx > 0) {
			dx -= xFriction;
		}

		if (yFriction * dy > 0) {
			dy -= yFriction;
		}

		// Saved for the gravity term of the next frame.
		prevPosY = posY;
	}


	/**
	 * True when the local controller's playerId equals this plane's teamId.
	 */
	public final boolean isOwnTeam() {
		return game.localController.playerId == teamId;
	}


	public void update() {
		decayVelocities();

		if (game.statsEnabled() && !isDead) {
			getStats().longestLife = Math.max(getStats().longestLife, ++streak);
		}

		// Checked before the countdown below, so the paint returns on the tick the flash ends.
		if (cooldowns[SLOT_FLASH] == 1) {
			resetPaint();
		}

		for (int xi = 0; xi < SLOT_EXTRA; xi++) {
			if (cooldowns[xi] > 0) {
				cooldowns[xi]--;
			}
		}

		regenEnergy();

		for (int xi = 0; xi < shotCount; xi++) {
			if (shots[xi].enabled) {
				shots[xi].update();
			}
		}

		int xi = 0;
		int xi_len = effects.size();

		for (xi = 0; xi < xi_len; xi++) {
			((Effect) effects.get(xi)).update();
		}

		if (marker != null) {
			marker.update();
		}

		// A stunned plane keeps its timers, shots and effects running but does not move.
		if (isStunned()) {
			return;
		}

		super.update();

		if (game.levelManager.runner.wraps) {
			keepInBounds();
		}
	}


	public final void updateShots() {
		for (int i = 0; i < shotCount; i++) {
			if (shots[i].enabled) {
				shots[i].onAnimate();
			}
		}
	}


	/**
	 * Horizontal wrap only: past the right edge goes to x 0, and below 0 goes to screenWidth.
	 */
	public void keepInBounds() {
		if (posX > game.levelManager.runner.screenWidth) {
			setPosition(0, posY);
		}

		if (posX < 0) {
			setPosition(game.levelManager.runner.screenWidth, posY);
		}
	}


	public void save(Buffer data) {}


	public void load(Buffer data) {}


	public final void drawMarker(GLRenderer j) {
		if (marker != null) {
			marker.render(j);
		}
	}


	/**
	 * Draws the power-up slot with its icon and charge count, the throttle bar (speed/10, up to
	 * 100 pixels), a dive alert, the hit-point bar and the energy bar; ammo 15 of 20 fills 75
	 * pixels.
	 */
	public final void drawHud(GLRenderer j) {
		if (isDead) {
			return;
		}

		int basePos = 35;

		if (activePowerup == -1) {
			j.setColor(NEUTRAL_COLOR);
		}
		else {
			j.setColor(POWERUP_COLOR);
		}

		// powerup slot
		Global.fillRect(j, 740, basePos, 36, 36);
		j.setColor(Color2.OUTLINE);
		Global.drawRect(j, 740, basePos, 36, 36);

		if (activePowerup != -1) {
			// An id without a unit prints a message and ends the HUD here, skipping the bars.
			if (getPowerup() == null) {
				System.out.println("NULL prob: powerupID=" + activePowerup);
				return;
			}

			LevelSettings.sprites[activePowerup].moveTo(Global.viewLeft + 758, Global.viewTop + basePos + 18);
			LevelSettings.sprites[activePowerup].render(j);

			// charge count
			try {
				if (getPowerup().getMaxCount() > 1) {
					Global.drawBox(j, NEUTRAL_COLOR, Color2.OUTLINE, 763, 55, 13, 16);
					Global.drawText(j, Color2.HIGHLIGHT, "bigFont", 765, 70, String.valueOf(getPowerup().getCount()));
				}
			}
			catch (Exception e) {
				System.out.println("null paintInterface");
				e.printStackTrace();
			}
		}

		j.setColor(ENERGY_COLOR);
		Global.fillRect(j, 440, basePos, speed / 10, 20);
		j.setColor(Color2.OUTLINE);
		Global.drawRect(j, 440, basePos, 100, 20);

		if (isDiving) {
			j.setColor(Color2.ALERT);
			Global.fillRect(j, 465, 58, 50, 20);
		}

		// ammo ticker
		int ammoPosX = 590;
		int ammoPosY = basePos;
		int ammoWidth = 100;
		int ammoHeight = 20;
		int ammoFill = ammoWidth * ammo / maxAmmo;

		j.setColor(AMMO_COLOR);
		Global.fillRect(j, ammoPosX, ammoPosY, ammoFill, ammoHeight);

		// With no planes counted, the empty part of the bar is filled instead of outlined.
		if (game.planeCount() > 0) {
			// bevel
			j.setColor(Color2.OUTLINE);
			Global.drawRect(j, ammoPosX, ammoPosY, ammoWidth, ammoHeight);
		}
		else {
			j.setColor(Color2.EMPTY);
			Global.fillRect(j, ammoPosX + ammoFill, ammoPosY, ammoWidth - ammoFill, ammoHeight);
		}

		drawEnergyBar(j);
	}


	public final void drawShots(GLRenderer j) {
		for (int xi = 0; xi < shotCount; xi++) {
			shots[xi].render(j);
		}
	}


	public final void drawBefore(GLRenderer j) {
		if (cooldowns[SLOT_SHIELD] > 0) {
			j.setColor(Color2.HIGHLIGHT);
			j.fillEllipse(intX - (int) radius,
					intY - (int) radius,
					2 * (int) radius,
					2 * (int) radius);
		}

		if (cooldowns[SLOT_STALL] > 0) {
			j.setColor(Color2.BASE);
			j.drawOutlineEllipse(intX - (int) radius,
					intY - (int) radius,
					2 * (int) radius,
					2 * (int) radius);
		}

		if (cooldowns[SLOT_FREEZE] > 0) {
			j.setColor(Color2.HIGHLIGHT);
			j.drawOutlineEllipse(intX - (int) radius,
					intY - (int) radius,
					2 * (int) radius,
					2 * (int) radius);
		}

		if (cooldowns[SLOT_POWER_SHOT] > 0) {
			j.setColor(Color2.POWER);
			j.fillEllipse(intX - (int) radius + 1,
					intY - (int) radius + 1,
					2 * (int) radius - 2,
					2 * (int) radius - 2);
		}

		// Draws slot 6 beside the hull, on the side set by flipX, and puts it back only while it
		// is in flight.
		if (visible && isPowerupActive) {
			Shooter s = shots[6];
			double savedX = s.posX;
			double savedY = s.posY;
			int savedAngle = s.facing;

			int offsetX = xTailOffset * (flipX ? 1 : -1);
			s.setPosition(intX + offsetX *
					MathUtil.cosDeg(facing + 90), intY + offsetX * MathUtil.sinDeg(facing +
					90));
			s.setAngleInt(shotHeading());
			s.draw(j);

			if (s.enabled) {
				s.setPosition(savedX, savedY);
				s.setAngleInt(savedAngle);
			}
		}

		if (game != null && game.isNameShown(this) && scoreLevel() > 0) {
			Grenade w = LevelSettings.scoreMarker;
			int offsetX = yTailOffset * (flipX ? 1 : -1);
			int x = intX + Math.round(offsetX * MathUtil.cosDeg(facing + 90));
			int y = intY + Math.round(offsetX * MathUtil.sinDeg(facing + 90));
			w.setAngleInt(facing);
			double spacing = w.radius + 1;

			// Icons are spaced radius + 1 along the heading around the centre: level 3 uses
			// indices -1, 0 and 1, and level 2 uses -1 and 0.
			for (int xi = 0; xi < scoreLevel(); xi++) {
				int index = -scoreLevel() / 2 + xi;
				w.setPosition(x + index * spacing * MathUtil.cosDeg(facing),
						y + index * spacing *
								MathUtil.sinDeg(facing));
				w.draw(j);
			}
		}
	}


	public final void drawAfter(GLRenderer j) {
		if (cooldowns[SLOT_SPARKS] > 0) {
			j.setColor(Color2.SPARK);

			// Draws random spark chains until at least 5 + remaining spark ticks segments are
			// drawn; each chain starts within half a radius of the centre and continues from its
			// last endpoint.
			for (int xi = 0; xi < (5 + cooldowns[SLOT_SPARKS]);) {
				int spreadCount = 1 + MathUtil.randomInt(4);
				int centerX = intX + (int) (-.5 * radius + MathUtil.randomDouble(1.0 * radius));
				int centerY = intY + (int) (-.5 * radius + MathUtil.randomDouble(1.0 * radius));

				for (int xu = 0; xu < spreadCount; xu++) {
					int cSegs = 1 + MathUtil.randomInt(2);
					xi += cSegs;

					int lastX = 0;
					int lastY = 0;

					for (int xo = 0; xo < cSegs; xo++) {
						int rAngle = MathUtil.randomInt(360);
						float rDist = MathUtil.randomFloat((float) radius / 1.5f);
						lastX = centerX + Math.round(MathUtil.cosDeg(rAngle) * rDist);
						lastY = centerY + Math.round(MathUtil.sinDeg(rAngle) * rDist);
						j.drawLine(centerX, centerY,
								lastX, lastY);
					}

					centerX = lastX;
					centerY = lastY;
				}
			}
		}
	}


	public final void drawEffects(GLRenderer j) {
		int xi = 0;
		int xi_len = effects.size();

		for (xi = 0; xi < xi_len; xi++) {
			((Effect) effects.get(xi)).draw(j);
		}
	}


	/**
	 * The label is centred 3 pixels above the plane's radius, in a colour that contrasts with the
	 * background at the plane.
	 */
	public final void drawName(GLRenderer j) {
		interpolate(true);

		if (game.isNameShown(this)) {
			j.setColor(Color2.contrastText(game.levelManager.runner.getBackground(intX, intY)));
			j.setFont("nameFont");

			int textWidth = j.stringWidth(getShownName());
			j.drawTextAt(intX - textWidth / 2, (int) (intY - radius - 3.0), getShownName());
		}

		interpolate(false);
	}


	/**
	 * Shots go under the hull when the plane is visible and over it otherwise.
	 */
	public void render(GLRenderer j) {
		if (isVisible) {
			drawShots(j);
		}

		super.render(j);

		if (!isVisible) {
			drawShots(j);
		}
	}


	public final void drawBase(GLRenderer j) {
		super.render(j);
	}


	/**
	 * Orders for a leaderboard: more kills first, and on equal kills fewer deaths first; 5 kills
	 * and 2 deaths come before 5 kills and 3 deaths.
	 */
	public final int compareTo(Object other) {
		Plane o = (Plane) other;

		if (killCount < o.killCount) {
			return 1;
		}

		if (killCount > o.killCount) {
			return -1;
		}

		if (deathCount > o.deathCount) {
			return 1;
		}

		if (deathCount < o.deathCount) {
			return -1;
		}

		return 0;
	}


	/**
	 * Passes through to the parent only while the plane is alive and not stunned.
	 */
	public final void interpolate(boolean mode) {
		if (!isDead && !isStunned()) {
			super.interpolate(mode);
		}
	}

}
