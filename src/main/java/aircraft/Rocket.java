/*
 * Bomber's primary shot. On any message it runs the base handling and emits an effect. If getPlane
 * returns a plane for the event id, it pushes that plane by a quarter of the rocket's velocity
 * divided by the plane's drag.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import shapes.CollisionInfo;

public class Rocket extends Shooter {

    static final int[][] shapeX = {{-1, 1, 3, 4, 4, 3, 1, -1, -3, -4, -4, -3}, {0, -2, -3, -2, 0, 2, 3, 2}, {0, 2, 0, -2}, {-1, -1, 1, 1}};
    static final int[][] shapeY = {{-4, -4, -3, -1, 1, 3, 4, 4, 3, 1, -1, -3}, {-3, -2, 0, 2, 3, 2, 0, -2}, {-2, 0, 2, 0}, {-1, 1, 1, -1}};
    static final Color2[] tints = {new Color2(25, 140, 167), new Color2(0, 120, 240), new Color2(0, 200, 205), new Color2(0, 160, 254)};

    public Rocket(Engine game, Plane ship) {
        super(shapeX, shapeY, tints, game, ship);
        setIntervalSeconds(1.7);
        delay = 20;
        speed = 20;
        setAngularSpeed(0);
        setScale(1);
    }

    public final void onMessage(int eventId, CollisionInfo info) {
        super.onMessage(eventId, info);
        owner.effects.emit(10, intX, intY, 10);
        Plane ship = owner.getPlane(eventId);
        if (ship != null) {
            // For example, velX = 20 against drag 0.95 adds about 5.26 to horizontalVelocity.
            ship.horizontalVelocity += 0.25 * velX / ship.drag;
            ship.verticalVelocity += 0.25 * velY / ship.drag;
        }
    }
}
