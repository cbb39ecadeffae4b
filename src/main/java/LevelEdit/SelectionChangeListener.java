/*
 * Refreshes the texture dialog's preview each time its list selection changes, through the
 * dialog's static updatePreview.
 */
package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
    private final TextureSelectDialog panel;

    SelectionChangeListener(TextureSelectDialog panel) {
        this.panel = panel;
    }

    public final void valueChanged(ListSelectionEvent e) {
        TextureSelectDialog.updatePreview(panel);
    }
}
