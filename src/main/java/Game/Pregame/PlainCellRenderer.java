package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Renderer for table cells. */
public class PlainCellRenderer extends DefaultTableCellRenderer {

	/** Prepares renderer for suppling the table cell. */
	public Component getTableCellRendererComponent(JTable table,
												   Object value,
												   boolean isSelected, boolean hasFocus,
												   int row, int column) {
		//  Delegate to the default renderer, never drawing the focus border.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

		// The same component is reused for every cell, set up afresh by the call above.
		return this;
	}
}
