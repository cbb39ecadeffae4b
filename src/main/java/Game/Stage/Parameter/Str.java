package Game.Stage.Parameter;

import Comm.Buffer;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** string, written as 20 characters and trimmed when read back. Backticks are
 *  removed from the input.
 */
public class Str extends ParameterBase{

   String value;

   public Str(String value){this.value = value;}

   public final String toString(){return value;}

   public final static Object fromInputComponent(JComponent c, LevelEdit owner)
   {
      // Backticks are stripped before storage, so they never reach the 20 character field.
      return new Str(((JTextField)c).getText().replaceAll("`", ""));
   }

   public final void writeBytes(Buffer output)
   {
      output.putPaddedString(value, 20);
   }

	public final static Object fromBytes(Buffer input)
	{
		// trim drops the padding, and also any leading or trailing spaces the user typed.
		return new Str(input.getString(20).trim());
	}
}
