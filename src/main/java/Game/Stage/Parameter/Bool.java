/*
 * Wraps a boolean level parameter that the editor shows as a checkbox; it is stored as one number
 * of length 1, converted with Global.boolToInt and read back with Global.intToBool.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import Game.Global;

import LevelEdit.LevelEdit;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class Bool extends ParameterBase{

   boolean isSelected;

   public Bool(boolean isSelected)
   {
      this.isSelected = isSelected;
   }

   public final boolean isSelected(){return isSelected;}

   public static final JComponent getInputComponent(Object input, LevelEdit owner)
   {
      // A null input, such as a parameter not yet set, starts the checkbox unchecked.
      if(input == null)
         return new JCheckBox("",false);
      else
         return new JCheckBox("",((Bool)input).isSelected());
   }

   public static final Object fromInputComponent(JComponent inputComponent, LevelEdit owner)
   {
      JCheckBox cb = (JCheckBox)inputComponent;

      return new Bool(cb.isSelected());
   }

   public final void writeBytes(Buffer output)
   {
      output.putLongOffset(Global.boolToInt(isSelected()), 1);
   }


	public static final Object fromBytes(Buffer input)
	{
		return new Bool(Global.intToBool(input.getIntOffset(1)));
	}

}
