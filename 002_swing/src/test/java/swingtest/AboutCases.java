package swingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.lang.NModule;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.swing.AboutBox;
import com.pelnenor.swing.AboutPanel;
import com.pelnenor.swing.PluginManagerPanel;
import com.pelnenor.util.NVersionRange;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * The About box and panel, run in each part's module against that part's classes.
 */
public abstract class AboutCases {

	/**
	 * The Implementation-Title of the part's jar.
	 */
	protected abstract String title();

	/**
	 * The copyright line that the part writes for its jar's vendor.
	 */
	protected abstract String copyright();

	/**
	 * Whether the part's About dialog is modal, so that show returns only after OK.
	 */
	protected abstract boolean modal();

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	@Test(timeout = 30000)
	public void showOpensTheAboutDialogAndOkOrClosingDisposesItButNotTheOwner() throws Exception {
		JFrame owner = Gui.onEdt(JFrame::new);
		// Runs twice: first closing the dialog with OK, then with a window-closing event.
		for (boolean ok : new boolean[] { true, false }) {
			// start returns at once; the latch opens only when show returns.
			CountDownLatch returned = Gui.start(() -> AboutBox.show(owner));
			JDialog dialog = Gui.dialog();
			assertEquals(modal(), dialog.isModal());
			assertEquals("About " + title(), dialog.getTitle());
			assertNotNull(Gui.find(dialog, AboutPanel.class));
			// A non-modal show returns within 300 ms while the dialog is still up; a modal one is
			// still blocked, so the wait gives false.
			assertEquals(!modal(), returned.await(300, TimeUnit.MILLISECONDS));
			Gui.run(ok ? () -> Gui.button(dialog, "OK").doClick()
					: () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			assertTrue(Gui.returned(returned));
			// A dialog that is no longer displayable has been disposed; its owner must stay
			// displayable.
			assertFalse(dialog.isDisplayable());
			assertTrue(owner.isDisplayable());
		}
	}

	@Test(timeout = 30000)
	public void showWithoutOwnerDisposesItsFrameWhenTheWindowCloses() throws Exception {
		// Without an owner, the dialog's owner is a frame that show supplies, and closing the
		// dialog must dispose that frame as well.
		CountDownLatch returned = Gui.start(AboutBox::show);
		JDialog dialog = Gui.dialog();
		Gui.run(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(Gui.returned(returned));
		// The frame goes when the dialog's closed event, queued before this, is handled
		Gui.run(() -> {
		});
		assertFalse(dialog.getOwner().isDisplayable());
	}

	@Test(timeout = 30000)
	public void panelListsProductModulesAndActivations() throws Exception {
		new NPluginManager("AboutModules", new NVersionRange[] { NVersionRange.parse("1.0-1.2") }, true,
				"../stubs/plugins").refresh();
		Properties properties = new Properties();
		properties.setProperty("title", "Extra");
		properties.setProperty("options", "Test");
		// A module that no jar and no plugin claims, with an activated string of every form
		new NModule(properties) {
			{
				// register runs in the instance initializer, so the module is added as it is built
				// and no reference is kept.
				register();
			}

			@Override
			public String getActivated() {
				// Three entries: "A:yes" has one colon, "B" has none and "x:y:z" has two. The
				// checks below show them as A/yes, an empty name with B, and x/z.
				return "A:yes, B, x:y:z";
			}
		};
		AboutPanel panel = Gui.onEdt(AboutPanel::new);
		assertNotNull(Gui.find(panel, JLabel.class, l -> l.getText().equals("Title: " + title())));
		assertNotNull(Gui.find(panel, JLabel.class, l -> l.getText().equals("Version: 1.0")));
		assertNotNull(Gui.find(panel, JLabel.class, l -> l.getText().equals(copyright())));

		JTable modules = Gui.find(panel, JTable.class);
		JTable activated = Gui.find(panel, JTable.class, t -> t != modules);
		List<String> rows = column(modules, 0);
		// Row 0 names the Java runtime, and row 1 holds the operating system name, indented four
		// spaces.
		assertTrue(rows.get(0).startsWith("Java "));
		assertEquals("    " + System.getProperty("os.name"), rows.get(1));
		assertTrue(rows.contains("Pelnenor Swing 002 (1.0)"));
		// A module's indented detail rows follow its row, so core+1 is its first detail row.
		int core = rows.indexOf("Pelnenor Core stand-in (1.0)");
		assertEquals("    Core (Release)", rows.get(core + 1));
		// The "Other native modules" header comes after the core rows, and Extra is looked for
		// only from that header on.
		int others = rows.indexOf("Other native modules: ");
		assertTrue(others > core);
		assertTrue(rows.subList(others, rows.size()).contains("    Extra (Test)"));
		assertFalse(rows.contains("    Demo Camera (Release)"));
		// Asking for the row one past the last gives "" instead of throwing.
		assertEquals("", modules.getModel().getValueAt(rows.size(), 0));

		// Selecting a module's detail row fills the second table with that module's activated
		// entries.
		Gui.run(() -> modules.setRowSelectionInterval(core + 1, core + 1));
		assertEquals(Arrays.asList("Images", "Media", "Devices"), column(activated, 0));
		assertEquals(Arrays.asList("no", "no", "no"), column(activated, 1));
		Gui.run(() -> modules.setRowSelectionInterval(rows.indexOf("    Extra (Test)"), rows.indexOf("    Extra (Test)")));
		assertEquals(Arrays.asList("A", "", "x"), column(activated, 0));
		assertEquals(Arrays.asList("yes", "B", "z"), column(activated, 1));
		// Row -1 also gives "".
		assertEquals("", activated.getModel().getValueAt(-1, 0));
	}

	@Test(timeout = 30000)
	public void openShowsTheSelectedPluginManagerUntilItsOk() throws Exception {
		new NPluginManager("AboutOpen", new NVersionRange[] { NVersionRange.parse("2.0") }, true, "../stubs/plugins");
		AboutPanel panel = Gui.onEdt(AboutPanel::new);
		JComboBox<?> managers = Gui.find(panel, JComboBox.class);
		List<String> types = new ArrayList<String>();
		for (NPluginManager manager : NPluginManager.getInstances()) {
			types.add(manager.getInterfaceType());
		}
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < managers.getItemCount(); i++) {
			items.add(managers.getItemAt(i).toString());
		}
		assertEquals(types, items);

		Gui.run(() -> {
			managers.setSelectedIndex(items.indexOf("AboutOpen"));
			// Open puts a PluginManagerPanel for the selected manager into the panel and hides
			// Open until that panel's OK is pressed.
			Gui.button(panel, "Open").doClick();
		});
		PluginManagerPanel managerPanel = Gui.find(panel, PluginManagerPanel.class);
		assertNotNull(Gui.find(managerPanel, JLabel.class, l -> "AboutOpen".equals(l.getText())));
		assertNull(Gui.button(panel, "Open"));
		Gui.run(() -> Gui.button(managerPanel, "OK").doClick());
		assertNull(Gui.find(panel, PluginManagerPanel.class));
		assertNotNull(Gui.button(panel, "Open"));

		// Without an owner, OK disposes the window that holds the panel
		JFrame frame = Gui.onEdt(JFrame::new);
		Gui.run(() -> {
			// The panel has no owner, so its OK disposes the window that holds it; packing makes
			// the frame displayable first, so the check below means something.
			frame.add(panel);
			frame.pack();
			Gui.button(panel, "OK").doClick();
		});
		assertFalse(frame.isDisplayable());
	}

	/**
	 * Reads one column through the JTable; String.valueOf turns a null cell into "null".
	 */
	static List<String> column(JTable table, int column) {
		List<String> result = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			result.add(String.valueOf(table.getValueAt(row, column)));
		}
		return result;
	}
}
