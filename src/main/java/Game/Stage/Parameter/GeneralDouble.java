/*
 * Wraps a decimal level parameter that is typed into a text field and written as a length 3 number
 * equal to the value times 10000, which fromBytes divides back down.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import LevelEdit.LevelEdit;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class GeneralDouble extends ParameterBase{

   double value;

   public GeneralDouble(double value)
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

      // Any text Double.parseDouble rejects, such as 1.2.3 or an empty field, goes to fail, which
      // throws IllegalArgumentException with the message "bad input: not a double".
      try
      {
         return new GeneralDouble(Double.parseDouble(str));
      }
      catch(Exception doesntWork)
      {
         fail("not a double");
         return null;
      }
   }

   public final void writeBytes(Buffer output)
   {
      // Rounded to four decimal places: 1.23456 is written as 12346 and read back as 1.2346.
      output.putLong(Math.round(10000 * getValue()), 3);
   }

	public final static Object fromBytes(Buffer input)
	{
		return new GeneralDouble(input.getIntSized(3) / 10000.0);
	}
}
