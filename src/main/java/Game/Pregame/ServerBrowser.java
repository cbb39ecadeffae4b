package Game.Pregame;

import Comm.Buffer;
import Comm.CommDest;
import Comm.ReliableUdpLink;

import Game.FrameSequence;
import Game.GameConfig;
import Game.GameMain;
import Game.Global;
import Game.ServerEntry;
import Server.GameServer;

import timing.HighResTimer;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Pregame window that lists servers from the matchmaker, pings them and sends join requests. It is
 * also the ActionListener for the three top buttons.
 */
public class ServerBrowser extends JFrame implements ActionListener {

    /** Name of file where recent servers are serialized. */
    public static final String SAVE_FILE_NAME = "RecentServers.ser";

    /** Maximum number of recent servers kept for dropdown menu. */
    public static final int MAX_RECENT_SERVERS = 100;

    /** Host instance for server browser. */
    public final GameMain game;

    /** Table for server browser. */
    private JTable serverTable;

    /** Model for server browser table. */
    private SortableTableModel model;

    /** Refresh server listing from matchmaker. */
    private JButton updateButton;

    /** Opens the home page in a web browser. */
    private JButton homeButton;

    /**
     * Opens the options dialog.
     */
    private JButton optionsButton;

    /** Button for joining a manually entered server address. */
    private JButton manualEntryButton;

    /** Provides for a list of recently joined servers. */
    private JComboBox recentServers;

    /** Dialog shown while joining a server. */
    private ConnectingDialog joiningDialog;

    /** Options dialog. */
    private JDialog optionsDialog;

    /** Current server being joined. */
    private CommDest pendingServer;

    /**
     * Name of the server being joined, shown in the joining dialog.
     */
    private String pendingName;

    /** Server browser will attempt to connect automatically to this address. */
    private String autoConnectAddress;

    /** Packet type of join requests and join acceptance. */
    private static final FrameSequence joinAcceptType = new FrameSequence(13000, false);

    /** Asks the matchmaker for the server list. */
    public static final FrameSequence serverListRequest = new FrameSequence(13001, true);

    /** Signal server for latency check.*/
    private static final FrameSequence pingRequest = new FrameSequence(13002, false);

