package LevelEdit;

import Resource.SpriteImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * One polygon of a level entity: its points with one selected point, its colour, and its
 * texture with the texture's alignment (originX, originY). selectedIndex
 * is -1 when there are no points, otherwise within 0..pointCount()-1.
 */
public class EntityPart {
    /**
     * Must be set before any point changes, since every change ends in entity.updateBounds and
     * toString reads entity.items.
     */
    LevelEntity entity;
    Color color;
    SpriteImage sprite;
    int originX;
    int originY;
    int angle;
    double scale;

    /**
     * Bounding box of the points, with right = x + width and bottom = y + height; only
     * updateBounds refreshes these.
     */
    int left, right;
    int top, bottom;
    int selectedIndex;

    /**
     * setPoints, insertPoint and delete replace the polygon; only moveBy and moveAnchorBy change
     * it in place.
     */
    private Polygon shape;

    public EntityPart(LevelEntity entity, Color color, SpriteImage sprite) {
        this.entity = entity;
        this.color = color;
        this.sprite = sprite;
        scale = 1.0;
        shape = new Polygon();
        selectedIndex = -1;
    }

    public final int pointCount() {
        return shape.npoints;
    }

    /**
     * Copies exactly npoints entries, because a Polygon's arrays can be longer than its point
     * count.
     */
    public final int[] getXPoints() {
        int[] x = new int[shape.npoints];
        System.arraycopy(shape.xpoints, 0, x, 0, shape.npoints);
        return x;
    }

    public final int[] getYPoints() {
        int[] y = new int[shape.npoints];
        System.arraycopy(shape.ypoints, 0, y, 0, shape.npoints);
        return y;
    }

    /**
     * Replaces the points with the first n of x and y and selects the last one.
     */
    public final void setPoints(int n, int[] x, int[] y) {
        // With n of 0 the selection becomes -1, so an empty part never has a selected point.
        shape = new Polygon(x, y, n);
        selectedIndex = n - 1;
        updateBounds();
    }

    /**
     * Appends a point and selects it.
     */
    public final void addPoint(int x, int y) {
        shape.addPoint(x, y);
        selectedIndex = shape.npoints - 1;
        updateBounds();
    }

    /**
     * Inserts a point right after the selected one and selects it; with nothing selected it goes
     * to index 0.
     */
    public final void insertPoint(int x, int y) {
        int n = shape.npoints;
        // Example: with 3 points and index 1 selected, the new point goes to index 2 and the old
        // point 2 moves to 3.
        int at = selectedIndex + 1;
        int[] xs = new int[n + 1];
        int[] ys = new int[n + 1];
        System.arraycopy(shape.xpoints, 0, xs, 0, at);
        System.arraycopy(shape.ypoints, 0, ys, 0, at);
        xs[at] = x;
        ys[at] = y;
        System.arraycopy(shape.xpoints, at, xs, at + 1, n - at);
        System.arraycopy(shape.ypoints, at, ys, at + 1, n - at);
        shape = new Polygon(xs, ys, n + 1);
        selectedIndex = at;
        updateBounds();
    }

    /**
     * Clamps to -1..npoints-1, so 7 on a 5-point part selects 4, and any index on an empty part
     * gives -1.
     */
    public final void setSubItem(int index) {
        selectedIndex = index;
        if (selectedIndex < -1) {
            selectedIndex = -1;
        } else if (selectedIndex >= shape.npoints) {
            selectedIndex = shape.npoints - 1;
        }
    }

    /**
     * Removes the selected point; the index is re-clamped, so removing the last point selects the
     * new last one.
     */
    public final void delete() {
        int n = shape.npoints;
        // With no valid selection nothing is removed and the bounds stay as they are.
        if (selectedIndex < 0 || selectedIndex >= n) {
            return;
        }
        int[] xs = new int[n - 1];
        int[] ys = new int[n - 1];
        System.arraycopy(shape.xpoints, 0, xs, 0, selectedIndex);
        System.arraycopy(shape.ypoints, 0, ys, 0, selectedIndex);
        System.arraycopy(shape.xpoints, selectedIndex + 1, xs, selectedIndex, n - 1 - selectedIndex);
        System.arraycopy(shape.ypoints, selectedIndex + 1, ys, selectedIndex, n - 1 - selectedIndex);
        shape = new Polygon(xs, ys, n - 1);
        // Example: deleting index 4 of 5 leaves 4 points, so the selection drops to 3; deleting
        // the only point leaves -1.
        setSubItem(selectedIndex);
        updateBounds();
    }

    /**
     * The selected point, or 0,0 when there is none.
     */
    public final Point anchorPoint() {
        if (selectedIndex < 0) {
            return new Point(0, 0);
        }
        return new Point(shape.xpoints[selectedIndex], shape.ypoints[selectedIndex]);
    }

    /**
     * The points as list entries, in order.
     */
    public final Object[] pointArray() {
        // Row i is point i, which lets refreshPoints select the list row by selectedIndex.
        Object[] points = new Object[shape.npoints];
        for (int i = 0; i < shape.npoints; i++) {
            points[i] = shape.xpoints[i] + ", " + shape.ypoints[i];
        }
        return points;
    }

    public final void moveBy(int dx, int dy) {
        shape.translate(dx, dy);
        updateBounds();
    }

    public final void moveAnchorBy(int dx, int dy) {
        if (selectedIndex < 0) {
            return;
        }
        shape.xpoints[selectedIndex] += dx;
        shape.ypoints[selectedIndex] += dy;
        // The arrays were written directly, so the polygon's cached bounds must be flushed or
        // getBounds in updateBounds would return the old box.
        shape.invalidate();
        updateBounds();
    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final void setTexture(SpriteImage sprite) {
        this.sprite = sprite;
    }

    /**
     * Fills the polygon in its colour; with fewer than three points only its edges are drawn.
     */
    public final void draw(Graphics g) {
        g.setColor(color);
        // fillPolygon needs at least three points to enclose an area.
        if (shape.npoints >= 3) {
            g.fillPolygon(shape);
        } else {
            g.drawPolyline(shape.xpoints, shape.ypoints, shape.npoints);
        }
    }

    /**
     * Outlines the polygon and marks its points, the selected one filled.
     */
    public final void drawSelection(Graphics g) {
        g.setColor(Color.black);
        g.drawPolygon(shape);
        for (int i = 0; i < shape.npoints; i++) {
            if (i == selectedIndex) {
                g.setColor(Color.red);
                // Both markers are centred on the point: the filled 7x7 box spans -3..+3, the
                // outlined box -2..+2.
                g.fillRect(shape.xpoints[i] - 3, shape.ypoints[i] - 3, 7, 7);
            } else {
                g.setColor(Color.black);
                g.drawRect(shape.xpoints[i] - 2, shape.ypoints[i] - 2, 4, 4);
            }
        }
    }

    /**
     * Label is the 1-based position in the entity and the point count, e.g. "2 (5)".
     */
    public final String toString() {
        // indexOf gives -1 for a part not in the entity, so such a label starts with 0.
        return ((entity.items.indexOf(this) + 1) + " (" + shape.npoints + ")");
    }

    /**
     * Recomputes the bounds of the points, then those of the entity.
     */
    final void updateBounds() {
        Rectangle r = shape.getBounds();
        left = r.x;
        right = r.x + r.width;
        top = r.y;
        bottom = r.y + r.height;
        // Runs after every point change, so the entity's bounds follow its parts.
        entity.updateBounds();
    }
}
