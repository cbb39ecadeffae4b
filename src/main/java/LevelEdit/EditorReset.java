package LevelEdit;

import javax.swing.SwingUtilities;

/**
 * Creates new editors while hiding and disposing the old ones.
 * 
 */
class EditorReset {
	/**
	 * Creates the first editor on the event thread.
	 */
	public final void start() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reset();
			}
		});
	}

	public final void reset() {
		/* hides and disposes the old editor to remove this window */
		if (editor != null) {
			// Prints a trace line when an old editor exists.
			System.out.println("leaking...");
			editor.hide();
			editor.dispose();
		}

		/* creates a new editor */
		editor = new LevelEdit();
		
		// Requests a collection so the discarded editor can be reclaimed.
		System.gc();
	}
	
	/* fields */
	LevelEdit editor;
}
