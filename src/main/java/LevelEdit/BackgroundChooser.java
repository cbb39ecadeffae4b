/*
 * Handles the background-image action. It opens an image-filtered file chooser, starting in the
 * registry's current directory when one is set, and loads the chosen file as an ImageIcon. On
 * success the image becomes the editor's icon and the canvas image, and the level is resized to
 * match it. A load that fails shows an error dialog and leaves the editor unchanged.
 */
package LevelEdit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class BackgroundChooser implements ActionListener {
    JFileChooser chooser;
    Container parent;
    int result;
    private final LevelEdit editor;

    BackgroundChooser(LevelEdit editor) {
        this.editor = editor;
        chooser = new JFileChooser();
        chooser.setSize(400, 300);
        chooser.setFileFilter(new ImageFileFilter(editor));
        parent = LevelEdit.getGuideItem(editor).getParent();
    }

    public final void actionPerformed(ActionEvent e) {
        String cd = LevelEdit.getLevelRegistry(editor).getCurrentPath();
        if (cd != null) {
            chooser.setCurrentDirectory(new File(cd));
        }
        result = chooser.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            ImageIcon image = null;
            String fileName = chooser.getSelectedFile().getAbsolutePath();
            try {
                image = new ImageIcon(fileName);
                // ImageIcon reports a negative width or height when the file could not be loaded
                // as an image, so that case takes the same error path as an exception.
                if (image.getIconWidth() < 0 || image.getIconHeight() < 0) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                JOptionPane.showInternalMessageDialog(editor.getContentPane(),
                    "Failed to initialize background image from file " + fileName + "!",
                    "Image File Open Error!", JOptionPane.ERROR_MESSAGE, null);
                return;
            }
            editor.icon = image;
            if (editor.icon != null) {
                editor.canvas.setIcon(editor.icon);
                editor.setLevelSize(editor.icon.getIconWidth(), editor.icon.getIconHeight());
            }
        }
    }
}
