package LevelEdit.Resource;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
* The TextureFileView class extends FileView to describe the texture image
* files (.jpg,.gif,.png,.tif) in a file chooser.
*/
public class TextureFileView extends FileView {

  /**
  * Returns the type description of an image file.
  * @param f The file to describe.
  * @return The description, or null to leave it to the look and feel.
  */
  public final String getTypeDescription(File f) {
    String extension = Utils.getExtension(f);
    if (extension == null)
      return null;
    // Each spelling pair, jpeg/jpg and tiff/tif, maps to one description, matching what
    // TextureFileFilter accepts.
    if (extension.equals(Utils.JPEG) || extension.equals(Utils.JPG))
      return "JPEG Image";
    if (extension.equals(Utils.GIF))
      return "GIF Image";
    if (extension.equals(Utils.TIFF) || extension.equals(Utils.TIF))
      return "TIFF Image";
    if (extension.equals(Utils.PNG))
      return "PNG Image";
    // Any other extension falls back to the look and feel's description.
    return null;
  }
}
