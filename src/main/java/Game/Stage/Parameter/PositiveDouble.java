package Game.Stage.Parameter;

import Comm.Buffer;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** non-negative decimal number, down to four decimal places of accuracy. Written as an
 *  integer of length 3 representing the decimal number times 10000.
 */

public class PositiveDouble extends ParameterBase{

   double value;

   public PositiveDouble(double value)
   {
      this.value = value;
   }

   public final double getValue(){return value;}

   public final String toString()
   {
      return String.valueOf(getValue());
   }

   public final static Object fromInputComponent(JComponent input, LevelEdit owner)
   {
      String str = ((JTextField)input).getText();

      PositiveDouble pd;
      try
      {
         pd = new PositiveDouble(Double.parseDouble(str));
      }
      catch(Exception doesntWork)
      {
         fail("not a double");
         return null;
      }
      // Zero passes; only negative values fail.
      if(pd.getValue() < 0)
      {
         fail("not a positive double");
         return null;
      }
      return pd;
   }

   public final void writeBytes(Buffer output)
   {
      // Rounded to four decimal places (a cast would write 2.3 as 22999); the value must stay
      // within a length 3 field after scaling.
      output.putLongOffset(Math.round(10000 * getValue()), 3);
   }

	public final static Object fromBytes(Buffer input)
	{
		// Read back with the same 10000 divisor, so 15 is stored as 150000.
		return new PositiveDouble(input.getIntOffset(3) / 10000.0);
	}


}
