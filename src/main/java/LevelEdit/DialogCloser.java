/*
 * Button action that hides the given dialog and then disposes it, which releases its window
 * resources.
 */
package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogCloser implements ActionListener {
    private final JDialog dialog;
    private final LevelRegistry registry;

    DialogCloser(LevelRegistry registry, JDialog dialog) {
        this.registry = registry;
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.hide();
        dialog.dispose();
    }
}
