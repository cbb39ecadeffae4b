package Game.Pregame;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the selected row only when the row actually changes.
 */
class RowSelectionListener implements ListSelectionListener {

	RowSelectionListener(ServerBrowser o) {
	    owner = o;
	    // -1 matches no row, so the first selection always refreshes.
	    lastRow = -1;
	}

	public final void valueChanged(ListSelectionEvent e) {
	    if( owner.hasSelectedServer() ) {
		// Skip repeated notifications for the same row
		int newRow = ServerBrowser.getServerTable(owner).getSelectedRow();
		if(newRow != lastRow) {
		    owner.refreshRow(newRow);
		    lastRow = newRow;
		}
	    } else
		// Cleared, so the next selection refreshes even the same row
		lastRow = -1;
	}

	int lastRow;
	private final ServerBrowser owner;
    }
