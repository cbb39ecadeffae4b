package LevelEdit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/** 
 * Opens a level file using a file chooser.
 */
class OpenFileAction implements ActionListener {
	/**
	 * Constructs a new OpenFileAction and initializes the 
	 * file chooser with a new LevelFileFilter and a size
	 * of (400, 300).
	 */
	OpenFileAction(LevelEdit editor) {
		/* stores references */
		this.editor = editor;
		
		/* creates the file chooser */
		chooser = new JFileChooser();
		// Size preset of 400 by 300 for the chooser.
		chooser.setSize(400, 300);
		chooser.setFileFilter(new LevelFileFilter(editor));
		// The dialog parent is fixed once at construction.
		parent = LevelEdit.getOpenItem(editor).getParent();
	}
	
	/**
	 * Selects the current level file or else the last directory,
	 * displays the file chooser, and opens the level if the user
	 * selected a file.
	 * @param actionEvent the garbage action event that's being ignored
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		/* prepares the file chooser */
		if (editor.levelPath != null) chooser.setSelectedFile(new File(editor.levelPath));
		else {
			String directory = LevelEdit.getLevelRegistry(editor).getCurrentPath();
			if (directory != null) chooser.setCurrentDirectory(new File(directory));
		}

		/* shows the file chooser and returns when canceled */
		result = chooser.showOpenDialog(parent);
		// Cancel or error leaves the level and the stored directory unchanged.
		if (result != JFileChooser.APPROVE_OPTION) return;
		
		/* retrieves the selected file */
		String filePath = chooser.getSelectedFile().getAbsolutePath();
		// The full file path, not its directory, is stored as the last directory.
		LevelEdit.getLevelRegistry(editor).setCurrentPath(filePath);
		editor.openLevel(filePath);
	}
	
	
	/* fields */
	JFileChooser chooser;
	Container parent;
	int result;
	private final LevelEdit editor;
}
