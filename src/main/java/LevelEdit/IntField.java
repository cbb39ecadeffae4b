/*
 * A text field that edits an EntityPart's originY: refresh loads the current value, checkValue
 * parses and bounds the text, and apply stores the parsed result.
 */
package LevelEdit;

class IntField extends ValueField {
    int parsed;
    private final EntityPart item;
    private final LevelEdit editor;
    
    IntField(LevelEdit editor, String text, EntityPart item) {
        super(editor, text);
        this.editor = editor;
        this.item = item;
    }

    public final void refresh() {
        this.setText(String.valueOf(item.originY));
        this.requestFocus();
    }

    /**
     * Accepts -32500 to 32500 inclusive; originY is written in 2 bytes by LevelEntity.writeTo. apply
     * expects a prior true result.
     */
    public final boolean checkValue() {
        try {
            this.parsed = Integer.parseInt(this.getText());
            if (parsed < -32500 || parsed > 32500) {
                throw new Exception();
            }
            return true;
        } catch (Exception e) {
            // On a parse failure or an out-of-range value the field keeps focus, and parsed may
            // still hold the rejected number.
            this.requestFocus();
            return false;
        }
    }

    public final void apply() {
        item.originY = parsed;
    }
}
