/*
 * Defers each list selection change to the event queue through a RunnableTask, except while the
 * editor's input-open flag is set; getEditor lets that task reach the editor.
 */
package LevelEdit;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class EditorSelectionListener implements ListSelectionListener{
	
	private final LevelEdit editor;
	
	EditorSelectionListener(LevelEdit editor){
		this.editor = editor;
	}
	
	public final void valueChanged(ListSelectionEvent e){
		if (!LevelEdit.isInputOpen(this.editor)){
			SwingUtilities.invokeLater(new RunnableTask(this));		
		}
	}
	
	static final LevelEdit getEditor(EditorSelectionListener listener){
		return listener.editor;
	}
}
