/*
 * Holds a selection of power-up indices: the editor offers a multi-select list of sprite display
 * names and rejects an empty selection, and the indices are stored as a count followed by one
 * length 1 number each.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import Game.LevelSettings;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JList;

/** a series of indices pointing to powerups in LevelSettings.sprites
 */
public class PowerupList extends ParameterBase{

	int[] indices;

	public PowerupList(int[] indices){
		// The array is kept as passed, and getIndices returns that same array, so a caller that
		// changes it also changes this parameter.
		this.indices = indices;
	}

	public final int[] getIndices(){return indices;}

	public final static JComponent getInputComponent(Object input, LevelEdit owner){
		// List rows follow LevelSettings.sprites order, so stored indices depend on that order.
		String[] names = new String[LevelSettings.sprites.length];
		for(int i = 0; i < names.length; ++i)
			names[i] = LevelSettings.sprites[i].displayName;

		JList output = new JList(names);

		if(input != null)
			output.setSelectedIndices(((PowerupList)input).getIndices());

		return output;
	}

	public final static Object fromInputComponent(JComponent input, LevelEdit owner){
		int[] selected = ((JList)input).getSelectedIndices();
		if(selected.length == 0){
			fail("No powerups selected");
			return null;
		}
		return new PowerupList(selected);
	}

	public final void writeBytes(Buffer output){
		// For {0, 2, 5} this writes 3, 0, 2, 5, and fromBytes reads the count first to size its
		// array.
		output.putLongOffset(indices.length, 1);
		for(int i = 0; i < indices.length; ++i)
			output.putLongOffset(indices[i], 1);
	}

	public final static Object fromBytes(Buffer input){
		int[] indices = new int[input.getIntOffset(1)];
		for(int i = 0; i < indices.length; ++i)
		indices[i] = input.getIntOffset(1);

		return new PowerupList(indices);
	}
}
