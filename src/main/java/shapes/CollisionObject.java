/*
 * Holds a body made of polygon parts with position, velocity, angle and scale, and keeps each
 * part's world vertices equal to intX/intY plus per-part local offsets. init derives local, base
 * and polar (radius, angle) copies of every vertex, and scale, rotation and flip rewrite the local
 * offsets before refreshing world vertices. contains finds the first vertex of another body that
 * lies inside one of this body's active parts and records the part and vertex indices in fields
 * that computeCollision then reads to bisect that vertex's path and build a CollisionInfo. update
 * advances and culls the body each call, and render shifts it by the interpolation fraction only
 * while drawing.
 */
package shapes;

import Game.Color2;
import Game.Global;
import Game.GLRenderer;
import Game.MathUtil;

import java.awt.Graphics;
import java.awt.Polygon;

public class CollisionObject {
	public boolean visible;
	public boolean enabled;
	public CachedPolygon parts[];
	public int partCount;
	public static final int PAINT_MODE_DEFAULT=0;
	public static final int PAINT_MODE_FILLS=1;
	public static final int PAINT_MODE_NONE=2;
	public int paintMode;
	public boolean removed[];
	public boolean hidden[];
	public boolean passive[];
	public boolean fixedAngle[];
	public double radius;
	public boolean collidable;
	public int hitPartIndex;
	public int otherPartIndex;
	public int hitVertexIndex;
	public int intX;
	public int intY;
	public double posX;
	public double posY;
	public double velX;
	public double velY;
	public int localX[][];
	public int localY[][];
	public int baseX[][];
	public int baseY[][];
	public double localRadius[][];
	public double baseRadius[][];
	public int localAngle[][];
	private double scaleFactor=1;
	private double zoom=1;
	public boolean flipX;
	public boolean flipY;
	public double angle;
	public int facing;
	public int angularSpeed;

