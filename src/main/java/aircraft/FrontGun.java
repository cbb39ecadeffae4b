/*
 * The long-range machine-gun shot, with two parts: part 0 is marked hidden and part 1 passive.
 * Each update while it is visible, part 1 is recoloured with contrastText of the background at the
 * shot's position.
 */
package aircraft;

import Game.Color2;
import Game.Engine;

public class FrontGun extends Shooter {

    static final int[][] shapeX = {{3, 4, 3, 2, 1, 0, -1, -2, -4, -6, -8, -10, -4, -2, -1, 0, 1, 2}, {-2, 3, 3, -2}};
    static final int[][] shapeY = {{1, 0, -1, -2, -1, -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2}, {-1, -1, 1, 1}};
    static final Color2[] tints = {Color2.FLASH, new Color2(0, 0, 0)};

    public FrontGun(Engine game, Plane ship) {
        super(shapeX, shapeY, tints, game, ship);
        setIntervalSeconds(1.55);
        delay = 38;
        speed = 15;
        setAngularSpeed(0);
        setScale(1.0);

        hidden[0] =
                true;
        passive[1] =
                true;
    }

    public final void update() {
        super.update();

        if (visible) {
            Color2 color = owner.levelManager.runner.getBackground(intX, intY);
            parts[1].fillColor = Color2.contrastText(color);
        }
    }

    public final String getLabel() {
        return "MachineGun";
    }
}
