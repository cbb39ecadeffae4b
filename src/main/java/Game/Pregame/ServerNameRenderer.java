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
	public final Component getTableCellRendererComponent(JTable paramJTable,
														 Object paramObject,
														 boolean paramBoolean1, boolean paramBoolean2,
														 int paramInt1, int paramInt2) {
		//  Delegate to the default renderer.
		super.getTableCellRendererComponent(paramJTable, paramObject,
				paramBoolean1, paramBoolean2, paramInt1, paramInt2);

		//  Apply the color and font of the server name.
		ServerName serverName = (ServerName) paramObject;
		setForeground(serverName.getColor());
		setFont(serverName.applyFont(getFont()));

		return this;
	}
}
