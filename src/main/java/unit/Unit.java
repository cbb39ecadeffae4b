/*
 * The base for deployable units, keeping a launch count, lifetime, solid flag and enabledFlag
 * beside the inherited Shooter state. Each launch decrements the count, which starts at 0 until
 * resetCount copies maxCount into it.
 */
package unit;

import aircraft.Plane;
import aircraft.Shooter;
import Game.Color2;
import Game.Engine;

public class Unit extends Shooter
{
	public String displayName = "non-initialized";
	private int maxCount;
	private int count;
	private boolean solid2;
	private boolean enabledFlag;
	private int lifetime;


	public Unit(int pointsX[][], int pointsY[][], Color2 colors[], Engine engine, Plane plane)
	{
		super(pointsX, pointsY, colors, engine, plane);
		setMaxCount(1);
		// -1 is the lifetime unless setLifetime changes it.
		lifetime = -1;
	}


	public final void name(String displayName)
	{
		this.displayName = displayName;
	}


	public final void setLifetime(int ticks)
	{
		lifetime = ticks;
	}


	public final int getLifetime()
	{
		return lifetime;
	}


	public final void setMaxCount(int maxCount)
	{
		this.maxCount = maxCount;
	}


	public final int getCount()
	{
		return count;
	}


	public final int getMaxCount()
	{
		return maxCount;
	}


	public final void resetCount()
	{
		count = maxCount;
	}


	public void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		count--;
	}


	/**
	 * True only when the count is exactly zero.
	 */
	public final boolean isEmpty()
	{
		return getCount() == 0;
	}


	public final void setSolid(boolean solid)
	{
		solid2 = solid;
	}


	public final boolean isSolid()
	{
		return solid2;
	}


	/**
	 * enabledFlag is a separate field from the inherited enabled that the subclasses read in
	 * update.
	 */
	public final void setEnabled(boolean enabled2)
	{
		enabledFlag = enabled2;
	}


	public final boolean isEnabled()
	{
		return enabledFlag;
	}
}
