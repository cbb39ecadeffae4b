package LevelEdit;

import javax.swing.JMenuItem;

/**
 * A recent-level entry of the file menu.
 */
class ItemMenuItem extends JMenuItem {
    private final LevelRegistry registry;

    ItemMenuItem(LevelRegistry registry, String text) {
        super(text);
        this.registry = registry;
    }
}
