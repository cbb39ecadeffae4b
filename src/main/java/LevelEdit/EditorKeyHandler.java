package LevelEdit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Responsible for detecting [delete], [space] and CTRL keying.
 */

class EditorKeyHandler extends KeyAdapter {

  private final LevelEdit editor;

  /**
   * Constructs this key event interpreter.
   */

  EditorKeyHandler(LevelEdit editor) {
    this.editor = editor;
  }


  public final void keyPressed(KeyEvent ev) {
    if (ev.isControlDown()) {
      // Control combinations are forwarded to the main frame, where menu shortcuts are handled.
      editor.getFrame().dispatchEvent(ev);
      return;
    }

    switch (ev.getKeyCode()) {
    case KeyEvent.VK_DELETE:
    case KeyEvent.VK_SPACE:
      // Delete and space are handled by the object panel.
      editor.canvas.dispatchEvent(ev);
      break;
    }

    // Every key press refreshes the selection and the view, even keys that are not handled.
    editor.refreshLists();
    editor.repaint();
  }
}
