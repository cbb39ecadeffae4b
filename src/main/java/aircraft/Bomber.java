/*
 * A heavy plane type. Its primary trigger fires two Rocket shots for one energy charge, with the
 * heading alternating 7 degrees either side of the nose. Its secondary trigger releases a Cloud
 * straight behind and thrusts the plane forward by 15. Both triggers check canFire and the slot
 * cooldown first, and they set the cooldown and fire only when tryUseEnergy succeeds. Damage smoke
 * in spawnEffect is scaled against maxAmmo.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;

public class Bomber extends Plane {

    /**
     * Each row of shapeA has the same length as the matching row of shapeB, giving nine outlines.
     * These pair with the nine palette entries.
     */
    static final int[][] shapeA = {{1, -1, -2, -1, 1, 2, 2}, {0, 0, 1},
    {-5, -4, -2, 1, 2, 4, 1, -1, -2, -4, -6, -4, -3, -3, -4},
    {-2, 0, 0, -1, 1, 2, 3, 4, 4, 3, 1, -3, -5, -7, -6, -6, -5, -4, -4, -3, -2},
    {2, 1, 0, 0, -1, 2, 1, 2, 1, 2}, {5, 4, 4, 5, 6, 7, 7, 6}, {5, 5, 6, 6}, {-2, 2, 5, 6, 7, 5, 5, 2, -2},
    {-12, -11, -8, -6, -4, -2, -1, 3, 6, 8, 8, 11, 12, 11, 9, 7, 4, 0, -3, -5, -10, -13, -15, -14, -16, -15, -12}};
    static final int[][] shapeB = {{7, 7, 5, 3, 3, 4, 5}, {6, 5, 6},
    {5, 5, 6, 6, 7, 8, 8, 11, 11, 13, 12, 11, 9, 8, 7},
    {4, 2, 0, -2, -4, -4, -5, -5, -6, -7, -7, -5, -6, -4, -2, -1, -1, 0, 2, 4, 5},
    {5, 5, 4, -1, -3, -3, -2, 0, 3, 4}, {8, 7, 6, 5, 5, 6, 7, 8}, {5, 0, 0, 5}, {1, 0, 2, 2, 4, 4, 3, 1, 2},
    {-4, -4, -5, -5, -6, -5, -5, -6, -4, -5, -6, -5, -8, -11, -11, -13, -12, -13, -11, -13, -12, -13, -11, -10, -9, -6, -6}};

    static final Color2[] palette = {new Color2(224, 192, 144), new Color2(0, 0, 0), new Color2(75, 165, 190), Color2.ACCENT, new Color2(223, 207, 192), new Color2(0, 128, 255), new Color2(0, 0, 0), Color2.ACCENT, new Color2(95, 96, 111)};
    private boolean flip;

    /**
     * Copies the palette, then replaces entries 2, 3 and 7 with the given colour and one and two
     * darker steps of it.
     */
    public final Color2[] buildFills(Color2 c) {
        int i, len = palette.length;
        fireTypes = new Color2[len];
        for (i = 0; i < len; i++) {
            fireTypes[i] = palette[i];
        }
        fireTypes[2] = c;
        fireTypes[3] = c.darker();
        fireTypes[7] = c.darker().darker();
        return fireTypes;
    }

    public Bomber(int id, Engine game1, Color2 c) {
        super(id, game1, shapeA, shapeB, c);

        setAngularSpeed(0);
        isVisible = true;
        shotPos[0] = 5;
        shotPos[1] = 5;
        setScale(1);

        // These values give a pitchDamping of 1.8 and a stallPitch of 3.25.
        pitchStep = 0.6;
        pitchDamping = 3 * pitchStep;
        maxPitch = 6.5;
        stallPitch = maxPitch / 2;
        setMaxAmmo(180);

        gravity += 0.15;
        baseEnergyCap = 50;
        drag = 0.95;

        pitchUpRate = 70;
        pitchDownRate = 100;
    }

    public final Shooter createFrontGun() {
        return new Rocket(game, this);
    }

    public final Shooter createSideGun() {
        return new Cloud(game, this);
    }

    public final void configure() {
        // Rocket pairs are limited to one every eighth of a second, and clouds to one every 0.33
        // seconds, both converted to ticks.
        fire1Cost = GameConfig.secondsToTicks(1 / 8.0);
        fire1Ammo = 190;
        setMaxAmmo(20);
        fire2Cost = GameConfig.secondsToTicks(0.33);
        fire2Ammo = 450;
        setFire2Count(2);
    }

    public final int getRegenRate() {
        return 10;
    }

    public final void tryFireOne() {
        if (!canFire() || !isCooldownReady(SLOT_FIRE1)) {
            return;
        }
        // One energy charge and one cooldown pay for both fireOne calls.
        if (tryUseEnergy(fire1Ammo)) {
            setCooldown(SLOT_FIRE1, fire1Cost);
            fireOne();
            fireOne();
        }
    }

    public final void tryFireTwo() {
        if (!canFire() || !isCooldownReady(SLOT_FIRE2)) {
            return;
        }
        if (tryUseEnergy(fire2Ammo)) {
            int speed = 15;
            setCooldown(SLOT_FIRE2, fire2Cost);
            fireTwo();
            // The thrust points opposite to fire2Heading's facing + 180. At facing 90 all of it
            // goes to verticalVelocity, because cos 90 = 0 and sin 90 = 1.
            horizontalVelocity += speed * MathUtil.cosDeg(facing);
            verticalVelocity += speed * MathUtil.sinDeg(facing);
        }
    }

    // Alternates the shot heading to either side of the nose.
    public final int fire1Heading() {
        // flip starts false and toggles on every call. A new plane therefore returns facing + 7
        // first, then facing - 7, and so on.
        flip = !flip;
        if (flip) {
            return facing + 7;
        } else {
            return facing - 7;
        }
    }

    /**
     * Reads vertex 5 of part 5, whose outline has eight points, so index 5 must stay within it if
     * that row is edited.
     */
    public final int gunX() {
        return parts[5].xs[5];
    }

    public final int gunY() {
        return parts[5].ys[5];
    }

    public final int fire2Heading() {
        return facing + 180;
    }

    public final void spawnEffect(int damage) {
        // Smoke amount scales with the damage share: 10 of a maximum of 20 gives 25.
        game.effects.emit(1, intX, intY, Math.round((float) damage / (float) maxAmmo * 50f));
    }
}
