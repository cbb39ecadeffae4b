/*
 * Holds a whole-number parameter that is typed into a text field, checked to be zero or more, and
 * stored and read back as a number of length 2.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** non-negative integer, no decimal places. Written as a number of length 2.
 */
public class PositiveInt extends ParameterBase{

   int value;

   public PositiveInt(int value)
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

      PositiveInt ni;
      // Text such as 2.5 or 12a fails Integer.parseInt and goes to fail; a parsed -1 is rejected
      // below, while 0 is accepted.
      try
      {
         ni = new PositiveInt(Integer.parseInt(str));
      }
      catch(Exception doesntWork)
      {
         fail("not an integer");
         return null;
      }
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
		return new PositiveInt(input.getIntOffset(2));
	}
}
