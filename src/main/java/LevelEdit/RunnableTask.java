package LevelEdit;

/** 
 * Just a simple class that implements the Runnable interface and
 * scrolls the editor of its creator to the selection.
 * 
 */
class RunnableTask implements Runnable {
	/** 
	 * Stores the reference to the creator.
	 */
	RunnableTask(EditorSelectionListener runner) {
		this.runner = runner;
	}
	
	/**
	 * Scrolls the editor of its creator to the selection.
	 * 
	 * @see EditorSelectionListener#getEditor
	 */
	public final void run() {
		// The editor is looked up at run time, so this acts on whatever editor the listener
		// holds when this executes.
		EditorSelectionListener.getEditor(runner).scrollToSelection();
	}
	
	/* fields */
	private final EditorSelectionListener runner;
}
