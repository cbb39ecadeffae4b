package LevelEdit;

/**
 * A ValueField for the double value of an entity,
 * limited to the range from -5 to 5.
 * 
 */
class DoubleValueField extends ValueField {
	/**
	 * Simple constructor. Stores the entity.
	 */
	DoubleValueField(LevelEdit editor, String name, LevelEntity entity) {
		super(editor, name);
		this.editor = editor;
		this.entity = entity;
	}
	
	/**
	 * Calculates the initial text and focuses this field.
	 */
	public final void refresh() {
		setText(String.valueOf(entity.drag));
		requestFocus();
	}
	
	/**
	 * Parses the value and reverts focus if neccessary.
	 * @return whether the value was successfully validated
	 */
	public final boolean checkValue() {
		try {
			// The parsed value is kept for apply, which must only run after this returned true.
			value = Double.parseDouble(getText());
			// Values outside -5 to 5 are rejected like unparsable text, so both paths return false
			// and refocus the field.
			if (value < -5 || value > 5) throw new Exception();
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
		entity.drag = value;
	}
	
	/* fields */
	double value;
	private final LevelEntity entity;
	private final LevelEdit editor;
}
