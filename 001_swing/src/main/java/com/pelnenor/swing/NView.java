/*
 * Draws content of a given width and height centred in the component at a zoom scale, swapping
 * width and height when the content is turned a quarter or three-quarter turn. Subclasses report
 * the content size and turn through dataChanged, then call prepareGraphics before drawing, which
 * sets antialiasing and applies the centring, scaling and caller transforms. With autofit on, the
 * scale is recomputed from the nearest enclosing JViewport on each preferred-size query and paint;
 * with it off, Ctrl plus the mouse wheel steps the scale. Scale and autofit changes fire bound
 * property events, and display strings come from a default map with per-key user overrides.
 */
package com.pelnenor.swing;

import com.pelnenor.lang.NDisposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class NView extends JComponent implements NDisposable, MouseWheelListener, MouseMotionListener, MouseListener {

	private static final long serialVersionUID = 1L;

	public static final String AUTOFIT_CHANGED_PROPERTY = "autofit";

	public static final String SCALE_CHANGED_PROPERTY = "scale";

	private boolean autofit;
	private double scale;
	/**
	 * Reused by every prepareGraphics call, so it holds the offsets and scale of the latest paint.
	 */
	private final AffineTransform centerTransform;

	/**
	 * Content size in unscaled units; starting at 1 keeps getOptimalScale from dividing by zero
	 * before the first dataChanged.
	 */
	protected int viewWidth;
	protected int viewHeight;
	protected boolean oddQuadrantRotate;
	protected HashMap<String, String> strings;
	protected HashMap<String, String> userStrings;

	public NView() {
		super();

		this.scale = 1.0;
		this.centerTransform = new AffineTransform();
		this.viewWidth = 1;
		this.viewHeight = 1;
		this.strings = new HashMap<String, String>();
		this.userStrings = new HashMap<String, String>();

		setLayout(new BorderLayout());
		setOpaque(false);

		addMouseWheelListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public void dispose() {
	}

	public boolean isAutofit() {
		return autofit;
	}

	public void setAutofit(boolean autofit) {
		boolean oldAutofit = isAutofit();
		this.autofit = autofit;
		// Component drops the event when old and new values are equal, so a repeated value
		// notifies no one and skips the rest.
		firePropertyChange(AUTOFIT_CHANGED_PROPERTY, oldAutofit, autofit);
		if (autofit != oldAutofit) {
			// The wheel listener is registered only while autofit is off; the check keeps it from
			// being added twice.
			if (this.autofit && isMouseWheelListenerRegistered(this)) {
				removeMouseWheelListener(this);
			} else if (!this.autofit && !isMouseWheelListenerRegistered(this)) {
				addMouseWheelListener(this);
			}
			dataChanged();
		}
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		double oldScale = getScale();
		this.scale = scale;
		firePropertyChange(SCALE_CHANGED_PROPERTY, oldScale, scale);
		if (Double.compare(scale, oldScale) != 0) {
			dataChanged();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (isAutofit()) {
			setScale(getOptimalScale());
		}
		double s = scale;
		// A quarter or three-quarter turn swaps the content's width and height, as in
		// prepareGraphics.
		int w = (int) (s * (oddQuadrantRotate ? viewHeight : viewWidth));
		int h = (int) (s * (oddQuadrantRotate ? viewWidth : viewHeight));
		// Example: content 400 by 300 at scale 1.5 gives 600 by 450, or 450 by 600 when turned;
		// the casts truncate.
		return new Dimension(w, h);
	}

	public BufferedImage toBufferedImage() {
		// A component never laid out is first sized to its preferred size, so an offscreen view
		// still renders.
		if (getHeight() <= 1 || getWidth() <= 1) {
			setSize(getPreferredSize());
			doLayout();
		}
		// A new TYPE_INT_RGB image starts all zero, so pixels that paint leaves untouched come out
		// black.
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(img.getGraphics());
		return img;
	}

	private double getOptimalScale() {
		// Without an enclosing JViewport the panel counts as 1 by 1, shrinking larger content to
		// fit one pixel.
		Component viewport = getViewportComponent(this);
		int panelWidth = viewport == null ? 1 : viewport.getWidth();
		int panelHeight = viewport == null ? 1 : viewport.getHeight();
		// The content's size on screen, turned as in prepareGraphics.
		int width = oddQuadrantRotate ? viewHeight : viewWidth;
		int height = oddQuadrantRotate ? viewWidth : viewHeight;
		double optimalScale;
		// Example: content 800 by 600 in a 400 by 400 viewport gives min(0.5, 0.667) = 0.5;
		// content 200 by 100 gives min(2.0, 4.0) = 2.0. If one side equals the panel and the other
		// is smaller, the scale stays 1.0.
		if (width > panelWidth || height > panelHeight) {
			// Scale down when panel width or height is smaller than image
			double xScale = (double) panelWidth / width;
			double yScale = (double) panelHeight / height;
			optimalScale = Math.min(xScale, yScale);
		} else if (width < panelWidth && height < panelHeight) {
			// Scale up when panel width and height are bigger than image
			double xScale = (double) panelWidth / width;
			double yScale = (double) panelHeight / height;
			optimalScale = Math.min(xScale, yScale);
		} else {
			// Default scale
			optimalScale = 1.0;
		}
		return optimalScale;
	}

	/**
	 * Starts at the parent, so the component itself is never returned; null when no ancestor is a
	 * JViewport.
	 */
	private Component getViewportComponent(Component component) {
		Component parent = component.getParent();
		if (parent == null) {
			return null;
		}
		if (parent instanceof JViewport) {
			return parent;
		}
		return getViewportComponent(parent);
	}

	private boolean isMouseWheelListenerRegistered(MouseWheelListener theListener) {
		for (MouseWheelListener listener : getMouseWheelListeners()) {
			if (listener == theListener) {
				return true;
			}
		}
		return false;
	}

	/**
	 * revalidate lets an enclosing scroll pane pick up the new preferred size; repaint redraws.
	 */
	protected void dataChanged(int width, int height, boolean oddQuadrantRotate) {
		this.oddQuadrantRotate = oddQuadrantRotate;
		dataChanged(width, height);
	}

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

	protected void prepareGraphics(Graphics g, AffineTransform transform) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (isAutofit()) {
			setScale(getOptimalScale());
		}
		double x, y;
		double s = scale;
		// Example: a 500-pixel-wide component with 200-unit content at scale 1.5 gives x = (500 -
		// 300) / 2 = 100; offsets go negative when the content is larger.
		if (oddQuadrantRotate) {
			x = (getWidth() - s * viewHeight) / 2;
			y = (getHeight() - s * viewWidth) / 2;
		} else {
			x = (getWidth() - s * viewWidth) / 2;
			y = (getHeight() - s * viewHeight) / 2;
		}
		// Translating then scaling maps a content point p to translate(scale(p)), so the offsets
		// stay in component pixels.
		centerTransform.setToTranslation(x, y);
		centerTransform.scale(s, s);
		g2d.transform(centerTransform);
		// Concatenated last, so the caller's transform acts first, in unscaled content
		// coordinates.
		g2d.transform(transform);
	}

	protected AffineTransform getCenterTransform() {
		// A copy, so callers can invert or change it without affecting the next paint.
		return (AffineTransform) centerTransform.clone();
	}

	protected boolean isOddQuadrantRotate() {
		return oddQuadrantRotate;
	}

	protected String getString(String key) {
		// containsKey rather than a null test, so a key mapped to null in userStrings still hides
		// the default; null when neither map has the key.
		return userStrings.containsKey(key) ? userStrings.get(key) : strings.get(key);
	}

	protected String getString(String key, Object... args) {
		// A key missing from both maps passes a null pattern, which String.format rejects with a
		// NullPointerException.
		return String.format(getString(key), args);
	}

	protected HashMap<String, String> getStringsHashMap() {
		return strings;
	}

	public HashMap<String, String> getStrings() {
		HashMap<String, String> result = new HashMap<String, String>(strings);
		for (Map.Entry<String, String> pair : userStrings.entrySet()) {
			result.put(pair.getKey(), pair.getValue());
		}
		return result;
	}

	public void setStrings(HashMap<String, String> value) {
		// Replaces all overrides instead of merging; null clears them.
		userStrings = (value != null) ? new HashMap<String, String>(value) : new HashMap<String, String>();
		invalidate();
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		if (e.isControlDown()) {
			// Negative rotation zooms in by 0.1 with no upper limit here; the other direction
			// zooms out.
			if (e.getWheelRotation() < 0) {
				setScale(getScale() + 0.1);
			} else if (Math.round(getScale() * 100) > 10) {
				// Compared in whole percent, so that float drift cannot step past 0.1 to about zero.
				setScale(getScale() - 0.1);
			}
		}
	}

	/**
	 * The remaining mouse handlers do nothing; subclasses override what they need.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
