/*
 * Loads the plugin files of a folder into a plugin manager for the interface type "Device" on the
 * main thread. It then opens, on the Swing event thread, a window with a scrollable picture, a
 * zoom slider bound to it, and buttons for the About box and the plugin manager box.
 */
package example;

import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.swing.AboutBox;
import com.pelnenor.swing.NView;
import com.pelnenor.swing.NViewZoomSlider;
import com.pelnenor.swing.PluginManagerBox;
import com.pelnenor.util.NVersionRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Starts the library as a program would: a zoomable picture with its zoom controls, the About
 * box and the plugin manager of the stand-in core library. The argument is the plugin folder
 * (stubs/plugins by default).
 */
public class Main {

	/**
	 * A fixed 400 x 300 picture, drawn through prepareGraphics.
	 */
	static class PictureView extends NView {

		private static final long serialVersionUID = 1L;

		PictureView() {
			dataChanged(400, 300);
		}

		@Override
		protected void paintComponent(Graphics g) {
			prepareGraphics(g, new AffineTransform());
			g.setColor(new Color(0xDDEEFF));
			g.fillRect(0, 0, 400, 300);
			g.setColor(Color.BLUE);
			g.fillOval(50, 50, 200, 200);
			g.setColor(Color.RED);
			g.fillRect(220, 100, 130, 150);
			g.setColor(Color.BLACK);
			// The border is drawn at 399 x 299 because drawRect covers width + 1 by height + 1
			// pixels, so it stays inside the 400 x 300 area.
			g.drawRect(0, 0, 399, 299);
		}
	}

	public static void main(String[] args) {
		// The manager accepts plugins whose interface versions meet 1.0 to 1.2 and allows
		// unplugging; the folder is the first argument when one is given.
		final NPluginManager manager = new NPluginManager("Device",
				new NVersionRange[] { NVersionRange.parse("1.0-1.2") }, true,
				args.length > 0 ? args[0] : "stubs/plugins");
		// Loads each *.plugin file of the folder in name order but plugs none of them; a missing
		// folder leaves the manager empty, with no error.
		manager.refresh();
		SwingUtilities.invokeLater(() -> {
			final JFrame frame = new JFrame("Pelnenor Swing example");
			PictureView view = new PictureView();
			NViewZoomSlider zoomSlider = new NViewZoomSlider();
			zoomSlider.setView(view);
			JButton aboutButton = new JButton(AboutBox.getName());
			aboutButton.addActionListener(e -> AboutBox.show());
			JButton pluginsButton = new JButton("Plugins...");
			// The box gets the frame as its parent and the manager refreshed above, so it lists
			// the plugins loaded before the window opened.
			pluginsButton.addActionListener(e -> PluginManagerBox.show(frame, manager));
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(aboutButton);
			buttons.add(pluginsButton);
			JPanel south = new JPanel(new BorderLayout());
			south.add(zoomSlider, BorderLayout.WEST);
			south.add(buttons, BorderLayout.EAST);
			frame.add(new JScrollPane(view), BorderLayout.CENTER);
			frame.add(south, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
	}
}
