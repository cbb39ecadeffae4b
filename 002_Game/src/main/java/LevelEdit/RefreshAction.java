package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the Refresh button.
 * 
 */
class RefreshAction implements ActionListener {
	/**
	 * Simply stores the Editor.
	 */
	RefreshAction(LevelEditWindow editor) {
		this.editor = editor;
	}
	
	/**
	 * Refreshes the level.
	 * 
	 * @param actionEvent the garbage action event that's being ignored.
	 * @see LevelEditWindow#refreshLevel
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// Delegates to the editor's level refresh.
		editor.refreshLevel();
	}
	
	/* fields */
	private final LevelEditWindow editor;
}
