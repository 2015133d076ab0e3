package swingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnenor.swing.NView;
import com.pelnenor.swing.NViewZoomSlider;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.Before;
import org.junit.Test;

/**
 * Binds an NViewZoomSlider to a plain NView and finds its slider, spinner and zoom-to-fit check
 * box. Each test drives one control on the event thread and checks that the view's scale and the
 * other controls follow. The slider and spinner show percent, so 100 stands for a scale of 1.0.
 */
public class NViewZoomSliderIT {

	private NView view;
	private JSlider slider;
	private JSpinner spinner;
	private JCheckBox zoomToFit;

	@Before
	public void bind() throws Exception {
		view = new NView();
		NViewZoomSlider zoom = new NViewZoomSlider();
		zoom.setView(view);
		slider = Gui.find(zoom, JSlider.class);
		spinner = Gui.find(zoom, JSpinner.class);
		zoomToFit = Gui.find(zoom, JCheckBox.class);
	}

	@Test
	public void sliderAndSpinnerSetTheScale() throws Exception {
		// Slider 150 gives a scale of 1.5, and the spinner follows to 150.
		Gui.run(() -> slider.setValue(150));
		assertEquals(1.5, view.getScale(), 1e-9);
		assertEquals(150, spinner.getValue());
		Gui.run(() -> spinner.setValue(50));
		assertEquals(0.5, view.getScale(), 1e-9);
		assertEquals(50, slider.getValue());
	}

	@Test
	public void scaleOutsideTheRangeIsClampedAndWrittenBack() throws Exception {
		// The controls span 10 to 200 percent; after setScale(2.5) the view ends at 2.0 and the
		// slider at 200, and after 0.05 at 0.1 and 10.
		Gui.run(() -> view.setScale(2.5));
		assertEquals(2.0, view.getScale(), 1e-9);
		assertEquals(200, slider.getValue());
		Gui.run(() -> view.setScale(0.05));
		assertEquals(0.1, view.getScale(), 1e-9);
		assertEquals(10, spinner.getValue());
	}

	@Test
	public void zoomToFitTurnsAutofitOnAndDisablesTheControls() throws Exception {
		// doClick toggles the box, so the second click turns autofit off and enables the controls
		// again.
		Gui.run(zoomToFit::doClick);
		assertTrue(view.isAutofit());
		assertFalse(slider.isEnabled());
		assertFalse(spinner.isEnabled());
		Gui.run(zoomToFit::doClick);
		assertFalse(view.isAutofit());
		assertTrue(slider.isEnabled());
		assertTrue(spinner.isEnabled());
	}
}
