/*
 * getScaleToFit returns the smaller of the two ratios: min(300/600, 300/200) = 0.5, min(800/400,
 * 600/200) = 2, and min(400/400, 300/100) = 1.
 */
package swingtest;

import static org.junit.Assert.assertEquals;

import com.pelnenor.swing.NViewUtils;

import org.junit.Test;

public class NViewUtilsIT {

	@Test
	public void scaleToFitShrinksGrowsOrKeepsAnImageTouchingOneEdge() {
		assertEquals(0.5, NViewUtils.getScaleToFit(300, 300, 600, 200), 1e-9);
		assertEquals(2.0, NViewUtils.getScaleToFit(800, 600, 400, 200), 1e-9);
		assertEquals(1.0, NViewUtils.getScaleToFit(400, 300, 400, 100), 1e-9);
	}
}
