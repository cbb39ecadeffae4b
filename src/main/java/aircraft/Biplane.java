/*
 * Sets up a two-gun plane. createFrontGun and createSideGun build its shots, and configure turns
 * their cooldowns into ticks and sets their energy costs. A FlashEffect tied to the plane is
 * triggered on every shot, advanced after the base update and drawn after the base render.
 * fire2Heading scatters each short-range shot up to 8 degrees either side of the nose and nudges
 * the plane back.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;
import Game.MathUtil;
import effects.FlashEffect;

public class Biplane extends Plane {

    static final int[][] bodyShape = Global.addAll(
            new int[][]{{-8, -7, -5, 14, 15, 16, 16, 15, 13, 12, -3, -7, -8}, {4, 4, 5, 5}, {9, 9, 10, 10},
        {1, 2, 12, 12}, {2, 12, 12, 1}, {16, 17, 17, 16}, {17, 17, 18, 18, 17}, {14}},
    -4);
    static final int[][] tailShape = Global.multiplyAll(
            new int[][]{{-3, 2, 3, 3, 2, 0, -1, -2, -3, -3, 0, -3, -3}, {2, -4, -4, 2}, {2, -4, -4, 2}, {2, 3, 2, 1}, {-3, -4, -5, -4}, {-1, -1, 0, 0}, {-1, -3, -3, 2, 2}, {-1}},
    -1);

    FlashEffect flash;

    /**
     * Fills eight entries, one for each outline row written out for bodyShape and tailShape. Index
     * 0 takes the given colour, and 3 and 4 take a brighter form of its inverse. The table is kept
     * in the inherited fireTypes field as well as returned.
     */
    public final Color2[] buildFills(Color2 c) {
        Color2 color1 = c.invert();
        Color2 colorA = color1.brighter();
        fireTypes = new Color2[8];
        fireTypes[0] = c;
        fireTypes[1] = Color2.FRAME;
        fireTypes[2] = Color2.FRAME;
        fireTypes[3] = colorA;
        fireTypes[4] = colorA;
        fireTypes[5] = Color2.ACCENT;
        fireTypes[6] = Color2.TRIM;
        fireTypes[7] = Color2.ACCENT;
        return fireTypes;
    }

    public Biplane(int id, Engine game1, Color2 c) {
        super(id, game1, bodyShape, tailShape, c);

        setDisplayName("Biplane");
        setDescription("well-rounded");
        setFire1Label("General purpose long-range machine gun.");
        setFire2Label("Powerful short-range machine gun.  Be careful, it recoils.");

        setAngularSpeed(0);

        setMaxAmmo(250);

        baseEnergyCap = 70;
        removed[7] = true;
        shotPos[0] = 7;
        shotPos[1] = 0;

        setScale(1.4);

        flash = new FlashEffect(this);

    }

    public final void configure() {
        // The long-range gun's cooldown is one sixth of a second in ticks. The short-range gun
        // below uses one fifteenth, so it can fire two and a half times as often.
        fire1Cost = GameConfig.secondsToTicks(1.0 / 6.0);
        fire1Ammo = 260;
        setFireCount(slotsFor(fire1Cost, createFrontGun()));
        fire2Cost = GameConfig.secondsToTicks(0.06666666666666667);
        fire2Ammo = 120;
        setFire2Count(10);
    }

    public final int getRegenRate() {
        return 20;
    }

    public final Shooter createFrontGun() {
        return new FrontGun(game, this);
    }

    public final Shooter createSideGun() {
        return new SideGun(game, this);
    }

    // Random spread for the short-range gun, with a small recoil push against the heading.
    public final int fire2Heading() {
        // Math.random() is in [0, 1), so the offset is an integer from -8 to 8. For example, r =
        // 0.25 gives 8 - 4 = 4, and r = 0.99 gives round(-7.84) = -8.
        int offset = Math.round(8f - (float) Math.random() * 16);

        int h = facing + offset;

        // Pitch moves against the spread by offset / 2.5, so an offset of 5 lowers it by 2.
        pitch -= (double) offset / 2.5;

        // Recoil of 0.33 acts along the reverse of the facing. At facing 0 the plane loses 0.33 of
        // horizontal velocity and none of its vertical velocity.
        double speed = 0.33, vx = -MathUtil.cosDeg(facing) * speed, vy = -MathUtil.sinDeg(facing) * speed;

        horizontalVelocity += vx;
        verticalVelocity += vy;

        return h;
    }

    public final void onShotFired(Shooter shooter) {
        // The effect must be reset before the base hook runs.
        flash.trigger();
        super.onShotFired(shooter);
    }

    public final void update() {
        super.update();
        flash.update();
    }

    public final void render(GLRenderer j) {
        super.render(j);
        flash.draw(j);
    }
}
