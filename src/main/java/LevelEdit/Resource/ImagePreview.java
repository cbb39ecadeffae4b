package LevelEdit.Resource;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
* The ImagePreview class is a component that extends JComponent and implements
* PropertyChangeListener to display an image preview of a file.
*/
public class ImagePreview extends JComponent implements PropertyChangeListener {

  ImageIcon preview = null;
  File file = null;

  /**
   * Preferred size 100x50 leaves room for the 90-pixel-wide preview plus the 5-pixel left inset
   * used when painting.
   */
  public ImagePreview(JFileChooser fc) {
    setPreferredSize(new Dimension(100, 50));
    fc.addPropertyChangeListener(this);
  }

  /**
  * Updates the icon for the preview image, scaling wide images down to 90 pixels.
  */
  public final void updateIcon() {
    if (file == null) {
      preview = null;
      return;
    }
    ImageIcon temp = new ImageIcon(file.getPath());
    if (temp != null) {
      if (temp.getIconWidth() > 90) {
        // A height of -1 keeps the aspect ratio, so a 180x120 image becomes 90x60.
        preview = new ImageIcon(temp.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
      }
      else
        preview = temp;
    }
  }

  /**
  * Listens for any changes in the file chooser (eg cd to a directory, or new
  * file selected).
  * @param e The property change event.
  */
  public final void propertyChange(PropertyChangeEvent e) {
    boolean update = false;
    String prop = e.getPropertyName();

    if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
      // Changing directory drops the selection so an old preview is not shown.
      file = null;
      update = true;
    }
    else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
      file = (File) e.getNewValue();
      update = true;
    }
    if (update) {
      preview = null;
      // When hidden, loading is left to paintComponent, which reloads because preview was just
      // cleared.
      if (isShowing()) {
        updateIcon();
        repaint();
      }
    }
  }

  /**
  * Draws the preview icon (if not null), centered within the component.
  * @param g The graphics object for the component.
  */
  protected final void paintComponent(Graphics g) {
    if (preview == null)
      updateIcon();
    if (preview != null) {
      int x = getWidth()/2 - preview.getIconWidth()/2;
      int y = getHeight()/2 - preview.getIconHeight()/2;
      // Tall images are pinned to the top and kept at least 5 pixels from the left edge.
      if (y < 0)
        y = 0;
      if (x < 5)
        x = 5;
      preview.paintIcon(this, g, x, y);
    }
  }
}
