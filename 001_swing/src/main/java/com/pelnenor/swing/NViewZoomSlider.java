/*
 * Keeps a checkbox, a slider and a spinner, the latter two in whole percent from 10 to 200, in
 * step with one NView's autofit flag and scale. Control changes reach the view through
 * stateChanged, and the view's property events reach the controls through propertyChange. The two
 * paths call each other and stop on their own: stateChanged skips an equal scale, and setting a
 * control to its current value fires no event. A view must be set before the controls are used,
 * since stateChanged dereferences it.
 */
package com.pelnenor.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NViewZoomSlider extends JComponent implements PropertyChangeListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	private NView view;
	private JCheckBox cbZoomToFit;
	private JLabel lblPercent;
	private JSlider sliderZoom;
	private JSpinner spinnerZoom;

	public NViewZoomSlider() {
		super();
		initGui();
	}

	private void initGui() {
		cbZoomToFit = new JCheckBox("Zoom to fit");
		sliderZoom = new JSlider();
		spinnerZoom = new JSpinner();
		lblPercent = new JLabel();

		setLayout(new FlowLayout(FlowLayout.LEFT));

		cbZoomToFit.addChangeListener(this);
		add(cbZoomToFit);

		sliderZoom.setPreferredSize(new Dimension(110, sliderZoom.getPreferredSize().height));
		sliderZoom.setMaximum(200);
		sliderZoom.setMinimum(10);
		sliderZoom.setValue(100);
		sliderZoom.addChangeListener(this);
		add(sliderZoom);

		spinnerZoom.setModel(new SpinnerNumberModel(100, 10, 200, 1));
		spinnerZoom.setPreferredSize(new Dimension(55, 20));
		spinnerZoom.addChangeListener(this);
		add(spinnerZoom);

		lblPercent.setText("%");
		add(lblPercent);
	}

	public NView getView() {
		return view;
	}

	public void setView(NView view) {
		// Detaches from the previous view so its events no longer move these controls.
		if (this.view != null) {
			this.view.removePropertyChangeListener(this);
		}
		this.view = view;
		if (this.view != null) {
			this.view.addPropertyChangeListener(this);
			// The view is already assigned, so if the selection changes, the resulting
			// stateChanged updates control enablement and targets the new view.
			cbZoomToFit.setSelected(view.isAutofit());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource().equals(view)) {
			if (evt.getPropertyName().equals(NView.SCALE_CHANGED_PROPERTY)) {
				if (!view.isAutofit()) {
					// Rounded to whole percent: 1.234 gives 123. Out-of-range values are written
					// back clamped, e.g. 2.3 becomes setScale(2.0), whose own event then sets the
					// controls to 200.
					long scale = Math.round((Double) evt.getNewValue() * 100d);
					if (scale > 200) {
						scale = 200;
						view.setScale(scale / 100d);
					} else if (scale < 10) {
						scale = 10;
						view.setScale(scale / 100d);
					} else {
						// If the slider value changes, its stateChanged writes 1.23 back, so the
						// view ends on that whole percent.
						sliderZoom.setValue((int) scale);
						spinnerZoom.setValue((int) scale);
					}
				} else if (cbZoomToFit.isSelected()) {
					// The controls show the autofit scale truncated to a whole percent, and
					// stateChanged does not write it back. Values outside 10..200 leave the controls
					// as they are.
					double value = view.getScale() * 100d;
					if (value >= 10d && value <= 200d) {
						sliderZoom.setValue((int) value);
						spinnerZoom.setValue((int) value);
					}
				}
			}
			// Runs for every property the view fires; getGraphics is null until the view is
			// displayable.
			if (view.getGraphics() != null) {
				view.updateUI();
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource().equals(sliderZoom)) {
			int value = sliderZoom.getValue();
			if (value <= 200 && value >= 10) {
				double scale = value / 100d;
				// In autofit the controls are disabled, and any value they receive is not applied.
				if (!view.isAutofit() && Double.compare(view.getScale(), scale) != 0) {
					view.setScale(scale);
				}
			} else {
				throw new AssertionError("slider value must be between 10 and 200");
			}
		} else if (e.getSource().equals(spinnerZoom)) {
			int value = (Integer) spinnerZoom.getValue();
			if (value <= 200 && value >= 10) {
				double scale = value / 100d;
				if (!view.isAutofit() && Double.compare(view.getScale(), scale) != 0) {
					view.setScale(scale);
				}
			} else {
				throw new AssertionError("spinner value must be between 10 and 200");
			}
		} else if (e.getSource().equals(cbZoomToFit)) {
			// JCheckBox also fires change events for rollover and press, so this may run with an
			// unchanged selection; setAutofit ignores a repeated value.
			sliderZoom.setEnabled(!cbZoomToFit.isSelected());
			spinnerZoom.setEnabled(!cbZoomToFit.isSelected());
			view.setAutofit(cbZoomToFit.isSelected());
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// Background and, in setOpaque, opacity are passed on to each child control.
		cbZoomToFit.setBackground(bg);
		lblPercent.setBackground(bg);
		sliderZoom.setBackground(bg);
		spinnerZoom.setBackground(bg);
	}

	@Override
	public void setOpaque(boolean val) {
		super.setOpaque(val);
		cbZoomToFit.setOpaque(val);
		lblPercent.setOpaque(val);
		sliderZoom.setOpaque(val);
		spinnerZoom.setOpaque(val);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color oldColor = g.getColor();
		g.setColor(getBackground());
		Insets ins = getInsets();
		int height = getHeight();
		int width = getWidth();
		// The fill starts at minus the left and bottom insets and has the component's size: width
		// 300, height 30, left 2, bottom 3 gives x = 298, y = 27 and a fill at (-2, -3).
		int x = width - ins.left;
		int y = height - ins.bottom;
		g.fillRect(x - width, y - height, width, height);
		g.setColor(oldColor);
	}
}
