/*
 * A secondary-fire shot that swells as it flies. Each update while it is enabled raises phase by
 * 0.18 and passes it to setBaseScale. It then redirects every enabled shot of every plane that
 * overlaps it, skipping itself, before the base update runs. animate jitters its outline points
 * and random-walks three per-part values. On launch it takes on target's velocity, and it is used
 * up by the first message it receives.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.MathUtil;
import shapes.CollisionInfo;

public class Cloud extends Shooter {

    static final int[][] shapeX = {{0, 40, 50, 56, 59, 60, 60, 60, 59, 56, 50, 40, 0}, {2, 6, 12, 20, 25, 31, 37, 40, 45, 46, 49, 52, 56, 56, 56, 57, 55, 54, 52, 51, 49, 45, 40, 38, 33, 26, 19, 11, 7, 3, 2, 2}, {4, 12, 15, 22, 29, 35, 38, 43, 46, 50, 51, 51, 52, 52, 50, 50, 48, 47, 44, 41, 37, 32, 28, 22, 15, 11, 7, 5}, {7, 18, 25, 25, 26, 27, 30, 31, 32, 36, 37, 39, 40, 41, 44, 45, 45, 47, 47, 47, 48, 48, 48, 48, 47, 47, 48, 48, 48, 48, 47, 47, 47, 47, 46, 46, 45, 45, 45, 45, 44, 44, 44, 42, 42, 40, 40, 39, 37, 36, 35, 34, 33, 32, 29, 28, 27, 25, 21, 20, 14, 10, 9, 8}, {11, 12, 22, 23, 25, 31, 32, 32, 33, 34, 36, 38, 39, 39, 41, 42, 42, 42, 43, 43, 43, 41, 40, 40, 38, 38, 37, 36, 35, 34, 30, 27, 23, 23, 22, 21, 17, 16, 15, 13, 12, 11}, {17, 25, 26, 30, 30, 31, 33, 34, 35, 37, 38, 39, 39, 39, 39, 37, 37, 36, 34, 33, 32, 31, 30, 27, 24, 23, 22, 21, 19, 18, 17}};
    static final int[][] shapeY = {{-8, -30, -27, -19, -10, -4, 0, 4, 10, 19, 27, 30, 8}, {-7, -9, -12, -16, -19, -23, -26, -27, -25, -25, -20, -17, -10, -4, 1, 5, 8, 13, 21, 21, 22, 24, 24, 26, 23, 19, 15, 11, 10, 7, -2, -4}, {-6, -9, -12, -14, -19, -21, -24, -23, -17, -11, -5, -4, 2, 3, 9, 10, 14, 15, 18, 20, 21, 19, 15, 13, 8, 9, 8, 6}, {-5, -8, -11, -12, -15, -15, -16, -16, -18, -18, -19, -20, -20, -19, -16, -14, -13, -12, -11, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -1, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 10, 13, 14, 14, 15, 16, 17, 17, 17, 18, 18, 16, 16, 16, 12, 12, 12, 10, 8, 8, 6, 5, 5, 5}, {-3, -3, -4, -4, -5, -10, -10, -15, -15, -15, -15, -14, -14, -13, -10, -9, -8, -4, -4, -2, -1, 2, 3, 5, 8, 9, 10, 10, 10, 10, 8, 7, 5, 6, 6, 5, 4, 4, 3, 2, 2, 1}, {-1, -1, -2, -3, -4, -4, -5, -6, -7, -10, -9, -6, -5, -2, -1, 1, 2, 2, 4, 4, 4, 3, 3, 2, 1, 1, 1, 1, 1, 1, 0}};

    static final Color2[] tints = {new Color2(1, 1, 1), new Color2(1, 1, 1), new Color2(1, 1, 1), new Color2(1, 1, 1), new Color2(1, 1, 1), new Color2(1, 1, 1)};

    /**
     * Restarted at 0.2 by clearFlag and raised by 0.18 each update, so after 10 updates it is 2.0.
     */
    double phase;
    int jitter = 1;
    /**
     * Field initialisers run after the super constructor, so partCount here is the value set up
     * from the shapes passed there. The roll values start at 0 and are pulled into 10..250 on the
     * first animate.
     */
    int[] rollA = new int[partCount], rollB = new int[partCount], rollC = new int[partCount];

    public Cloud(Engine game, Plane ship) {
        super(shapeX, shapeY, tints, game, ship);
        setIntervalSeconds(0.15);
        delay = 0;
        speed = 0;
        setAngularSpeed(0);
        setScale(0.2);
    }

    public final void clearFlag() {
        super.clearFlag();
        // Puts scale back to 0.2, re-applies the facing and restarts phase, so growth begins again
        // from the start.
        setScale(0.2);
        rotate(facing);
        phase = 0.2;
    }

    public final void launch(int x, int y, int h) {
        super.launch(x, y, h);
        // Adds target's velocity to whatever velocity the base launch gave.
        setVelocity(velX + target.velX, velY + target.velY);
    }

    // Jitters this cloud's shape points and rolls the per-part values within 10..250.
    public final void animate() {
        int i, off, a, b, max = 250, min = 10;
        for (i = 0; i < partCount; i++) {
            // off is 0 to 4, so the jittered points are every 2nd to every 6th vertex of each
            // part.
            off = (int) Math.round(Math.random() * 4);
            for (a = 0; a < parts[i].vertexCount; a += 2 + off) {
                // Only this cloud's local points move; the shared shapeX and shapeY arrays stay
                // as they are, and setBaseScale rebuilds the points from them on the next update.
                localX[i][a] += Math.round(-jitter + Math.round(Math.random() * 2 * jitter));
                localY[i][a] += Math.round(-jitter + Math.round(Math.random() * 2 * jitter));
            }
            // Each step moves a roll value by -20 to 20 and clamps it. For example, 245 + 10
            // becomes 250, and 15 - 8 becomes 10.
            b = (int) Math.round(Math.random() * 40 - 20);
            a = rollA[i] + b;
            rollA[i] = a > max ? max : (a > min ? a : min);
            b = (int) Math.round(Math.random() * 40 - 20);
            a = rollB[i] + b;
            rollB[i] = a > max ? max : (a > min ? a : min);
            b = (int) Math.round(Math.random() * 40 - 20);
            a = rollC[i] + b;
            rollC[i] = a > max ? max : (a > min ? a : min);
        }
    }

    public final void update() {
        if (!enabled) {
            return;
        }
        phase += 0.18;
        setBaseScale(phase);
        int i, j;
        Plane ship;
        // Shots caught inside the cloud are carried along in its direction.
        for (i = 0; i < owner.planeCount(); i++) {
            ship = owner.getPlane(i);
            for (j = 0; j < ship.shotCount; j++) {
                if (ship.shots[j].enabled && ship.shots[j] != this) {
                    if (overlaps(ship.shots[j])) {
                        // The shot's own velocity is replaced, not added to. For a resting cloud
                        // facing 0, every caught shot moves at (12, 0).
                        ship.shots[j].setVelocity(velX + 12.0 * MathUtil.cosDeg(facing), velY + 12.0 * MathUtil.sinDeg(facing));
                        ship.shots[j].inRange = true;
                    }
                }
            }
        }
        super.update();
    }

    public final void onMessage(int eventId, CollisionInfo info) {
        // The cloud is used up on any contact; effects and damage follow only for a plane hit,
        // eventId 0 or more.
        disable();
        if (eventId >= 0) {
            owner.effects.emit(10, intX, intY, 25);
            // Damage and knock-back apply only when the struck plane is the local player's and
            // isHostile holds for target and that plane.
            if (eventId == owner.localController.playerId && owner.isHostile(target, owner.getPlane(eventId))) {
                Plane ship2 = owner.localController.plane;
                // Velocity relative to the struck plane.
                double velX2 = velX + 12.0 * MathUtil.cosDeg(facing) - ship2.velX, velY2 = velY + 12.0 * MathUtil.sinDeg(facing) - ship2.velY;
                double speed = Math.sqrt(velX2 * velX2 + velY2 * velY2);
                // Damage is 1.3 times the relative speed, rounded, so a relative speed of 10 deals
                // 13.
                int damage = (int) Math.round(speed * 1.3);
                if (target.isOwnTeam()) {
                    // Damage is sent only when target.isOwnTeam(). The knock-back below applies
                    // either way.
                    owner.applyDamage(eventId, damage, target.teamId);
                }
                // The push is 0.4 of the relative velocity divided by the plane's drag. For
                // example, velX2 = 10 with drag 0.95 adds about 4.21.
                ship2.horizontalVelocity += 0.4 * velX2 / ship2.drag;
                ship2.verticalVelocity += 0.4 * velY2 / ship2.drag;
            }
        }
    }
}
