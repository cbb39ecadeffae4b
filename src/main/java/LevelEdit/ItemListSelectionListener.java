/*
 * Copies the polygon list's selection into the current entity as its selected item, then refreshes
 * the point list and repaints. Nothing happens when no row is selected, when the EMPTY_LIST
 * placeholder (compared by identity) is shown, or when there is no current entity.
 */
package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemListSelectionListener
        implements ListSelectionListener
{
    private final LevelEdit editor;

    ItemListSelectionListener(final LevelEdit editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        if (editor.polyList.getSelectedIndex() < 0 || editor.polyList.getSelectedValue() == LevelEdit.EMPTY_LIST[0] || editor.currentEntity() == null)
        {
            return;
        }

        editor.currentEntity().setSelected(editor.polyList.getSelectedIndex());
        editor.refreshPoints();
        editor.repaint();
    }

}
