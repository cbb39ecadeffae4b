/*
 * Keeps a stage object together with the constructor and arguments used to build it, so the object
 * can be copied by building again from them and can be written to or read from a Buffer. writeTo
 * and fromBytes use one field order, and fromBytes rebuilds the arguments array that the
 * constructor needs. Position and angle are read from the live stage object. setPosition and draw
 * read level size, mode and selection from LevelEdit.instance.
 */
package LevelEdit;

import Comm.Buffer;

import Game.LevelManager;
import Game.Stage.StageObject;
import Game.Stage.Parameter.ParameterBase;

import java.awt.Graphics;
import java.lang.reflect.Constructor;

/**
 * Editor wrapper around a stage object that is built by reflection
 * from a constructor and its arguments.
 */
public class LevelObject
{
    /**
     * As rebuilt by fromBytes, the arguments are parent, name, x, y and angle at indices 0 to 4,
     * then one parameter object for each remaining constructor parameter.
     */
    private Constructor         constructor;
    private Object[]            arguments;
    private StageObject         stageObject;
    private String              name;

    /**
     * A failure to build the stage object is thrown on, so no partly built object is made.
     */
    public LevelObject(Constructor c, Object[] arguments)
    {
        try
        {
            constructor = c;
            this.arguments = arguments;
            stageObject = (StageObject) constructor.newInstance(this.arguments);
            stageObject.init();
            name = stageObject.typeName;

            // Truncated to 14 characters to fit the 14-wide padded field that writeTo uses; a
            // 20-character type name keeps only its first 14.
            if (name.length() > 14)
            {
                name = name.substring(0, 14);
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public final Constructor getConstructor()
    {
        return constructor;
    }

    public final Object[] getArguments()
    {
        return arguments;
    }

    /**
     * Layout: class id in 1 byte, name padded to 14, x, y and angle in 2 bytes each, then the
     * parameters from argument 5 on; fromBytes reads the same order.
     */
    public final void writeTo(Buffer buffer)
    {
        // x, y and angle are taken from the live stage object rather than from arguments 2 to 4,
        // so moves and turns made in the editor are saved.
        buffer.putLongOffset(ClassRegistry.idOf(stageObject.getClass()), 1);
        buffer.putPaddedString(name, 14);
        buffer.putLongOffset(getX(),     2);
        buffer.putLongOffset(getY(),     2);
        buffer.putLongOffset(getAngle(), 2);

        // Each argument from index 5 on is cast to ParameterBase; any other type there throws
        // ClassCastException.
        for (int i = 5; i < arguments.length; i++)
        {
            ((ParameterBase) arguments[i]).write(buffer);
        }
    }

    public static final LevelObject fromBytes(Buffer buffer, LevelManager superparent)
    {
        try
        {
            Class  clazz = ClassRegistry.classById(buffer.getIntOffset(1));
            // Trimmed to drop the padding that putPaddedString added.
            String name  = buffer.getString(14).trim();
            int    x     = buffer.getIntOffset(2);
            int    y     = buffer.getIntOffset(2);
            int    angle = buffer.getIntOffset(2);

            // Takes the first public constructor; its first five parameters must be parent, name,
            // x, y and angle.
            Constructor c         = clazz.getConstructors()[0];
            // Sized to the constructor's parameter count, so the number of parameters read is that
            // count minus five; a mismatch with what was written shifts every later read in the
            // buffer.
            Object[]    arguments = new Object[c.getParameterTypes().length];

            arguments[0] = superparent;
            arguments[1] = name;
            // Boxed because newInstance takes an Object array; reflection unboxes them for int
            // parameters.
            arguments[2] = new Integer(x);
            arguments[3] = new Integer(y);
            arguments[4] = new Integer(angle);

            for (int i = 5; i < arguments.length; i++)
            {
                arguments[i] = ParameterBase.readParameter(buffer);
            }

            return new LevelObject(c, arguments);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public final String getClassName()
    {
        return constructor.getDeclaringClass().getName();
    }

    public final StageObject getStageObject()
    {
        return stageObject;
    }

    public final String getName()
    {
        return name;
    }

    public final int getX()
    {
        return stageObject.intX;
    }

    public final int getY()
    {
        return stageObject.intY;
    }

    public final int getAngle()
    {
        return stageObject.facing;
    }

    public final void setPosition(int x, int y)
    {
        // Clamped to the editor's level bounds: with levelWidth 800, x -5 becomes 0 and x 900
        // becomes 800.
        int clampedX = Math.max(0, Math.min(LevelEdit.instance.levelWidth, x));
        int clampedY = Math.max(0, Math.min(LevelEdit.instance.levelHeight, y));
        stageObject.moveTo(clampedX, clampedY);
    }

    public final void setAngle(int angle)
    {
        stageObject.setAngleInt(angle);
    }

    public final void draw(Graphics g)
    {
        boolean showCircle = LevelEdit.instance.mode == LevelEdit.MODE_SPECIAL;
        // Selection is decided by identity of the wrapped stage objects, not by equality of
        // LevelObjects.
        boolean selected   = LevelEdit.instance.getSelectedObject() != null && LevelEdit.instance.getSelectedObject().getStageObject() == stageObject;
        stageObject.draw(showCircle, selected, g);
    }
}
