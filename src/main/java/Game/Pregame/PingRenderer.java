package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for network latency column in server browser.
 *
 */
public class PingRenderer extends PlainCellRenderer {

	/** Prepares ping renderer. */
	public PingRenderer() {
		//  Allow center justification for data.
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	// ************************************************************************
	// Overridden methods.
	// ************************************************************************

	/** Prepares ping renderer for supplying the table cell. @see TableCellRenderer */
	public final Component getTableCellRendererComponent(JTable jTable,
														 Object object, boolean isSelected, boolean hasFocus,
														 int row, int column) {
		//  Delegate to the default renderer.
		super.getTableCellRendererComponent(jTable, object, isSelected, hasFocus, row, column);

		//  Apply the color of the ping value.
		setForeground(((Ping) object).getColor());

		// This one component is returned for every cell, so its foreground is reset on each call.
		// A null or non-Ping value fails at the cast above.
		return this;
	}
}
