/*
 * Handles saving. It opens a save dialog preselected on the level's own path, or else in the
 * registry's current directory, adds the level extension when it is missing, then compacts and
 * writes the level. Success clears the modified state and records the file as the level path, the
 * current path and a recent entry. Failure shows a message instead, and the lists and canvas are
 * refreshed either way.
 */
package LevelEdit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class SaveLevelAction implements ActionListener {
    JFileChooser chooser;
    Container parent;
    int result;
    private final LevelEdit editor;

    SaveLevelAction(LevelEdit editor) {
        this.editor = editor;

        chooser = new JFileChooser();
        chooser.setSize(400, 300);
        chooser.setFileFilter(new LevelFileFilter(editor));
        parent = LevelEdit.getSaveItem(editor).getParent();
    }

    public final void actionPerformed(ActionEvent e) {
        // An existing level path takes priority, so saving an opened level defaults to overwriting
        // it.
        if (editor.levelPath != null) {
            chooser.setSelectedFile(new File(editor.levelPath));
        } else {
            String cd = LevelEdit.getLevelRegistry(editor).getCurrentPath();
            if (cd != null) {
                chooser.setCurrentDirectory(new File(cd));
            }
        }
        result = chooser.showSaveDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getAbsolutePath();
            // Choosing "bridge" saves as "bridge" plus LEVEL_EXTENSION, while a name that already
            // ends with it is kept as it is.
            if (!fileName.endsWith(LevelEdit.LEVEL_EXTENSION)) {
                fileName += LevelEdit.LEVEL_EXTENSION;
            }
            try {
                // Empty polygons are dropped first; clearModified, setCurrentPath and the
                // recent levels entry happen only if the save succeeds.
                editor.compactEntities();
                LevelWriter.saveLevel(editor, editor.levelBuffer, new File(fileName));
                editor.clearModified();
                editor.setLevelPath(fileName);
                LevelEdit.getLevelRegistry(editor).setCurrentPath(fileName);
                LevelEdit.getLevelRegistry(editor).addPath(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(editor, "Could not save the level to " + fileName + ": " + ex.getMessage());
            }
            // These run even after a failed save.
            editor.refreshLists();
            editor.repaint();
        }
    }
}
