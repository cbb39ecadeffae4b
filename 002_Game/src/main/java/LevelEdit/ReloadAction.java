package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadAction
        implements ActionListener
{
    private final LevelEditor editor;

    ReloadAction(final LevelEditor editor)
    {
        this.editor = editor;
    }

    /**
     * Delegates to the editor's reload.
     */
    public final void actionPerformed(ActionEvent e)
    {
        editor.reload();
    }
}
