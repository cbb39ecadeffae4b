/*
 * Recent-level menu action: opens the level whose path sits at its index in the registry's tooltip
 * list, then makes the clicked item's tooltip the current path.
 */
package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class ItemSelectAction implements ActionListener {
    int index;
    private final LevelRegistry registry;

    ItemSelectAction(LevelRegistry registry, int index) {
        this.registry = registry;
        this.index = index;
    }

    public final void actionPerformed(ActionEvent e) {
        LevelRegistry.getLoader(registry).openLevel((String) LevelRegistry.getTooltips().get(index));
        JMenuItem selection = (JMenuItem) e.getSource();
        registry.setCurrentPath(selection.getToolTipText());
    }
}
