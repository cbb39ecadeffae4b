/*
 * Joins a server typed into the editable recent-servers combo box. The text is stripped of all
 * whitespace and empty input is ignored. A valid address starts a join that uses the address as
 * the server name, and an invalid one opens a dialog explaining the format.
 */
package Game.Pregame;

import Comm.CommDest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerAddressListener implements ActionListener {

	ServerAddressListener(ServerBrowser o) { 
	    owner = o;
	}

	public final void actionPerformed(ActionEvent e) { 
	    // Ignore selection changes of the combo box
	    if( (e.getSource() == ServerBrowser.getRecentServers(owner)) && "comboBoxChanged".equals( e.getActionCommand() ) )
		return;

	    // Squeeze out all white spaces
	    String address = ((String)ServerBrowser.getRecentServers(owner).getEditor().getItem()).replaceAll("\\s+", "");

	    // Avoid multiple joins from same address
	    if( (e.getSource()==ServerBrowser.getRecentServers(owner)) && lastAddress!=null && lastAddress.equals(address)
		&& "comboBoxChanged".equals( e.getActionCommand() )
		)
		return;

	    lastAddress = address;

	    // For example, an entry of only spaces becomes empty after squeezing and is dropped
	    // without a message.
	    if(address.length() == 0)
		return;

	    CommDest dest = new CommDest(address);

	    // CommDest parses the address, and valid() alone decides between joining and showing the
	    // error dialog.
	    if ( dest.valid() ) // GO FOR IT!
		owner.joinServer(dest, address, null);

	    else
		// Explain proper format
		owner.showErrorDialog("Bad Server IP: "+address, "Valid Server IPs are of the form IP:port, where IP can be either an IP-number (ex: 203.0.113.27) or a domain name (ex: gameserver.example), and port is a number in the range 0 to 65535.\nFor example, to connect to the Default server use:\n\n203.0.113.27:47015\n\n   -OR-\n\ngameserver.example:47015");
	}

	/**
	 * Null until the first event that gets past the combo-box check.
	 */
	String lastAddress;

	private final ServerBrowser owner;
    }
