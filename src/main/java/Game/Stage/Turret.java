/*
 * A Shooter shaped as a small octagon that matches its fill to the background under it and fires
 * once when any plane collides with it. fire disables the turret before launching through the
 * owner, so later collisions return early; nothing in this class turns it back on.
 */
package Game.Stage;

import Game.Color2;
import Game.Engine;

import aircraft.Plane;
import aircraft.Shooter;

	public class Turret extends Shooter {
		final static int[][] offsetX = {{-2, -1, 1, 2, 2,  1, -1, -2}};
		final static int[][] offsetY = {{-1, -2, -2, -1, 1, 2,  2,  1}};
		
		final static Color2[] colors = {new Color2(0, 0, 0)};

		private int count, heading, spread;

		public Turret(Engine eng, Plane parent, int typeIndex, int spread, int count, int heading) {
			super(Turret.offsetX, Turret.offsetY, Turret.colors, eng, parent);
			// Steering and angular speed are both off, so the turret never turns and the launch
			// direction comes only from heading.
			this.steerMode = STEER_OFF;
			setIntervalSeconds(2);
			this.delay = 0;
			this.spread=spread;
			this.count=count;
			this.heading=heading;
			setAngularSpeed(0);
			setScale(1);
		}

		public final void update() {
			super.update();
			if (visible) {
				// Take on the color of the terrain underneath.
				Color2 c=this.owner.levelManager.runner.getBackground(intX, intY);
				// The fill is resampled on every visible update, so it follows a changing
				// background.
				this.parts[0].fillColor = c.copy();
			}
		}

		public final void collideWith(int i, Plane plane) {
				// Team is not checked, so any plane triggers it.
				this.fire();
		}
		
		public final void fire() {
			if (!enabled) return;
			disable();
			// The launch uses the stored heading, count and spread rather than the turret's angle.
			owner.launch(this, intX, intY, heading, count, spread);
		}
	}
