package LevelEdit;

/**
 * A ValueField for an integer value of the display settings,
 * limited to the range from -32500 to 32500.
 */
class IntValueField extends ValueField {
	/**
	 * Simple constructor. Stores the settings.
	 */
	IntValueField(LevelEdit editor, String name, EntityPart settings) {
		super(editor, name);
		this.editor = editor;
		this.settings = settings;
	}
	
	/**
	 * Calculates the initial text and focuses this field.
	 */
	public final void refresh() {
		setText(String.valueOf(settings.originX));
		requestFocus();
	}
	
	/**
	 * Parses the value and reverts focus if neccessary.
	 * @return whether the value was successfully validated
	 */
	public final boolean checkValue() {
		try {
			// The parsed value is cached for apply, which assumes a successful check.
			value = Integer.parseInt(getText());
			// Values outside -32500 to 32500 are rejected, as is text that is not an int.
			if (value < -32500 || value > 32500) throw new Exception();
			return true;
		} catch (Exception exception) {
			requestFocus();
			return false;
		}
	}
	
	/**
	 * Applies the value.
	 */
	public final void apply() {
		settings.originX = value;
	}
	
	/* fields */
	int value;
	private final EntityPart settings;
	private final LevelEdit editor;
}