    /** Creates the server browser window. */
    public ServerBrowser(GameMain paramGameMain) {
        //  Set title.
        super("Altitude: Pregame Manager");

        //  Save references to instances.
        game = paramGameMain;

        //  Create a dialog windows.
        createDialogs();

        //  Handle closing of the window.
        addWindowListener(new DialogCloseListener(this));

        //  Close dialog if the Escape key is pressed.
        EscapeKeyListener escapeKeyListener = new EscapeKeyListener(this);

        //  Create the table and its model.
        Object[] columnNames = ServerEntry.getColumnNames();

        // The column order comes from ServerEntry. Other code reads column 0 as ServerName, column
        // 1 as Ping and column 4 as CommDest, so that order must hold.
        model = new SortableTableModel();
        for (int i = 0; i < columnNames.length; i++)
            model.addColumn(columnNames[i]);
        serverTable = new JTable(model);
        model.installSortListener(serverTable);
        // The columns already exist from the model. Turning this off keeps the widths set below
        // when the model changes.
        serverTable.setAutoCreateColumnsFromModel(false);
        serverTable.setRowSelectionAllowed(true);
        serverTable.setColumnSelectionAllowed(false);
        serverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serverTable.getTableHeader().setReorderingAllowed(false);

        //  Assign cell renderers for table columns.
        serverTable.setDefaultRenderer(ServerName.class, new ServerNameRenderer());
        serverTable.setDefaultRenderer(PlayerCount.class, new PlayerCountRenderer());
        serverTable.setDefaultRenderer(Ping.class, new PingRenderer());
        serverTable.setDefaultRenderer(Lock.class, new LockRenderer());
        serverTable.setDefaultRenderer(Map.class, new MapCellRenderer());

        //  Assign column width bounds.
        setColumnWidths(1, 25, 55, 55);
        setColumnWidths(2, 45, 65, 65);
        setColumnWidths(3, 25, 9999, 100);
        setColumnWidths(4, 5, 9999, 150);
        setColumnWidths(5, 5, 35, 35);

        //  Add listener that joins server if it is double-clicked.
        serverTable.addMouseListener(new DoubleClickJoinListener(this));

        //  Listen for selection changes.
        serverTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));

        //  Configure action for enter key.
        serverTable.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "joinServer");
        // The name "joinServer" links the Enter key stroke above to this action.
        serverTable.getActionMap().put("joinServer",
                new JoinServerAction(this, "joinServer"));

        //  Create a scroll pane that contains the server browser table.
        JScrollPane tableScrollPane = new JScrollPane(serverTable);

        //  Create the top row of buttons.
        updateButton = new JButton("Update Server List");
        homeButton = new JButton("Home Page");
        optionsButton = new JButton("Options");

        updateButton.addActionListener(this);
        homeButton.addActionListener(this);
        optionsButton.addActionListener(this);

        //  Create button for entering server addresses manually.
        manualEntryButton = new JButton("Manual Server IP Entry");
        // Listeners are added to the loaded box, so it must be created first.
        recentServers = loadRecentServers();
        recentServers.setEditable(true);
        ServerAddressListener serverAddressListener =
                new ServerAddressListener(this);
        manualEntryButton.addActionListener(serverAddressListener);
        recentServers.addActionListener(serverAddressListener);

        //  Use GridBagLayout.
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        setContentPane(panel);

        //  Use constraints for adding components to panel.
        GridBagConstraints constraints = new GridBagConstraints();
        int nRow = 0;

        //  Add refresh button.
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = nRow;
        constraints.weightx = .33;
        constraints.weighty = 0;
        constraints.ipadx = 0;
        constraints.ipady = 10;
        layout.setConstraints(updateButton, constraints);
        panel.add(updateButton);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = nRow;
        constraints.weightx = .33;
        constraints.weighty = 0;
        constraints.ipadx = 0;
        constraints.ipady = 10;
        layout.setConstraints(homeButton, constraints);
        panel.add(homeButton);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridx = 2;
        // nRow++ ends the first row, so the next component goes on the line below.
        constraints.gridy = nRow++;
        constraints.weightx = .33;
        constraints.weighty = 0;
        constraints.ipadx = 0;
        constraints.ipady = 10;
        layout.setConstraints(optionsButton, constraints);
        panel.add(optionsButton);

        //  Add table scroll pane.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 3;
        constraints.gridx = 0;
        constraints.gridy = nRow++;
        constraints.weightx = 1;
        // Only the table has vertical weight, so it takes all the extra height.
        constraints.weighty = 1;
        constraints.ipadx = 0;
        constraints.ipady = 0;
        layout.setConstraints(tableScrollPane, constraints);
        panel.add(tableScrollPane);

        //  Add manual IP entry button and recent servers dropdown.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = nRow;
        constraints.weightx = .33;
        constraints.weighty = 0;
        constraints.ipadx = 0;
        constraints.ipady = 2;
        layout.setConstraints(manualEntryButton, constraints);
        panel.add(manualEntryButton);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 2;
        constraints.gridx = 1;
        constraints.gridy = nRow++;
        constraints.weightx = .66;
        constraints.weighty = 0;
        constraints.ipadx = 0;
        constraints.ipady = 2;
        layout.setConstraints(recentServers, constraints);
        panel.add(recentServers);

        //  Add Escape key to all Swing components that can be focused.
        addKeyListener(escapeKeyListener);
        serverTable.addKeyListener(escapeKeyListener);
        tableScrollPane.addKeyListener(escapeKeyListener);
        updateButton.addKeyListener(escapeKeyListener);
        homeButton.addKeyListener(escapeKeyListener);
        optionsButton.addKeyListener(escapeKeyListener);
        recentServers.addKeyListener(escapeKeyListener);
        manualEntryButton.addKeyListener(escapeKeyListener);

        //  Add Escape key handler to the editor combo box.
        recentServers.getEditor().getEditorComponent().addKeyListener(new PopupEscapeListener(this));

        //  Notify the game window, if one exists, that the browser is open.
        if (game.getWindow() != null) {
            game.getWindow().hideWindow();
        }

        //  Set window size.
        setSize(800, 600);

        //  Center window location.
        setLocation(centeredLocation(this));

        //  Show window.
        setVisible(true);
    }

    // ************************************************************************
    // Public methods.
    // ************************************************************************

    //-------------------------------------------------------------------------
    //	getAutoConnectAddress
    //-------------------------------------------------------------------------

    /**
     * Returns the address specified for automatic connection, if any.
     *
     * @return address specified for automatic connection
     */
    public final String getAutoConnectAddress() {
        return autoConnectAddress;
    }

    //-------------------------------------------------------------------------
    //	setAutoConnectAddress
    //-------------------------------------------------------------------------

    /**
     * Sets the specified address as an address that should be connected to automatically.
     *
     * @param paramString address to connect to
     */
    public final void setAutoConnectAddress(String paramString) {
        //  Set address for autoconnection.
        this.autoConnectAddress = paramString;

        //  Join the address if one is set, otherwise request the server list.
        if (this.autoConnectAddress != null) {
            System.out.println("Autoconnecting to " + this.autoConnectAddress + "...");

            //  Use invoke later to guarantee evaluation order.
            SwingUtilities.invokeLater(new ServerJoinTask(this));
        } else {
            // A null address means no auto-connect, so the normal server list is fetched.
            requestList();
        }
    }

    // ************************************************************************
    // Public static methods.
    // ************************************************************************

    //-------------------------------------------------------------------------
    //	centeredLocation
    //-------------------------------------------------------------------------

    /**
     * Returns the screen location at which the passed window should be positioned to be centered.
     *
     * @param component passed window
     * @return point designating centered location
     */
    public static final Point centeredLocation(Component component) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen and an 800x600 window, the result is (560, 240). The component
        // must already be sized, and one larger than the screen gets negative coordinates.
        int x = (d.width - component.getWidth()) / 2;
        int y = (d.height - component.getHeight()) / 2;
        return new Point(x, y);
    }

    //-------------------------------------------------------------------------
    //	createDialogs
    //-------------------------------------------------------------------------

    /** Creates dialogs used by client. */
    public final void createDialogs() {
        //  Create action for closing message dialog.
        CancelButtonListener cancelButtonListener = new CancelButtonListener(this);

        //  Create a connection attempt message dialog.
        joiningDialog = new MessageDialog(this, this, "Joining Game...", true, cancelButtonListener);

        //  Create options dialog.
        optionsDialog = new SettingsDialog(this, this, "Options", true);
    }

    //-------------------------------------------------------------------------
    //	setColumnWidths
    //-------------------------------------------------------------------------

    /**
     * Sets the min, max, and preferred width of the specified column.
     *
     * @param column	column to set width for
     * @param minWidth	minimum width
     * @param maxWidth	maximum width
     * @param preferredWidth	preferred width
     */
    public final void setColumnWidths(int column, int minWidth, int maxWidth, int preferredWidth) {
        //  Get column to set bounds for.
        TableColumn tableColumn = serverTable.getColumnModel().getColumn(column);

        //  Assign width bounds.
        tableColumn.setMinWidth(minWidth);
        // setPreferredWidth clamps to the min and max widths, so it is set last.
        tableColumn.setMaxWidth(maxWidth);
        tableColumn.setPreferredWidth(preferredWidth);
    }

    //-------------------------------------------------------------------------
    //	actionPerformed
    //-------------------------------------------------------------------------

    /**
     * Invoked by Swing to handle actions within the interface.
     *
     * @param paramActionEvent event that occurred
     */
    public final void actionPerformed(ActionEvent paramActionEvent) {
        //  Invoke retrieval of server list if refresh button is selected.
        if (paramActionEvent.getSource() == updateButton) {
            requestList();
        }

        //  Open web browser window if home button is selected.
        if (paramActionEvent.getSource() == homeButton) {
            try {
                // A failure to open the browser is only logged.
                BrowserLauncher.openURL("http://www.homepage.example/");
            } catch (Exception e) {
                System.err.println("[pregame] Failed to launch browser window.");
                e.printStackTrace();
            }
        }

        //  Show options dialog if it is selected.
        if (paramActionEvent.getSource() == optionsButton) {
            optionsDialog.show();
        }
    }

    //-------------------------------------------------------------------------
    //	hasSelectedServer
    //-------------------------------------------------------------------------

    /**
     * Returns true if the table has a server selected.
     *
     * @return true if the table has a server selected
     */
    public final boolean hasSelectedServer() {
        return serverTable.getSelectedRow() != -1;
    }

    //-------------------------------------------------------------------------
    //	joinServer
    //-------------------------------------------------------------------------

    /**
     * Joins the specified server, if possible.
     *
     * @param dest
     *               address of server
     * @param name
     *               name shown in the joining dialog
     * @param password
     *               password appended to the request, or null
     */
    public final void joinServer(CommDest dest, String name, String password) {
        String hostname = null;
        try {
            //  Format address for the recent servers list.
            hostname = dest.toString();
        } catch (Exception e) {
            //  Invalid address specified.
            e.printStackTrace();
            // An address that cannot be formatted stops the join before the recent list is
            // changed.
            return;
        }

        //  If selected server already in list, remove it.
        recentServers.removeItem(hostname);

        //  Add latest selected server to top of list.
        recentServers.insertItemAt(hostname, 0);

        //  Trim the list if it is above maximum desired size.
        while (recentServers.getItemCount() > MAX_RECENT_SERVERS) {
            // Always removes at index 100, dropping the oldest entries until 100 remain.
            recentServers.removeItemAt(MAX_RECENT_SERVERS);
        }

        //  Make selected server the selected item.
        recentServers.setSelectedItem(hostname);

        //  Construct join request to send to server.
        pendingServer = dest;
        pendingName = name;
        final String displayName = pendingName;
        Buffer payload = Global.encodePacket(joinAcceptType);
        // 52 is the same value JoinServerAction requires of a server's version.
        payload.putLongOffset(52L, 2);

        //  Encode the name of the local player.
        byte nameLen = (byte) Math.min(GameServer.NAME_LENGTH_LIMIT, Global.getString("name").length());
        // The name is cut to GameServer.NAME_LENGTH_LIMIT characters. Its length is sent as one
        // byte ahead of the padded name.
        payload.putByte(nameLen);
        payload.putPaddedString(Global.getString("name"), nameLen);

        //  Append the optional string, if given.
        if (password != null) {
            // When given, the password follows the name. Nothing is written for null.
            payload.putString(password);
        }
        //  Send the join request on a separate thread.
        JoinRetryTask joinRetryTask = new JoinRetryTask(this,
                pendingServer, payload, displayName);
        // Sending runs on its own thread because the modal show() below blocks this one.
        new Thread(joinRetryTask).start();

        //  Set the dialog text.
        joiningDialog.setLines(new Object[]{"Joining: " + displayName, "Connecting to " + dest});

        //  Show dialog.
        try {
            if (!joiningDialog.isShowing()) {
                // The dialog is modal, so show() blocks here until the dialog is hidden.
                // pendingServer is cleared only after that, and join replies are matched against
                // it in the meantime.
                joiningDialog.show();
            }
        } catch (Exception iss) {
            // Any exception from show() is printed and ignored, and the pending server is still
            // cleared below.
            System.err.println("evb-iss-error(ignore)");
        }

        //  Server no longer pending a connection.
        pendingServer = null;
    }

    //-------------------------------------------------------------------------
    //	requestList
    //-------------------------------------------------------------------------

    /** Requests a list of servers from the matchmaker. */
    public final void requestList() {
        //  Remove all table items.
        model.clearRows();

        //  Ask the matchmaker for the server list.
        game.sendFormatted(GameConfig.serverComm, serverListRequest, Global.encodePacket(serverListRequest));
    }

    //-------------------------------------------------------------------------
    //	refreshAll
    //-------------------------------------------------------------------------

    /** Refreshes all of the server entries in the table. */
    public final void refreshAll() {
        //  Iterate over each row.
        int rowCount = model.getRows().size();
        for (int nRow = 0; nRow < rowCount; nRow++) {
            refreshRow(nRow);
        }
    }

    //-------------------------------------------------------------------------
    //	handlePacket
    //-------------------------------------------------------------------------

    /**
     * Handles incoming packets for the server browser.
     *
     * @param paramCommDest source of packet
     * @param paramBuffer   bytes in packet
     */
    public final void handlePacket(CommDest paramCommDest, Buffer paramBuffer) {
        //  Determine packet type and handle accordingly.
        final int packetId = paramBuffer.getIntSized(2);
        // The packet id is read first, and each case reads the rest of the buffer after it.
        int rowIndex = -1;
        switch (packetId) {
            //  Server list.
            case 13001:
                //  Extract server list order code.
                int code = paramBuffer.getIntOffset(1);
                // Code 1 starts a fresh list and code 0 triggers the empty check below. Other
                // codes only append.
                if (code == 1) {
                    model.clearRows();
                }
                //  Append each server that has been send over the link.
                while (paramBuffer.remaining() >= CommDest.getByteCount()) {
                    // Addresses are read while a whole one remains, so a shorter tail is ignored.
                    // pingServer then records the send time and shows 9999 until a reply arrives.
                    ServerEntry serverEntry = new ServerEntry(CommDest.fromBytes(paramBuffer),
                            "", "", 0, 0, false, 0L);

                    //  Add entry to list and ping it.
                    final Object[] serverInfo = serverEntry.getRowValues(9999);
                    model.addRow(serverInfo);
                    pingServer(serverInfo);
                }

                //  If there are no servers listed, log it; otherwise focus the table.
                if (code == 0) {
                    if (model.countRows() == 0) {
                        System.out.println("Matchmaker is live but there are no servers online!");
                    } else {
                        serverTable.requestFocus();
                    }
                }
                break;

            //  Join accepted.
            case 13000:
                //  If the packet comes from the pending server, leave the browser and start the session.
                if (pendingServer != null && paramCommDest.equals(pendingServer)) {
                    //  Saved on the event thread: writing the combo box takes its UI off meanwhile.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            saveRecentServers();
                        }
                    });
                    // The dialog is hidden before the browser, which lets the modal show() in
                    // joinServer return. dispose() and gc come only after the session has started.
                    joiningDialog.hide();
                    setVisible(false);
                    // The game window is rebuilt with the current fullScreen setting before the
                    // session starts.
                    game.getWindow().rebuild(Global.getBool("fullScreen"));
                    game.startSession(paramCommDest, paramBuffer);
                    dispose();
                    System.gc();
                }
                break;

            //  Join rejected.
            case 12999:
                //  Only handle replies from the pending server.
                if (pendingServer != null && paramCommDest.equals(pendingServer)) {
                    //  Hand the message from the server to the UI thread.
                    SwingUtilities.invokeLater(new JoinResponseTask(this, paramBuffer.getRemainingString()));
                }
                break;

            //  Ping reply.
            case 13002:
                //  Find appropriate ping entry.
                rowIndex = findRow(paramCommDest);

                // Replies from addresses not in the table are ignored.
                if (rowIndex != -1) {
                    //  Pull data from table about the server to ping.
                    final Ping ping = (Ping) model.getRow(rowIndex).get(1);
                    final long sentAt = ping.sentAt;
                    if (sentAt == 0) {
                        // With no send time recorded, the round trip cannot be measured, so the
                        // reply is dropped.
                        return;
                    }

                    //  Try to get the server info from the buffer.
                    try {
                        ServerEntry serverEntry = new ServerEntry(paramCommDest, paramBuffer);
                        // The round trip is now minus sentAt: a ping sent at 1000 ms and answered
                        // at 1085 ms gives 85. The whole row is replaced with fresh values.
                        model.setRow(rowIndex, serverEntry.getRowValues(
                                (int) (HighResTimer.elapsedMillis() - sentAt)));
                    } catch (Exception e) {
                        //  Invalid server, remove it.
                        model.deleteRow(rowIndex);
                    }
                }
                break;

            default:
                //  Unknown packet type.
                System.out.println("Pregame manager received unprocessable packet type " + packetId);
                ReliableUdpLink.setSendFailed();
        }
    }

    //-------------------------------------------------------------------------
    //	findRow
    //-------------------------------------------------------------------------

    /**
     * Finds the row for the specified server address.
     *
     * @param paramCommDest searched address
     * @return row index where the server resides, or -1 if it is not found
     */
    public final int findRow(CommDest paramCommDest) {
        //  Iterate over each row.
        int rowCount = model.getRows().size();
        for (int nRow = 0; nRow < rowCount; nRow++) {
            //  Return current row if address matches.
            if (((CommDest) model.getRow(nRow).get(4)).equals(paramCommDest)) {
                return nRow;
            }
        }

        //  If server was not found, return -1 row index.
        return -1;
    }

    //-------------------------------------------------------------------------
    //	pingServer
    //-------------------------------------------------------------------------

    /**
     * Sends a ping message to the server of the specified row values.
     *
     * @param rowValues values of the row to ping
     */
    public final void pingServer(Object[] rowValues) {
        final Ping ping = (Ping) rowValues[1];
        final CommDest commDest = (CommDest) rowValues[4];
        // The send time and 9999 are stored in the row's own Ping, so the table shows 9999 until
        // the reply replaces the row.
        ping.sentAt = (long) HighResTimer.elapsedMillis();
        ping.millis = 9999;
        game.sendFormatted(commDest, pingRequest, Global.encodePacket(pingRequest));
    }

    //-------------------------------------------------------------------------
    //	refreshRow
    //-------------------------------------------------------------------------

    /**
     * Refreshes the entry at the specified row.
     *
     * @param row index of row to refresh
     */
    public final void refreshRow(int row) {
        //  Row must be a valid index within the model.
        if (row >= model.countRows()) {
            return;
        }

        //  Ping the server.
        pingServer(model.getRow(row).toArray());

        //  Mark the entry as being updated.
        model.fireTableRowsUpdated(row, row);
    }

    //-------------------------------------------------------------------------
    //	showErrorDialog
    //-------------------------------------------------------------------------

    /**
     * Displays an error dialog.
     *
     * @param title title of dialog
     * @param message text to display in dialog
     */
    public final void showErrorDialog(String title, String message) {
        //  Show an error message.
        JTextArea errorText = new JTextArea(message);
        errorText.setEditable(false);
        errorText.setLineWrap(true);
        errorText.setWrapStyleWord(true);
        // The text wraps at word boundaries within a fixed 300x200 area.
        errorText.setPreferredSize(new Dimension(300, 200));
        JOptionPane.showMessageDialog(this,
                errorText,
                title,
                JOptionPane.INFORMATION_MESSAGE);
    }

    //-------------------------------------------------------------------------
    //	showVersionMismatch
    //-------------------------------------------------------------------------

    /**
     * Displays a dialog indicating that the client or the server is outdated.
     *
     * @param clientOutdated true if client is outdated, false if server is outdated
     */
    public final void showVersionMismatch(boolean clientOutdated) {
        //  Inform local player whether he has to fix the outdated client or there's nothing to be done.
        if (clientOutdated) {
            // Only an outdated client ends the game after the message. The other case returns to
            // the table.
            JOptionPane.showMessageDialog(this,
                    "You cannot join that server because your\n" +
                            "client is out of date.  Relaunch Altitude\n" +
                            "to obtain the latest patch.",
                    "Version Mismatch",
                    JOptionPane.ERROR_MESSAGE);

            //  Save recent servers browsed and quit.
            closeBrowser();
        } else {
            JOptionPane.showMessageDialog(this,
                    "You cannot join that server because it is\n" +
                            "running an outdated version of Altitude.",
                    "Version Mismatch",
                    JOptionPane.ERROR_MESSAGE);

            //  Return focus to the server table.
            serverTable.requestFocus();
        }
    }

    //-------------------------------------------------------------------------
    //	loadRecentServers
    //-------------------------------------------------------------------------

    /**
     * Loads the combo box from a serialized file.
     *
     * @return recent servers recorded to file, or empty menu if no file exists
     */
    public final JComboBox loadRecentServers() {
        //  If file does not exist, return an empty combo box.
        File recentServersFile = new File(SAVE_FILE_NAME);
        if (!recentServersFile.exists()) {
            // With no saved file yet, the list starts empty.
            return new JComboBox();
        }

        //  Restore combo box from file.
        try {
            FileInputStream fileInputStream = new FileInputStream(recentServersFile);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                JComboBox savedBox = (JComboBox) objectInputStream.readObject();
                // The file holds a whole serialized JComboBox. Only its model is reused, in a new
                // box.
                return new JComboBox(savedBox.getModel());
            } finally {
                //  Closed also when the file cannot be read.
                fileInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or class failure leaves the list empty rather than stopping startup.
            return new JComboBox();
        }
    }

    //-------------------------------------------------------------------------
    //	saveRecentServers
    //-------------------------------------------------------------------------

    /** Save the combo box state to a serialized file. */
    public final void saveRecentServers() {
        //  Do nothing if combo box does not exist.
        if (recentServers == null) {
            return;
        }

        //  Serialize the recent servers combo box to a file.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(SAVE_FILE_NAME);
            try {
                ObjectOutput objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // The whole combo box is written, which is the object type loadRecentServers
                // expects.
                objectOutputStream.writeObject(recentServers);
                // Closing the object stream flushes its buffered data. The second close in finally
                // has no further effect.
                objectOutputStream.close();
            } finally {
                //  Closed also when writing fails.
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // Only IOException is caught here. A failed save is printed and the caller continues.
            e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------
    //	closeBrowser
    //-------------------------------------------------------------------------

    /**
     * Saves the recent servers and quits the game.
     */
    public final void closeBrowser() {
        //  Save recent servers browsed and quit.
        saveRecentServers();
        // The list is saved before quitting, so the latest join is kept.
        game.quit();
    }

    // ************************************************************************
    // Static methods.
    // ************************************************************************

    //-------------------------------------------------------------------------
    //	getServerTable
    //-------------------------------------------------------------------------

    /**
     * Returns the server table for the specified server browser.
     *
     * @param paramServerBrowser server browser to get table from
     * @return server table for the specified server browser
     */
    static final JTable getServerTable(ServerBrowser paramServerBrowser) {
        // These static accessors give the package's listener classes access to private fields.
        return paramServerBrowser.serverTable;
    }

    //-------------------------------------------------------------------------
    //	getServerModel
    //-------------------------------------------------------------------------

    /**
     * Returns the server model for the specified server browser.
     *
     * @param paramServerBrowser server browser to get model from
     * @return the server model for the specified server browser
     */
    static final SortableTableModel getServerModel(ServerBrowser paramServerBrowser) {
        return paramServerBrowser.model;
    }

    //-------------------------------------------------------------------------
    //	getRecentServers
    //-------------------------------------------------------------------------

    /**
     * Returns a list of recently joined servers.
     *
     * @param paramServerBrowser server browser to get the recent servers list from
     * @return a list of recently joined servers
     */
    static final JComboBox getRecentServers(ServerBrowser paramServerBrowser) {
        return paramServerBrowser.recentServers;
    }

    //-------------------------------------------------------------------------
    //	getJoiningDialog
    //-------------------------------------------------------------------------

    /**
     * Returns the dialog for when a client is attempting to join a server.
     *
     * @param paramServerBrowser server browser to get the joined dialog from
     * @return the dialog for when a client is attempting to join a server
     */
    static final ConnectingDialog getJoiningDialog(ServerBrowser paramServerBrowser) {
        return paramServerBrowser.joiningDialog;
    }

    //-------------------------------------------------------------------------
    //	getJoinAcceptType
    //-------------------------------------------------------------------------

    /**  Returns the join packet type.
     *
     * @return frame sequence of the join packet
     */
    static final FrameSequence getJoinAcceptType() {
        return joinAcceptType;
    }

    //-------------------------------------------------------------------------
    //	getPendingServer
    //-------------------------------------------------------------------------

    /**
     * Returns the current pending server for the server browser.
     *
     * @param paramServerBrowser server browser to get pending server from
     * @return the current pending server for the server browser
     */
    static final CommDest getPendingServer(ServerBrowser paramServerBrowser) {
        return paramServerBrowser.pendingServer;
    }

    //-------------------------------------------------------------------------
    //	setPendingServer
    //-------------------------------------------------------------------------

    /**
     * Sets the current pending server for the server browser.
     *
     * @param paramServerBrowser server browser to set pending server within
     * @param paramCommDest address of the pending server
     * @return the address that was set
     */
    static final CommDest setPendingServer(ServerBrowser paramServerBrowser, CommDest paramCommDest) {
        paramServerBrowser.pendingServer = paramCommDest;
        // Returns the argument so the call can be used as a value.
        return paramCommDest;
    }

    //-------------------------------------------------------------------------
    //	getPendingName
    //-------------------------------------------------------------------------

    /**
     * Returns the name of the server being joined.
     *
     * @param paramServerBrowser
     *               server browser to get pending name from
     * @return the name of the server being joined
     */
    static final String getPendingName(ServerBrowser paramServerBrowser) {
        return paramServerBrowser.pendingName;
    }


}
