/*
 * Shows the plugins held by an NPluginManager in a Swing panel. The user can see details of the
 * selected plugin, plug, unplug, enable or disable it, add plugin files, refresh, plug or unplug
 * all, and change the search path. The constructor first builds every control in initGUI. It then
 * calls onPluginManagerChanged, which fills the plugin table and registers listeners on the
 * manager and on each plugin. Those listener callbacks, plus table selection changes, refresh the
 * rows, the detail tabs, the button states and the totals label. Code that locks the manager's
 * collections takes the disabled-plugins list first, then the plugins list.
 */
package com.pelnenor.swing;

import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.plugins.NPluginState;
import com.pelnenor.plugins.event.NPluginEvent;
import com.pelnenor.plugins.event.NPluginsChangeListener;
import com.pelnenor.util.NVersionRange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own ActionListener for every button; actionPerformed tells them apart by
 * comparing the event source with each button field.
 */
public class PluginManagerPanel extends JPanel implements ActionListener {

	// #region Static fields and initializers

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all rows and the totals label to show millisecond times as seconds with at most
	 * two decimals, e.g. 1234 ms becomes 1.234 and prints "1.23", while 1500 ms prints "1.5"
	 * because '#' drops trailing zeros.
	 */
	private static DecimalFormat df = new DecimalFormat("#.##");

