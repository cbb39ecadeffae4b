/*
 * An edge-of-view pointer to a target plane. update shows it only when the target is not visible,
 * not dead, not flagged as hit and not landing. render then uses both planes' interpolated
 * positions to place it where the launcher-to-target line meets the view edge, and turns it toward
 * the target. Nothing is done when target is null or is the launcher.
 */
package aircraft;

import Game.Color2;
import Game.GLRenderer;
import Game.Global;
import Game.MathUtil;
import shapes.CollisionObject;

public class HomingMissile extends CollisionObject {

    static final int[][] shapeX = {{-3, 0, 3, 1, 1, -1, -1}};
    static final int[][] shapeY = {{-4, 0, -4, -4, -10, -10, -4}};
    Plane launcher, target;

    /**
     * sqrt(Integer.MAX_VALUE / 10) is about 14654, which caps intersection coordinates so that
     * their squares stay far below the int limit.
     */
    final static int maxOffset = (int) Math.sqrt(Integer.MAX_VALUE / 10);

    public HomingMissile(Plane launcher, Plane target) {
        super(shapeX, shapeY, null, null, 0, 0, 1);
        this.launcher = launcher;
        this.target = target;

        setFills(new Color2[]{target.getBaseColor()});

        setAngularSpeed(-90);
        setScale(4);
    }

    // Places the marker at the nearer point where the line from the launcher to the target meets the view edge.
    public final void aim() {
        int x0 = launcher.intX, y0 = launcher.intY;
        int x = target.intX, y = target.intY, tempX, tempY;
        // Candidate edges sit 5 pixels inside the view, on the side the target lies from the
        // launcher.
        int x2 = x - x0 < 0 ? Global.viewLeft + 5 : Global.viewRight - 5;
        int y2 = y - y0 < 0 ? Global.viewTop + 5 : Global.viewBottom - 5;
        // A vertical or horizontal line is handled here because the slope formulas below would
        // divide by zero.
        if (x - x0 == 0) {
            moveTo(x0, y2);
        } else if (y - y0 == 0) {
            moveTo(x2, y0);
        } else {
            tempX = x2;
            // Meets the vertical edge x2. For example, with the launcher at (0, 0), the target at
            // (100, 50) and x2 = 395, tempY is 197.
            tempY = (tempX - x0) * (y - y0) / (x - x0) + y0;
            if (Math.abs(tempY) > maxOffset) {
                tempY = maxOffset;
            }

            int distTemp = MathUtil.distanceSquared(x0, y0, tempX, tempY);
            int otherY = y2;
            int otherX = (otherY - y0) * (x - x0) / (y - y0) + x0;
            if (Math.abs(otherX) > maxOffset) {
                otherX = maxOffset;
            }
            // Of the two edge crossings, the one closer to the launcher is where the line first
            // leaves the view.
            if (MathUtil.distanceSquared(x0, y0, otherX, otherY) > distTemp) {
                moveTo(tempX, tempY);
            } else {
                moveTo(otherX, otherY);
            }

        }
        setAngleInt((int) Math.round(MathUtil.angleDeg(x - x0, y - y0)));
    }

    public final void update() {
        if (target == null || target == launcher) {
            return;
        }
        if (target.visible || target.isDead || target.getHitFlag() || target.isLanding) {
            visible = false;
            return;
        }
        visible = true;
    }

    public final void render(GLRenderer j) {
        if (target == null || target == launcher) {
            return;
        }
        if (visible) {
            // Interpolation is turned on only around placement and drawing, and turned off again
            // in reverse order.
            launcher.interpolate(true);
            target.interpolate(true);
            aim();
            super.render(j);
            target.interpolate(false);
            launcher.interpolate(false);
        }
    }

}
