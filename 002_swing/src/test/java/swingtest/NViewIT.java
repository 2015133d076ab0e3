/*
 * Tests this part's NView through a View subclass that sets the data size and reads back the
 * transform left by the protected prepareGraphics. The tests cover scale events and preferred
 * size, wheel zoom with no modifier, autofit through viewports of several sizes, and centring of a
 * scaled view.
 */
package swingtest;

import static org.junit.Assert.assertEquals;

import com.pelnenor.swing.NView;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;

import org.junit.Test;

public class NViewIT {

	static class View extends NView {

		private static final long serialVersionUID = 1L;

		View(int width, int height) {
			dataChanged(width, height);
		}

		AffineTransform prepared() {
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			prepareGraphics(g);
			return g.getTransform();
		}
	}

	/**
	 * Places the view in a new viewport of the given size and returns the fitted preferred size;
	 * each call uses a viewport of its own.
	 */
	private static Dimension fitted(View view, int width, int height) {
		JViewport viewport = new JViewport();
		viewport.setView(view);
		viewport.setSize(width, height);
		return view.getPreferredSize();
	}

	@Test
	public void scaleFiresPropertyEventsAndSizesTheView() {
		View view = new View(200, 100);
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		view.addPropertyChangeListener(NView.SCALE_CHANGED_PROPERTY, events::add);
		view.setScale(2.0);
		view.setScale(2.0);
		assertEquals(1, events.size());
		assertEquals(1.0, events.get(0).getOldValue());
		assertEquals(2.0, events.get(0).getNewValue());
		assertEquals(new Dimension(400, 200), view.getPreferredSize());
	}

	@Test
	public void wheelZoomsInOnPositiveRotationAndOutOtherwiseDownToATenth() {
		View view = new View(200, 100);
		// Here a plain wheel zooms, and rotation +1 zooms in from 1.0 to 1.1.
		view.dispatchEvent(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		assertEquals(1.1, view.getScale(), 1e-9);
		for (int i = 0; i < 12; i++) {
			view.dispatchEvent(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			// Each step out takes a tenth: 1.0 at i=0, then 0.9 and so on, reaching 0.1 at i=9 and
			// staying there for i=10 and 11.
			assertEquals(Math.max(0.1, 1.0 - i / 10.0), view.getScale(), 1e-9);
		}
	}

	@Test
	public void autofitShrinksGrowsOrKeepsAViewTouchingOneEdge() {
		View view = new View(200, 100);
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		view.addPropertyChangeListener(NView.AUTOFIT_CHANGED_PROPERTY, events::add);
		// Turning autofit on fires one AUTOFIT_CHANGED_PROPERTY event.
		view.setAutofit(true);
		assertEquals(1, events.size());
		// The fits are min(0.5, 1) giving 100 by 50, min(4, 6) giving 800 by 400, and min(1, 3)
		// giving 200 by 100.
		assertEquals(new Dimension(100, 50), fitted(view, 100, 100));
		assertEquals(new Dimension(800, 400), fitted(view, 800, 600));
		assertEquals(new Dimension(200, 100), fitted(view, 200, 300));
		// The fit changes only the preferred size; getScale stays at 1.0.
		assertEquals(1.0, view.getScale(), 0);
	}

	@Test
	public void prepareGraphicsCentresTheScaledView() {
		View view = new View(200, 100);
		view.setSize(500, 400);
		view.setScale(2.0);
		AffineTransform transform = view.prepared();
		// Scaled to 400 by 200 inside 500 by 400, the view is offset by (500-400)/2 = 50 and
		// (400-200)/2 = 100.
		assertEquals(50, transform.getTranslateX(), 1e-9);
		assertEquals(100, transform.getTranslateY(), 1e-9);
		assertEquals(2.0, transform.getScaleX(), 1e-9);
	}
}
