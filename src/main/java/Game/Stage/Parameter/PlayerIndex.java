/*
 * Holds a player index parameter that is typed into a text field, checked to be an integer of zero
 * or more, and stored and read back as a number of length 2.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** player index, not negative, written as a number of length 2.
 */
public class PlayerIndex extends ParameterBase{

   int value;

   public PlayerIndex(int value)
   {
      this.value = value;
   }

   public final int getValue(){return value;}

   public final String toString()
   {
      return String.valueOf(getValue());
   }

   public final static Object fromInputComponent(JComponent input, LevelEdit owner)
   {
      String str = ((JTextField)input).getText();

      PlayerIndex ni;
      try
      {
         ni = new PlayerIndex(Integer.parseInt(str));
      }
      catch(Exception doesntWork)
      {
         fail("not an integer");
         return null;
      }
      // Zero is accepted here, while -3 parses but reaches fail, which throws
      // IllegalArgumentException, so this path never returns a negative index.
      if(ni.getValue() < 0)
      {
         fail("not a positive integer");
         return null;
      }
      return ni;
   }

   public final void writeBytes(Buffer output)
   {
      output.putLongOffset(getValue(), 2);
   }

	public final static Object fromBytes(Buffer input)
	{
		return new PlayerIndex(input.getIntOffset(2));
	}
}
