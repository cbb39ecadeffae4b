package LevelEdit.Resource;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* The TextureFileFilter class extends FileFilter to allow for image files
* (.jpg,.gif,.png,.tif)
*/
public class TextureFileFilter extends FileFilter{

  /**
  * Determines whether the file is an image file or not.
  * @param f The file to evaluate.
  * @return Whether the file should be shown.
  */
  public final boolean accept(File f) {
    // Directories must pass or the chooser could not navigate into them.
    if (f.isDirectory())
      return true;

    // The extension is already lowercase, so "IMG.PNG" matches; files without one are rejected.
    String extension = Utils.getExtension(f);
    if (extension != null) {
      return extension.equals(Utils.TIFF) ||
          extension.equals(Utils.TIF) ||
          extension.equals(Utils.GIF) ||
          extension.equals(Utils.JPEG) ||
          extension.equals(Utils.JPG) ||
          extension.equals(Utils.PNG);
    }
    return false;
  }

  /**
  * Returns the description for this file filter.
  * @return The description.
  */
  public final String getDescription() {
    return "Texture Images (jpg,gif,png,tif)";
  }
}
