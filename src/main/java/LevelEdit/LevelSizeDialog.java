/*
 * Arranges a caller-built label panel, field panel and two buttons into a level-size dialog. The
 * dialog does not read its fields back and does not wire the buttons itself. A grid bag places the
 * label and field panels, side by side, across two columns on the first row, with the apply and
 * cancel buttons sharing the second row. Each time show runs it refills the two fields from the
 * editor's current level width and height, then packs and centres the dialog on the editor window
 * before displaying it.
 */
package LevelEdit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LevelSizeDialog extends JDialog
{
    // Fields ==========================================================================================================
    private final JPanel      labelPanel;
    private final JPanel      fieldPanel;
    private final JButton     applyButton;
    private final JButton     cancelButton;
    private final JTextField  widthField;
    private final JTextField  heightField;
    private final LevelEdit editor;

    /**
     * Every component comes from the caller and is only stored and laid out here, so the caller
     * keeps its own references to read the fields and handle the buttons.
     */
    LevelSizeDialog(final LevelEdit editor,
                    final Frame       frame,
                    final String      title,
                    final boolean     isModal,
                    final JPanel      labelPanel,
                    final JPanel      fieldPanel,
                    final JButton     applyButton,
                    final JButton     cancelButton,
                    final JTextField  widthField,
                    final JTextField  heightField)
    {
        super(frame, title, isModal);
        this.editor       = editor;
        this.labelPanel   = labelPanel;
        this.fieldPanel   = fieldPanel;
        this.applyButton  = applyButton;
        this.cancelButton = cancelButton;
        this.widthField   = widthField;
        this.heightField  = heightField;

        // Content Panel ===============================================================================================
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(this.labelPanel, BorderLayout.CENTER);
        // AFTER_LINE_ENDS places the fields after the labels in the line direction, which is to
        // their right in left-to-right layouts.
        p.add(this.fieldPanel, BorderLayout.AFTER_LINE_ENDS);

        GridBagLayout g = new GridBagLayout();
        JPanel q = new JPanel();
        GridBagConstraints c = new GridBagConstraints();
        q.setLayout(g);
        // q, not p, becomes the content pane; p is added into q as its first grid cell.
        setContentPane(q);

        // Content Panel ===============================================================================================
        c.insets = new Insets(5, 5, 5, 5);
        // fill BOTH with weights of 1 gives the panel all spare space, and gridwidth 2 spans both
        // button columns.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 0;
        // setConstraints stores a copy of c, so reusing and changing c for the buttons does not
        // alter this panel's constraints.
        g.setConstraints(p, c);
        q.add(p);

        // Buttons =====================================================================================================
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0.0;
        c.ipadx = 0;
        // ipady adds internal height to each button, and weightx 0.5 for each gives both buttons
        // equal width.
        c.ipady = 10;
        c.gridwidth = 1;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 1;
        g.setConstraints(this.applyButton, c);
        q.add(this.applyButton);
        c.gridx = 1;
        c.gridy = 1;
        g.setConstraints(this.cancelButton, c);
        q.add(this.cancelButton);

    } // end constructor.

    // Methods =========================================================================================================

    public final void show()
    {
        // The fields are refilled on every opening, so text left from an earlier cancelled opening
        // is replaced by the current level size.
        widthField.setText(String.valueOf(this.editor.levelWidth));
        heightField.setText(String.valueOf(this.editor.levelHeight));
        setResizable(false);
        pack();
        setLocationRelativeTo(LevelEdit.instance);
        super.show();
        widthField.requestFocus();

    } // end show().
}
