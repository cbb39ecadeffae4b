package LevelEdit;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * LevelFileFilter is a file filter implementation
 * that filters level files (*.lev).
 * 
 */
class LevelFileFilter extends FileFilter {
	/** 
	 * Stores the Editor.
	 */
	LevelFileFilter(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Accepts directories and files ending in .lev.
	 *
	 * @param file the file to check
	 * @return whether the file is shown
	 * @see FileFilter#accept
	 */
	public final boolean accept(File file) {
		// Directories are accepted so the user can browse into them.
		if (file.isDirectory()) return true;
		// The name is lower-cased before the suffix test, so case is ignored only if
		// LEVEL_EXTENSION is itself lower case.
		return file.getName().toLowerCase().endsWith(LevelEdit.LEVEL_EXTENSION);
	}
	
	/** 
	 * Returns the description of the accepted files.
	 *
	 * @return the description shown in the file chooser
	 * @see FileFilter#getDescription
	 */
	public final String getDescription() {
		return "Levels (*.lev)";
	}
	
	/* fields */
	final private LevelEdit editor;
}
