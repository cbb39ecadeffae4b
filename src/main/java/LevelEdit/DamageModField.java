package LevelEdit;

/**
 * A ValueField for the damage modifier of an entity,
 * limited to the range from 0 to 1000.
 * 
 */
class DamageModField extends ValueField {
	/**
	 * Simple constructor. Stores the entity.
	 */
	DamageModField(LevelEdit editor, String name, LevelEntity entity) {
		super(editor, name);
		this.editor = editor;
		this.entity = entity;
	}
	
	/**
	 * Calculates the initial text and focuses this field.
	 */
	public final void refresh() {
		// Starts from the entity's current damageFactor.
		setText(String.valueOf(entity.damageFactor));
		requestFocus();
	}
	
	/**
	 * Parses the value and reverts focus if neccessary.
	 * @return whether the value was successfully validated
	 */
	public final boolean checkValue() {
		try {
			// The value is stored in thousandths in 3 signed bytes, which 0 to 1000 fits.
			value = Double.parseDouble(getText());
			// Both bounds are accepted; 1000.5 or -0.1 are rejected.
			if (value < 0 || value > 1000) throw new Exception();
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
		// Writes the last parsed value, so it must follow a true checkValue; a rejected value such
		// as 2000 is also kept in value.
		entity.damageFactor = value;
	}
	
	/* fields */
	double value;
	private final LevelEntity entity;
	private final LevelEdit editor;
}
