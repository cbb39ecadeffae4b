/*
 * Defines a front-gun shot that, on every third tick, takes the background colour under it and
 * turns toward the plane its Baron last picked, keeping its speed.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.MathUtil;

public class HomingShooter extends Shooter {
	Baron tower;
	static final int[][] outlineX = 
		{
		{-1,0,1,1,1,1,2,
				-2,-1,-1,-1}
		};
	static final int[][] outlineY = 
		{
		{3,7,3,1,-1,-3,-4,
				-4,-3,-1,1}
		};
	static final Color2[] palette = {
		new Color2(10,10,10)
	};

	public HomingShooter(Engine g, Plane baron)
	{
		super(HomingShooter.outlineX, HomingShooter.outlineY, HomingShooter.palette, g, baron);
		this.setIntervalSeconds(1.45);
		this.delay = 40;
		this.speed = 14;
		this.setAngularSpeed(-90);
		this.setScale(1.);
		// Because of this cast, an owner that is not a Baron throws ClassCastException at
		// construction.
		tower = (Baron)baron;
	}
	public final void update()
	{
		super.update();
		if(enabled && ticks % 3 == 0)
		{
			// Take the terrain color under the shot
			if(visible)
			{
				Color2 col = owner.levelManager.runner.getBackground( intX, intY ); 
				parts[0].fillColor = col.copy();
			}

			if( tower != null )
			{
				aimAtTower();
			}
		}
	}

	/**
	 * Turns towards the target picked by the tower
	 */
	public final void aimAtTower()
	{
		if(tower.currentTarget != null) {
			
			// The turn is clamped to 12 degrees a step, so a target 30 degrees off takes steps of
			// 12, 12 and 6, which is nine ticks since update calls this every third tick.
			int heading = MathUtil.wrapAngle((int)MathUtil.angleDeg( tower.currentTarget.intX-intX, tower.currentTarget.intY-intY ) - facing);
			
			if( heading > 12 ) heading = 12;
			if( heading < -12 ) heading = -12;
			
			rotateBy( heading );
			
			// Rebuilding velocity from its own magnitude along the new facing keeps the speed and
			// changes only the direction.
			double speed = Math.sqrt(velX*velX+velY*velY);
			
			setVelocity(speed*MathUtil.cosDeg(facing), speed*MathUtil.sinDeg(facing));
		}		
	}	

	
	/**
	 * Seeks nearest target
	 */
	public final void seekNearest()
	{
		// Only planes within 120 units count, since the squared distance must beat 14400;
		// placeholderPlane marks that none qualified.
		int smallest = 120*120;
		int size;
		Plane obj;
		Plane seek = owner.placeholderPlane;
		for(int i = 0; i < owner.planeCount(); i ++) {
			obj = owner.getPlane(i);
			if(owner.isHostile(this.target,obj) || this.inRange) {
				size = MathUtil.distanceSquared(intX, intY, obj.intX, obj.intY);
				if(size < smallest) {
					smallest = size;
					seek = obj;
				}
			}
		}
		//If target has been found, home on it
		if(seek != owner.placeholderPlane) {
			int heading = MathUtil.wrapAngle((int)MathUtil.angleDeg( seek.intX-intX, seek.intY-intY ) - facing);
			
			if( heading > 12 ) heading = 12;
			if( heading < -12 ) heading = -12;
			
			rotateBy( heading );
			
			double speed = Math.sqrt(velX*velX+velY*velY);
			
			setVelocity(speed*MathUtil.cosDeg(facing), speed*MathUtil.sinDeg(facing));
		}
	}
}
