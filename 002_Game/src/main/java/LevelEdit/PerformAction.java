package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the Perform button.
 * 
 */
class PerformAction implements ActionListener {
	/**
	 * Simply stores the Editor.
	 */
	PerformAction(LevelEditWindow editor) {
		this.editor = editor;
	}
	
	/**
	 * Calls perform on the editor.
	 * 
	 * @param actionEvent the garbage action event that's being ignored
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// Delegates to the editor.
		editor.perform();
	}
	
	/* fields */
	private final LevelEditWindow editor;
}
