package shapes;

public class PolygonShape {
	public int vertexCount;
	public int xs[];
	public int ys[];
	/**
	 * Takes the first count entries of each array as copies; both arrays must hold at least that
	 * many values or the copy throws.
	 */
	public PolygonShape(int x[],int y[],int count) {
		vertexCount=count;
		xs=new int[count];
		ys=new int[count];
		System.arraycopy(x,0,xs,0,count);
		System.arraycopy(y,0,ys,0,count);
	}
	// Even-odd test: counts the edges crossed by a ray going left from the point.
	public final boolean containsPoint(double x,double y) {
		// Two or fewer vertices enclose no area, so nothing is inside.
		if (vertexCount<=2)
			return false;
		int i;
		int edgeMinX=0;
		int intersections=0;
		int lastX=xs[vertexCount-1];
		int lastY=ys[vertexCount-1];
		int currentX,currentY;
		for (i=0; i<vertexCount; i++) {
			currentX=xs[i];
			currentY=ys[i];
			edge: {
				if (currentY!=lastY) {
					// edgeMinX becomes the smaller x of the edge; a point left of it is left of the whole
					// edge, so it counts without the slope test.
					if (currentX<lastX) {
						if (x<lastX) {
							edgeMinX=currentX;
						} else {
							break edge;
						}
					} else if (x<currentX) {
						edgeMinX=lastX;
					} else {
						break edge;
					}
					if (currentY<lastY) {
						// Half-open range in y, so a vertex shared by two edges is counted once
						// and horizontal edges never count.
						if (y<currentY || y>=lastY) {
							break edge;
						}
						if (x<edgeMinX) {
							intersections++;
							break edge;
						}
						// Operands are doubles because x and y are, so the ratio is not truncated.
						if (x-currentX>=(y-currentY)/(lastY-currentY)*(lastX-currentX))
							break edge;
						intersections++;
						break edge;
					}
					if (y<lastY || y>=currentY) {
						break edge;
					}
					if (x<edgeMinX) {
						intersections++;
						break edge;
					}
					if (x-lastX<(y-lastY)/(currentY-lastY)*(currentX-lastX)) {
						intersections++;
						break edge;
					}
					break edge;
				}
			}
			lastX=currentX;
			lastY=currentY;
		}
		return (intersections&1)!=0;
	}
}
