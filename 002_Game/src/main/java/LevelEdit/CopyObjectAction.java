package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyObjectAction implements ActionListener{
	
	private final LevelEditor editor;
	
	CopyObjectAction(LevelEditor editor){
		this.editor = editor;
	}
	
	/**
	 * Copies the selected element, despite this class's name.
	 */
	public final void actionPerformed(ActionEvent e){
		editor.copyElement(editor.getSelectedElement());
	}
}
