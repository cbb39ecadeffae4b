/*
 * A single-part grenade: an eight-point star reaching 4 units along each axis, filled yellow, with
 * the parts flag set and a darker yellow parts paint.
 */
package aircraft;

import Game.Color2;
import shapes.CollisionObject;

public class Grenade extends CollisionObject {
    static final int[][]
        xOffsets = {{-1,0,1,4,1,0,-1,-4}};
    static final int[][]
        yOffsets = {{-1,-4,-1,0,1,4,1,0}};
    static final Color2[] colors = {
        new Color2(211,211,0)};

    public Grenade() {
        super(xOffsets, yOffsets, colors, null, 0, 0, 1);
        setPartsFlag(true);
        setPartsPaint(new Color2(100, 100, 0));
        setScale(1.0);
    }
}
