/*
 * A request to close the observed window is passed straight to the editor's exitEditor method.
 */
package LevelEdit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

  private final LevelEdit editor;


  WindowCloseHandler(LevelEdit editor) {
    this.editor = editor;
  }


  public final void windowClosing(WindowEvent ev) {
    editor.exitEditor();
  }
}
