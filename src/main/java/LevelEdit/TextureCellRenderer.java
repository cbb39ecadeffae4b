/*
 * Renders each texture-list entry by filling and returning this one label, reused for every cell.
 * A null entry shows "none"; any other id shows the id and the name of its file, looked up through
 * the editor. Each cell is drawn on white with a two-pixel border.
 */
package LevelEdit;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the texture ids of the texture selection list; the null entry stands for no texture.
 */
class TextureCellRenderer extends JLabel implements ListCellRenderer {
    private final LevelEdit editor;

    public TextureCellRenderer(LevelEdit editor) {
        this.editor = editor;
        // A JLabel paints no background unless it is opaque, so without this the white set for
        // each cell would not show.
        setOpaque(true);
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

        if (value == null) {
            setText("none");
        } else {
            setText(value + ": " + editor.getTextureFile(value).getName());
        }
        setBackground(Color.white);

        if (isSelected) {
            setBorder(BorderFactory.createLineBorder(Color.green, 2));
        } else {
            // A selected cell gets a green border; any other cell gets a border in the list's
            // background colour, so every cell keeps the same two-pixel inset.
            setBorder(BorderFactory.createLineBorder(list.getBackground(), 2));
        }
        return this;
    }
}
