/*
 * Passes the point list's selected index to the current entity's selected item as its sub-item,
 * then repaints. Nothing happens when no point is selected, when the polygon list shows the
 * EMPTY_LIST placeholder, or when there is no current entity or selected item.
 */
package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SubItemListSelectionListener
        implements ListSelectionListener
{

    private final LevelEdit editor;

    SubItemListSelectionListener(final LevelEdit editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        if (editor.pointList.getSelectedIndex() < 0 || editor.polyList.getSelectedValue() == LevelEdit.EMPTY_LIST[0] || editor.currentEntity() == null ||
                editor.currentEntity().getSelected() == null)
        {
            return;
        }

        editor.currentEntity().getSelected().setSubItem(editor.pointList.getSelectedIndex());
        editor.repaint();
    }
}
