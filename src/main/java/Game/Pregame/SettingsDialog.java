/*
 * Edits the player's stored settings in a dialog whose controls mirror keys in Global. show()
 * copies each value into its control before display, and saveSettings() writes every control back
 * and saves user.cfg. A bordered panel of label and field columns sits on top, then a full-width
 * Assign Keys button, then Apply and Cancel side by side. Button clicks go to
 * SettingsActionListener and window events to SettingsWindowListener, which both use the
 * package-visible fields.
 */
package Game.Pregame;

import Game.Global;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

class SettingsDialog extends JDialog {
	SettingsDialog(final ServerBrowser browser, final Frame owner, final String title,
			final boolean modal) {
		super(owner, title, modal);
		parent = browser;

		// Zero rows means any number of rows in one column. addRow() adds to both panels together,
		// so labels stay aligned with their fields.
		labelPanel = new JPanel(new GridLayout(0, 1));
		fieldPanel = new JPanel(new GridLayout(0, 1));
		nameField = new JTextField(8);
		// The slider clamps values to 40–100, so a stored volume of 20 shows as 40 and is saved as
		// 40 on Apply.
		volumeSlider = new JSlider(40, 100);
		// Graphics is stored as the selected index, 0 to 3 for these four entries.
		graphicsBox = new JComboBox(new String[] { "Bare", "Low", "Normal",
				"Absurd" });
		fullScreenBox = new JCheckBox("Fullscreen");
		filterChatBox = new JCheckBox("Filter Chat");
		portField = new JTextField(8);

		assignKeysButton = new JButton("Assign Keys");
		applyButton = new JButton("Apply");
		cancelButton = new JButton("Cancel");

		actionListener = new SettingsActionListener(this);

		this.addWindowListener(new SettingsWindowListener(this));
		assignKeysButton.addActionListener(actionListener);
		applyButton.addActionListener(actionListener);
		cancelButton.addActionListener(actionListener);
		addRow(nameField, "Name");
		addRow(volumeSlider, "Volume");
		addRow(graphicsBox, "Graphics");
		// The checkboxes carry their own text, so an empty label only keeps this row aligned in
		// the label column.
		addRow(fullScreenBox, "");
		addRow(filterChatBox, "");
		addRow(portField, "Port");

		final JPanel configPanel = new JPanel();
		configPanel.setLayout(new BorderLayout());
		configPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Labels take the center, and so any spare width; fields sit at the trailing edge.
		configPanel.add(labelPanel, BorderLayout.CENTER);
		configPanel.add(fieldPanel, BorderLayout.LINE_END);

		final GridBagLayout gridBag = new GridBagLayout();
		final JPanel settingsPanel = new JPanel();
		final GridBagConstraints constraints = new GridBagConstraints();
		settingsPanel.setLayout(gridBag);
		this.setContentPane(settingsPanel);
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.fill = GridBagConstraints.BOTH;
		// Spanning two cells lets the settings panel and Assign Keys cover both the Apply and the
		// Cancel column.
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		// setConstraints stores a copy, so one constraints object can be changed and reused for
		// each component.
		gridBag.setConstraints(configPanel, constraints);
		settingsPanel.add(configPanel);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.ipadx = 0;
		// ipady adds 10 px of height, and since it is never reset, Apply and Cancel get it too.
		constraints.ipady = 10;
		constraints.gridx = 0;
		constraints.gridy = 1;
		gridBag.setConstraints(assignKeysButton, constraints);
		settingsPanel.add(assignKeysButton);

		constraints.gridwidth = 1;
		// Equal weights of 0.5 split the row width evenly between Apply and Cancel.
		constraints.weightx = 0.5;
		constraints.gridx = 0;
		constraints.gridy = 2;
		gridBag.setConstraints(applyButton, constraints);
		settingsPanel.add(applyButton);
		constraints.gridx = 1;
		constraints.gridy = 2;
		gridBag.setConstraints(cancelButton, constraints);
		settingsPanel.add(cancelButton);
		this.setResizable(false);
		this.pack();
		this.setLocation(ServerBrowser.centeredLocation(this));
	}

	public final void addRow(final JComponent component,
			final String labelText) {
		final JLabel newlabel = new JLabel(labelText);
		newlabel.setLabelFor(component);
		newlabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		labelPanel.add(newlabel);
		fieldPanel.add(component);
	}

	/**
	 * Reloads every control from Global each time the dialog opens, so edits dropped with Cancel
	 * are gone on the next show. super.show() comes last so the fields are filled before the
	 * dialog appears.
	 */
	public final void show() {
		nameField.setText(Global.getString("name"));
		volumeSlider.setValue(Global.getInt("volume"));
		// JComboBox throws IllegalArgumentException for a stored index below -1 or above 3.
		graphicsBox.setSelectedIndex(Global.getInt("graphics"));
		fullScreenBox.setSelected(Global.getBool("fullScreen"));
		filterChatBox.setSelected(Global.getBool("filterChat"));
		portField.setText(Global.getString("port"));
		super.show();
	}

	public final void saveSettings() {
		// Compares before overwriting, so the restart notice appears only when the typed port
		// differs from the stored text, e.g. stored 5000, typed 5001. The new port is saved either
		// way.
		if (!Global.getString("port").equals(portField.getText())) {
			JOptionPane
					.showMessageDialog(
							this,
							"You must restart Altitude before\nyour port change will take effect.");
		}
		Global.setString("name", nameField.getText());
		Global.setInt("volume", volumeSlider.getValue());
		Global.setInt("graphics", graphicsBox.getSelectedIndex());
		Global.setBool("fullScreen", fullScreenBox.isSelected());
		Global.setBool("filterChat", filterChatBox.isSelected());
		Global.setString("port", portField.getText());
		Global.saveSettings("user.cfg");
	}

	static final ServerBrowser getFrame(final SettingsDialog dialog) {
		return dialog.parent;
	}

	JPanel labelPanel;
	JPanel fieldPanel;
	JTextField nameField;
	JSlider volumeSlider;
	JComboBox graphicsBox;
	JCheckBox fullScreenBox;
	JCheckBox filterChatBox;
	JTextField portField;
	JButton assignKeysButton;
	JButton applyButton;
	JButton cancelButton;
	ActionListener actionListener;
	private final ServerBrowser parent;
}
