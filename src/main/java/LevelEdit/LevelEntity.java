/*
 * Holds one editable level object as an ordered list of EntityPart polygons, with a selection
 * index, object-wide settings (zPosition, drag, damageFactor) and a cached bounding box. Edits go
 * through appendItem, insertItem and removeAt, which keep the selection in range and recompute the
 * bounds. writeTo serialises the object into a Buffer, and fromBytes reads the same bytes back as
 * a game PointStage. The second constructor turns such a stage back into an editable entity.
 */
package LevelEdit;

import Comm.Buffer;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.PointStage;

import Resource.SpriteImage;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.ListModel;

public class LevelEntity {
    LevelEdit editor;
    int zPosition;
    double drag;
    double damageFactor;

    /**
     * Index into items of the current part, or -1 when there is none; setSelected clamps it to
     * -1..size()-1.
     */
    int selected;
    ArrayList items;

    /**
     * Union of the parts' left, right, top and bottom edges, refreshed by updateBounds after each
     * add or removal.
     */
    int boundsLeft, boundsRight;
    int boundsTop, boundsBottom;

    public LevelEntity(LevelEdit editor) {
        this.editor = editor;
        zPosition = 0;
        drag = 0.018;
        damageFactor = 1.0;
        items = new ArrayList(100);
        updateBounds();
        setSelected(-1);
    }

    /**
     * Rebuilds an editable entity from a stage: each part is inserted as the new selection, then
     * its origin, depth (stored as angle) and scale are copied onto it.
     */
    public LevelEntity(LevelEdit editor, PointStage stage) {
        this(editor);
        zPosition = stage.getTeam();
        drag = stage.getDrag();
        damageFactor = stage.damageFactor();
        for (int i = 0; i < stage.parts.length; i++) {
            insertItem(stage.parts[i].fillColor.toAwt(), stage.parts[i].texture, stage.localX[i].length,
                stage.localX[i], stage.localY[i]);
            getSelected().originX = stage.parts[i].originX;
            getSelected().originY = stage.parts[i].originY;
            getSelected().angle = stage.parts[i].depth;
            getSelected().scale = stage.parts[i].scale;
        }
    }

    public static final String[] getParamDescription() {
        return null;
    }

    /**
     * Labels the entity by its 1-based position in the editor's object list and its part count:
     * the third list entry with 4 parts reads "Obj 3 (4)", and an entity missing from the list
     * shows as "Obj 0".
     */
    public final String toString() {
        int objectPosition = -1;
        ListModel objectModel = editor.objectList.getModel();

        for (int i = 0; i < objectModel.getSize(); i++) {
            if (this == objectModel.getElementAt(i)) {
                objectPosition = i;
                break;
            }
        }

        return ("Obj " + (objectPosition + 1) + " (" + this.size() + ")");
    }

    /**
     * Equality compares these labels, so it depends on list position and part count rather than on
     * the parts themselves.
     */
    public final boolean equals(Object candidate) {
        if (candidate == null) {
            return false;
        }
        return this.toString().equals(candidate.toString());
    }

    /**
     * Inserts the new part right after the current selection and selects it; on an empty entity,
     * where selected is -1, it goes to index 0.
     */
    public final void appendItem(Color fgColor, SpriteImage sprite) {
        selected++;
        items.add(selected, new EntityPart(this, fgColor, sprite));
        updateBounds();
    }

    /**
     * Duplicates the selected part with the same colour, sprite and points, then moves the copy,
     * which is now the selection, by dx, dy; the original stays where it was.
     */
    public final void setItemPosition(int dx, int dy) {
        insertItem(getSelected().color, getSelected().sprite,
            getSelected().pointCount(), getSelected().getXPoints(), getSelected().getYPoints());
        getSelected().moveBy(dx, dy);
    }

    public final void insertItem(Color fgColor, SpriteImage sprite,
        int edgeCount, int[] dx, int[] dy) {
        appendItem(fgColor, sprite);
        getSelected().setPoints(edgeCount, dx, dy);
    }

    public final void removeSelected() {
        removeAt(selected);
    }

    /**
     * Out-of-range positions are ignored. Calling setSelected again after the removal pulls
     * selected back to size()-1 when the last part was removed: selected 4 with 5 parts becomes 3.
     */
    public final void removeAt(int position) {
        if (position < 0 || position >= this.size()) {
            return;
        }
        items.remove(position);
        setSelected(selected);
        updateBounds();
    }

    public final void setSelected(int position) {
        selected = position;
        if (selected < -1) {
            selected = -1;
        } else if (selected >= this.size()) {
            selected = size() - 1;
        }
    }

    public final int size() {
        return items.size();
    }

    public final int totalCount() {
        int total = 0;
        for (int i = 0; i < this.size(); i++) {
            total += getItem(i).pointCount();
        }
        return total;
    }

    public final EntityPart getSelected() {
        return getItem(selected);
    }

    public final EntityPart getItem(int position) {
        if (position < 0 || position >= this.size()) {
            return null;
        }
        return (EntityPart) items.get(position);
    }

