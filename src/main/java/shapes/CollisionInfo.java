package shapes;

import Comm.Buffer;

import Game.MathUtil;

public final class CollisionInfo {
	public double offsetX;
	public double offsetY;
	public double normalX;
	public double normalY;
	public int angle;
	public CollisionInfo(double offX,double offY,double normX,double normY,double angleDeg) {
		// offsets smaller than one unit are pushed out to a full unit
		if (offX<0 && offX>-1)
			offsetX=-1;
		else if (offX>0 && offX< 1)
			offsetX=1;
		else
			offsetX=offX;
		if (offY<0 && offY>-1)
			offsetY=-1;
		else if (offY>0 && offY< 1)
			offsetY=1;
		else
			offsetY=offY;
		normalX=normX;
		normalY=normY;
		// The angle is rounded to whole degrees and wrapped before storage, so the normal passed
		// in can disagree slightly with angle.
		angle=MathUtil.wrapAngle((int)Math.round(angleDeg));
	}
	public final void write(Buffer to) {
		// Offsets are sent in tenths, two bytes each; 3.14 goes out as 31 and reads back as 3.1.
		to.putLong((int)Math.round(offsetX*10),2);
		to.putLong((int)Math.round(offsetY*10),2);
		to.putLong(angle,2);
	}
	public final  static CollisionInfo fromBytes(Buffer to) {
		double x=to.getIntSized(2)/10.0;
		double y=to.getIntSized(2)/10.0;
		int angle=to.getIntSized(2);
		// The normal is not sent; it is rebuilt from the rounded angle.
		return new CollisionInfo(x,y,MathUtil.cosDeg(angle),MathUtil.sinDeg(angle),angle);
	}
}
