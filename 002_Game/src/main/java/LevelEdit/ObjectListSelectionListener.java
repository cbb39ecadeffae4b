package LevelEdit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ObjectListSelectionListener
        implements ListSelectionListener
{
    Object                    previousSelection;
    private final LevelEditor editor;

    ObjectListSelectionListener(final LevelEditor editor)
    {
        this.editor = editor;
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        // A negative index or the placeholder entry means no real element is chosen, so nothing
        // changes.
        if ((editor.elementList.getSelectedIndex() < 0) ||
                (editor.elementList.getSelectedValue() == LevelEditor.EMPTY_LIST[0]))
        {
            return;
        }

        editor.selectElement(editor.elementList.getSelectedIndex());
        editor.updateElementControls();

        // Repaints only when the selection moved to another element, and not while repainting is
        // blocked.
        if (previousSelection != editor.getSelectedElement())
        {
            if (editor.isRepaintBlocked())
            {
            }
            else
            {
                editor.repaint();
            }
        }

        previousSelection = editor.getSelectedElement();
    }
}
