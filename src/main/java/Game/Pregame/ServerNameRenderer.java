package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Renderer for server names. */
public class ServerNameRenderer extends PlainCellRenderer {

	/** Prepares server name renderer. */
	public ServerNameRenderer() {
		//  Left-align the data.
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	// ************************************************************************
	// Overridden methods.
	// ************************************************************************

	//-------------------------------------------------------------------------
	//	getTableCellRendererComponent
	//-------------------------------------------------------------------------

	/** Prepares server name renderer for supplying the table cell. */
	public final Component getTableCellRendererComponent(JTable table,
														 Object value,
														 boolean isSelected, boolean hasFocus,
														 int row, int column) {
		//  Delegate to the default renderer.
		super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		//  Apply the color and font of the server name.
		ServerName serverName = (ServerName) value;
		// The cell value must be a ServerName: any other type fails the cast above, and a null
		// value fails on this call.
		setForeground(serverName.getColor());
		// applyFont starts from the font the superclass call just set, so it must run after that
		// call.
		setFont(serverName.applyFont(getFont()));

		// Every cell gets this same component, so colour and font are set again on each call.
		return this;
	}
}
