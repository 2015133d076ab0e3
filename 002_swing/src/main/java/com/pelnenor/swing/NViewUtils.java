/*
 * Computes the uniform scale that fits an image into a panel, with the same rules as NView's
 * autofit.
 */
package com.pelnenor.swing;

public class NViewUtils {

	/**
	 * For example, 100 by 50 in 300 by 300 gives min(3.0, 6.0) = 3.0; a side exactly equal gives
	 * 1.0; any larger side shrinks by the smaller ratio.
	 */
	public static double getScaleToFit(int panelWidth, int panelHeight, int imageWidth, int imageHeight) {
		double scale = 1.0;
		if (imageWidth <= panelWidth && imageHeight <= panelHeight) {
			if (imageWidth < panelWidth && imageHeight < panelHeight) {
				double xScale = (double)panelWidth / imageWidth;
				double yScale = (double)panelHeight / imageHeight;
				scale = Math.min(xScale, yScale);
			} else {
				scale = 1.0;
			}
		} else {
			double xScale = (double)panelWidth / imageWidth;
			double yScale = (double)panelHeight / imageHeight;
			scale = Math.min(xScale, yScale);
		}	
		return scale;
	}
}
