/*
 * A solid, interactive stage object that places each part by its own origin, depth and scale, then
 * recomputes its bounds.
 */
package Game.Stage;

import Game.Color2;
import Game.LevelManager;

public class PointStage extends StageObject {

	public PointStage (LevelManager w,int x[][],int y[][],Color2 c[],
						Resource.SpriteImage i[],int px[],int py[],int pz[],double sc[]) {
		super (w,x,y,c,i,0,0);

		for (int pn=0;pn<partCount;pn++) 
			parts[pn].setOrigin (px[pn],py[pn],pz[pn],sc[pn]);

		updateBounds();

		solid = true;
		interactive = true;
	}

}
