/*
 * A dropped shot that falls and detonates. onPlaced gives it a downward start, and each update
 * while it is enabled adds 0.117 to velY and turns it toward its direction of travel. Any message
 * detonates it once through the owner's explodeAt.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;
import shapes.CollisionInfo;

public class Bomb extends Shooter {

    static final int[][] shapeX = {{-3, 3, 6, 8, 9, 8, 6, 3, -3, -3, -6, -6, -7, -9, -7, -6, -6, -3}};
    static final int[][] shapeY = {{1, 2, 2, 1, 0, -1, -2, -2, -1, -3, -3, -1, -1, 0, 1, 1, 3, 3}};
    static final Color2[] fillColors = {new Color2(0, 0, 0)};

    /**
     * blastRadius works out to round(56.25) = 56, and dropDelay is a quarter second in ticks.
     */
    static final int blastRadius = Math.round(9f * 6.25f), dropDelay = GameConfig.secondsToTicks(0.25);

    public Bomb(Engine game, Plane ship) {
        super(shapeX, shapeY, fillColors, game, ship);
        target = ship;
        setPartsFlag(true);

        setFills(new Color2[]{ship.getBaseColor()});

        setIntervalSeconds(8);

        selectSound("bombDrop.wav", 1f);

        delay = 30;
        speed = 0;

        setAngularSpeed(0);
        setScale(1);

        steerMode = STEER_FULL;
    }

    public final void onPlaced() {
        // The bomb starts 15 lower than where it was placed, already moving down at 2.925.
        velY += 2.9250000000000003;
        setPosition(posX, posY + 15.0);
    }

    public final void update() {
        super.update();

        if (!enabled) {
            return;
        }

        velY += 0.117;
        animate();
    }

    // Turns the bomb towards its direction of travel.
    public final void animate() {
        double t = getSignedTurn(MathUtil.RAD_TO_DEG * Math.atan2(velY, velX));
        double d;
        // Headings within 2 degrees are left alone. Otherwise only the sign of the turn picks the
        // direction.
        d = Math.abs(t) < 2 ? 0 : t > 0 ? 1 : -1;
        double speedAvg = Math.sqrt(velX * velX + velY * velY);
        if (speedAvg > 1) {
            // Rotation grows with speed: at speed 7 the bomb turns 2 degrees per update. Below
            // speed 1 it does not turn at all.
            rotateBy(speedAvg * d / 3.5);
        }
    }

    public final void onMessage(int eventId, CollisionInfo info) {
        detonate();
    }

    public final void detonate() {
        if (!enabled) {
            return;
        }
        // Disabling before exploding means any later call returns at the guard above, so the bomb
        // explodes only once.
        disable();
        // The arguments after the position work out to 75, 60 and 4.
        owner.explodeAt(this, intX, intY, (int) Math.round(7.5 * 10), (int) Math.round(4 * 15), 4);
    }
}