    public final void removeEmpty() {
        for (int i = 0; i < this.size(); i++) {
            // Remove parts with fewer than three points,
            // but keep the last one of a zPosition -2 object...
            if (getItem(i).pointCount() < 3
                    && !(zPosition == -2
                    && this.size() <= 1)) {
                removeAt(i);
                // removeAt shifts later parts down, so the index steps back after each removal and
                // the part that moved into slot i is checked too.
                i--;
            }
        }
    }

    /**
     * Layout: zPosition in 1 byte, drag and damageFactor as thousandths in 3 bytes each (0.018 becomes 18),
     * part count in 1 byte, then per part colour, sprite id (0 for none), originX, originY, angle,
     * scale, point count and points. fromBytes must read the same order.
     */
    public final void writeTo(Buffer file) {
        file.putLong(zPosition, 1);
        // Rounded to thousandths: 2.01 is stored as 2010, where a cast would truncate 2009.9999.
        file.putLong(Math.round(1000.0 * drag), 3);
        file.putLong(Math.round(1000.0 * damageFactor), 3);
        file.putLongOffset(this.size(), 1);
        for (int i = 0; i < this.size(); i++) {
            EntityPart part = getItem(i);
            new Color2(part.color).write(file);
            // A part without a sprite is stored as id 0, which fromBytes reads back as no sprite.
            if (part.sprite == null) {
                file.putLongOffset(0L, 2);
            } else {
                file.putLongOffset(part.sprite.getName(), 2);
            }
            file.putLong(part.originX, 2);
            file.putLong(part.originY, 2);
            file.putLong(part.angle, 2);
            file.putLong(Math.round(1000.0 * part.scale), 3);
            file.putLongOffset(part.pointCount(), 2);
            int[] xPoints = part.getXPoints();
            int[] yPoints = part.getYPoints();
            // Points go out as x, y pairs of 2 bytes each, so a part with n points takes 4n bytes
            // here.
            for (int j = 0; j < xPoints.length; j++) {
                file.putLongOffset(xPoints[j], 2);
                file.putLongOffset(yPoints[j], 2);
            }
        }
    }

    /**
     * Reads the layout written by writeTo into a PointStage; the two 2-byte fields after originX
     * fill originYs and angles.
     */
    public static final PointStage fromBytes(Buffer file, LevelManager level) {
        int zPosition = file.getIntSized(1);
        double drag = file.getIntSized(3) / 1000.0;
        double damageFactor = file.getIntSized(3) / 1000.0;
        // Fields written with putLongOffset are read with getIntOffset, and those written with
        // putLong are read with getIntSized, matching writeTo field by field.
        int arrayLength = file.getIntOffset(1);
        Color2[] Colors = new Color2[arrayLength];
        SpriteImage[] Images = new SpriteImage[arrayLength];
        int[] originXs = new int[arrayLength];
        int[] originYs = new int[arrayLength];
        int[] angles = new int[arrayLength];
        double[] scales = new double[arrayLength];
        int[][] localX = new int[arrayLength][];
        int[][] localY = new int[arrayLength][];
        for (int i = 0; i < arrayLength; i++) {
            Colors[i] = Color2.fromBytes(file);
            int resourceId = file.getIntOffset(2);
            if (resourceId == 0) {
                Images[i] = null;
            } else {
                Images[i] = new SpriteImage(resourceId);
            }
            originXs[i] = file.getIntSized(2);
            originYs[i] = file.getIntSized(2);
            angles[i] = file.getIntSized(2);
            // Thousandths back to a double: a stored 1000 gives scale 1.0.
            scales[i] = file.getIntSized(3) / 1000.0;
            int edgeCount = file.getIntOffset(2);
            localX[i] = new int[edgeCount];
            localY[i] = new int[edgeCount];
            for (int j = 0; j < edgeCount; j++) {
                localX[i][j] = file.getIntOffset(2);
                localY[i][j] = file.getIntOffset(2);
            }
        }
        PointStage stage = new PointStage(level, localX, localY,
            Colors, Images, originXs, originYs, angles, scales);
        stage.setTeam(zPosition);
        stage.setDrag(drag);
        stage.setDamageFactor(damageFactor);
        return stage;
    }

    public final void drawAll(Graphics g) {
        for (int i = 0; i < this.size(); i++) {
            getItem(i).draw(g);
        }
    }

    /**
     * Draws the bounding box in red, then draws the parts on top of it.
     */
    public final void drawBounds(Graphics g) {
        g.setColor(Color.red);
        g.drawRect(boundsLeft, boundsTop, boundsRight - boundsLeft,
            boundsBottom - boundsTop);
            
        drawAll(g);
    }

    /**
     * Starts from sentinel extremes so the first part with points sets every edge. Parts with no
     * points are skipped, and when no part has points the sentinels remain, leaving left greater
     * than right.
     */
    public final void updateBounds() {
        boundsLeft = 715827882;
        boundsRight = -715827882;
        boundsTop = 715827882;
        boundsBottom = -715827882;

        for (int i = 0; i < this.size(); i++) {
            EntityPart part = getItem(i);
            if (part.pointCount() == 0) {
                continue;
            }
            if (part.left < boundsLeft) {
                boundsLeft = part.left;
            }
            if (part.right > boundsRight) {
                boundsRight = part.right;
            }
            if (part.top < boundsTop) {
                boundsTop = part.top;
            }
            if (part.bottom > boundsBottom) {
                boundsBottom = part.bottom;
            }
        }
    }
}
