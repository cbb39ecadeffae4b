/*
 * Renders object-list cells as opaque labels: the EMPTY_LIST placeholder string shows as itself,
 * and any other value is cast to LevelObject and shown by its name.
 */
package LevelEdit;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ObjectCellRenderer extends JLabel implements ListCellRenderer {
    private final LevelEdit editor;

    public ObjectCellRenderer(LevelEdit editor) {
        this.editor = editor;
        setOpaque(true);
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

        if (value.equals(LevelEdit.EMPTY_LIST[0])) {
            setText(LevelEdit.EMPTY_LIST[0]);
        } else {
            setText(((LevelObject) value).getName());
        }
        setBackground(Color.white);

        if (isSelected) {
            setBorder(BorderFactory.createLineBorder(Color.green, 2));
        } else {
            // Unselected cells get a border of the same 2-pixel width in the list's background
            // colour, so the text does not shift when the selection changes.
            setBorder(BorderFactory.createLineBorder(list.getBackground(), 2));
        }
        return this;
    }
}
