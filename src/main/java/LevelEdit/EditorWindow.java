package LevelEdit;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * Window-level access used by the level editor: editor name, file menu, size, frame and level loading.
 */
public interface EditorWindow {
    /**
     * Get the name of the editor.
     *
     * @return Full name of the editor.
     */
    String getEditorName();

    /**
     * Get the file menu, which also lists the recent levels.
     *
     * @return JMenu file menu.
     */
    JMenu getFileMenu();

    /**
     * Gets the size of the window.
     *
     * @return Dimensions of the window.
     */
    Dimension getSize();

    /**
     * Gets the window frame object.
     *
     * @return The window's JFrame.
     */
    JFrame getFrame();

    /**
     * Load a level from a file.
     *
     * @param fileName Path of the level file.
     */
    void openLevel(String fileName);
}
