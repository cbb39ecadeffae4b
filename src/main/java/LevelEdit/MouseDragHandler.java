package LevelEdit;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Listens for mouse-over and mouse-drag events.
 */

class MouseDragHandler extends MouseMotionAdapter {

  private final LevelEdit editor;

  /**
   * Constructs this mouse listener.
   */

  MouseDragHandler(LevelEdit editor) {
    this.editor = editor;
  }


  /**
   * Mouse movement event handler.
   */

  public final void mouseMoved(MouseEvent ev) {
    editor.cursorX = ev.getX();
    editor.cursorY = ev.getY();
  }


  /**
   * Mouse drag event handler.
   */

  public final void mouseDragged(MouseEvent ev) {
    int x = ev.getX();
    int y = ev.getY();

    // A drag mode of 0 only records coordinates; the object is not moved.
    if (editor.dragMode != 0) {

      // Drag the selected object about the canvas
      if (editor.mode == LevelEdit.MODE_POLYGON
          && editor.currentEntity() != null
          && editor.currentEntity().getSelected() != null) {

        // Mode 1 moves the object by the drag delta; mode 2 moves its anchor, with snapping to the
        // level edges.
        if (editor.dragMode == 1) {
          editor.currentEntity().getSelected().moveBy
            (x - editor.lastX, y - editor.lastY);
        }

        else if (editor.dragMode == 2) {
          // Snap to the level edges
          if (x <= 10) x = 0;
          if (x >= editor.levelWidth - 10) x = editor.levelWidth;
          if (y <= 10) y = 0;
          if (y >= editor.levelHeight - 10) y = editor.levelHeight;

          editor.currentEntity().getSelected().moveAnchorBy
            (x - editor.lastX, y - editor.lastY);
        }

        else {
          return;
        }
      }

      // Drag the selected world object about
      else if (editor.mode == LevelEdit.MODE_SPECIAL
               && editor.getSelectedObject() != null) {

        editor.getSelectedObject().setPosition(x, y);
      }

      else {
        return;
      }

      editor.repaint();
    }

    // Briefly store the event coordinates
    editor.lastX = x;
    editor.lastY = y;

    // Set mouse location (also used for object placement, etc.)
    editor.cursorX = x;
    editor.cursorY = y;
  }
}
