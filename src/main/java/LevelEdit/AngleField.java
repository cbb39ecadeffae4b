/*
 * A text field that edits an EntityPart's angle: refresh shows the current value, checkValue
 * parses and range-checks the text into parsed, and apply copies parsed onto the part, so apply
 * relies on an earlier check that returned true.
 */
package LevelEdit;

class AngleField extends ValueField {
    int parsed;
    private final EntityPart item;
    private final LevelEdit editor;
    
    AngleField(LevelEdit editor, String text, EntityPart item) {
        super(editor, text);
        this.editor = editor;
        this.item = item;
    }

    public final void refresh() {
        this.setText(String.valueOf(item.angle));
        this.requestFocus();
    }

    public final boolean checkValue() {
        try {
            this.parsed = Integer.parseInt(this.getText());
            if (parsed < -360 || parsed > 360) {
                throw new Exception();
            }
            return true;
        } catch (Exception e) {
            this.requestFocus();
            return false;
        }
    }

    public final void apply() {
        item.angle = parsed;
    }
}
