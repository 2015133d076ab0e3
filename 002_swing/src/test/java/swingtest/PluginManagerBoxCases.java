/*
 * JUnit cases shared by each part's PluginManagerBoxIT. One test calls each of the eight show
 * overloads in turn on the event thread, with or without an owner, a title and a preselected
 * plugin. It checks the modal dialog's owner, title and selected row, then closes the dialog with
 * OK. The other test checks the message thrown for a null manager.
 */
package swingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.swing.PluginManagerBox;
import com.pelnenor.util.NVersionRange;

import java.awt.Window;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * The plugin manager dialog, run in each part's module against that part's PluginManagerBox.
 */
public abstract class PluginManagerBoxCases {

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	@Test(timeout = 60000)
	public void everyOverloadShowsItsTitleAndSelectedPlugin() throws Exception {
		NPluginManager manager = new NPluginManager("Boxed", new NVersionRange[] { NVersionRange.parse("1.0-1.2") },
				true, "../stubs/plugins");
		manager.refresh();
		// Takes the plugin whose file name ends in scanner.plugin; if several match, the last one
		// wins.
		NPlugin plugin = null;
		for (NPlugin each : manager.getPlugins()) {
			if (each.getFileName().endsWith("scanner.plugin")) {
				plugin = each;
			}
		}
		// Copied into an effectively final local so the lambdas below can capture it.
		NPlugin selected = plugin;
		Window owner = Gui.onEdt(() -> new JDialog(new JFrame()));
		String title = "Boxed Plugin Manager";
		// Each row holds the call, the expected title, the expected selected plugin or null, and
		// the expected owner or null; with no title given, the dialog shows the interface type
		// followed by "Plugin Manager".
		Object[][] overloads = {
				{ (Runnable) () -> PluginManagerBox.show(manager), title, null, null },
				{ (Runnable) () -> PluginManagerBox.show(manager, "Given"), "Given", null, null },
				{ (Runnable) () -> PluginManagerBox.show(manager, selected), title, selected, null },
				{ (Runnable) () -> PluginManagerBox.show(manager, "Given", selected), "Given", selected, null },
				{ (Runnable) () -> PluginManagerBox.show(owner, manager), title, null, owner },
				{ (Runnable) () -> PluginManagerBox.show(owner, manager, "Given"), "Given", null, owner },
				{ (Runnable) () -> PluginManagerBox.show(owner, manager, selected), title, selected, owner },
				{ (Runnable) () -> PluginManagerBox.show(owner, manager, "Given", selected), "Given", selected, owner } };
		for (Object[] overload : overloads) {
			CountDownLatch returned = Gui.start((Runnable) overload[0]);
			JDialog dialog = Gui.dialog();
			assertTrue(dialog.isModal());
			// A given owner, here a top-level dialog, is the dialog's owner
			assertEquals(overload[3] != null, dialog.getOwner() == owner);
			assertEquals(overload[1], dialog.getTitle());
			JTable plugins = Gui.find(dialog, JTable.class);
			int row = plugins.getSelectedRow();
			// Column 8 holds the plugin's file name; without a preselected plugin, no row may be
			// selected.
			assertEquals(overload[2] == null ? null : selected.getFileName(), row < 0 ? null : plugins.getValueAt(row, 8));
			// OK closes the modal dialog, so show returns and the latch opens.
			Gui.run(() -> Gui.button(dialog, "OK").doClick());
			assertTrue(Gui.returned(returned));
		}
	}

	@Test
	public void noManagerThrows() {
		try {
			// The cast picks the manager-only overload; the exception message names the parameter.
			PluginManagerBox.show((NPluginManager) null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("pluginManager", e.getMessage());
		}
	}
}
