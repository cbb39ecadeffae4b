/*
 * Turns mouse presses on the editor canvas into edits of the shared LevelEdit state. mousePressed
 * skips presses while a dialog is active, and otherwise sets the editor's input-open flag around
 * handleMouse. handleMouse records the cursor and splits the modifier text into tokens. In
 * MODE_SPECIAL it selects, copies or drags level objects, or opens the object popup; in other
 * modes button 1 adds, inserts or moves polygon points and button 3 opens the polygon popup. Drag
 * mode 1, 2 or 3 is left in editor.dragMode with lastX/lastY as the start point, and mouseReleased
 * resets it to 0.
 */
package LevelEdit;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class EditorMouseListener
        extends MouseAdapter
{
    // Fields ==========================================================================================================
    private final LevelEdit editor;

    EditorMouseListener(final LevelEdit editor)
    {
        this.editor = editor;
    }

    public final void mouseReleased(MouseEvent e)
    {
        // A release after a press that set no drag mode leaves the level unmarked, so plain clicks
        // that only select do not count as modifications.
        if (editor.dragMode != 0)
        {
            editor.dragMode = 0;
            editor.markModified();
        }
    }

    public final void handleMouse(MouseEvent e)
    {
        editor.cursorX = e.getX();
        editor.cursorY = e.getY();
        // The AWT modifier text is split on "+", so "Ctrl+Shift" becomes the tokens Ctrl and
        // Shift; the indexOf tests below then do not depend on their order.
        List modifiers = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(MouseEvent.getMouseModifiersText(e.getModifiers()), "+");

        while (tokens.hasMoreTokens())
        {
            modifiers.add(tokens.nextToken());
        }

        if (editor.mode == LevelEdit.MODE_SPECIAL)
        {
            int newSelectedIndex = -1;
            // Starts at 250000 (500 px squared); the radius test below is the real limit. For
            // example, an object of radius 20 accepts squared distances under 900, that is, clicks
            // within 30 px of its centre.
            int minDistance = 500 * 500;

            // Pick the nearest object whose radius (plus a margin) contains the click.
            for (int i = 0; i < editor.levelObjects.size(); i++)
            {
                LevelObject current = (LevelObject) editor.levelObjects.get(i);

                // Squared distance truncated to int, so no square root is needed to compare it
                // with the squared radius bound.
                int currentDistance = (int) (Math.pow(current.getX() - editor.cursorX, 2) +
                                             Math.pow(current.getY() - editor.cursorY, 2));

                if ((currentDistance < minDistance) &&
                    (currentDistance < Math.pow(current.getStageObject().radius + 10.0, 2)))
                {
                    minDistance = currentDistance;
                    newSelectedIndex = i;
                }
            }

            LevelObject currentSelectedObject = null;
            // Captured before the list selection changes, so a Shift+Ctrl copy duplicates the
            // object that was selected before this click, not the one under the cursor.
            LevelObject lastSelectedObject = editor.getSelectedObject();

            // When nothing is hit, the list selection is left as it was and currentSelectedObject
            // stays null, so button 1 starts no drag and button 3 opens no popup.
            if (newSelectedIndex >= 0)
            {
                editor.specialList.setSelectedIndex(newSelectedIndex);
                currentSelectedObject = editor.getSelectedObject();
            }

            if (e.getButton() == MouseEvent.BUTTON1)
            {
                // Shift+Ctrl places a copy of the previously selected object at the click.
                if (modifiers.indexOf("Shift") != -1 && modifiers.indexOf("Ctrl") != -1 &&
                    lastSelectedObject != null)
                {
                    // The copy is built from the same constructor and the same arguments array as
                    // the old object. It is then read back through getSelectedObject, moved to the
                    // cursor (clamped to the level by setPosition) and given the old object's
                    // angle.
                    editor.addObject(new LevelObject(lastSelectedObject.getConstructor(),
                                                     lastSelectedObject.getArguments()));
                    currentSelectedObject  = editor.getSelectedObject();
                    currentSelectedObject.setPosition(editor.cursorX, editor.cursorY);
                    currentSelectedObject.setAngle(lastSelectedObject.getAngle());
                    editor.markModified();
                }

                if (currentSelectedObject != null)
                {
                    // Drag mode 3 is the object drag; lastX/lastY hold its start point.
                    editor.dragMode = 3;
                    editor.lastX = editor.cursorX;
                    editor.lastY = editor.cursorY;
                }
            }
            else
            {
                if (currentSelectedObject != null && e.getButton() == MouseEvent.BUTTON3)
                {
                    // The popup opens 20 px right of and below the click.
                    LevelEdit.getObjectPopup(editor).show(e.getComponent(), editor.cursorX + 20, editor.cursorY + 20);
                }
            }

            editor.repaint();

            // Returning here keeps special mode out of the polygon editing below.
            return;
        }

        if (e.getButton() == MouseEvent.BUTTON1)
        {
            // An entity, then a polygon, is created on demand; if either add returns false, the
            // click is dropped with no drag mode set.
            if ((editor.currentEntity() == null) && !editor.addEntity())
            {
                return;
            }

            if ((editor.currentEntity().getSelected() == null) && !editor.addPolygon())
            {
                return;
            }

            if (e.getButton() == MouseEvent.BUTTON3)
            {
                return;
            }

            // Drag mode 2 is the default for button 1; Ctrl alone or Shift+Ctrl switch it to 1
            // below.
            editor.dragMode = 2;

            if ((modifiers.indexOf("Shift") != -1) && (modifiers.indexOf("Ctrl") != -1))
            {
                // Shift+Ctrl passes the cursor minus the selected item's anchor point as the new
                // item position, then uses drag mode 1.
                Point anchor = editor.currentEntity().getSelected().anchorPoint();
                editor.currentEntity().setItemPosition(editor.cursorX - anchor.x, editor.cursorY - anchor.y);
                editor.dragMode = 1;
            }
            else if (modifiers.indexOf("Shift") != -1)
            {
                // Shift alone inserts a point at the cursor instead of appending one.
                editor.currentEntity().getSelected().insertPoint(editor.cursorX, editor.cursorY);
            }
            else
            {
                if (modifiers.indexOf("Ctrl") != -1)
                {
                    editor.dragMode = 1;
                }
                else
                {
                    // Snap clicks near the level border onto the border.
                    if (editor.cursorX <= 10)
                    {
                        editor.cursorX = 0;
                    }

                    // Within 10 px of the far edge snaps to the edge itself: with levelWidth 800,
                    // any x from 790 up becomes 800, and x 7 becomes 0 above.
                    if (editor.cursorX >= editor.levelWidth - 10)
                    {
                        editor.cursorX = editor.levelWidth;
                    }

                    if (editor.cursorY <= 10)
                    {
                        editor.cursorY = 0;
                    }

                    if (editor.cursorY >= editor.levelHeight - 10)
                    {
                        editor.cursorY = editor.levelHeight;
                    }

                    editor.currentEntity().getSelected().addPoint(editor.cursorX, editor.cursorY);
                }
            }

            editor.lastX = editor.cursorX;
            editor.lastY = editor.cursorY;
            // The point list is refreshed before repainting so it shows the point just added or
            // inserted; focus goes back to the canvas.
            editor.refreshPoints();
            editor.repaint();
            editor.canvas.requestFocus();
        }
        else
        {
            // Non-left buttons do nothing without a current entity; with one, button 3 opens the
            // polygon popup at the same 20 px offset.
            if (editor.currentEntity() == null)
            {
                return;
            }

            if (e.getButton() == MouseEvent.BUTTON3)
            {
                LevelEdit.getPolyPopup(editor).show(e.getComponent(), editor.cursorX + 20, editor.cursorY + 20);

                return;
            }
        }

    } // end EditorMouseListener.handleMouse().

    public final void mousePressed(MouseEvent e)
    {
        if (editor.dialogActive)
        {
            return;
        }

        // The flag is held only while handleMouse runs; EditorSelectionListener and
        // ObjectListSelectionListener check it, so list selections that handleMouse makes do not
        // schedule their own task or repaint.
        LevelEdit.setInputOpen(editor, true);
        handleMouse(e);
        LevelEdit.setInputOpen(editor, false);
    }

}
