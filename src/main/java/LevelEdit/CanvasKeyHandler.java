package LevelEdit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Responsible for detecting [delete], [space] and CTRL keying.
 */

class CanvasKeyHandler extends KeyAdapter {

  private final LevelEdit editor;

  /**
   * Constructs this key event interpreter.
   */

  CanvasKeyHandler(LevelEdit editor) {
    this.editor = editor;
  }


  public final void keyPressed(KeyEvent ev) {
    // Control combinations go to the main frame, where menu shortcuts are handled.
    if (ev.isControlDown()) {
      editor.getFrame().dispatchEvent(ev);
      return;
    }

    switch (ev.getKeyCode()) {
    case KeyEvent.VK_DELETE:
    case KeyEvent.VK_SPACE:
      // Delete and space are passed to the object panel to act on the selection.
      editor.canvas.dispatchEvent(ev);
      break;
    }

    // Every key press refreshes the selection and the view, even keys that are not handled.
    editor.refreshLists();
    editor.repaint();
  }
}
