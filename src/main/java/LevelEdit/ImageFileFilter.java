package LevelEdit;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ImageFileFilter is a file filter implementation
 * that filters image files (jpeg and gif).
 * 
 */
class ImageFileFilter extends FileFilter {
	/** 
	 * Stores the Editor.
	 */
	ImageFileFilter(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Accepts directories and files ending in .gif or .jpg.
	 *
	 * @param file the file to check
	 * @return whether the file is shown
	 * @see FileFilter#accept
	 */
	public final boolean accept(File file) {
		// Directories are accepted so the user can browse into them.
		if (file.isDirectory()) return true;
		// Lower-casing makes the extension check case-insensitive, so ".GIF" matches; ".jpeg" does
		// not.
		String extension = file.getName().toLowerCase();
		return extension.endsWith(".gif") ||
			extension.endsWith(".jpg");
	}
	
	/** 
	 * Returns the description of the accepted files.
	 *
	 * @return the description shown in the file chooser
	 * @see FileFilter#getDescription
	 */
	public final String getDescription() {
		return "*.gif, *.jpg";
	}
	
	/* fields */
	final private LevelEdit editor;
}