	boolean boundsCached=false;
	int minX;
	int maxX;
	int minY;
	int maxY;
	public double angleHistory[]=new double[3];
	public CollisionObject(int longLocalX[][],int longLocalY[][],Color2 fillColors[],
	  Resource.SpriteImage sprites[],int x,int y,int polygonStyle) {
		paintMode=PAINT_MODE_DEFAULT;
		init(longLocalX,longLocalY,fillColors,sprites,x,y,polygonStyle);
	}
	/**
	 * longLocalY must match longLocalX part by part and vertex by vertex, and fillColors or
	 * sprites, when given, need at least partCount entries; on a null longLocalX only the position
	 * is set and every per-part array stays null.
	 */
	public final void init(int longLocalX[][],int longLocalY[][],Color2 fillColors[],
	  Resource.SpriteImage sprites[],int x,int y,int polygonStyle) {
		intX=x;
		intY=y;
		posX=intX;
		posY=intY;
		flipX=false;
		flipY=false;
		if (longLocalX==null)
			return ;
		partCount=longLocalX.length;
		if (fillColors==null) {
			fillColors=new Color2[partCount];
			for (int i=0; i<partCount; i++) {
				fillColors[i]=Color2.DEFAULT;
			}
			
		}
		if (sprites==null)
			sprites=new Resource.SpriteImage[partCount];
		parts=new CachedPolygon[partCount];
		removed=new boolean[partCount];
		hidden=new boolean[partCount];
		passive=new boolean[partCount];
		fixedAngle=new boolean[partCount];
		collidable=true;
		radius=0;
		localX=new int[partCount][];
		localY=new int[partCount][];
		baseX=new int[partCount][];
		baseY=new int[partCount][];
		localRadius=new double[partCount][];
		baseRadius=new double[partCount][];
		localAngle=new int[partCount][];
		// baseX and baseY keep the caller's arrays themselves, not copies, so setBaseScale later
		// reads whatever those arrays then hold.
		baseX=longLocalX;
		baseY=longLocalY;
		for (int i=0; i<partCount; i++) {
			int vertexCount=longLocalX[i].length;
			localX[i]=new int[vertexCount];
			localY[i]=new int[vertexCount];
			localRadius[i]=new double[vertexCount];
			baseRadius[i]=new double[vertexCount];
			localAngle[i]=new int[vertexCount];
			System.arraycopy(longLocalX[i],0,localX[i],0,vertexCount);
			System.arraycopy(longLocalY[i],0,localY[i],0,vertexCount);
			for (int vertex=0; vertex<vertexCount; vertex++) {
				// Polar form of each vertex, used by rotate: vertex (3,4) gets radius 5, and the
				// largest radius over all parts becomes the body radius used for cheap rejection.
				double r=Math.sqrt(longLocalX[i][vertex]*longLocalX[i][vertex]+longLocalY[i][vertex]*longLocalY[i][vertex]);
				if (r>radius)
					radius=r;
				localRadius[i][vertex]=r;
				localAngle[i][vertex]=(int)Math.round(MathUtil.angleDeg(longLocalX[i][vertex],longLocalY[i][vertex]));
			}
			System.arraycopy(localRadius[i],0,baseRadius[i],0,vertexCount);
			parts[i]=new CachedPolygon(longLocalX[i],longLocalY[i],fillColors[i],sprites[i],polygonStyle);
		}
		// World vertices are filled here, so a freshly built body is usable for hit tests at once.
		updatePositions();
		enable();
	}
	/**
	 * Indexes parts by fillColors, so the array must not be longer than partCount.
	 */
	public final void setFills(Color2 fillColors[]) {
		for (int i=0; i<fillColors.length; i++) {
			parts[i].fillColor=fillColors[i];
		}
	}
	public final void disable() {
		visible=false;
		enabled=false;
	}
	public final void enable() {
		visible=true;
		enabled=true;
	}
	public final void setPartsFlag(boolean flag) {
		for (int i=0; i<partCount; i++) {
			parts[i].hasStroke=flag;
		}
	}
	public final void setPartsPaint(Color2 strokeColor) {
		for (int i=0; i<partCount; i++) {
			parts[i].strokeColor=strokeColor;
		}
	}
	public final void setPartsFlagAndPaint(boolean flag,Color2 strokeColor) {
		setPartsFlag(flag);
		setPartsPaint(strokeColor);
	}
	public final void updateBounds() {
		computeBounds();
	}
	/**
	 * Once called, boundsCached switches containsPoint and contains to this box and makes update
	 * only recompute visibility; the box is not refreshed when the body later moves or rotates.
	 */
	private final void computeBounds() {
		boundsCached=true;
		int posMinX=0x7fffffff;
		int posMinY=0x7fffffff;
		int negMaxX=0x80000000;
		int negMaxY=0x80000000;
		int vertex;
		for (int i=0; i<partCount; i++) {
			for (vertex=0; vertex<parts[i].vertexCount; vertex++) {
				if (localX[i][vertex]>negMaxX)
					negMaxX=localX[i][vertex];
				if (localX[i][vertex]<posMinX)
					posMinX=localX[i][vertex];
				if (localY[i][vertex]>negMaxY)
					negMaxY=localY[i][vertex];
				if (localY[i][vertex]<posMinY)
					posMinY=localY[i][vertex];
			}
		}
		minX=intX+posMinX;
		maxX=intX+negMaxX;
		minY=intY+posMinY;
		maxY=intY+negMaxY;
	}
	public final void refreshParts() {
		for (int i=0; i<partCount; i++) {
			parts[i].snapshot();
		}
	}
	public final CollisionInfo collide(CollisionObject other) {
		return computeCollision(other,0);
	}
	/**
	 * tryCount is the first vertex index contains scans in each of the other body's parts, so
	 * every retry skips the vertex that was rejected before.
	 */
	public final CollisionInfo computeCollision(CollisionObject other,int tryCount) {
		int index;
		if (!contains(other,tryCount))
			return null;
		CachedPolygon part1=parts[hitPartIndex];
		CachedPolygon part2=other.parts[otherPartIndex];
		double x2=part2.xs[hitVertexIndex];
		double y2=part2.ys[hitVertexIndex];
		if (part2.savedX==null) {
			System.out.println("Unprepared collision");
			part2.snapshot();
		}
		// savedX/savedY are read as the vertex's earlier position, which the bisection below
		// treats as lying outside part1.
		double x1=part2.savedX[hitVertexIndex];
		double y1=part2.savedY[hitVertexIndex];
		double p1x=x1;
		double p1y=y1;
		double p2x=x2;
		double p2y=y2;
		// An earlier position already inside gives no crossing to bisect, so the next vertex is
		// tried; the recursion ends once contains finds no vertex from the raised index.
		if (part1.containsPoint(p1x,p1y)) {
			return computeCollision(other,tryCount+1);
		}
		// bisect between the previous (outside) and current (inside) vertex position
		for (int i=0; i<10; i++) {
			double pmidx=p1x+(p2x-p1x)/2;
			double pmidy=p1y+(p2y-p1y)/2;
			if (part1.containsPoint(pmidx,pmidy)) {
				p2x=pmidx;
				p2y=pmidy;
				continue ;
			}
			p1x=pmidx;
			p1y=pmidy;
		}
		// find the vertices whose one-unit nudge leaves the hit point outside: they bound the hit edge
		int hitIndexChange[]=new int[10];
		int indices=0;
		int hitTrialXs[]=new int[part1.vertexCount];
		int hitTrialYs[]=new int[part1.vertexCount];
		// A vertex is recorded when nudging it by one unit diagonally, in any of four directions
		// oriented by the motion, puts p2 outside part1; such vertices end the edge that p2
		// crossed.
		vertices:
		for (index=0; index<part1.vertexCount; index++) {
			boolean broken=false;
			for (int i=-1; i<2; i+=2) {
				for (int j=-1; j<2; j+=2) {
					for (int vertex=0; vertex<part1.vertexCount; vertex++) {
						hitTrialXs[vertex]=part1.xs[vertex];
						hitTrialYs[vertex]=part1.ys[vertex];
						if (index==vertex) {
							int delta=1;
							if (p2x>p1x)
								hitTrialXs[vertex]+=i*delta;
							else
								hitTrialXs[vertex]-=i*delta;
							if (p2y>p1y)
								hitTrialYs[vertex]+=j*delta;
							else
								hitTrialYs[vertex]-=j*delta;
						}
					}
					Polygon p=new Polygon(hitTrialXs,hitTrialYs,part1.vertexCount);
					if (!p.contains(p2x,p2y)) {
						if (indices>=hitIndexChange.length) {
							System.out.println("collp prob index="+indices+" checkp="+other);
							break vertices;
						}
						hitIndexChange[indices++]=index;
						broken=true;
						break;
					}
				}
				if (broken)
					break;
			}
		}
		// A single found vertex is paired with a neighbour, vertex 1 for vertex 0 and otherwise
		// the previous one, so hit [3] becomes [3,2].
		if (indices==1) {
			if (hitIndexChange[0]==0)
				hitIndexChange[indices]=1;
			else
				hitIndexChange[indices]=hitIndexChange[indices-1]-1;
			indices++;
		}
		if (indices>2)
			indices=2;
		double normal_x=0,normal_y=0,crossing_angle=0,unit_crossing_x=0,unit_crossing_y=0;
		if (indices==2) {
			// Edge direction plus 90 degrees is a perpendicular: an edge from (0,0) to (10,0)
			// gives 90 and the normal (0,1).
			double originCrossingAngle=MathUtil.RAD_TO_DEG*Math.atan2(part1.ys[hitIndexChange[1]]-part1.ys[hitIndexChange[0]],part1.xs[hitIndexChange[1]]-part1.xs[hitIndexChange[0]])+90;
			double originCrossing_x=MathUtil.cosDeg(originCrossingAngle);
			double originCrossing_y=MathUtil.sinDeg(originCrossingAngle);
			// One unit along the normal from the inside point is tested; landing still inside
			// means the normal points inward, so it is reversed.
			boolean inside=part1.containsPoint(p2x+originCrossing_x,p2y+originCrossing_y);
			// the normal must point out of the polygon
			if (inside) {
				originCrossing_x*=-1;
				originCrossing_y*=-1;
				originCrossingAngle=originCrossingAngle+180;
			}
			// The offset runs from the vertex's current position back to the last outside point,
			// which is the push needed to separate.
			return new CollisionInfo(p1x-x2,p1y-y2,originCrossing_x,originCrossing_y,originCrossingAngle);
		}
		// With no found vertex there is no edge, and the hit is reported as no collision.
		return null;
	}
	/**
	 * A point is rejected first by the cached box, or without it by the square of half-side radius
	 * around intX/intY; removed and passive parts never report a hit.
	 */
	public final boolean containsPoint(int x,int y) {
		if (boundsCached) {
			if (maxX<x || minX>x || maxY<y || minY>y) {
				return false;
			}
		} else if (Math.abs(intX-x)>radius || Math.abs(intY-y)>radius) {
			return false;
		}
		// update refreshes vertices only for visible bodies, so hidden ones are brought up to date
		// before testing.
		if (!visible)
			updatePositionsIfMoved();
		for (int p=0; p<partCount; p++) {
			if (!removed[p] && !passive[p]) {
				if (parts[p].containsPoint(x,y)) {
					return true;
				}
			}
		}
		return false;
	}
	public final boolean overlaps(CollisionObject other) {
		return contains(other,0);
	}
	/**
	 * Only the other body's vertices are tested against this body's parts, and on a hit the part
	 * and vertex indices are stored for computeCollision.
	 */
	public final boolean contains(CollisionObject other,int startIndex) {
		if (!collidable || !other.collidable)
			return false;
		if (boundsCached) {
			if (maxX<other.intX-other.radius || minX>other.intX+other.radius || maxY<other.intY-other.radius || minY>other.intY+other.radius) {
				return false;
			}
		} else if (Math.abs(intX-other.intX)>radius+other.radius || Math.abs(intY-other.intY)>radius+other.radius) {
			return false;
		}
		if (!this.visible)
			updatePositionsIfMoved();
		if (!other.visible)
			other.updatePositionsIfMoved();
		int px;
		int py;
		int k;
		int i2=other.partCount;
		for (int p=0; p<i2; p++) {
			if (other.passive[p]) {
				continue ;
			}
			int j2=other.parts[p].vertexCount;
			for (int index=startIndex; index<j2; index++) {
				px=other.parts[p].xs[index];
				py=other.parts[p].ys[index];
				// Vertices outside this body's radius square are skipped before the costlier
				// per-part test.
				if (intX-radius<px && px<intX+radius && intY-radius<py && py<intY+radius) {
					for (k=0; k<partCount; k++) {
						if (!removed[k] && !passive[k]) {
							if (parts[k].containsPoint(px,py)) {
								otherPartIndex=p;
								hitVertexIndex=index;
								hitPartIndex=k;
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * The cast truncates toward zero, so posX -2.5 gives intX -2.
	 */
	public final void step() {
		posX+=velX;
		posY+=velY;
		intX=(int)posX;
		intY=(int)posY;
	}
	public final void updatePart(int p) {
		for (int i=0; i<parts[p].vertexCount; i++) {
			parts[p].xs[i]=intX+localX[p][i];
			parts[p].ys[i]=intY+localY[p][i];
		}
	}
	public final void updatePositions() {
		for (int p=0; p<partCount; p++) {
			for (int i=0; i<parts[p].vertexCount; i++) {
				parts[p].xs[i]=intX+localX[p][i];
				parts[p].ys[i]=intY+localY[p][i];
			}
		}
	}
	/**
	 * Last position the world vertices were built for; the refresh below is skipped while
	 * intX/intY still equal it, so code that changes local offsets writes world vertices itself.
	 */
	int cachedX;
	int cachedY;
	public final void updatePositionsIfMoved() {
		if (cachedX==intX && cachedY==intY)
			return ;
		int p;
		int i;
		for (p=0; p<partCount; p++) {
			for (i=0; i<parts[p].vertexCount; i++) {
				parts[p].xs[i]=intX+localX[p][i];
				parts[p].ys[i]=intY+localY[p][i];
			}
		}
		cachedX=intX;
		cachedY=intY;
	}
	/**
	 * Unlike init, removed parts are left out of the radius.
	 */
	public final void recomputeRadius() {
		radius=0;
		for (int p=0; p<partCount; p++) {
			if (!removed[p]) {
				for (int i=0,i2=localX[p].length; i<i2; i++) {
					double r=Math.sqrt(localX[p][i]*localX[p][i]+localY[p][i]*localY[p][i]);
					if (r>radius)
						radius=r;
				}
			}
		}
	}
	public void moveTo(int x,int y) {
		setPosition(x,y);
	}
	public final void setPosition(double x,double y) {
		intX=(int)x;
		intY=(int)y;
		posX=x;
		posY=y;
		updatePositionsIfMoved();
	}
	public final void setVelocity(double x,double y) {
		velX=x;
		velY=y;
	}
	/**
	 * Rounds the current local offsets, so repeated calls build up rounding error; setBaseScale
	 * instead rebuilds from the base arrays.
	 */
	private final void scale(double factor) {
		for (int p=0; p<partCount; p++) {
			for (int i=0; i<parts[p].vertexCount; i++) {
				localX[p][i]=(int)Math.round(factor*localX[p][i]);
				localY[p][i]=(int)Math.round(factor*localY[p][i]);
				localRadius[p][i]*=factor;
			}
		}
		radius*=factor;
		updatePositions();
	}
	/**
	 * Total scale is scaleFactor times zoom: with scaleFactor 2 and factor 1.5, base vertex
	 * (10,-4) becomes (30,-12); offsets come from the unrotated base, while localAngle is left as
	 * it is.
	 */
	public final void setBaseScale(double factor) {
		zoom=factor;
		double mfactor=getScale();
		for (int p=0; p<partCount; p++) {
			for (int i=0; i<parts[p].vertexCount; i++) {
				localX[p][i]=(int)Math.round(mfactor*baseX[p][i]);
				localY[p][i]=(int)Math.round(mfactor*baseY[p][i]);
				localRadius[p][i]=mfactor*baseRadius[p][i];
			}
		}
		recomputeRadius();
		updatePositions();
	}
	public final double getScale() {
		return scaleFactor*zoom;
	}
	/**
	 * Scales by the ratio to the previous factor, so going from 2 to 3 multiplies the current
	 * offsets by 1.5.
	 */
	public final void setScale(double factor) {
		scale(factor/scaleFactor);
		scaleFactor=factor;
	}
	/**
	 * The argument plus angularSpeed is wrapped once into 0..359, vertices are rebuilt from their
	 * polar form at that angle, and facing then drops back by angularSpeed: facing 350 with speed
	 * 20 draws at 10 and leaves facing at -10.
	 */
	public final void rotate(int mangle) {
		mangle+=angularSpeed;
		if (mangle>=360) {
			mangle-=360;
		} else if (mangle<0) {
			mangle+=360;
		}
		setFacing(mangle);
		for (int p=0; p<partCount; p++) {
			if (!fixedAngle[p]) {
				for (int i=0; i<parts[p].vertexCount; i++) {
					int index=localAngle[p][i];
					double newx=localRadius[p][i]*MathUtil.cosDeg(index+facing);
					double newy=localRadius[p][i]*MathUtil.sinDeg(index+facing);
					localX[p][i]=(int)Math.round(newx);
					// World vertices are rounded from posX/posY here rather than taken from
					// intX/intY.
					parts[p].xs[i]=(int)Math.round(newx+posX);
					localY[p][i]=(int)Math.round(newy);
					parts[p].ys[i]=(int)Math.round(newy+posY);
				}
			}
		}
		facing-=angularSpeed;
	}
	/**
	 * Turn toward the line through finalAngle, either way along it: a difference of 100 gives 80,
	 * 30 gives -30, 300 gives 60, 180 gives 0, and exactly 90 or 270 gives 90.
	 */
	public final double getShortestTurn(double finalAngle) {
		double mangle=MathUtil.normalizeDegDouble(angle-finalAngle);
		return (mangle>90 && mangle<270)?180-mangle:
		  (mangle<90)?0-mangle:
		  (mangle>270)?360-mangle:
		  90;
	}
	/**
	 * A difference of 30 gives -30 and 200 gives 160, so the result lies in (-180,180].
	 */
	public final double getSignedTurn(double finalAngle) {
		double mangle=MathUtil.normalizeDegDouble(angle-finalAngle);
		return (mangle<180)?0-mangle:360-mangle;
	}
	/**
	 * The body is turned to angle 0 first so local offsets are unrotated while they are mirrored
	 * and their polar angles recomputed, then the saved facing is restored.
	 */
	public final void flip(boolean flipDirection) {
		if (flipDirection) {
			flipX=!flipX;
		} else {
			flipY=!flipY;
		}
		int savedAngle=facing;
		setAngleInt(0);
		for (int p=0; p<partCount; p++) {
			for (int i=0; i<parts[p].vertexCount; i++) {
				if (flipDirection) {
					localY[p][i]*=-1;
				} else {
					localX[p][i]*=-1;
				}
				localAngle[p][i]=(int)Math.round(MathUtil.angleDeg(localX[p][i],localY[p][i]));
			}
		}
		setAngleInt(savedAngle);
	}
	public void setAngleInt(int mangle) {
		setAngle(mangle);
	}
	public final void setAngle(double finalAngle) {
		rotateBy(finalAngle-angle);
	}
	public final void rotateBy(double angleChange) {
		// The remainder keeps the sign: angle 10 turned by -30 stays -20, which setFacing maps to
		// 340.
		angle=(angle+angleChange)%360;
		setFacing((int)angle);
		rotate(facing);
	}
	public final void setFacing(int newfacing) {
		for (; newfacing<0; newfacing+=360) ;
		for (; newfacing>=360; newfacing-=360) ;
		facing=newfacing;
	}
	public final void setAngularSpeed(int speed) {
		angularSpeed=speed;
		rotate(facing);
	}
	/**
	 * Integer products, rounded to the nearest unit.
	 */
	public final int distanceTo(CollisionObject other) {
		return (int)Math.round(Math.sqrt(((other.intX-intX)*(other.intX-intX))+(other.intY-intY)*(other.intY-intY)));
	}
	/**
	 * The three most recent angles are kept newest first; a body with cached bounds neither moves
	 * nor records angles here.
	 */
	public void update() {
		if (boundsCached) {
			visible=minX<=Global.viewRight && maxX>=Global.viewLeft && minY<=Global.viewBottom && maxY>=Global.viewTop;
			return ;
		}
		angleHistory[2]=angleHistory[1];
		angleHistory[1]=angleHistory[0];
		angleHistory[0]=angle;
		if (enabled) {
			step();
			if (intX-radius>Global.viewRight ||
			  intX+radius<Global.viewLeft || intY-radius>Global.viewBottom || intY+radius<Global.viewTop) {
				visible=false;
			} else {
				visible=true;
				updatePositionsIfMoved();
			}
		}
	}
	public void drawBefore(GLRenderer renderer) {
	}
	public void drawAfter(GLRenderer renderer) {
	}
	public final void draw(GLRenderer renderer) {
		double scale;
		renderer.pushTranslate(intX,intY);
		scale=getScale();
		// The x scale follows flipY and the y scale follows flipX, matching flip, which negates
		// local y when flipX toggles; an odd number of flips reverses the rotation.
		renderer.scale(flipY?-scale:scale,flipX?-scale:scale);
		double rotateAngle=angularSpeed+angle;
		if (flipX^flipY)
			rotateAngle=-rotateAngle;
		renderer.rotate(rotateAngle);
		switch (paintMode) {
			// An unknown mode prints a message and falls through to drawing nothing.
			default:
				System.out.println("Invalid paintMode="+paintMode);
			case PAINT_MODE_NONE:
				break;
			case PAINT_MODE_DEFAULT:
				for (int i=0; i<partCount; i++) {
					if (!removed[i] && !hidden[i]) {
						if (!fixedAngle[i]) {
							parts[i].draw(renderer);
						} else {
							// Fixed-angle parts undo the body rotation for their own draw and
							// restore it afterwards.
							renderer.rotate(-rotateAngle);
							parts[i].draw(renderer);
							renderer.rotate(rotateAngle);
						}
					}
				}
				break;
			case PAINT_MODE_FILLS:
				for (int i=0; i<partCount; i++) {
					if (!removed[i] && !hidden[i]) {
						if (!fixedAngle[i]) {
							parts[i].drawStroke(renderer,parts[i].fillColor);
						} else {
							renderer.rotate(-rotateAngle);
							parts[i].drawStroke(renderer,parts[i].fillColor);
							renderer.rotate(rotateAngle);
						}
					}
				}
				break;
		}
		renderer.popMatrix();
	}
	public void render(GLRenderer renderer) {
		if (!visible)
			return ;
		// The two interpolate calls must stay paired, or the shifted position would outlive the
		// frame.
		interpolate(true);
		drawBefore(renderer);
		draw(renderer);
		drawAfter(renderer);
		interpolate(false);
	}
	private double savedPosX;
	private double savedPosY;
	// temporarily advances the position by the interpolation fraction for drawing
	public void interpolate(boolean advance) {
		if (velX==0 && velY==0)
			return ;
		if (advance) {
			savedPosX=posX;
			savedPosY=posY;
			posX+=Global.interpolation*velX;
			posY+=Global.interpolation*velY;
			intX=(int)posX;
			intY=(int)posY;
		} else {
			posX=savedPosX;
			posY=savedPosY;
			intX=(int)posX;
			intY=(int)posY;
		}
	}
	/**
	 * Paints world vertices directly with AWT, with none of the scale or rotation transforms that
	 * draw applies.
	 */
	public final void paint(Graphics graphics) {
		if (!visible)
			return ;
		switch (paintMode) {
			default:
				System.out.println("Invalid paintMode="+paintMode);
			case PAINT_MODE_NONE:
				break;
			case PAINT_MODE_DEFAULT:
				for (int i=0; i<partCount; i++) {
					if (!removed[i] && !hidden[i]) {
						parts[i].paint(graphics);
					}
				}
				break;
			case PAINT_MODE_FILLS:
				for (int i=0; i<partCount; i++) {
					if (!removed[i] && !hidden[i]) {
						parts[i].outline(graphics,parts[i].fillColor.toAwt());
					}
				}
				break;
		}
	}
}
