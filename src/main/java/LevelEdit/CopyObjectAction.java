package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyObjectAction implements ActionListener{
	
	private final LevelEdit editor;
	
	CopyObjectAction(LevelEdit editor){
		this.editor = editor;
	}
	
	/**
	 * Opens the properties of the selected entity, despite this class's name.
	 */
	public final void actionPerformed(ActionEvent e){
		editor.showEntityProperties(editor.currentEntity());
	}
}
