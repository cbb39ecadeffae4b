package net.java.games.jogl;

/**
 * Stand-in for the JOGL tessellator callback adapter: every callback does nothing.
 */
public class GLUtesselatorCallbackAdapter implements GLUtesselatorCallback {
	public void begin(int type) {}

	public void vertex(Object vertexData) {}

	public void combineData(double[] coords, Object[] data, float[] weight, Object[] outData, Object polygonData) {}

	public void end() {}
}
