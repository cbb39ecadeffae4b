package Game.Stage.Parameter;

import Comm.Buffer;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** some static methods for creating input components for parameters of different types,
 *  for creating objects of specific parameter type based on input data, and reading
 *  and writing base Parameters
 */

public abstract class ParameterBase{

	public static JComponent getInputComponent(Object input, LevelEdit.LevelEdit owner){
		// Text field 9 columns wide, prefilled from toString when a value exists.
		return input == null ? new JTextField(9) : new JTextField(input.toString(), 9);
	}

   //subclasses build a parameter from the input component; invalid input
   //(text contains a letter, value out of bounds, etc.) makes them throw through fail
	public static Object fromInputComponent(JComponent input, LevelEdit.LevelEdit owner){
		return null;
	}

	/**
	 * Always throws; callers' return statements after it are never reached.
	 */
	public final static void fail(String reason){
		throw new IllegalArgumentException("bad input: " + reason);
	}

   /** writes the id of the parameter's class, then the parameter itself */

   public final void write(Buffer output)
   {
      // The class id takes one unit of length, so at most that many parameter classes can be
      // registered.
      output.putLongOffset(LevelEdit.ClassRegistry.idOf(getClass()), 1);
      writeBytes(output);
   }

   /** the ID of the objects class is not written here; #write writes it before
    *  calling this. */
   public abstract void writeBytes(Buffer output);

   /** to be overriden by subclasses */
   public static Object fromBytes(Buffer input)
   {
      return null;
   }


   /** Reads a one byte class id, then the parameter through that class's static
    *  fromBytes method. */
   public final static Object readParameter(Buffer input)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
   {
      // Reading order must mirror write: class id first, then the subclass's own bytes.
      Class cls = LevelEdit.ClassRegistry.classById(input.getIntOffset(1));

      // fromBytes is found by reflection with a Buffer argument, so every subclass must declare a
      // public static fromBytes(Buffer) of that exact signature.
      return cls.getMethod("fromBytes", Buffer.class).invoke(null, new Object[]{input});
   }

}
