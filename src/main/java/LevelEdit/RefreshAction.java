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
	RefreshAction(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Opens the texture alignment of the selected polygon.
	 * 
	 * @param actionEvent the garbage action event that's being ignored.
	 * @see LevelEdit#showTexAlignProperties
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// Delegates to the editor's texture alignment dialog.
		editor.showTexAlignProperties();
	}
	
	/* fields */
	private final LevelEdit editor;
}
