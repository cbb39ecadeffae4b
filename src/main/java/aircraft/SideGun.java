/*
 * A small four-point shot. Each update while it is visible, its only part is recoloured with
 * contrastText of the background under it.
 */
package aircraft;

import Game.Color2;
import Game.Engine;

public class SideGun extends Shooter {

    static final int[][] shapeX = {{-2, -1, 1, 2}};
    static final int[][] shapeY = {{0, 4, 4, 0}};
    static final Color2[] tints = {new Color2(0, 0, 0)};

    public SideGun(Engine engine, Plane ship) {
        super(shapeX, shapeY, tints, engine, ship);
        setIntervalSeconds(1.0 / 6.0);
        delay = 27;
        speed = 16;
        setAngularSpeed(-90);
        setScale(1);
    }

    public final void update() {
        super.update();

        if (visible) {
            Color2 color = owner.levelManager.runner.getBackground(intX, intY);
            parts[0].fillColor = Color2.contrastText(color);
        }

    }

    public final String getLabel() {
        return "MachineGun";
    }
}
