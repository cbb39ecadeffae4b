package LevelEdit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * This is a convenience key listener which implements default behavior for
 * responsive dialogs. You must provide the button which closes the dialog -
 * pressing [enter] or [space] on any other component will be interpreted as
 * a confirmation.  Note you must implement the ConfirmableDialog interface.
 */

class DialogKeyHandler extends KeyAdapter {

  /**
   * The dialog being controlled.
   */

  private final ConfirmableDialog dialog;


  /**
   * Button which closes the dialog when keyed.
   */

  private final JButton button;


  /**
   * Constructs this listener to use the specified closing button.
   * Pressing enter on any other component will confirm the dialog.
   */

  DialogKeyHandler(ConfirmableDialog dialog, JButton button) {
    this.dialog = dialog;
    this.button = button;
  }


  /**
   * Responds to keypress events.
   */

  public final void keyPressed(KeyEvent ev) {
    int keyCode = ev.getKeyCode();

    // Enter and space act the same way; escape always closes without confirming.
    switch (keyCode) {
    case KeyEvent.VK_ENTER:
    case KeyEvent.VK_SPACE:
      // On the designated close button, enter or space closes instead of confirming, so keyboard
      // activation matches its click.
      if (ev.getSource() == button) {
        dialog.hide();

      } else {
        dialog.confirm();
      }

      break;

    case KeyEvent.VK_ESCAPE:
      dialog.hide();
      break;
    }
  }
}
