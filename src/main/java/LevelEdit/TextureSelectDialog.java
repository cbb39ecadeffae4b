package LevelEdit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * The dialog shown when selecting a texture.
 * 
 */
class TextureSelectDialog extends JDialog implements ConfirmableDialog {
	/**
	 * Constructs the modal texture selection dialog with a texture list,
	 * a preview and the Select and Cancel buttons.
	 * 
	 * @param editor the editor that receives the selected texture index
	 * @param frame the owner frame of the dialog
	 */
	public TextureSelectDialog(LevelEdit editor, JFrame frame) {
		/* calls the superclass and stores the references */
		super(frame, "Select Texture", true);
		this.editor = editor;
		
		/* initializes the list */
		textureList = new JList();
		textureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		textureList.setCellRenderer(new TextureCellRenderer(editor));
		textureList.addListSelectionListener(new SelectionChangeListener(this));
		
		/* initializes the preview image */
		previewLabel = new JLabel();
		previewLabel.setPreferredSize(new Dimension(90, 90));
		
		/* initializes the buttons */
		JButton select = new JButton("Select");
		JButton cancel = new JButton("Cancel");

		/* adds the button and mouse listeners */
		DialogKeyHandler keys = new DialogKeyHandler(this, cancel);
		ButtonActionListener buttons = new ButtonActionListener(this, select, cancel);
		select.addActionListener(buttons); cancel.addActionListener(buttons);
		select.addKeyListener(keys); cancel.addKeyListener(keys); textureList.addKeyListener(keys);
		textureList.addMouseListener(new DoubleClickHandler(this));

		/* creates the layout */	
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(textureList, BorderLayout.WEST);
		topPanel.add(previewLabel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(select);
		buttonPanel.add(cancel);
		topPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(topPanel);
	}
	
	/**
	 * Sets the texture index to null and shows the dialog.
	 * 
	 * @see JDialog#show
	 */
	public final void show() {
		/* initializes the results */
		editor.lastId = null;
		// Clearing the last file makes the first selection after opening always reload the
		// preview.
		lastFile = null;
		preview = null;
		previewLabel.setIcon(preview);
		
		/* fills the list with an empty entry and the texture keys */
		Object[] strings = new Object[editor.textureRegistry.size() + 1];
		// Slot zero holds a null entry standing for "no texture", so the array is one longer than
		// the texture map.
		int i = 0; strings[i++] = null; 
		for (Iterator iterator = editor.textureRegistry.keySet().iterator(); iterator.hasNext(); ) 
			strings[i++] = iterator.next();
		textureList.setListData(strings);
		pack();
		
		/* shows the dialog */
		editor.positionDialog(editor.canvas, this, editor.lastX + 15, editor.lastY + 15);
		// The dialog is modal, so this call blocks until it is hidden; focus is requested on the
		// list only afterwards.
		super.show();
		textureList.requestFocus();
	}
	
	/** 
	 * Requests focus for the editor after hiding.
	 * 
	 * @see JDialog#hide
	 */
	public final void hide() {
		super.hide();
		// Returns focus to the editor window so its key shortcuts work again after the dialog
		// closes.
		LevelEdit.instance.requestFocus();
	}
	
	/**
	 * Sets the texture index and hides the dialog.
	 */
	public final void confirm() {
		/* calculates the new index */
		if (textureList.getSelectedIndex() >= 0) {
			// The null first entry maps to index 0; with no selection the texture index stays
			// null, which callers read as cancelled.
			Object selected = textureList.getSelectedValue();
			if (selected == null) editor.lastId = new Integer(0);
			else editor.lastId = (Integer) selected;
		}
		
		/* hides the dialog */
		hide();
	}

	/**
	 * Refreshes the preview image.
	 */
	private void refreshPreview() {
		/* calculates the new index */
		if (textureList.getSelectedIndex() >= 0) {
			/* retrieves the file */
			File file = editor.getTextureFile(textureList.getSelectedValue());
			// Reference comparison skips reloading when the same File object is selected again.
			if (file != lastFile) {
				lastFile = file;
				
				/* sets the image */
				if (lastFile == null) preview = null;
				else {
					preview = new ImageIcon(lastFile.getPath());
					// Images wider than 90 pixels are scaled to the 90 by 90 preview width; a
					// height of -1 keeps the aspect ratio, e.g. 180x120 becomes 90x60.
					if (preview != null) 
						if (preview.getIconWidth() > 90) preview = new ImageIcon(preview.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
				}
				previewLabel.setIcon(preview);
			}
		}
	}

	/**
	 * Refreshes the preview image of the given dialog.
	 */
	static final void updatePreview(TextureSelectDialog dialog) {
		// Static entry point so listeners can trigger the private refresh.
		dialog.refreshPreview();
	}

	
	/* fields */
	private ImageIcon preview;
	private File lastFile;
	private JList textureList;
	private JLabel previewLabel;
	private final LevelEdit editor;
}
