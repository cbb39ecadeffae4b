package shapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import aircraft.Cloud;

/** Collision shapes: what the scale setters and a cloud's jitter do to the polygon that collisions test. */
public class ShapesTest {
	@Test
	public void theScaleSettersGiveTheWorldPolygonTheScaleSet() {
		// a 20 by 20 square placed at 100,100, its world polygon refreshed there
		CollisionObject square = new CollisionObject(new int[][] { { -10, 10, 10, -10 } }, new int[][] { { -10, -10, 10, 10 } }, null, null, 100, 100, 0);
		square.setPosition(100, 100);
		// the same scale twice is that scale, and the object need not move for it to count
		square.setScale(2);
		square.setScale(2);
		assertTrue(square.containsPoint(115, 100));
		assertFalse(square.containsPoint(125, 100));
		// half of that on the base scale is the original square again
		square.setBaseScale(0.5);
		assertFalse(square.containsPoint(112, 112));
		assertTrue(square.containsPoint(108, 108));
	}

	@Test
	public void aCloudsJitterLeavesTheShapeOfTheNextCloud() {
		Cloud first = new Cloud(null, null);
		Cloud jittered = new Cloud(null, null);
		// A new cloud must start from the same shape, however long another one has jittered.
		for (int i = 0; i < 1000; i++) {
			jittered.animate();
		}
		Cloud next = new Cloud(null, null);
		assertArrayEquals(first.localX, next.localX);
		assertArrayEquals(first.localY, next.localY);
	}
}
