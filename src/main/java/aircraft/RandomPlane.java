/*
 * A selectable plane entry with its own two-part outline and a scale of 1.5. Its name, description
 * and fire labels present it as a random pick, and it sets up no guns or fire settings of its own.
 */
package aircraft;

import Game.Color2;
import Game.Engine;

public class RandomPlane extends Plane {

    static final int[][] shapeA = {{2, -2, -3, -3, -2, 2, 1, 2, 2, -2, 0, 0, 0, -5, -6, 3, 7, 7, 6, 2}, {-1, -2, 1, 1, 2, 1}};
    static final int[][] shapeB = {{8, 9, 7, 4, 3, 2, -2, -2, -5, -5, -2, -1, 1, 4, 12, 13, 9, 8, 5, 6}, {-7, -9, -11, -10, -9, -7}};

    public RandomPlane(int id, Engine game1, Color2 c) {
        super(id, game1, shapeA, shapeB, c);

        setDisplayName("Random");
        setDescription("Select a random plane each respawn");
        setFire1Label("Unknown.");
        setFire2Label("Unknown.");

        setAngularSpeed(0);
        setScale(1.5);
    }
}
