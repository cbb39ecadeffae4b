package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemListSelectionListener
        implements ListSelectionListener
{
    private final LevelEditor editor;

    ItemListSelectionListener(final LevelEditor editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        // Ignores the event when nothing real is selected in the list or no element is chosen.
        if (editor.itemList.getSelectedIndex() < 0 || editor.itemList.getSelectedValue() == LevelEditor.EMPTY_LIST[0] || editor.getSelectedElement() == null)
        {
            return;
        }

        editor.getSelectedElement().setItem(editor.itemList.getSelectedIndex());
        editor.updateSubItemList();
        editor.repaint();
    }

}
