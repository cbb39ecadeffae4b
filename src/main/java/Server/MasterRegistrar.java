/*
 * Send callback that logs the outcome of registering with the master server list.
 */
package Server;

import Game.Global;

	class MasterRegistrar extends Comm.SendCallback {
		
		final private GameServer server;
		/**
		 * Count of consecutive drops. Starting at 1 makes the first ack log success; the third
		 * drop in a row logs the long failure message, and later drops log nothing.
		 */
		private int attempts;
		
		MasterRegistrar(GameServer server) {
			this.server = server;
			attempts = 1;
		}
		
		public final void onAcked() {
			if(attempts!=0)
				server.logMessage("\n["+Global.currentTimestamp()+"] Successfully registered with master server list.\n");
			attempts = 0;
		}
		
		public final void onDropped() {
			attempts++;
			if(attempts<3)
				server.logMessage("Failed to send update to master server list.");
			else if(attempts==3)
				server.logMessage("\n["+Global.currentTimestamp()+"] Failed to register with master server list.\nThis could mean that the matchmaker server is down, or that this server's connection is firewalled and will not communicate via UDP on port "+server.port+".\n");
		}
	}
