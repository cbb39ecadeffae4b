/*
 * A text field that edits an EntityPart's scale, in the same refresh, checkValue, apply order as
 * the other value fields; apply writes whatever the last check parsed.
 */
package LevelEdit;

class DoubleField extends ValueField {
    double parsed;
    private final EntityPart item;
    private final LevelEdit editor;

    DoubleField(LevelEdit editor, String text, EntityPart item) {
        super(editor, text);
        this.editor = editor;
        this.item = item;
    }

    public final void refresh() {
        this.setText(String.valueOf(item.scale));
        this.requestFocus();
    }

    public final boolean checkValue() {
        try {
            this.parsed =  Double.parseDouble(this.getText());
            // Accepts 0.001 to 1000 inclusive; writeTo stores scale in thousandths, so the minimum
            // is stored as 1.
            if (parsed < 0.001 || parsed > 1000) {
                throw new Exception();
            }
            return true;
        } catch (Exception e) {
            this.requestFocus();
            return false;
        }
    }

    public final void apply() {
        item.scale = parsed;
    }
}
