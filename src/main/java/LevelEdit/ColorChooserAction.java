package LevelEdit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * Handles the color chooser button.
 * 
 */
class ColorChooserAction implements ActionListener {
	/**
	 * Simply stores the Editor.
	 */
	ColorChooserAction(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Displays a standard Swing ColorChooser dialog and refreshes the state.
	 * 
	 * @param actionEvent the garbage action event that's being ignored
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// showDialog returns null on cancel, in which case nothing changes.
		Color color = JColorChooser.showDialog(LevelEdit.instance, "Select Color", editor.selectedColor);
		if (color != null) {
			// The color is set before refreshing so the refreshed state shows it.
			editor.setPolyColor(color);
			editor.markModified();
		}
	}
	
	/* fields */
	private final LevelEdit editor;
}
