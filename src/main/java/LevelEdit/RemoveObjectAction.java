/*
 * Removes the editor's selected object whenever the action fires, leaving any checks to
 * removeSelectedObject.
 */
package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveObjectAction implements ActionListener{
	
	private final LevelEdit editor;
	
	RemoveObjectAction(LevelEdit editor){
		this.editor = editor;
	}
	
	public final void actionPerformed(ActionEvent e){
		editor.removeSelectedObject();
	}
}
