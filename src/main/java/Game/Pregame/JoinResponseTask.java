/*
 * Handles a server's reply to a join attempt. It always hides the joining dialog first. On ?pass
 * it asks for a password and retries the same pending server. On !old or !new it reports a version
 * mismatch. Any other reply is shown as an error after the pending server is cleared.
 */
package Game.Pregame;

import javax.swing.JOptionPane;

import Server.GameTime;

class JoinResponseTask implements Runnable {

	JoinResponseTask(ServerBrowser owner, String response) {
	    this.owner = owner;
	    this.response = response;
	}

	public final void run() {
	    ServerBrowser.getJoiningDialog(owner).hide();

	    // If server is password protected
	    if(response.equals("?pass")) {
		// The pending server and name are still set here, so the retry can reuse them. A cancelled
		// dialog gives null and an empty entry is skipped, so neither one retries.
		Object o = JOptionPane.showInputDialog(owner.getContentPane(), "Input Password", ServerBrowser.getPendingName(owner) + " is password protected", JOptionPane.PLAIN_MESSAGE, null, null, "");

		if(o != null) {
		    String password = (String) o;

		    if(password.length() > 0)
			// Retry with password
			owner.joinServer(ServerBrowser.getPendingServer(owner), ServerBrowser.getPendingName(owner), password);
		}
	    }
	    
	    // Unique case for old client version
	    else if(response.equals("!old")) owner.showVersionMismatch(false);
	    
	    // Unique case for new client version
	    else if(response.equals("!new")) owner.showVersionMismatch(true);

	    else {
		// A !ban reply carries the ban length in seconds after the prefix. For example, !ban3600
		// becomes 3600000 ms before it is formatted.
		String message = response;

		// If warning is a ban notice
		if(message.startsWith("!ban"))
		    message = "You are banned from this server for the next " + GameTime.formatMillis(1000L*Long.parseLong(message.substring("!ban".length(), message.length())));

		// Display error
		ServerBrowser.setPendingServer(owner, null);
		JOptionPane.showMessageDialog(owner, message, "Failed to join " + ServerBrowser.getPendingName(owner), JOptionPane.ERROR_MESSAGE );
		// Restore focus
		ServerBrowser.getServerTable(owner).requestFocus();
	    }
	}

	private final String response;
	private final ServerBrowser owner;
    }
