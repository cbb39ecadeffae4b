package LevelEdit;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * Window-level access used by the level editor: level name, level menu, size and frame.
 */
public interface EditorWindow {
    /**
     * Get the name of the currently loaded level.
     *
     * @return Name of current level.
     */
    String getLevelName();

    /**
     * Get the current level menu.
     *
     * @return JMenu level menu.
     */
    JMenu getMenu();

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
     * Set the name of the level.
     *
     * @param fileName Name to give level.
     */
    void setLevelName(String fileName);
}
