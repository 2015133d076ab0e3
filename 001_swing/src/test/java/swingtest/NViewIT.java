package swingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.swing.NView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JViewport;

import org.junit.Test;

/**
 * Exercises NView through a View subclass that sets the data size and rotation, seeds default
 * strings, and exposes the protected prepareGraphics and getString. The tests cover scale events
 * and preferred size, control-wheel zoom, autofit inside a JViewport, the centring transform,
 * rotation swapping width and height, offscreen painting, and user string overrides.
 */
public class NViewIT {

	static class View extends NView {

		private static final long serialVersionUID = 1L;

		/**
		 * With oddQuadrantRotate true, NView treats the data's width and height as swapped, as the
		 * rotation tests below show.
		 */
		View(int width, int height, boolean oddQuadrantRotate) {
			dataChanged(width, height, oddQuadrantRotate);
			// Defaults go into getStringsHashMap; a map given to setStrings is consulted before
			// them.
			getStringsHashMap().put("greeting", "Hello %s");
			getStringsHashMap().put("title", "Default");
		}

		/**
		 * Paints into a 1 by 1 image only to read back the transform that prepareGraphics leaves
		 * on the graphics.
		 */
		AffineTransform prepared(AffineTransform transform) {
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			prepareGraphics(g, transform);
			return g.getTransform();
		}

		String text(String key) {
			return getString(key);
		}

		String text(String key, Object arg) {
			return getString(key, arg);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Fills the whole data area in red, so the pixel check in
			// toBufferedImageSizesAnUnlaidViewAndPaintsIt sees painted output.
			prepareGraphics(g, new AffineTransform());
			g.setColor(Color.RED);
			g.fillRect(0, 0, viewWidth, viewHeight);
		}
	}

	/**
	 * A unit-scroll wheel event; with control held, rotation -1 zooms in and +1 zooms out.
	 */
	private static void wheel(NView view, int modifiers, int rotation) {
		view.dispatchEvent(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, modifiers, 0, 0, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	@Test
	public void scaleFiresPropertyEventsAndSizesTheView() {
		View view = new View(200, 100, false);
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		view.addPropertyChangeListener(NView.SCALE_CHANGED_PROPERTY, events::add);
		view.setScale(2.0);
		// Setting the same scale again fires nothing, so only one event is recorded.
		view.setScale(2.0);
		assertEquals(1, events.size());
		assertEquals(1.0, events.get(0).getOldValue());
		assertEquals(2.0, events.get(0).getNewValue());
		// Preferred size is the data size times the scale: 200 by 2 and 100 by 2.
		assertEquals(new Dimension(400, 200), view.getPreferredSize());
	}

	@Test
	public void ctrlWheelZoomsInStepsOfATenth() {
		View view = new View(200, 100, false);
		wheel(view, InputEvent.CTRL_DOWN_MASK, -1);
		assertEquals(1.1, view.getScale(), 1e-9);
		wheel(view, InputEvent.CTRL_DOWN_MASK, 1);
		assertEquals(1.0, view.getScale(), 1e-9);
		// Without control the wheel leaves the scale alone.
		wheel(view, 0, -1);
		assertEquals(1.0, view.getScale(), 1e-9);
		// Steps of a tenth reach 0.1 after nine steps from 1.0; the last three steps leave it
		// there.
		for (int i = 0; i < 12; i++) {
			wheel(view, InputEvent.CTRL_DOWN_MASK, 1);
		}
		assertEquals(0.1, view.getScale(), 1e-9);
	}

	@Test
	public void autofitFitsTheViewportWithTheWheelZoomDetached() {
		View view = new View(200, 100, false);
		JViewport viewport = new JViewport();
		viewport.setView(view);
		viewport.setSize(100, 100);
		view.setAutofit(true);
		// Autofit takes the view off its own wheel listeners, so control-wheel cannot zoom, as
		// checked just below.
		assertFalse(Arrays.asList(view.getMouseWheelListeners()).contains(view));
		// Fitting 200 by 100 into 100 by 100 uses min(100/200, 100/100) = 0.5, giving 100 by 50.
		assertEquals(new Dimension(100, 50), view.getPreferredSize());
		assertEquals(0.5, view.getScale(), 1e-9);
		wheel(view, InputEvent.CTRL_DOWN_MASK, -1);
		assertEquals(0.5, view.getScale(), 1e-9);
		// For 800 by 600, min(4, 6) = 4 gives 800 by 400; for 200 by 300, min(1, 3) = 1 gives 200
		// by 100.
		viewport.setSize(800, 600);
		assertEquals(new Dimension(800, 400), view.getPreferredSize());
		viewport.setSize(200, 300);
		assertEquals(new Dimension(200, 100), view.getPreferredSize());
		// Once autofit is off the wheel zoom is back and steps from 1.0, not from the fitted 0.5,
		// giving 1.1.
		view.setAutofit(false);
		wheel(view, InputEvent.CTRL_DOWN_MASK, -1);
		assertEquals(1.1, view.getScale(), 1e-9);
	}

	@Test
	public void prepareGraphicsCentresThenAppliesTheCallersTransform() {
		View view = new View(200, 100, false);
		view.setSize(500, 400);
		// Centring 200 by 100 in 500 by 400 offsets by (150, 150), and the caller's 10 then adds
		// to x, giving 160.
		AffineTransform transform = view.prepared(AffineTransform.getTranslateInstance(10, 0));
		assertEquals(160, transform.getTranslateX(), 1e-9);
		assertEquals(150, transform.getTranslateY(), 1e-9);
		View rotated = new View(200, 100, true);
		rotated.setSize(500, 400);
		// The rotated data fills a 100 by 200 box, so the translation is (500-100)/2 = 200 and
		// (400-200)/2 = 100.
		transform = rotated.prepared(new AffineTransform());
		assertEquals(200, transform.getTranslateX(), 1e-9);
		assertEquals(100, transform.getTranslateY(), 1e-9);
	}

	@Test
	public void oddQuadrantRotationSwapsThePreferredAndFittedSize() {
		View rotated = new View(200, 100, true);
		assertEquals(new Dimension(100, 200), rotated.getPreferredSize());
		JViewport viewport = new JViewport();
		viewport.setView(rotated);
		// Fitting 100 by 200 into 400 by 100 uses min(4, 0.5) = 0.5, giving 50 by 100.
		viewport.setSize(400, 100);
		rotated.setAutofit(true);
		assertEquals(new Dimension(50, 100), rotated.getPreferredSize());
	}

	@Test
	public void toBufferedImageSizesAnUnlaidViewAndPaintsIt() {
		// The view was never added to a container or sized, yet the image still comes out at the
		// data size of 20 by 10.
		BufferedImage image = new View(20, 10, false).toBufferedImage();
		assertEquals(20, image.getWidth());
		assertEquals(10, image.getHeight());
		assertEquals(Color.RED.getRGB(), image.getRGB(5, 5));
	}

	@Test
	public void getStringPrefersUserOverridesEvenNull() {
		View view = new View(1, 1, false);
		HashMap<String, String> overrides = new HashMap<String, String>();
		overrides.put("greeting", "Hi %s");
		overrides.put("title", null);
		// Overrides win over defaults, even when the override is null.
		view.setStrings(overrides);
		assertEquals("Hi you", view.text("greeting", "you"));
		assertNull(view.text("title"));
		assertTrue(view.getStrings().containsKey("title"));
		// Passing null drops the overrides, so getString and getStrings fall back to the defaults.
		view.setStrings(null);
		assertEquals("Hello you", view.text("greeting", "you"));
		assertEquals("Default", view.getStrings().get("title"));
	}
}