	static {
		// Runs once, when the class loads and before any instance builds its controls, so every
		// panel uses the system look and feel; a failure is only printed and the default look
		// stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// #region Private classes

	@SuppressWarnings("unchecked")
	private class PluginTableModel extends NTableModel<NPlugin> {

		private static final long serialVersionUID = 1L;

		public PluginTableModel(String[] columnNames) {
			super(columnNames);
		}

		/**
		 * Maps column indexes to the order of the thirteen names given in initGUI. Rows outside
		 * the model and unknown columns yield an empty string. Columns read from the module yield
		 * null when the plugin has no module. State, times, selected interface version and file
		 * name are read from the plugin itself.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= getRowCount()) {
				return "";
			}
			NPlugin row = get(rowIndex);
			NPluginModule module = row.getModule();
			switch (columnIndex) {
			case 0:
				// Title and options are combined, e.g. a title "Db" with options "x" shows as "Db
				// (x)".
				return module == null ? null : module.getTitle() + " (" + module.getOptions().toString() + ")";
			case 1:
				return module == null ? null : module.getVersion();
			case 2:
				return module == null ? null : module.getCopyright();
			case 3:
				return row.getState().toString();
			case 4:
				// Load and plug times are stored in milliseconds and divided by 1000 to show
				// seconds.
				return df.format(row.getLoadTime() / 1000f);
			case 5:
				return df.format(row.getPlugTime() / 1000f);
			case 6:
				return row.getSelectedInterfaceVersion().toString();
			case 7:
				return module == null ? null : module.getPluginName();
			case 8:
				return row.getFileName();
			case 9:
				return module == null ? null : module.getInterfaceType();
			case 10:
				return module == null ? null : getInterfaceVersionsString(module.getInterfaceVersions());
			case 11:
				return module == null ? null : String.valueOf(module.getPriority());
			case 12:
				return module == null ? null : module.getIncompatiblePlugins();
			default:
				return "";
			}
		}
	}

	/**
	 * One entry parsed from a module's activated string in onSelectedPluginChanged; component is
	 * empty when the entry had no colon.
	 */
	private static final class ActivatedInfo {
		public String component;
		public String value;
	}

	private class ActivatedTableModel extends NTableModel<ActivatedInfo> {

		private static final long serialVersionUID = 1L;

		public ActivatedTableModel(String[] columnNames) {
			super(columnNames);
		}

		/**
		 * Column 0 is the component and column 1 the value; out-of-range rows and other columns
		 * give an empty string.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= getRowCount()) {
				return "";
			}
			ActivatedInfo row = get(rowIndex);
			switch (columnIndex) {
			case 0:
				return row.component;
			case 1:
				return row.value;
			default:
				return "";
			}
		}
	}

	// #endregion

	// #endregion

	private static String getInterfaceVersionsString(NVersionRange[] value) {
		// Joins the ranges with ", " using each range's toString; an empty array gives an empty
		// string. The separator is added before every element except the first, detected by the
		// builder still being empty, e.g. two ranges give "r1, r2".
		StringBuilder result = new StringBuilder();
		for (NVersionRange version : value) {
			if (result.length() != 0) {
				result.append(", ");
			}
			result.append(version);
		}
		return result.toString();
	}

	// #region Fields

	private NPluginManager pluginManager;
	/**
	 * Holds exactly the plugins this panel attached pluginChangeListener to, so setPluginManager
	 * walks it to detach them again.
	 */
	private PluginTableModel pluginsTableModel;
	/**
	 * Read only in initGUI, to make a JFrame or JDialog owner dispose itself when closed.
	 */
	private Window owner;

	// #endregion

	// #region Constructors

	public PluginManagerPanel(NPluginManager pluginManager) {
		// Builds the panel without an owner window, so no close operation is changed.
		this(null, pluginManager);
	}

	public PluginManagerPanel(Window owner, NPluginManager pluginManager) {
		super();
		this.owner = owner;
		this.pluginManager = pluginManager;

		// initGUI must come first because onPluginManagerChanged writes to the labels, buttons and
		// table models it creates.
		initGUI();
		onPluginManagerChanged();
	}

	// #endregion

	// #region Event sinks

	private void onPluginSearchPathChanged() {
		// With no manager the field is cleared rather than showing a stale path.
		pluginSearchPathTextField.setText(pluginManager == null ? "" : pluginManager.getPluginSearchPath());
	}

	private void updatePluginState(NPlugin plugin) {
		plugin.getError();
	}

	/**
	 * Sums load and plug times over the table rows and counts rows in state UNPLUGGED or UNUSED.
	 * For example 1200 ms load plus 300 ms plug prints "Total time: 1.5 s (Load: 1.2 s. Plug: 0.3
	 * s)". The plugin total comes from the manager's list, not from the table row count.
	 */
	private void updateTotalInfo() {
		if (pluginManager != null) {
			long loadTime = 0;
			long plugTime = 0;
			int unplugged = 0, unused = 0;
			for (NPlugin plugin : pluginsTableModel.items()) {
				loadTime += plugin.getLoadTime();
				plugTime += plugin.getPlugTime();
				if (NPluginState.UNPLUGGED.equals(plugin.getState())) {
					unplugged++;
				} else if (NPluginState.UNUSED.equals(plugin.getState())) {
					unused++;
				}
			}
			StringBuffer disabledPlugins = new StringBuffer();
			for (String pluginName : pluginManager.getDisabledPlugins()) {
				// The first disabled name is prefixed with ". Disabled: " and later ones with ",
				// ", so two names give ". Disabled: a, b" and none gives an empty suffix.
				disabledPlugins.append(disabledPlugins.length() == 0 ? ". Disabled: " : ", ");
				disabledPlugins.append(pluginName);
			}
			totalInfoLabel.setText(String.format(
					"Total time: %s s (Load: %s s. Plug: %s s). Total plugins: %s (Unplugged: %s. Unused: %s)%s",
					df.format((loadTime + plugTime) / 1000f), df.format(loadTime / 1000f),
					df.format(plugTime / 1000f), pluginManager.getPlugins().size(), unplugged, unused,
					disabledPlugins.toString()));
		} else {
			totalInfoLabel.setText("");
		}
	}

	/**
	 * Only additions are handled. The new plugin is appended as a row and the last row is
	 * selected, which through the selection listener also refreshes the detail tabs and buttons.
	 */
	private NPluginsChangeListener pluginsChangeListener = new NPluginsChangeListener() {

		public void changing(EventObject event) {
		}

		public void changed(EventObject event) {
		}

		public void pluginAdded(NPluginEvent event) {
			addPlugin(event.getPlugin());
			int rowNr = pluginsTableModel.getRowCount() - 1;
			// An empty table gives rowNr -1, which setRowSelectionInterval would reject.
			if (rowNr >= 0) {
				pluginsTable.setRowSelectionInterval(rowNr, rowNr);
			}
			updateTotalInfo();
			repaint();
		}
	};

	/**
	 * A change to the disabled list only alters the suffix of the totals label, so nothing else is
	 * refreshed.
	 */
	private NChangeListener disabledPluginsChangeListener = new NChangeListener() {

		public void changing(EventObject event) {
		}

		public void changed(EventObject event) {
			updateTotalInfo();
		}
	};

	/**
	 * One listener instance is shared by every plugin, so the source is matched by reference
	 * against the rows. The details are rebuilt only when the changed plugin is the selected one.
	 * Both tables and the totals are redrawn even when no row matches.
	 */
	private NChangeListener pluginChangeListener = new NChangeListener() {

		public void changing(EventObject event) {
		}

		public void changed(EventObject event) {
			for (NPlugin plugin : pluginsTableModel.items()) {
				if (plugin == event.getSource()) {
					updatePluginState(plugin);
					if (plugin == getSelectedPlugin()) {
						onSelectedPluginChanged();
					}
					break;
				}
			}
			pluginsTable.repaint();
			activatedTable.repaint();
			updateTotalInfo();
		}
	};

	/**
	 * The listener is attached while holding the plugin's monitor, before the row is appended.
	 */
	private void addPlugin(NPlugin plugin) {
		synchronized (plugin) {
			plugin.addChangeListener(pluginChangeListener);
			updatePluginState(plugin);
		}
		pluginsTableModel.add(plugin);
	}

	/**
	 * Controls are enabled only when a manager is present, and plug all and unplug all also need
	 * isAllowsUnplug. The table is cleared and refilled under the disabled-plugins and plugins
	 * locks, in the same order setPluginManager uses. Manager listeners are registered inside
	 * those locks right after the loop copies the plugins.
	 */
	private void onPluginManagerChanged() {
		boolean isPluginManager = pluginManager != null;
		interfaceTypeValueLabel.setText(isPluginManager ? pluginManager.getInterfaceType() : null);
		interfaceVersionsValueLabel.setText(isPluginManager ? getInterfaceVersionsString(pluginManager
				.getInterfaceVersions()) : null);
		pluginSearchPathButton.setEnabled(isPluginManager);
		pluginsTable.setEnabled(isPluginManager);
		unplugAllButton.setEnabled(isPluginManager && pluginManager.isAllowsUnplug());
		plugAllButton.setEnabled(isPluginManager && pluginManager.isAllowsUnplug());
		addButton.setEnabled(isPluginManager);
		refreshButton.setEnabled(isPluginManager);
		onPluginSearchPathChanged();
		pluginsTableModel.clear();
		if (isPluginManager) {
			synchronized (pluginManager.getDisabledPlugins()) {
				synchronized (pluginManager.getPlugins()) {
					for (NPlugin plugin : pluginManager.getPlugins()) {
						addPlugin(plugin);
					}
					pluginManager.addPluginsChangeListener(pluginsChangeListener);
					pluginManager.addDisabledPluginsChangeListener(disabledPluginsChangeListener);
				}
				updateTotalInfo();
			}
		} else {
			updateTotalInfo();
		}
		// Called last because clearing the table drops any selection, and the detail area must
		// match the new contents.
		onSelectedPluginChanged();
	}

	/**
	 * Splits the module's activated string on commas into entries and each entry on colons. For
	 * example "core:1.0, ui:2.0" gives rows ("core", "1.0") and ("ui", "2.0"). "x" gives ("",
	 * "x"), and "a:b:c" gives component "a" and value "c", since the first and last parts are
	 * taken.
	 */
	private void onSelectedPluginChanged() {
		NPlugin plugin = getSelectedPlugin();
		boolean isPlugin = plugin != null;
		NPluginModule module = isPlugin ? plugin.getModule() : null;
		activatedTableModel.clear();
		if (module != null) {
			String activated = module.getActivated();
			// A null or empty string leaves the Activated table empty but still enabled, because
			// the module exists.
			if (activated != null && !activated.equals("")) {
				for (String activatedPart : activated.split(",")) {
					ActivatedInfo ai = new ActivatedInfo();
					String[] apParts = activatedPart.split(":");
					ai.component = (apParts.length == 1 ? "" : apParts[0].trim());
					ai.value = apParts[apParts.length - 1].trim();
					activatedTableModel.add(ai);
				}
			}
			activatedTable.setEnabled(true);
		} else {
			activatedTable.setEnabled(false);
		}
		// The error tab shows the throwable's toString, not a stack trace, and is blanked when
		// nothing is selected or the plugin has no error.
		Throwable error = isPlugin ? plugin.getError() : null;
		errorTextArea.setText(error == null ? "" : error.toString());
		errorTextArea.setEnabled(isPlugin);
		// Unplug also depends on the manager allowing it, while plug, enable and disable need only
		// a selection.
		unplugButton.setEnabled(isPlugin && pluginManager.isAllowsUnplug());
		plugButton.setEnabled(isPlugin);
		enableButton.setEnabled(isPlugin);
		disableButton.setEnabled(isPlugin);
	}

	/**
	 * The table allows a single selection and sets no row sorter, so the view row index is used
	 * directly as the model index.
	 */
	private NPlugin getSelectedPlugin() {
		return pluginsTable.getSelectedRowCount() == 0 ? null : pluginsTableModel.get(pluginsTable.getSelectedRow());
	}

	// #endregion

	private void resize() {
		// Keeps the panel at least 670 by 500 whenever it is resized; larger sizes are left as
		// they are.
		setSize(Math.max(670, getWidth()), Math.max(500, getHeight()));
	}

	// #region initGUI

	private void initGUI() {
		try {
			this.setLayout(new BorderLayout());
			this.setSize(670, 500);
			this.setPreferredSize(new Dimension(670, 500));
			this.setMinimumSize(new Dimension(670, 500));
			// Only JFrame and JDialog owners are changed; other window types keep their close
			// behaviour.
			if (owner != null) {
				if (owner instanceof JFrame) {
					((JFrame) owner).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				} else if (owner instanceof JDialog) {
					((JDialog) owner).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				}
			}
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					resize();
				}
			});
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			{
				northPanel = new JPanel();
				northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
				add(northPanel, BorderLayout.NORTH);
				northPanel.setPreferredSize(new Dimension(654, 120));
				{
					headerPanel = new JPanel();
					northPanel.add(headerPanel);
					GridBagLayout headerPanelLayout = new GridBagLayout();
					headerPanel.setLayout(headerPanelLayout);
					// Three rows and three columns; only the middle column has weight 1.0, so the
					// value labels and path field take the extra width.
					headerPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
					headerPanelLayout.rowHeights = new int[] { 7, 7, 7 };
					headerPanelLayout.columnWeights = new double[] { 0.0, 1.0, 0.0 };
					headerPanelLayout.columnWidths = new int[] { 7, 7, 7 };
					{
						Insets labelsInsets = new Insets(5, 5, 5, 5);
						{
							interfaceTypeLabel = new JLabel();
							headerPanel.add(interfaceTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.LINE_START, GridBagConstraints.NONE, labelsInsets, 0, 0));
							interfaceTypeLabel.setText("Interface Type:");
						}
						{
							interfaceTypeValueLabel = new JLabel();
							headerPanel.add(interfaceTypeValueLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.NONE, labelsInsets, 0, 0));
							interfaceTypeValueLabel.setText("Type");
						}
						{
							interfaceVersionsLabel = new JLabel();
							headerPanel.add(interfaceVersionsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, labelsInsets, 0, 0));
							interfaceVersionsLabel.setText("Interface versions:");
						}
						{
							interfaceVersionsValueLabel = new JLabel();
							headerPanel.add(interfaceVersionsValueLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.NONE, labelsInsets, 0, 0));
							interfaceVersionsValueLabel.setText("Versions");
						}
						{
							pluginSearchPathLabel = new JLabel("Plugin search path:");
							headerPanel.add(pluginSearchPathLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, labelsInsets, 0, 0));
						}
						{
							pluginSearchPathTextField = new JTextField(50);
							headerPanel.add(pluginSearchPathTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.BOTH, labelsInsets, 0, 0));
							// The path can only be changed through the "..." button, which updates
							// the manager and then this field.
							pluginSearchPathTextField.setEditable(false);
						}
						{
							pluginSearchPathButton = createButton("...");
							headerPanel.add(pluginSearchPathButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST, GridBagConstraints.NONE, labelsInsets, 0, 0));
							pluginSearchPathButton.addActionListener(this);
						}
					}
					{
						upperButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
						northPanel.add(upperButtonsPanel);
						{
							addButton = createButton("Add...");
							upperButtonsPanel.add(addButton);
							addButton.addActionListener(this);
						}
						{
							refreshButton = createButton("Refresh");
							upperButtonsPanel.add(refreshButton);
							refreshButton.addActionListener(this);
						}
						{
							plugAllButton = createButton("Plug all");
							upperButtonsPanel.add(plugAllButton);
							plugAllButton.addActionListener(this);
						}
						{
							unplugAllButton = createButton("Unplug all");
							upperButtonsPanel.add(unplugAllButton);
							unplugAllButton.addActionListener(this);
						}
					}
				}
			}
			{
				centerPanel = new JPanel();
				add(centerPanel, BorderLayout.CENTER);
				centerPanel.setLayout(new BorderLayout());
				{
					pluginTableScrollPane = new JScrollPane();
					pluginTableScrollPane.setBorder(BorderFactory.createTitledBorder("Plugins:"));
					centerPanel.add(pluginTableScrollPane, BorderLayout.CENTER);
					{
						String[] columnNames = { "Title", "Version", "Copyright", "State", "Load time", "Plug time",
								"Selected interface version", "Name", "File name", "Interface type",
								"Interface versions", "Priority", "Incompatible plugins" };
						pluginsTableModel = new PluginTableModel(columnNames);
						pluginsTable = new JTable(pluginsTableModel);
						pluginTableScrollPane.setViewportView(pluginsTable);
						// Auto resize is off so the thirteen columns keep their widths and the
						// scroll pane scrolls sideways.
						pluginsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						// Single selection matches getSelectedPlugin, which reads only one
						// selected row.
						pluginsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						TableColumnModel columnModel = pluginsTable.getColumnModel();
						// Widths are set only for some columns; the others keep the table's
						// default width.
						columnModel.getColumn(0).setPreferredWidth(300);
						columnModel.getColumn(1).setPreferredWidth(100);
						columnModel.getColumn(2).setPreferredWidth(200);
						columnModel.getColumn(3).setPreferredWidth(100);
						columnModel.getColumn(7).setPreferredWidth(120);
						columnModel.getColumn(8).setPreferredWidth(100);
						columnModel.getColumn(9).setPreferredWidth(120);
						// Every selection change, including the one made in pluginAdded, rebuilds
						// the detail area and per-plugin buttons.
						pluginsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

							public void valueChanged(ListSelectionEvent e) {
								onSelectedPluginChanged();
							}
						});
					}
				}
			}
			{
				southPanel = new JPanel();
				southPanel.setPreferredSize(new Dimension(747, 200));
				add(southPanel, BorderLayout.SOUTH);
				southPanel.setLayout(new BorderLayout());
				{
					southCenterPanel = new JPanel(new BorderLayout());
					southPanel.add(southCenterPanel, BorderLayout.CENTER);
					{
						tabbedPane = new JTabbedPane();
						southCenterPanel.add(tabbedPane, BorderLayout.CENTER);
						tabbedPane.setPreferredSize(new Dimension(312, 167));
						{
							JScrollPane errorScrollPane = new JScrollPane();
							tabbedPane.addTab("Error", null, errorScrollPane, null);
							errorTextArea = new JTextArea();
							errorTextArea.setEditable(false);
							errorScrollPane.setViewportView(errorTextArea);
						}
						{
							activatedTableScrollPane = new JScrollPane();
							tabbedPane.addTab("Activated", null, activatedTableScrollPane, null);
							{
								String[] columnNames = { "Component", "Value" };
								activatedTableModel = new ActivatedTableModel(columnNames);
								activatedTable = new JTable(activatedTableModel);
								activatedTableScrollPane.setViewportView(activatedTable);
								activatedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
								activatedTable.setBorder(BorderFactory.createTitledBorder("Activated:"));
								TableColumnModel columnModel = activatedTable.getColumnModel();
								columnModel.getColumn(0).setPreferredWidth(250);
								columnModel.getColumn(1).setPreferredWidth(50);
							}
						}
					}
					{
						lowerButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
						lowerButtonPanel.setPreferredSize(new Dimension(100, 100));
						southCenterPanel.add(lowerButtonPanel, BorderLayout.EAST);
						{
							plugButton = createButton("Plug");
							lowerButtonPanel.add(plugButton);
							// The per-plugin buttons start disabled; onSelectedPluginChanged
							// enables them once a row is selected.
							plugButton.setEnabled(false);
							plugButton.addActionListener(this);
						}
						{
							unplugButton = createButton("Unplug");
							lowerButtonPanel.add(unplugButton);
							unplugButton.setEnabled(false);
							unplugButton.addActionListener(this);
						}
						{
							enableButton = createButton("Enable");
							lowerButtonPanel.add(enableButton);
							enableButton.setEnabled(false);
							enableButton.addActionListener(this);
						}
						{
							disableButton = createButton("Disable");
							lowerButtonPanel.add(disableButton);
							disableButton.setEnabled(false);
							disableButton.addActionListener(this);
						}
					}
				}
				{
					totalInfoPanel = new JPanel(new BorderLayout());
					southPanel.add(totalInfoPanel, BorderLayout.SOUTH);
					{
						totalInfoLabel = new JLabel();
						totalInfoPanel.add(totalInfoLabel, BorderLayout.WEST);
						totalInfoLabel.setText("Total info:");
					}
					{
						okButtonPanel = new JPanel();
						totalInfoPanel.add(okButtonPanel, BorderLayout.EAST);
						{
							okButton = createButton("OK");
							okButtonPanel.add(okButton);
							okButton.addActionListener(this);
						}
					}
				}
			}
			{
				// Lets the user choose only directories, for the search path.
				pluginSearchPathFileChooser = new JFileChooser();
				pluginSearchPathFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			{
				// Lets the user choose only files, for adding one plugin.
				pluginOpenFileFileChooser = new JFileChooser();
				pluginOpenFileFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
		} catch (Exception e) {
			// Any exception while building is only printed, so the panel may be left with some
			// controls missing.
			e.printStackTrace();
		}
	}

	/**
	 * Gives every button the same fixed preferred size of 80 by 25 pixels.
	 */
	private JButton createButton(String title) {
		JButton button = new JButton(title);
		button.setPreferredSize(new Dimension(80, 25));
		return button;
	}

	// #endregion

	// #region Properties

	NPluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Does nothing when the same manager is passed again. Otherwise it detaches the manager
	 * listeners and each row plugin's listener under the same lock order used when attaching.
	 * onPluginManagerChanged then clears the table and attaches to the new manager, or disables
	 * the controls when the new value is null.
	 */
	void setPluginManager(NPluginManager value) {
		if (pluginManager != value) {
			if (pluginManager != null) {
				synchronized (pluginManager.getDisabledPlugins()) {
					synchronized (pluginManager.getPlugins()) {
						pluginManager.removePluginsChangeListener(pluginsChangeListener);
						pluginManager.removeDisabledPluginsChangeListener(disabledPluginsChangeListener);
						for (NPlugin plugin : pluginsTableModel.items()) {
							plugin.removeChangeListener(pluginChangeListener);
						}
					}
				}
			}
			pluginManager = value;
			onPluginManagerChanged();
		}
	}

	/**
	 * Matches by reference; a plugin that is not in the table leaves the current selection
	 * unchanged, and null clears it.
	 */
	void setSelectedPlugin(NPlugin value) {
		if (value != null) {
			for (int i = 0; i < pluginsTableModel.getRowCount(); i++) {
				NPlugin plugin = pluginsTableModel.get(i);
				if (plugin == value) {
					pluginsTable.setRowSelectionInterval(i, i);
					return;
				}
			}
		} else {
			pluginsTable.clearSelection();
		}
	}

	// #endregion

	public void close() {
		// Dispose the window that hosts this panel
		Window window = SwingUtilities.getWindowAncestor(this);
		// The ancestor is null when the panel is not inside a window, in which case nothing is
		// disposed.
		if (window != null) {
			window.dispose();
		}
	}

	// #region Controls

	// #region General plugin related
	private JTabbedPane tabbedPane;
	private JScrollPane pluginTableScrollPane;
	private JScrollPane activatedTableScrollPane;
	private JPanel lowerButtonPanel;
	private JPanel headerPanel;
	private JLabel interfaceTypeValueLabel;
	private JLabel interfaceTypeLabel;
	private JLabel interfaceVersionsValueLabel;
	private JLabel interfaceVersionsLabel;
	private JLabel pluginSearchPathLabel;
	private JTextField pluginSearchPathTextField;
	private JTextArea errorTextArea;
	private JPanel upperButtonsPanel;
	private JButton addButton;
	private JButton refreshButton;
	private JButton plugAllButton;
	private JButton unplugAllButton;
	private JFileChooser pluginSearchPathFileChooser;
	private JFileChooser pluginOpenFileFileChooser;
	private JTable activatedTable;
	private ActivatedTableModel activatedTableModel;
	private JTable pluginsTable;
	private JButton pluginSearchPathButton;
	// #endregion

	private JPanel okButtonPanel;
	private JLabel totalInfoLabel;
	private JButton unplugButton;
	private JButton plugButton;
	private JButton enableButton;
	private JButton okButton;
	private JPanel centerPanel;
	private JButton disableButton;
	private JPanel northPanel;
	private JPanel totalInfoPanel;
	private JPanel southPanel;
	private JPanel southCenterPanel;

	// #endregion

	// #region ActionListener

	public void actionPerformed(ActionEvent e) {
		// Dispatches on the button that fired; each branch uses pluginManager directly.
		if (e.getSource() == pluginSearchPathButton) {
			// The directory chooser opens at the manager's current search path.
			pluginSearchPathFileChooser.setCurrentDirectory(new File(pluginManager.getPluginSearchPath()));
			if (pluginSearchPathFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				pluginManager.setPluginSearchPath(pluginSearchPathFileChooser.getSelectedFile().getAbsolutePath());
				onPluginSearchPathChanged();
			}
		} else if (e.getSource() == addButton) {
			// On the first add the chooser opens at the search path. Later it opens in the folder
			// of the last chosen file, with the selection cleared so no file is preselected.
			if (pluginOpenFileFileChooser.getSelectedFile() == null) {
				pluginOpenFileFileChooser.setCurrentDirectory(new File(pluginManager.getPluginSearchPath()));
			} else {
				pluginOpenFileFileChooser.setCurrentDirectory(pluginOpenFileFileChooser.getSelectedFile()
						.getParentFile());
				pluginOpenFileFileChooser.setSelectedFile(null);
			}
			if (pluginOpenFileFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Adds the chosen file's absolute path to the manager's plugins collection and
				// then recomputes the totals label.
				pluginManager.getPlugins().add(pluginOpenFileFileChooser.getSelectedFile().getAbsolutePath());
				updateTotalInfo();
			}
		} else if (e.getSource() == refreshButton) {
			pluginManager.refresh();
		} else if (e.getSource() == plugAllButton) {
			pluginManager.plugAll();
		} else if (e.getSource() == unplugAllButton) {
			pluginManager.unplugAll();
		} else if (e.getSource() == plugButton) {
			// Each per-plugin action holds the plugins collection lock while it reads the
			// selection and calls the plugin, so that no other code locking that collection runs
			// in between.
			synchronized (pluginManager.getPlugins()) {
				NPlugin selectedPlugin = getSelectedPlugin();
				if (selectedPlugin != null) {
					selectedPlugin.plug();
				}
			}
		} else if (e.getSource() == unplugButton) {
			synchronized (pluginManager.getPlugins()) {
				NPlugin selectedPlugin = getSelectedPlugin();
				if (selectedPlugin != null) {
					selectedPlugin.unplug();
				}
			}
		} else if (e.getSource() == enableButton) {
			synchronized (pluginManager.getPlugins()) {
				NPlugin selectedPlugin = getSelectedPlugin();
				if (selectedPlugin != null) {
					selectedPlugin.enable();
				}
			}
		} else if (e.getSource() == disableButton) {
			synchronized (pluginManager.getPlugins()) {
				NPlugin selectedPlugin = getSelectedPlugin();
				if (selectedPlugin != null) {
					selectedPlugin.disable();
				}
			}
		} else if (e.getSource() == okButton) {
			// OK disposes the window hosting the panel through close.
			close();
		}
	}

	// #endregion
}
