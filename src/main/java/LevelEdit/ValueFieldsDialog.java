package LevelEdit;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The dialog of a set of ValueFields.
 * 
 */
class ValueFieldsDialog extends JDialog {
	/**
	 * Constructs the dialog and stores the Editor and the fields.
	 */
	ValueFieldsDialog(LevelEdit editor, JFrame frame, String title, boolean modal, ValueField[] fields) {
		super(frame, title, modal);
		this.editor = editor;
		this.fields = fields;
	}
	
	/**
	 * Refreshes every field from its current value, then shows the dialog
	 * beside the last mouse position.
	 * 
	 * @see ValueField#refresh
	 */
	public final void show() {
		// Fields are refreshed before pack, so the dialog is sized for their current text.
		for (int i = 0; i < fields.length; i++)
			fields[i].refresh();
		pack();
		// Offset 15 pixels right and down from the cursor position.
		editor.positionDialog(editor.canvas, this, editor.cursorX + 15, editor.cursorY + 15);
		super.show();
	}
	
	/* fields */
	private final LevelEdit editor;
	private final ValueField[] fields;
}
