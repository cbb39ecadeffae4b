package net.java.games.jogl;

/**
 * Stand-in for the JOGL tessellator callback interface.
 */
public interface GLUtesselatorCallback {
	void begin(int type);

	void vertex(Object vertexData);

	void combineData(double[] coords, Object[] data, float[] weight, Object[] outData, Object polygonData);

	void end();
}
