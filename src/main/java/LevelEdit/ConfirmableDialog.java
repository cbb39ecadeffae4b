package LevelEdit;

/**
 * A dialog that the convenience listeners (ButtonActionListener,
 * DialogKeyHandler, DoubleClickHandler) can confirm or close.
 */

interface ConfirmableDialog {

  /**
   * Accepts the input of the dialog.
   */

  void confirm();


  /**
   * Closes the dialog without accepting its input.
   */

  void hide();
}
