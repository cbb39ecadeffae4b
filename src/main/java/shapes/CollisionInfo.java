package shapes;

import Comm.Buffer;

import Game.MathUtil;

public final class CollisionInfo {
	public double offsetX;
	public double offsetY;
	public double normalX;
	public double normalY;
	public int round;
	public CollisionInfo(double abc,double def,double ghi,double jkl,double mno) {
		// offsets smaller than one unit are pushed out to a full unit
		if (abc<0 && abc>-1)
			offsetX=-1;
		else if (abc>0 && abc< 1)
			offsetX=1;
		else
			offsetX=abc;
		if (def<0 && def>-1)
			offsetY=-1;
		else if (def>0 && def< 1)
			offsetY=1;
		else
			offsetY=def;
		normalX=ghi;
		normalY=jkl;
		// The angle is rounded to whole degrees and wrapped before storage, so the normal passed
		// in can disagree slightly with round.
		round=MathUtil.wrapAngle((int)Math.round(mno));
	}
	public final void write(Buffer to) {
		// Offsets are sent in tenths, two bytes each; 3.14 goes out as 31 and reads back as 3.1.
		to.putLong((int)Math.round(offsetX*10),2);
		to.putLong((int)Math.round(offsetY*10),2);
		to.putLong(round,2);
	}
	public final  static CollisionInfo fromBytes(Buffer to) {
		double x=to.getIntSized(2)/10.0;
		double y=to.getIntSized(2)/10.0;
		int round=to.getIntSized(2);
		// The normal is not sent; it is rebuilt from the rounded angle.
		return new CollisionInfo(x,y,MathUtil.cosDeg(round),MathUtil.sinDeg(round),round);
	}
}
