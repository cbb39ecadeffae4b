/*
 * Lets the user pick a z-position for the current entity from four named layers and stores it as
 * -2 to 1, then marks the level modified and repaints. Cancelling, or having no current entity,
 * changes nothing.
 */
package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ZPositionAction
        implements ActionListener
{
    private final LevelEdit editor;

    ZPositionAction(LevelEdit editor)
    {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e)
    {
        String[] zPositions = {
                "Super Background", "Background", "Game-Plane", "Foreground"};
        // The preselection maps zPosition -2..1 to array indices 0..3 by adding 2; for example,
        // zPosition -1 preselects "Background". With no entity, "Game-Plane" is preselected.
        String z = (String) JOptionPane.showInputDialog(editor.getContentPane(), "Select Z-Position", "Object Type",
                                                        JOptionPane.PLAIN_MESSAGE, null, zPositions,
                                                        ((editor.currentEntity() != null) ? zPositions[editor.currentEntity().zPosition + 2] : zPositions[2]));
        int Z = 0;

        // Identity comparison works because the dialog returns one of the array's own elements; on
        // cancel it returns null, which falls through to the return.
        if (z == zPositions[0])
        {
            Z = -2;
        }
        else if (z == zPositions[1])
        {
            Z = -1;
        }
        else if (z == zPositions[2])
        {
            Z = 0;
        }
        else if (z == zPositions[3])
        {
            Z = 1;
        }
        else
        {
            return;
        }

        if (editor.currentEntity() != null)
        {
            editor.currentEntity().zPosition = Z;
            editor.markModified();
            editor.repaint();
        }
    }
}
