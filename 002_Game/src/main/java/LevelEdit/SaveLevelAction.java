package LevelEdit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class SaveLevelAction implements ActionListener {
    JFileChooser chooser;
    Container parent;
    int result;
    private final LevelEdit editor;

    SaveLevelAction(LevelEdit editor) {
        this.editor = editor;

        chooser = new JFileChooser();
        chooser.setSize(400, 300);
        chooser.setFileFilter(new TextureFileFilter(editor));
        parent = LevelEdit.getSaveAnchor(editor).getParent();
    }

    public final void actionPerformed(ActionEvent e) {
        // Prefills the current file when there is one, otherwise the last directory.
        if (editor.currentFile != null) {
            chooser.setSelectedFile(new File(editor.currentFile));
        } else {
            String cd = LevelEdit.getFileHistory(editor).getDirectory();
            if (cd != null) {
                chooser.setCurrentDirectory(new File(cd));
            }
        }
        result = chooser.showSaveDialog(parent);
        if (result == 0) {
            String fileName = chooser.getSelectedFile().getAbsolutePath();
            // Adds the extension when missing, so "map" saves as "map.lev".
            if (!fileName.endsWith(".lev")) {
                fileName += ".lev";
            }
            try {
                // Pending field edits are committed first; markSaved and setCurrentPath run only
                // if the save succeeds.
                editor.commitEdits();
                LevelWriter.saveLevel(LevelEdit.levelManager, editor.levelObjects, new File(fileName));
                editor.markSaved();
                editor.setFileName(fileName);
                LevelEdit.getFileHistory(editor).setCurrentPath(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // These run even after a failed save; the path is added to history either way.
            editor.updateControls();
            editor.repaint();
            LevelEdit.getFileHistory(editor).addPath(fileName);
        }
    }
}
