package LevelEdit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** 
 * The EditorKeyAdapter captures shortcuts and either handles
 * them in the editor or dispatches them to the view.
 * 
 */
class EditorKeyAdapter extends KeyAdapter {
	/**
	 * Stores the Editor.
	 */
	EditorKeyAdapter(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Captures shortcuts. In entity mode space is handled by the
	 * editor and D or Delete deletes the handle of the selected entity.
	 * In object mode space and the arrow keys are passed to the view.
	 * 
	 * @param keyEvent the key event to handle
	 */
	public final void keyPressed(KeyEvent keyEvent) {
		/* local variables */
		int keyCode = keyEvent.getKeyCode();
		
		/* entity mode */
		if (editor.mode == LevelEdit.MODE_POLYGON) {
			// Mode 0 is entity mode; other keys in it still update the status and repaint.
			switch (keyCode) {
				case KeyEvent.VK_SPACE: 
					editor.scrollToSelection();
					break;
				case KeyEvent.VK_DELETE: case KeyEvent.VK_D:
					// Deleting needs both a selected entity and a handle on it, otherwise the key
					// does nothing.
					if (editor.currentEntity() != null && editor.currentEntity().getSelected() != null) {
						editor.currentEntity().getSelected().delete();
						editor.markModified();
					}
					break;
			}
			editor.refreshLists();
			editor.repaint();
		}
		
		/* object mode */
		if (editor.mode == LevelEdit.MODE_SPECIAL) {	
			// Mode 1 is object mode; only arrows and space are forwarded to the view, everything
			// else is ignored.
			switch (keyCode) {
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_SPACE:
					editor.canvasScroll.dispatchEvent(keyEvent);
					break;
			}
		}
	}
	
	/* fields */
	private final LevelEdit editor;
}
