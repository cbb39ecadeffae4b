/*
 * Makes the object list's selection the editor's current entity and refreshes the polygon list. It
 * repaints only when the entity differs from the one seen on the last call and no mouse press is
 * being handled. The EMPTY_LIST placeholder and an empty selection are ignored.
 */
package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ObjectListSelectionListener
        implements ListSelectionListener
{
    /**
     * The entity seen on the last accepted change, compared by identity.
     */
    Object                    previousSelection;
    private final LevelEdit editor;

    ObjectListSelectionListener(final LevelEdit editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        if ((editor.objectList.getSelectedIndex() < 0) ||
                (editor.objectList.getSelectedValue() == LevelEdit.EMPTY_LIST[0]))
        {
            return;
        }

        editor.setCurrentIndex(editor.objectList.getSelectedIndex());
        editor.refreshPolys();

        if (previousSelection != editor.currentEntity())
        {
            if (!LevelEdit.isInputOpen(editor))
            {
                editor.repaint();
            }
        }

        previousSelection = editor.currentEntity();
    }
}
