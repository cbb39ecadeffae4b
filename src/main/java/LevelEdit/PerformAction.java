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
	PerformAction(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Removes the editor's current entity.
	 * 
	 * @param actionEvent the garbage action event that's being ignored
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// Delegates to the editor.
		editor.removeCurrentEntity();
	}
	
	/* fields */
	private final LevelEdit editor;
}
