package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SubItemListSelectionListener
        implements ListSelectionListener
{

    private final LevelEditor editor;

    SubItemListSelectionListener(final LevelEditor editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent arg0)
    {
        // The placeholder check reads the item list, not the sub-item list, and an active part is
        // required.
        if (editor.subItemList.getSelectedIndex() < 0 || editor.itemList.getSelectedValue() == LevelEditor.EMPTY_LIST[0] || editor.getSelectedElement() == null ||
                editor.getSelectedElement().getActivePart() == null)
        {
            return;
        }

        editor.getSelectedElement().getActivePart().setSubItem(editor.subItemList.getSelectedIndex());
        editor.repaint();
    }
}
