/*
 * Renders a PlayerCount cell centered. It lets the inherited renderer set up the cell first, then
 * overrides only the text color with the count's statusColor.
 */
package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PlayerCountRenderer extends PlainCellRenderer {
	public PlayerCountRenderer() {
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public final Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, col);
		this.setForeground(((PlayerCount) value).statusColor());
		return this;
	}
}
