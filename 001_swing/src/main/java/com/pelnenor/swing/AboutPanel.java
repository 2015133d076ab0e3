/*
 * Builds the about view: header labels, a module table, an activated-components table and a plugin
 * manager picker, with an OK button. The constructor runs three steps in order: initGUI creates
 * every component, initProductInfo fills the header labels from the stack's packages, and
 * initComponents fills the module table and combo box. Selecting one module row parses that
 * module's activated text into the side table. Open swaps the about view for a shared
 * PluginManagerPanel, and that panel's close swaps it back. OK disposes the owner window.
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class AboutPanel extends JPanel {

	/**
	 * One row of the activated table; component is empty when the entry had no "name:" part.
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

		/**
		 * Any row or column outside the table's range reads as an empty string rather than
		 * failing.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if ((rowIndex >= 0) && (rowIndex < getRowCount())) {
				ActivatedInfo row = get(rowIndex);
				switch (columnIndex) {
				case 0:
					return row.component;
				case 1:
					return row.value;
				default:
					return "";
				}
			} else {
				return "";
			}
		}
	}

	/**
	 * Header rows (Java, OS, manifest and "Other native modules" rows) carry a null nativeModule,
	 * so selecting them leaves the activated table empty.
	 */
	private class ModuleInfo {
		private NModule nativeModule;
		private String name;
		private String version;
		private String copyright;

		public ModuleInfo(String name, String version, String copyright, NModule nativeModule) {
			super();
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

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if ((rowIndex >= 0) && (rowIndex < getRowCount())) {
				ModuleInfo row = get(rowIndex);
				switch (columnIndex) {
				case 0:
					return row.name;
				case 1:
					return row.version;
				case 2:
					return row.copyright;
				default:
					return "";
				}
			} else {
				return "";
			}
		}
	}

	/**
	 * Combo box item; toString supplies the text the combo box shows, the manager's interface
	 * type.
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

	private static final long serialVersionUID = 1L;

	/**
	 * May be null; close then disposes whichever window holds the panel.
	 */
	private Window owner;

	private PluginManagerPanel pluginManagerPanel;
	private String title = "";
	private JLabel logoPictureLabel;
	private JPanel aboutPanel;
	private JLabel titleLabel;
	private JPanel centerPanel;
	private JLabel versionLabel;
	private JTable moduleTable;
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
	private JComboBox pluginManagerComboBox;
	private JButton okButton;
	private JLabel copyrightLabel;
	private JTable activatedTable;
	private ActivatedTableModel activatedTableModel;

	public AboutPanel() {
		this(null);
	}

	/**
	 * Creates an AboutPanel with the given owner.
	 * 
	 * @param owner the window that is disposed when the panel is closed
	 */
	public AboutPanel(Window owner) {
		this.owner = owner;
		initGUI();
		initProductInfo();
		initComponents();
	}

	/**
	 * Rows are added in this order: Java and OS, then each matching manifest with its native
	 * module, then native modules not yet listed. loadedModules serves as a checklist: entries
	 * shown under a manifest, or used by a plugin, are set to null, so the last loop lists only
	 * the rest.
	 */
	private void initComponents() {
		addModuleInfo("Java " + System.getProperty("java.vendor"), System.getProperty("java.version"), null, null);
		addModuleInfo("    " + System.getProperty("os.name"), System.getProperty("os.version"), null, null);
		NModule[] loadedModules = NModule.getLoadedModules();
		try {
			Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				Manifest manifest;
				try (InputStream stream = url.openStream()) {
					manifest = new Manifest(stream);
				}
				String company = manifest.getMainAttributes().getValue("Implementation-Vendor");
				String infoClass;
				// Only manifests whose Implementation-Vendor equals the vendor string checked here
				// get rows; all others are skipped.
				if ((company != null) && company.equals("Neurotechnology")) {
					addModuleInfo(manifest);

					infoClass = manifest.getMainAttributes().getValue("Info-Class");
					if ((infoClass != null) && !"".equals(infoClass)) {
						// An Info-Class that cannot be loaded throws ClassNotFoundException, which
						// ends the whole method as a RuntimeException out of the constructor.
						Class cls = Class.forName(infoClass);
						try {
							Method method = cls.getDeclaredMethod("nativeModuleOf");
							// Only a public static, no-argument nativeModuleOf returning exactly
							// NModule is used; any other shape adds no native row.
							if (Modifier.isStatic(method.getModifiers())
									&& Modifier.isPublic(method.getModifiers())
									&& (method.getReturnType() == NModule.class)
									&& (method.getParameterTypes().length == 0)) {
								NModule nativeModule = null;
								try {
									// Anything thrown by the call is swallowed and leads to the
									// "can not be retrieved" row below.
									nativeModule = (NModule) method.invoke(null);
								} catch (Throwable th) {
								}
								if (nativeModule != null) {
									addModuleInfo(nativeModule);
									// Only the first equal entry is cleared; a module listed twice
									// in loadedModules would still show once under "Other native
									// modules".
									for (int i = 0; i < loadedModules.length; i++) {
										if (nativeModule.equals(loadedModules[i])) {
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

			// The combo box stays disabled when there are no plugin manager instances.
			pluginManagerComboBox.setEnabled(NPluginManager.getInstances().length > 0);
			for (NPluginManager pluginManager : NPluginManager.getInstances()) {
				pluginManagerComboBox.addItem(new PluginManagerInfo(pluginManager));

				for (NPlugin plugin : pluginManager.getPlugins()) {
					NPluginModule module = plugin.getModule();
					if (module != null) {
						for (int i = 0; i < loadedModules.length; i++) {
							if (module.equals(loadedModules[i])) {
								loadedModules[i] = null;
								break;
							}
						}
					}
				}
			}

			// The "Other native modules" header is added only once, just before the first module
			// left in the checklist, and not at all when none remain.
			boolean addedOthers = false;
			for (int i = 0; i < loadedModules.length; i++) {
				NModule loadedModule = loadedModules[i];
				if (loadedModule == null) continue;
				if (!addedOthers) {
					addModuleInfo("Other native modules: ", null, null, null);
					addedOthers = true;
				}
				addModuleInfo(loadedModule);
			}
		} catch (IOException e) {
			// Failure to read a manifest is rethrown unchecked, so constructing the panel fails.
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
		// Later frames overwrite earlier ones, so the outermost caller in a com.pelnenor package
		// decides. Labels keep their placeholder text when an attribute is missing.
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			try {
				String className = element.getClassName();
				Package pckg = Class.forName(className).getPackage();
				if (pckg.getName().startsWith("com.pelnenor")) {
					productPackage = pckg;
				}
			} catch (ClassNotFoundException e) {
			}
		}

		// With no matching package, the labels keep their "Title: " style placeholders and the
		// title stays "About" from initGUI.
		if (productPackage != null) {
			name = productPackage.getImplementationTitle();
			version = productPackage.getImplementationVersion();
			vendor = productPackage.getImplementationVendor();

			if (name != null) {
				setTitle("About " + name);
				titleLabel.setText("Title: " + name);
			}

			if (version != null) {
				versionLabel.setText("Version: " + version);
			}

			if (vendor != null) {
				copyrightLabel.setText("Copyright: \u00A9 2015-2024 " + vendor + ". All rights reserved.");
			}
		}
	}

	/**
	 * Example: title "Core" and version "1.0" give the name "Core (1.0)". A missing title gives a
	 * null name, so the four-argument overload drops the row.
	 */
	private void addModuleInfo(Manifest manifest) {
		String title = manifest.getMainAttributes().getValue("Implementation-Title");
		String version = manifest.getMainAttributes().getValue("Implementation-Version");
		addModuleInfo((title != null) ? String.format("%s (%s)", title, version) : null, version, null, null);
	}

	/**
	 * The four-space indent places native modules visually under the manifest or header row added
	 * before them; options appear in parentheses.
	 */
	private void addModuleInfo(NModule nativeModule) {
		addModuleInfo(String.format("    %s (%s)", nativeModule.getTitle(), nativeModule.getOptions()), nativeModule.getVersion(),
				nativeModule.getCopyright(), nativeModule);
	}

	/**
	 * Null names are dropped, so callers can pass a missing manifest title without a check.
	 */
	private void addModuleInfo(String name, String version, String copyright, NModule nativeModule) {
		if (name != null) {
			moduleTableModel.add(new ModuleInfo(name, version, copyright, nativeModule));
		}
	}

	/**
	 * Adding without a constraint puts the plugin panel in BorderLayout's center, the slot
	 * aboutPanel held. repaint and revalidate make the swap show up. Nothing happens while no
	 * manager is selected.
	 */
	private void openPluginManager() {
		if (pluginManagerComboBox.getSelectedIndex() != -1) {
			remove(aboutPanel);
			pluginManagerPanel.setPluginManager(getSelectedPluginManager());
			add(pluginManagerPanel);
			repaint();
			revalidate();
		}
	}

	/**
	 * Reached through the overridden close of pluginManagerPanel, which restores the about view in
	 * the same center slot.
	 */
	private void closePluginManager() {
		remove(pluginManagerPanel);
		add(aboutPanel);
		repaint();
		revalidate();
	}

	/**
	 * The table is cleared first, so deselecting or picking a header row leaves it empty. Entries
	 * split on "," and then ":", for example "A:1, B:0" gives (A, 1) and (B, 0). "X" gives ("",
	 * X), and "a:b:c" gives (a, c), since the value is the last part.
	 */
	private void onSelectedModuleChanged() {
		NModule nativeModule = (moduleTable.getSelectedRowCount() != 1) ? null : moduleTableModel.get(
				moduleTable.getSelectedRow()).nativeModule;

		activatedTableModel.clear();
		if (nativeModule != null) {
			String activated = nativeModule.getActivated();
			if ((activated != null) && !activated.equals("")) {
				for (String activatedPart : activated.split(",")) {
					ActivatedInfo ai = new ActivatedInfo();
					String[] apParts = activatedPart.split(":");
					ai.component = apParts.length == 1 ? "" : apParts[0].trim();
					ai.value = apParts[apParts.length - 1].trim();

					activatedTableModel.add(ai);
				}
			}
		}
	}

	/**
	 * Called from the combo box's mouse click listener, not from a selection listener.
	 */
	private void onSelectedPluginManagerChanged() {
		openPluginManagerButton.setEnabled(getSelectedPluginManager() != null);
	}

	private NPluginManager getSelectedPluginManager() {
		// Every combo item is a PluginManagerInfo, the only type added in initComponents, so the
		// cast matches what is stored.
		return pluginManagerComboBox.getSelectedIndex() == -1 ? null : ((PluginManagerInfo) pluginManagerComboBox.getSelectedItem()).pluginManager;
	}

	private void resize() {
		// Keeps each side at least 600 by 400; for example a resize to 500x450 is set back to
		// 600x450.
		this.setSize(Math.max(600, getWidth()), Math.max(400, getHeight()));
	}

	/**
	 * Any exception during building is printed and swallowed, so later fields can be left null.
	 */
	private void initGUI() {
		try {
			Dimension size = new Dimension(1000, 750);
			// This 1000x750 size and the 600x400 minimum are read by AboutBox to size the dialog.
			setSize(size);
			setPreferredSize(size);
			setMinimumSize(new Dimension(600, 400));
			setTitle("About");
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					resize();
				}
			});
			{
				setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				setLayout(new BorderLayout());
				aboutPanel = new JPanel(new BorderLayout());
				add(aboutPanel);
				{
					northPanel = new JPanel(new BorderLayout(20, 20));
					aboutPanel.add(northPanel, BorderLayout.NORTH);
					{
						logoPictureLabel = new JLabel();
						northPanel.add(logoPictureLabel, BorderLayout.WEST);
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
						String[] columns = new String[] {
								"Title",
								"Version",
								"Copyright"
						};
						moduleTableModel = new ModuleTableModel(columns);
						moduleTable = new JTable(moduleTableModel);
						// With auto-resize off and minimum widths of 300, 100 and 250, the columns
						// need at least 650 pixels; narrower views scroll sideways.
						moduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						moduleTable.setMinimumSize(new Dimension(500, 300));
						moduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						moduleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
							@Override
							public void valueChanged(ListSelectionEvent e) {
								onSelectedModuleChanged();
							}
						});

						TableColumnModel model = moduleTable.getColumnModel();
						model.getColumn(0).setMinWidth(300);
						model.getColumn(1).setMinWidth(100);
						model.getColumn(2).setMinWidth(250);

						moduleTableScrollPane = new JScrollPane(moduleTable);
						moduleTableScrollPane.setBorder(BorderFactory.createTitledBorder("Modules:"));
						moduleTableScrollPane.setPreferredSize(new Dimension(500, 300));
						centerPanel.add(moduleTableScrollPane, BorderLayout.CENTER);
					}
					{
						String[] columns = new String[] {
								"Component",
								"Value"
						};
						activatedTableModel = new ActivatedTableModel(columns);
						activatedTable = new JTable(activatedTableModel);
						activatedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						{
							TableColumnModel model = activatedTable.getColumnModel();
							// Caps the columns at 170 and 50 pixels, about the 220-pixel preferred
							// width of the scroll pane.
							model.getColumn(0).setMaxWidth(170);
							model.getColumn(1).setMaxWidth(50);
						}
						activatedTableScrollPane = new JScrollPane(activatedTable);
						activatedTableScrollPane.setPreferredSize(new Dimension(220, 300));
						activatedTableScrollPane.setBorder(BorderFactory.createTitledBorder("Activated:"));
						centerPanel.add(activatedTableScrollPane, BorderLayout.EAST);
					}
				}
				{
					southPanel = new JPanel();
					aboutPanel.add(southPanel, BorderLayout.PAGE_END);
					southPanel.setLayout(new BorderLayout());
					{
						pluginManagerListPanel = new JPanel();
						southPanel.add(pluginManagerListPanel, BorderLayout.WEST);
						pluginManagerListPanel.setLayout(new FlowLayout());
						{
							pluginManagersLabel = new JLabel();
							pluginManagerListPanel.add(pluginManagersLabel);
							pluginManagersLabel.setText("Plugin managers:");
						}
						{
							pluginManagerComboBox = new JComboBox();
							pluginManagerListPanel.add(pluginManagerComboBox);
							pluginManagerComboBox.setPreferredSize(new Dimension(150, 25));
							pluginManagerComboBox.setEnabled(false);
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
								@Override
								public void actionPerformed(ActionEvent e) {
									openPluginManager();
								}
							});
						}
					}
					{
						okButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
						southPanel.add(okButtonPanel, BorderLayout.EAST);
						okButton = new JButton("OK");
						okButton.setPreferredSize(new Dimension(80, 25));
						okButtonPanel.add(okButton);
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								close();
							}
						});
					}
				}
			}
			{
				// One plugin manager panel is built here and reused for every Open; only its
				// manager changes.
				pluginManagerPanel = new PluginManagerPanel(null) {
					@Override
					public void close() {
						closePluginManager();
					}
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stores the text; AboutBox reads it through getTitle when titling the dialog, so later
	 * calls do not retitle an open dialog.
	 */
	void setTitle(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	public void close() {
		// Disposes the owner, from AboutBox the dialog. Without an owner, the window that holds
		// the panel is disposed.
		(owner != null ? owner : SwingUtilities.getWindowAncestor(this)).dispose();
	}
}
