package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Handles the value dialog buttons and applies the changes.
 * 
 */
class DialogButtonListener implements ActionListener {
    /**
     * Initializes a new DialogButtonListener containing the specified Dialog and the Editor.
     * 
     * @param editor LevelEdit to refresh the state after changing the values
     * @param dialog Dialog to hide when the "Cancel" button is pressed.
     * @param valueFields ValueFields to read input from.
     */
    DialogButtonListener(LevelEdit editor, JDialog dialog, ValueField[] valueFields) {
        this.editor = editor;
        this.dialog = dialog;
        this.valueFields = valueFields;
    }
    
    
    /**
     * Hides the dialog on "Cancel". Otherwise applies the values if all
     * of them are valid, refreshes the editor and hides the dialog.
     *
     * @param actionEvent the event of the pressed button
     * @see LevelEdit#markModified
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        // Any action command other than "Cancel" is treated as a confirm.
        if (actionEvent.getActionCommand().equals("Cancel")) {
            dialog.hide(); 
            return;
        }
        
        // Every field is validated before any is applied, so one bad entry leaves all values
        // unchanged and the dialog stays open.
        for (int i = 0; i < valueFields.length; i++)
            if (!valueFields[i].checkValue()) return;
        
        // Applying happens only after all checks passed, which keeps the change all-or-nothing
        // across the fields.
        for (int i = 0; i < valueFields.length; i++)
            valueFields[i].apply();
        
        // The editor is refreshed before hiding so it reflects the applied values.
        editor.markModified();
        dialog.hide();
    }

    
    /* fields */
    private final JDialog dialog;
    private final ValueField[] valueFields;
    private final LevelEdit editor;
}
