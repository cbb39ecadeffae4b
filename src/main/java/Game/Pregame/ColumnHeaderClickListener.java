/*
 * Turns a click on a table header into a sort. The click's x position picks a view column, which
 * is mapped to its model column and passed to the sortable model.
 */
package Game.Pregame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class ColumnHeaderClickListener extends MouseAdapter {
	ColumnHeaderClickListener(final JTable table, final SortableTableModel tableModel) {
		this.table = table;
		this.tableModel = tableModel;
	}

	public final void mouseClicked(final MouseEvent e) {
		final int mappedX = table.getColumnModel().getColumnIndexAtX(e.getX());
		final int colNo = table.convertColumnIndexToModel(mappedX);
		// A click outside every column gives -1 from both calls, so nothing is sorted.
		if (colNo != -1) {
			tableModel.sortByColumn(colNo);
		}
	}

	private final JTable table;
	private final SortableTableModel tableModel;
}
