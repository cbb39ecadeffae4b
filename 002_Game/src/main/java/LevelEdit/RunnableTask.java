package LevelEdit;

/** 
 * Just a simple class that implements the Runnable interface and
 * calls the update method on the target of its creator.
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
	 * Calls update on the target of its creator.
	 * 
	 * @see EditorSelectionListener#getTarget
	 */
	public final void run() {
		// The target is looked up at run time, so update runs on whatever target the listener
		// holds when this executes.
		EditorSelectionListener.getTarget(runner).update();
	}
	
	/* fields */
	private final EditorSelectionListener runner;
}
