package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * This is a convenience action listener which can call the confirm()
 * or hide() methods of a ConfirmableDialog.
 * You can specify one button to call hide() and one button to call
 * confirm().
 */

class ButtonActionListener implements ActionListener {

  /**
   * Either button may be null, in which case that action is never triggered.
   */
  private final ConfirmableDialog dialog;
  private final JButton confirmButton, closeButton;

  /**
   * Constructs this action listener for the specified dialog.
   * @param closeButton the button assigned to cancel input
   */

  ButtonActionListener(ConfirmableDialog dialog, JButton confirmButton, JButton closeButton) {
    this.dialog = dialog;
    this.confirmButton = confirmButton;
    this.closeButton = closeButton;
  }


  /**
   * Responds to button press events.
   * @param ev the button press event to interpret
   */

  public final void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();

    // Events from any other source are ignored.
    if (source == confirmButton) {
      dialog.confirm();
    }

    else if (source == closeButton) {
      dialog.hide();
    }
  }
}
