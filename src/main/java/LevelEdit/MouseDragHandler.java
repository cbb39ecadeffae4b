package LevelEdit;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Listens for mouse-over and mouse-drag events.
 */

class MouseDragHandler extends MouseMotionAdapter {

  private final LevelEdit fx;

  /**
   * Constructs this mouse listener.
   */

  MouseDragHandler(LevelEdit parent) {
    fx = parent;
  }


  /**
   * Mouse movement event handler.
   */

  public final void mouseMoved(MouseEvent ev) {
    fx.cursorX = ev.getX();
    fx.cursorY = ev.getY();
  }


  /**
   * Mouse drag event handler.
   */

  public final void mouseDragged(MouseEvent ev) {
    int x = ev.getX();
    int y = ev.getY();

    // A drag mode of 0 only records coordinates; the object is not moved.
    if (fx.dragMode != 0) {

      // Drag the selected object about the canvas
      if (fx.mode == 0
          && fx.currentEntity() != null
          && fx.currentEntity().getSelected() != null) {

        // Mode 1 moves the object by the drag delta; mode 2 moves its anchor, with snapping to the
        // level edges.
        if (fx.dragMode == 1) {
          fx.currentEntity().getSelected().moveBy
            (x - fx.lastX, y - fx.lastY);
        }

        else if (fx.dragMode == 2) {
          // Snap to the level edges
          if (x <= 10) x = 0;
          if (x >= fx.levelWidth - 10) x = fx.levelWidth;
          if (y <= 10) y = 0;
          if (y >= fx.levelHeight - 10) y = fx.levelHeight;

          fx.currentEntity().getSelected().moveAnchorBy
            (x - fx.lastX, y - fx.lastY);
        }

        else {
          return;
        }
      }

      // Drag the selected world object about
      else if (fx.mode == 1
               && fx.getSelectedObject() != null) {

        fx.getSelectedObject().setPosition(x, y);
      }

      else {
        return;
      }

      fx.repaint();
    }

    // Briefly store the event coordinates
    fx.lastX = x;
    fx.lastY = y;

    // Set mouse location (also used for object placement, etc.)
    fx.cursorX = x;
    fx.cursorY = y;
  }
}
