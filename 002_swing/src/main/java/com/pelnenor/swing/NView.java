/*
 * Draws content of a logical size viewWidth by viewHeight, scaled and centred in the component.
 * Code that sets a new content size calls dataChanged(width, height), and painting code that calls
 * prepareGraphics can then draw in content coordinates. The scale is either the stored scale or,
 * in autofit mode, the one that fits the nearest enclosing viewport; the preferred size and the
 * drawing transform both use that choice. The mouse wheel steps the stored scale, and changes to
 * the scale and to autofit are fired as property changes.
 */
package com.pelnenor.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class NView extends JComponent implements MouseWheelListener {

	private static final long serialVersionUID = 1L;
	private boolean autofit = false;
	private double scale = 1.0;
	/**
	 * The content size starts at 1 by 1, so the fit ratios divide by a non-zero size before any
	 * data is set.
	 */
	protected int viewWidth = 1;
	protected int viewHeight = 1;

	public static final String AUTOFIT_CHANGED_PROPERTY = "autofit";
	public static final String SCALE_CHANGED_PROPERTY = "scale";

	public NView() {
		setLayout(new BorderLayout());
		setOpaque(false);
		addMouseWheelListener(this);
	}

	public boolean isAutofit() {
		return autofit;
	}

	public void setAutofit(boolean autofit) {
		boolean oldAutofit = isAutofit();
		this.autofit = autofit;
		// Listeners hear only real changes, and the relayout also runs only when autofit actually
		// flips.
		firePropertyChange(AUTOFIT_CHANGED_PROPERTY, oldAutofit, autofit);
		if (autofit != oldAutofit) {
			dataChanged();
		}
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		double oldScale = getScale();
		this.scale = scale;
		// Relayout recomputes the preferred size from the new scale.
		firePropertyChange(SCALE_CHANGED_PROPERTY, oldScale, scale);
		if (scale != oldScale) {
			dataChanged();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		double s = scale;
		if (isAutofit()) {
			s = getOptimalScale();
		}
		// For example, a scale of 1.5 with 201 by 100 content gives 301 by 150, since the cast
		// truncates.
		int w = (int)(s * viewWidth);
		int h = (int)(s * viewHeight);
		return new Dimension(w, h);
	}

	/**
	 * Fits the content into the nearest JViewport ancestor, or 1 by 1 without one. For 800 by 600:
	 * 400 by 200 gives min(2.0, 3.0) = 2.0; 400 by 600 touches the height and gives 1.0; 1600 by
	 * 600 gives min(0.5, 1.0) = 0.5.
	 */
	private double getOptimalScale() {
		double scale = 1.0;
		Component viewport = getViewportComponent(this);
		int panelWidth = viewport == null ? 1 : viewport.getWidth();
		int panelHeight = viewport == null ? 1 : viewport.getHeight();
		if (viewWidth <= panelWidth && viewHeight <= panelHeight) {
			if (viewWidth < panelWidth && viewHeight < panelHeight) {
				double xScale = (double)panelWidth / viewWidth;
				double yScale = (double)panelHeight / viewHeight;
				scale = Math.min(xScale, yScale);
			} else {
				scale = 1.0;
			}
		} else {
			double xScale = (double)panelWidth / viewWidth;
			double yScale = (double)panelHeight / viewHeight;
			scale = Math.min(xScale, yScale);
		}	
		return scale;
	}

	/**
	 * Climbs the parent chain and returns the first JViewport, or null at the top.
	 */
	private Component getViewportComponent(Component component) {
		Component parent = component.getParent();
		if (parent == null) return null;
		if (parent instanceof JViewport) {
			return parent;
		} else {
			return getViewportComponent(parent);
		}
	}

	/**
	 * Records the new content size and asks for a relayout and a redraw.
	 */
	protected void dataChanged(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		revalidate();
		repaint();
	}

	protected void dataChanged() {
		revalidate();
		repaint();
	}

	protected void prepareGraphics(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double s = scale;
		if (isAutofit()) {
			s = getOptimalScale();
		}
		// Centres the scaled content; for example, a 500 pixel wide component with 200 units at
		// scale 2 gives x = 50. The translation is applied before the scale, so a content x maps
		// to 50 + 2x.
		double x = (getWidth() - s * viewWidth) / 2;
		double y = (getHeight() - s * viewHeight) / 2;
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		at.scale(s, s);
		g2d.transform(at);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// A positive rotation zooms in by 0.1; zero or negative zooms out by 0.1, down to 0.1.
		// The scale is compared in whole percent, so that float drift cannot step past 0.1.
		if (e.getWheelRotation() > 0) {
			setScale(getScale() + 0.1);
		} else if (Math.round(getScale() * 100) > 10) {
			setScale(getScale() - 0.1);
		}
	}

}
