/*
 * Renders a Lock cell as a centered blank whose background is red when locked, or else the table's
 * normal or selection background.
 */
package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class LockRenderer extends PlainCellRenderer {
	public LockRenderer() {
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public final Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int col) {
		// value must be a Lock, or the cast throws ClassCastException.
		this.setBackground(((Lock) value).colorFor(isSelected ? table
				.getSelectionBackground() : table.getBackground()));
		return this;
	}
}
