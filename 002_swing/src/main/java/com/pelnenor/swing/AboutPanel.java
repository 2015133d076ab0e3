/*
 * Builds the content of an About window: a header with the product's title, version and vendor, a
 * table of modules beside a table of activated components, a plugin manager picker, and an OK
 * button. The constructor sets the system look and feel and then runs three steps in order.
 * initGUI creates every widget, initProductInfo fills the header labels, and initComponents fills
 * the module table and the plugin manager combo box; the last two write into widgets that the
 * first creates, so they must follow it. Selecting a module row refills the activated table. Open
 * swaps the about content for a plugin manager panel, whose close swaps it back, and OK disposes
 * the owner or the enclosing window.
 */
package com.pelnenor.swing;

import com.pelnenor.lang.NModule;
import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.plugins.NPluginModule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class AboutPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Window that close() disposes; it may be null, in which case close() falls back to the window
	 * containing this panel.
	 */
	private Window owner;
	/**
	 * Created once in initGUI but added to this panel only while a plugin manager is open; it then
	 * takes the place of aboutPanel.
	 */
	private PluginManagerPanel pluginManagerPanel;
	/**
	 * Read through getTitle() to title the dialog; it stays "About" unless initProductInfo finds a
	 * product name.
	 */
	private String title = "";
	private JLabel logoPictureLabel;
	private JPanel aboutPanel;
	private JLabel titleLabel;
	private JPanel centerPanel;
	private JLabel versionLabel;
	private JTable moduleTable;
	/**
	 * Rows appear in the order initComponents adds them; each row's nativeModule decides what the
	 * activated table shows when that row is selected.
	 */
	private ModuleTableModel moduleTableModel;
	private JLabel pluginManagersLabel;
	private JScrollPane activatedTableScrollPane;
	private JScrollPane moduleTableScrollPane;
	private JPanel okButtonPanel;
	private JPanel pluginManagerListPanel;
	private JPanel componentInfoPanel;
	private JPanel southPanel;
	private JPanel northPanel;
	private JButton openPluginManagerButton;
	/**
	 * Every item is a PluginManagerInfo, which getSelectedPluginManager relies on when it casts.
	 */
	private JComboBox pluginManagerComboBox;
	private JButton okButton;
	private JLabel copyrightLabel;
	private JTable activatedTable;
	private ActivatedTableModel activatedTableModel;

	/**
	 * With no owner, close() disposes whatever window holds the panel.
	 */
	public AboutPanel() {
		this(null);
	}

	/**
	 * Setting the look and feel goes first so that the widgets built next use it.
	 */
	public AboutPanel(final Window owner) {
		super();
		try {
			// The look and feel is set through UIManager, so it applies beyond this panel; on
			// failure the stack trace is printed and the current one is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.owner = owner;
		initGUI();
		initProductInfo();
		initComponents();
	}

	private void initComponents() {
		// The first two rows describe the Java runtime and the operating system, the latter
		// indented by four spaces. They carry no native module, so selecting either one only
		// clears the activated table.
		addModuleInfo("Java " + System.getProperty("java.vendor"), System.getProperty("java.version"), null, null);
		addModuleInfo("    " + System.getProperty("os.name"), System.getProperty("os.version"), null, null);

		// Every module that gets its own row or belongs to a plugin is set to null in this array,
		// so the last loop lists only the modules left over.
		NModule[] loadedModules = NModule.getLoadedModules();

		try {
			// Every manifest visible to this class loader is read, one per jar on the class path.
			Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
					Manifest manifest;
					try (InputStream stream = url.openStream()) {
						manifest = new Manifest(stream);
					}
					String company = manifest.getMainAttributes().getValue("Implementation-Vendor");
					// Manifests whose Implementation-Vendor differs from this fixed value, or that
					// lack it, add no row.
					if (company != null && company.equals("Neurotechnology")) {
						addModuleInfo(manifest);
						// Info-Class names a class that may expose the jar's native module through
						// a public static no-argument nativeModuleOf returning NModule.
						String infoClass = manifest.getMainAttributes().getValue("Info-Class"); 
						if (infoClass != null && !"".equals(infoClass)) {
							// A ClassNotFoundException here reaches the outer catch, which
							// rethrows it and ends the whole listing.
							Class cls = Class.forName(infoClass);
							try {
								Method method = cls.getDeclaredMethod("nativeModuleOf");
								// A method of any other shape is skipped without a row, and a
								// missing method is skipped by the empty catch below.
								if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) && method.getReturnType() == NModule.class && method.getParameterTypes().length == 0) {
									NModule nativeModule = null;
									try {
										// Any Throwable from the call leaves nativeModule null,
										// which yields the placeholder row below.
										nativeModule = (NModule) method.invoke(null);
									} catch (Throwable e) {
									}

									if (nativeModule != null) {
										addModuleInfo(nativeModule);
										// Modules are matched by identity, and only the first
										// match is cleared, so this module does not appear again
										// under the other modules.
										for (int i = 0; i < loadedModules.length; i++) {
											if (nativeModule == loadedModules[i]) {
												loadedModules[i] = null;
												break;
											}
										}
									} else {
										addModuleInfo("    Native module information can not be retrieved", null, null, null);
									}
								}
							} catch (NoSuchMethodException e) {
							} catch (SecurityException e) {
							}
						}
					}
			}

			// Each plugin manager is offered in the combo box. Its plugins' modules get no row
			// here but are removed from the leftover list.
			for (NPluginManager pluginManager : NPluginManager.getInstances()) {
					pluginManagerComboBox.addItem(new PluginManagerInfo(pluginManager));
					for (NPlugin plugin : pluginManager.getPlugins()) {
						NPluginModule pluginModule = plugin.getModule();

						for (int i = 0; i < loadedModules.length; i++) {
							if (pluginModule == loadedModules[i]) {
								loadedModules[i] = null;
								break;
							}
						}
					}
			}

			// The header row is added once, just before the first leftover module, and is not
			// added at all when nothing is left.
			boolean othersAdded = false;
			for (int i = 0; i < loadedModules.length; i++) {
				NModule loadedModule = loadedModules[i];
				if (loadedModule != null) {
					if (!othersAdded) {
						addModuleInfo("Other native modules: ", null, null, null);
						othersAdded = true;
					}
					addModuleInfo(loadedModule);
				}
			}
		} catch (IOException e) {
			// Failures while reading manifests are rethrown unchecked, so they escape the
			// constructor.
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void initProductInfo() {
		Package productPackage = null;
		String name = null;
		String version = null;
		String vendor = null;


		// The stack is listed innermost first, so the last frame in a com.pelnenor package wins,
		// which is the outermost such caller. Classes that Class.forName cannot find are skipped.
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			try {
				String className = element.getClassName();
				// Each frame's class is looked up by name and kept only if its package is under
				// com.pelnenor; the last match found becomes the product package.
				Package pckg = Class.forName(className).getPackage();
				if (pckg.getName().startsWith("com.pelnenor")) {
					productPackage = pckg;
				}
			} catch (ClassNotFoundException e) {
			}
		}

		// These values come from the package's manifest attributes; any that are null leave the
		// default label text set in initGUI.
		if (productPackage != null) {
		name = productPackage.getImplementationTitle();
		version = productPackage.getImplementationVersion();
		vendor = productPackage.getImplementationVendor();
		}

		if (name != null) {
			// The title is stored before AboutBox reads it through getTitle() to name the dialog.
			setTitle("About " + name);
			titleLabel.setText("Title: " + name);
		}
		if (version != null) {
			versionLabel.setText("Version: " + version);
		}
		if (vendor != null) {
			copyrightLabel.setText("Copyright: © 2011 " + vendor + ". All rights reserved.");
		}
	}

	private void addModuleInfo(Manifest manifest) {
		String title = manifest.getMainAttributes().getValue("Implementation-Title");
		String version = manifest.getMainAttributes().getValue("Implementation-Version");
		// For example, Implementation-Title "Core" with Implementation-Version "2.1" gives the
		// name "Core (2.1)" and the version "2.1". A manifest without a title gets no row.
		addModuleInfo(title != null ? String.format("%s (%s)", title, version) : null, version, null, null);
	}

	private void addModuleInfo(NModule nativeModule) {
		// Native module rows are indented by four spaces, show their options in parentheses, and
		// keep the module so that selecting the row can list its activated components.
		addModuleInfo(String.format("    %s (%s)", nativeModule.getTitle(), nativeModule.getOptions()), nativeModule.getVersion(), nativeModule.getCopyright(), nativeModule);
	}

	/**
	 * Every row goes through this method; a null name drops the row without notice.
	 */
	private void addModuleInfo(String name, String version, String copyright, NModule nativeModule) {
		if (name != null)
        		moduleTableModel.add(new ModuleInfo(name, version, copyright, nativeModule));
	}

	private void openPluginManager() {
		// Index -1 means nothing is selected, and then nothing happens. Otherwise the about
		// content is removed from this BorderLayout and the plugin manager panel takes the centre;
		// revalidate and repaint lay it out and redraw it.
		if (pluginManagerComboBox.getSelectedIndex() != -1) {
			remove(aboutPanel);
			pluginManagerPanel.setPluginManager(getSelectedPluginManager());
			add(pluginManagerPanel);
			repaint();
			revalidate();
		}
	}

	/**
	 * Reverses openPluginManager; it is called from the close() override of pluginManagerPanel.
	 */
	private void closePluginManager() {
		remove(pluginManagerPanel);
		add(aboutPanel);
		repaint();
		revalidate();
	}

	private void onSelectedModuleChanged() {
		// Unless exactly one row is selected, the module is null and the activated table is just
		// cleared.
		NModule nativeModule = moduleTable.getSelectedRowCount() != 1 ? null
				: (moduleTableModel.get(moduleTable.getSelectedRow())).nativeModule;

		activatedTableModel.clear();

		if (nativeModule != null) {
			String activated = nativeModule.getActivated();
			if (activated == null || activated.equals("")) {
				return;
			}
			// The string is split on commas, and each part on colons, keeping the first and last
			// pieces. For example, "A: Yes, B:No, Trial" gives the rows (A, Yes), (B, No) and ("",
			// Trial), and "a:b:c" gives (a, c).
			for (String activatedPart : activated.split(",")) {
				ActivatedInfo ai = new ActivatedInfo();
				String[] apParts = activatedPart.split(":");
				ai.component = apParts.length == 1 ? "" : apParts[0].trim();
				ai.value = apParts[apParts.length - 1].trim();
				activatedTableModel.add(ai);
			}
		}
	}

	private void onSelectedPluginManagerChanged() {
		// This is called on mouse clicks on the combo box, not on selection events.
		openPluginManagerButton.setEnabled(getSelectedPluginManager() != null);
	}

	private NPluginManager getSelectedPluginManager() {
		return pluginManagerComboBox.getSelectedIndex() == -1 ? null : ((PluginManagerInfo) pluginManagerComboBox.getSelectedItem()).pluginManager;
	}

	private void resize() {
		// Keeps the panel at least 600 by 400 after every resize; for example, 500 by 450 becomes
		// 600 by 450.
		setSize(Math.max(600, getWidth()), Math.max(400, getHeight()));
	}

	private void initGUI() {
		try {
			// This affects only dialogs created after the call.
			JDialog.setDefaultLookAndFeelDecorated(true);
			// The default size is 784 by 462, and the 600 by 400 minimum matches the one that
			// resize() enforces.
			Dimension size = new Dimension(784, 462);
			setSize(size);
			setPreferredSize(size);
			setMinimumSize(new Dimension(600, 400));
			setTitle("About");
			addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent event) {
					resize();
				}
			});
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			{
				setLayout(new BorderLayout());
				
				aboutPanel = new JPanel(new BorderLayout());
				add(aboutPanel);
				{
					northPanel = new JPanel(new BorderLayout(20, 20));
					aboutPanel.add(northPanel, BorderLayout.NORTH);
					{
						logoPictureLabel = new JLabel();
						northPanel.add(logoPictureLabel, BorderLayout.WEST);
						// The logo is looked up at the root of the class path through the class
						// loader.
						logoPictureLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("NeurotechnologyLogo.png")));
					}
					{
						JPanel northCenterPanel = new JPanel(new BorderLayout(20, 20));
						northPanel.add(northCenterPanel, BorderLayout.CENTER);
						{
							componentInfoPanel = new JPanel();
							componentInfoPanel.setLayout(new BoxLayout(componentInfoPanel, BoxLayout.Y_AXIS));
							northCenterPanel.add(componentInfoPanel, BorderLayout.SOUTH);
							{
								titleLabel = new JLabel();
								componentInfoPanel.add(titleLabel);
								titleLabel.setText("Title: ");
							}
							{
								versionLabel = new JLabel();
								componentInfoPanel.add(versionLabel);
								versionLabel.setText("Version: ");
							}
							{
								copyrightLabel = new JLabel();
								componentInfoPanel.add(copyrightLabel);
								copyrightLabel.setText("Copyright: ");
							}
						}
					}
				}
				{
					centerPanel = new JPanel(new BorderLayout(5, 5));
					aboutPanel.add(centerPanel, BorderLayout.CENTER);
					
					{
						String[] columns = new String[]{"Title", "Version", "Copyright"};
						moduleTableModel = new ModuleTableModel(columns);

						moduleTable = new JTable(moduleTableModel);
						// With auto resize off, the minimum column widths 300, 100 and 250 add up
						// to 650 pixels, wider than the 500 pixel preferred scroll pane, so the
						// table scrolls sideways.
						moduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						moduleTable.setMinimumSize(new Dimension(500, 300));
						moduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						// Every selection change refills the activated table from the selected
						// row.
						moduleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent e) {
								onSelectedModuleChanged();
							}
						});
						TableColumnModel columnModel = moduleTable.getColumnModel();
						columnModel.getColumn(0).setMinWidth(300);
						columnModel.getColumn(1).setMinWidth(100);
						columnModel.getColumn(2).setMinWidth(250);
						moduleTableScrollPane = new JScrollPane(moduleTable);
						moduleTableScrollPane.setBorder(BorderFactory.createTitledBorder("Modules:"));
						moduleTableScrollPane.setPreferredSize(new Dimension(500, 300));
						centerPanel.add(moduleTableScrollPane, BorderLayout.CENTER);
					}
					{
						String[] columns = new String[]{"Component", "Value"};
						activatedTableModel = new ActivatedTableModel(columns);
						activatedTable = new JTable(activatedTableModel);
						activatedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						TableColumnModel columnModel = activatedTable.getColumnModel();
						// The maximum widths of 170 and 50 add up to the scroll pane's preferred
						// width of 220.
						columnModel.getColumn(0).setMaxWidth(170); 
						columnModel.getColumn(1).setMaxWidth(50);
						activatedTableScrollPane = new JScrollPane(activatedTable);
						activatedTableScrollPane.setPreferredSize(new Dimension(220, 300));
						activatedTableScrollPane.setBorder(BorderFactory.createTitledBorder("Activated:"));
						centerPanel.add(activatedTableScrollPane, BorderLayout.EAST);
					}
				}
				{
					southPanel = new JPanel();
					aboutPanel.add(southPanel, BorderLayout.PAGE_END);
					{
						southPanel.setLayout(new BorderLayout());
						{
							pluginManagerListPanel = new JPanel();
							southPanel.add(pluginManagerListPanel, BorderLayout.WEST);
							{
								pluginManagerListPanel.setLayout(new FlowLayout());
								{
									pluginManagersLabel = new JLabel();
									pluginManagerListPanel.add(pluginManagersLabel);
									pluginManagersLabel.setText("Plugin managers:");
								}

								{
									pluginManagerComboBox = new JComboBox(new DefaultComboBoxModel());
									pluginManagerListPanel.add(pluginManagerComboBox);
									pluginManagerComboBox.setPreferredSize(new Dimension(150, 25));
									pluginManagerComboBox.addMouseListener(new MouseAdapter() {
										@Override
										public void mouseClicked(MouseEvent e) {
											onSelectedPluginManagerChanged();
										}
									});
								}
								{
									openPluginManagerButton = new JButton("Open");
									openPluginManagerButton.setPreferredSize(new Dimension(80, 25));
									pluginManagerListPanel.add(openPluginManagerButton);
									openPluginManagerButton.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											openPluginManager();
										}
									});
								}
							}
						}
					}
					{
						okButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
						southPanel.add(okButtonPanel, BorderLayout.EAST);
						{
							okButton = new JButton("OK");
							okButton.setPreferredSize(new Dimension(80, 25));
							okButtonPanel.add(okButton);
							okButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									close();
								}
							});
						}
					}
				}
				{
					// Built with no plugin manager, which openPluginManager sets later. close() is
					// overridden so that the panel's own close returns to the about view instead
					// of closing the window.
					pluginManagerPanel = new PluginManagerPanel(null) {

						@Override
						public void close() {
							AboutPanel.this.closePluginManager();
						}
					};
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stores the title; it changes no label or window title.
	 */
	void setTitle(String title) {
		this.title = title;
	}
	
	String getTitle() {
		return title;
	}

	public void close() {
		// Disposes the owner, the dialog from AboutBox. Without an owner, the window that contains
		// the panel is disposed.
		(owner != null ? owner : SwingUtilities.getWindowAncestor(this)).dispose();
	}

	/**
	 * Wraps a manager so the combo box shows its interface type through toString.
	 */
	private class PluginManagerInfo {

		private NPluginManager pluginManager;

		public PluginManagerInfo(NPluginManager pluginManager) {
			this.pluginManager = pluginManager;
		}

		@Override
		public String toString() {
			return pluginManager.getInterfaceType();
		}
	}

	/**
	 * One module table row; nativeModule is null for the runtime, OS, manifest, header and
	 * placeholder rows.
	 */
	private class ModuleInfo {

		private NModule nativeModule;
		private String name;
		private String version;
		private String copyright;

		public ModuleInfo(String name, String version, String copyright, NModule nativeModule) {
			this.name = name;
			this.version = version;
			this.copyright = copyright;
			this.nativeModule = nativeModule;
		}
	}

	private class ModuleTableModel extends NTableModel<ModuleInfo> {

		private static final long serialVersionUID = 1L;

		public ModuleTableModel(String[] columns) {
			super(columns);
		}

		/**
		 * A row index out of range or an unknown column yields an empty string instead of
		 * throwing.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= getRowCount()) return "";

			ModuleInfo row = get(rowIndex);
			switch (columnIndex) {
				case 0: return row.name;
				case 1: return row.version;
				case 2: return row.copyright;
				default: return "";
			}	
		}

	}

	/**
	 * One parsed component and value pair from a module's activated string.
	 */
	private class ActivatedInfo {

		private String component;
		private String value;

	}

	private class ActivatedTableModel extends NTableModel<ActivatedInfo> {

		private static final long serialVersionUID = 1L;

		public ActivatedTableModel(String[] columns) {
			super(columns);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Same guard as the module table: rows out of range and unknown columns show an empty
			// string.
			if (rowIndex < 0 || rowIndex >= getRowCount()) return "";

			ActivatedInfo row = get(rowIndex);
			switch (columnIndex) {
				case 0: return row.component;
				case 1: return row.value;
				default: return "";
			}
		}

	}
}
