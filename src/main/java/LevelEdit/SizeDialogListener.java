package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Handles the level size dialog: its fields and buttons.
 * 
 */
class SizeDialogListener implements ActionListener {
	/**
	 * Stores the Editor and the two size fields.
	 */
	SizeDialogListener(LevelEdit editor, JTextField widthField, JTextField heightField) {
		this.editor = editor;
		this.widthField = widthField;
		this.heightField = heightField;
	}
	
	/**
	 * Hides the dialog on "Cancel". Otherwise sets the level size if both
	 * fields hold whole numbers, marks the level modified and hides the dialog.
	 *
	 * @param actionEvent the event of the pressed button or field
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// Every command other than Cancel goes on to parse and apply the size.
		if (actionEvent.getActionCommand().equals("Cancel")) {
			LevelEdit.getSizeDialog(editor).hide();
			return;
		}
		
		int width, height;
		try {
			// Zero and negative ints pass. Non-numbers and values beyond int range keep the dialog
			// open, with focus on the bad field.
			width = Integer.parseInt(widthField.getText().trim());
		} catch (NumberFormatException exception) {
			widthField.requestFocus();
			return;
		}
		// Width is parsed first, so with both fields invalid the focus lands on width.
		try {
			height = Integer.parseInt(heightField.getText().trim());
		} catch (NumberFormatException exception) {
			heightField.requestFocus();
			return;
		}
		
		editor.setLevelSize(width, height);
		editor.markModified();
		editor.repaint();
		LevelEdit.getSizeDialog(editor).hide();
	}
	
	/* fields */
	private final LevelEdit editor;
	private final JTextField widthField, heightField;
}
