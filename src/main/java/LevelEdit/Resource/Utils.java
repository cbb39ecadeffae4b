package LevelEdit.Resource;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Utils is a hodge-podge of utility functions usually used by other classes.
 */
public class Utils {

  public final static String JPEG = "jpeg";
  public final static String JPG = "jpg";
  public final static String GIF = "gif";
  public final static String TIFF = "tiff";
  public final static String TIF = "tif";
  public final static String PNG = "png";

  /**
  * Returns the lowercase extension for the file.
  * @param f The file to query.
  * @return The file extension, or null if there isn't an extension to the file.
  */
  public final static String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');
    // A leading dot (".profile") or trailing dot ("a.") yields null; "Photo.JPG" yields "jpg".
    if (i > 0 && i <  s.length() - 1)
      ext = s.substring(i+1).toLowerCase();
    return ext;
  }

  /**
  * Loads a file, returning an icon.
  * @param resName The path to the file.
  * @return An ImageIcon object, or null if the resource could not be loaded.
  */
  protected final static ImageIcon loadIcon(String resName) {
    // Relative resource names resolve against the LevelEdit/Resource package.
    URL url = Utils.class.getResource(resName);
    if (url != null)
      return new ImageIcon(url);
    System.err.println("Couldn't find file: " + resName);
    return null;
  }
}
