package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Renderer for table cells. */
public class PlainCellRenderer extends DefaultTableCellRenderer {

	/** Prepares renderer for suppling the table cell. */
	public Component getTableCellRendererComponent(JTable paramJTable,
												   Object paramObject,
												   boolean paramBoolean1, boolean paramBoolean2,
												   int paramInt1, int paramInt2) {
		//  Delegate to the default renderer, never drawing the focus border.
		super.getTableCellRendererComponent(paramJTable, paramObject, paramBoolean1, false, paramInt1, paramInt2);

		return this;
	}
}
