package LevelEdit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener of the object dialog: [enter] applies the input, or closes
 * the dialog when keyed on its cancel button; [escape] closes the dialog.
 * Space is left to the fields, which take text.
 */

class DialogKeyListener extends KeyAdapter {

  /**
   * The cancel check and hide use dialog, while input is applied to target.
   */
  private final ObjectEditDialog dialog, target;


  /**
   * @param dialog the dialog holding the cancel button
   * @param target the dialog whose input is applied
   */

  DialogKeyListener(ObjectEditDialog dialog, ObjectEditDialog target) {
    this.dialog = dialog;
    this.target = target;
  }


  public final void keyPressed(KeyEvent ev) {
    switch (ev.getKeyCode()) {
    case KeyEvent.VK_ENTER:
      // Enter on the cancel button closes without applying; Enter anywhere else applies target's
      // input.
      if (ev.getSource() == dialog.cancelButton) {
        dialog.hide();
      } else {
        ObjectEditDialog.applyInputFor(target);
      }
      break;

    case KeyEvent.VK_ESCAPE:
      // Escape closes from any source and applies nothing.
      dialog.hide();
      break;
    }
  }
}
