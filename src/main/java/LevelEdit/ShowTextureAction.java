package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the Texture... button.
 * 
 */
class ShowTextureAction implements ActionListener {
	/**
	 * Stores the references to the Editor and the TextureSelectDialog.
	 */
	ShowTextureAction(LevelEdit editor, TextureSelectDialog textureDialog) {
		this.editor = editor;
		this.textureDialog = textureDialog;
	}
	
	/**
	 * Shows the TextureSelectDialog and if a texture was selected
	 * switches the selected texture and refreshes the state.
	 * 
	 * @param actionEvent the garbage action event that's simply discarded
	 * @see LevelEdit#markModified
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		// show blocks because the dialog is modal; a null index afterwards means cancel or no
		// selection.
		textureDialog.show();
		if (editor.lastId != null) {
			// Index 0 is the empty entry, which has no image, so the polygon loses its texture.
			editor.setPolyTexture(editor.getTextureImage(editor.lastId));
			editor.markModified();
		}
	}

	/* fields */
	private final TextureSelectDialog textureDialog;
	private final LevelEdit editor;
}
