package LevelEdit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Closing a dialog's window hides the dialog, as its cancel button does.
 */
class WindowCloseListener extends WindowAdapter {

  private final JDialog dialog;


  WindowCloseListener(JDialog dialog) {
    this.dialog = dialog;
  }


  public final void windowClosing(WindowEvent ev) {
    // Calls the dialog's own hide, so overrides such as the focus return in TextureSelectDialog
    // run too.
    dialog.hide();
  }
}
