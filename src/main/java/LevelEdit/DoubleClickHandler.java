package LevelEdit;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Checks for double-clicks on the mouse.
 * You must implement the ConfirmableDialog interface, which is triggered on
 * the double-click event.
 */

class DoubleClickHandler extends MouseAdapter {

  /**
   * The dialog being controlled.
   */

  private final ConfirmableDialog dialog;


  /**
   * Constructs this listener for the specified dialog.
   */

  DoubleClickHandler(ConfirmableDialog dialog) {
    this.dialog = dialog;
  }


  /**
   * Listens for double-click events.
   */

  public final void mouseClicked(MouseEvent ev) {
    // Fires on exactly two clicks; a third click in the same sequence does not confirm again.
    if (ev.getClickCount() == 2) {
      dialog.confirm();
    }
  }
}
