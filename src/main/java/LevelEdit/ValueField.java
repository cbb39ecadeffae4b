package LevelEdit;

import javax.swing.JTextField;

/**
 * The ValueField class is a wrapped JTextField with some
 * important additions: the refresh method sets the text according
 * to the current value settings. The apply method applies the
 * checked value.
 * 
 */
abstract class ValueField extends JTextField {
	/**
	 * Stores the Editor and Name.
	 */
	public ValueField(LevelEdit editor, String name) {
		// Sets the field width to 8 columns.
		super(8);
		this.editor = editor;
		this.name = name;
	}
	
	/**
	 * Resets the text of the ValueField according to the selection.
	 */
	public abstract void refresh();
	
	/**
	 * Validates the value.
	 * @return whether the value was successfully validated
	 */
	public abstract boolean checkValue();
	
	/**
	 * Applies the value.
	 */
	public abstract void apply();
	
	/* fields */
	public String name;
	private final LevelEdit editor;
}
