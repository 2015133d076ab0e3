/*
 * Tests PluginManagerPanel inside a frame, over an NPluginManager for the "Device" interface that
 * searches the stub plugin folder. Helpers open the panel for given version ranges and press
 * buttons on the event thread. They find a plugin's row by the file name in column 8, read its
 * state from column 3, and read the totals label and the error text area. The tests cover refresh
 * and plug all, the single plugin buttons and plugin events, the folder and file choosers, and the
 * header and out-of-range cells.
 */
package swingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.swing.PluginManagerPanel;
import com.pelnenor.util.NVersionRange;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginManagerPanelIT {

	/**
	 * The times change from run to run, so each one matches any run of digits and dots.
	 */
	private static final String TIMES = "Total time: [\\d.]+ s \\(Load: [\\d.]+ s\\. Plug: [\\d.]+ s\\)\\. ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private NPluginManager manager;
	private JFrame frame;
	private PluginManagerPanel panel;
	private JTable plugins;

	/**
	 * Parses each version string into a range; the panel is built with the frame as owner and
	 * packed into it on the event thread.
	 */
	private void open(String... versions) throws Exception {
		NVersionRange[] ranges = new NVersionRange[versions.length];
		for (int i = 0; i < versions.length; i++) {
			ranges[i] = NVersionRange.parse(versions[i]);
		}
		manager = new NPluginManager("Device", ranges, true, "../stubs/plugins");
		frame = Gui.onEdt(JFrame::new);
		panel = Gui.onEdt(() -> new PluginManagerPanel(frame, manager));
		Gui.run(() -> {
			frame.add(panel);
			frame.pack();
		});
		plugins = Gui.find(panel, JTable.class);
	}

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	private void click(String text) throws Exception {
		Gui.run(() -> Gui.button(panel, text).doClick());
	}

	/**
	 * Matches on the suffix because column 8 holds a path; the first match wins, and a missing
	 * file fails the test.
	 */
	private int row(String file) {
		for (int row = 0; row < plugins.getRowCount(); row++) {
			if (String.valueOf(plugins.getValueAt(row, 8)).endsWith(file)) {
				return row;
			}
		}
		throw new AssertionError(file + " has no row");
	}

	private String state(String file) {
		return (String) plugins.getValueAt(row(file), 3);
	}

	private void select(String file) throws Exception {
		Gui.run(() -> plugins.setRowSelectionInterval(row(file), row(file)));
	}

	private String totals() {
		return Gui.find(panel, JLabel.class, l -> l.getText().startsWith("Total time")).getText();
	}

	private String error() {
		return Gui.find(panel, JTextArea.class).getText();
	}

	@Test(timeout = 30000)
	public void refreshAndPlugAllFillTheRowsTotalsAndTabs() throws Exception {
		open("1.0-1.2");
		assertNotNull(Gui.find(panel, JLabel.class, l -> "Device".equals(l.getText())));
		assertEquals("../stubs/plugins", Gui.find(panel, JTextField.class).getText());
		click("Refresh");
		// 13 columns and the 4 stub plugins; refresh selects the scanner row.
		assertEquals(13, plugins.getColumnCount());
		assertEquals(4, plugins.getRowCount());
		assertEquals(row("scanner.plugin"), plugins.getSelectedRow());
		// Right after refresh, three of the four count as unplugged and none as unused.
		assertTrue(totals(), totals().matches(TIMES + "Total plugins: 4 \\(Unplugged: 3\\. Unused: 0\\)"));

		// After Plug all, camera and scanner are plugged, with their interface versions in column
		// 6; legacy is unused and broken fails to load, so Unplugged becomes 0 and Unused 1.
		click("Plug all");
		assertEquals("PLUGGED", state("camera.plugin"));
		assertEquals("1.1", plugins.getValueAt(row("camera.plugin"), 6));
		assertEquals("PLUGGED", state("scanner.plugin"));
		assertEquals("1.2", plugins.getValueAt(row("scanner.plugin"), 6));
		assertEquals("UNUSED", state("legacy.plugin"));
		assertEquals("LOAD_ERROR", state("broken.plugin"));
		assertTrue(totals(), totals().matches(TIMES + "Total plugins: 4 \\(Unplugged: 0\\. Unused: 1\\)"));

		// Selecting a plugin puts its error text in the text area; for camera the area is empty.
		select("legacy.plugin");
		assertTrue(error(), error().contains("No interface version of Legacy"));
		select("broken.plugin");
		assertTrue(error(), error().contains("NumberFormatException"));
		// A plugin that failed to load has null in column 0.
		assertNull(plugins.getValueAt(row("broken.plugin"), 0));
		select("camera.plugin");
		assertEquals("", error());
		// The second table lists the selected plugin's activated entries with their no/yes flags.
		JTable activated = Gui.find(panel, JTable.class, t -> t != plugins);
		assertEquals(Arrays.asList("Capture", "Preview"), AboutCases.column(activated, 0));
		assertEquals(Arrays.asList("no", "no"), AboutCases.column(activated, 1));

		click("Unplug all");
		assertEquals("UNPLUGGED", state("camera.plugin"));
		assertEquals("UNPLUGGED", state("scanner.plugin"));
		// The frame is the panel's owner, so OK disposes it.
		click("OK");
		assertFalse(frame.isDisplayable());
	}

	@Test(timeout = 30000)
	public void rowsAndTotalsFollowThePluginButtonsAndEvents() throws Exception {
		open("1.0-1.2");
		// The plugin is added straight to the manager's list, without Refresh, and the table still
		// shows it as a single row.
		NPlugin camera = manager.getPlugins().add(new File("../stubs/plugins/camera.plugin").getPath());
		assertEquals(1, plugins.getRowCount());
		select("camera.plugin");
		click("Plug");
		assertEquals("PLUGGED", state("camera.plugin"));
		click("Unplug");
		assertEquals("UNPLUGGED", state("camera.plugin"));
		// A disabled plugin is named at the end of the totals, and Plug leaves it unplugged.
		click("Disable");
		assertTrue(totals(), totals().endsWith("(Unplugged: 1. Unused: 0). Disabled: Camera"));
		click("Plug");
		assertEquals("UNPLUGGED", state("camera.plugin"));
		click("Enable");
		assertTrue(totals(), totals().endsWith("(Unplugged: 1. Unused: 0)"));
		// Plugging outside the panel still updates the row state and the totals.
		Gui.run(camera::plug);
		assertEquals("PLUGGED", state("camera.plugin"));
		assertTrue(totals(), totals().endsWith("(Unplugged: 0. Unused: 0)"));
	}

	@Test(timeout = 30000)
	public void choosersSetTheSearchPathAndAddAPluginFile() throws Exception {
		// The chooser test uses a temporary folder that holds only a copy of the camera stub.
		File pluginFile = new File(folder.getRoot(), "camera.plugin");
		Files.copy(new File("../stubs/plugins/camera.plugin").toPath(), pluginFile.toPath());
		open("1.0-1.2");
		// "..." sets the search path, both on the manager and in the text field, as an absolute
		// path.
		choose("...", folder.getRoot());
		assertEquals(folder.getRoot().getAbsolutePath(), manager.getPluginSearchPath());
		assertEquals(folder.getRoot().getAbsolutePath(), Gui.find(panel, JTextField.class).getText());
		// "Add..." adds the chosen file as the only row, showing its absolute path.
		choose("Add...", pluginFile);
		assertEquals(1, manager.getPlugins().size());
		assertEquals(pluginFile.getAbsolutePath(), plugins.getValueAt(0, 8));
	}

	/**
	 * The button opens a modal file chooser, so it is pressed through Gui.start; approving the
	 * selection closes the chooser and lets the click return.
	 */
	private void choose(String button, File file) throws Exception {
		CountDownLatch returned = Gui.start(() -> Gui.button(panel, button).doClick());
		JFileChooser chooser = Gui.find(Gui.dialog(), JFileChooser.class);
		Gui.run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		assertTrue(Gui.returned(returned));
	}

	@Test
	public void headerJoinsTheInterfaceVersionsAndCellsOutOfRangeAreEmpty() throws Exception {
		open("1.0-1.2", "2.0");
		// The header joins the interface version ranges with ", ".
		assertNotNull(Gui.find(panel, JLabel.class, l -> "1.0-1.2, 2.0".equals(l.getText())));
		click("Refresh");
		// Row -1, row 4 (one past the four rows) and column 13 (one past the thirteen columns) all
		// give "".
		assertEquals("", plugins.getModel().getValueAt(-1, 0));
		assertEquals("", plugins.getModel().getValueAt(4, 0));
		assertEquals("", plugins.getModel().getValueAt(0, 13));
	}
}
