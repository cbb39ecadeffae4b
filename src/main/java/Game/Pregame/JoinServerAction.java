/*
 * Joins the server in the selected table row, reading its address from column 4 and its name and
 * version from column 0. Only version 52 servers are joined. An empty name is reported as an
 * unreachable server, and any other version is reported as a mismatch.
 */
package Game.Pregame;

import Comm.CommDest;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JoinServerAction extends AbstractAction {

	JoinServerAction(ServerBrowser o, String name) {
	    super(name);
	    owner = o;
	}

	public final void actionPerformed(ActionEvent e) {
	    int row;
	    
	    row = ServerBrowser.getServerTable(owner).getSelectedRow();

	    // No selection gives -1.
	    if(row == -1) return;

	    CommDest dest = (CommDest) ServerBrowser.getServerModel(owner).getValueAt(row, 4);

	    String name = ((ServerName)ServerBrowser.getServerModel(owner).getValueAt(row, 0)).name;
	    int version = ((ServerName)ServerBrowser.getServerModel(owner).getValueAt(row, 0)).version;

	    if(version == 52) owner.joinServer(dest, name, null);

	    // Server without a name
	    else if(name==null || name.length()==0)
		owner.showErrorDialog("Invalid Server: "+dest, "This server refuses to acknowledge your update requests: it is either no longer running or unable to communicate with you due to routing/firewall issues.");

	    else owner.showVersionMismatch(version > 52);
	}

	private final ServerBrowser owner;
    }
