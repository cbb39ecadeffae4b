/*
 * When the action fires, passes the editor's selected object to editObject as is, including null
 * when nothing is selected.
 */
package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadAction
        implements ActionListener
{
    private final LevelEdit editor;

    ReloadAction(final LevelEdit editor)
    {
        this.editor = editor;
    }

    /**
     * Opens the properties of the editor's selected object.
     */
    public final void actionPerformed(ActionEvent e)
    {
        editor.editObject(editor.getSelectedObject());
    }
}
