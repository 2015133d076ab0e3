// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins;

import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.plugins.event.NPluginEvent;
import com.pelnenor.plugins.event.NPluginsChangeListener;
import com.pelnenor.util.NVersionRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads and plugs the plugins of one interface type. Listeners are told on the calling thread.
 */
public final class NPluginManager {

	private static final List<NPluginManager> instances = new CopyOnWriteArrayList<NPluginManager>();

	private final String interfaceType;
	private final NVersionRange[] interfaceVersions;
	private final boolean allowsUnplug;
	private String pluginSearchPath;
	private final PluginCollection plugins = new PluginCollection();
	private final List<String> disabledPlugins = new CopyOnWriteArrayList<String>();
	private final List<String> disabledPluginsView = Collections.unmodifiableList(disabledPlugins);
	private final List<NPluginsChangeListener> pluginsChangeListeners = new CopyOnWriteArrayList<NPluginsChangeListener>();
	private final List<NChangeListener> disabledPluginsChangeListeners = new CopyOnWriteArrayList<NChangeListener>();

	/**
	 * @param pluginSearchPath the folder that refresh reads *.plugin files from
	 */
	public NPluginManager(String interfaceType, NVersionRange[] interfaceVersions, boolean allowsUnplug,
			String pluginSearchPath) {
		this.interfaceType = interfaceType;
		this.interfaceVersions = interfaceVersions.clone();
		this.allowsUnplug = allowsUnplug;
		this.pluginSearchPath = pluginSearchPath;
		instances.add(this);
	}

	/**
	 * Every plugin manager made so far.
	 */
	public static NPluginManager[] getInstances() {
		return instances.toArray(new NPluginManager[0]);
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public NVersionRange[] getInterfaceVersions() {
		return interfaceVersions.clone();
	}

	public boolean isAllowsUnplug() {
		return allowsUnplug;
	}

	public String getPluginSearchPath() {
		return pluginSearchPath;
	}

	public void setPluginSearchPath(String value) {
		pluginSearchPath = value;
	}

	public PluginCollection getPlugins() {
		return plugins;
	}

	/**
	 * The names of the disabled plugins; the same object on every call.
	 */
	public Iterable<String> getDisabledPlugins() {
		return disabledPluginsView;
	}

	/**
	 * Adds each *.plugin file of the search path that the plugins don't hold yet, by name.
	 */
	public void refresh() {
		File[] files = new File(pluginSearchPath).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".plugin") && !plugins.holds(file)) {
				plugins.add(file.getPath());
			}
		}
	}

	/**
	 * Plugs every loaded plugin, highest priority first; plug skips the disabled ones.
	 */
	public void plugAll() {
		List<NPlugin> loaded = new ArrayList<NPlugin>();
		for (NPlugin plugin : plugins) {
			if (plugin.getModule() != null) {
				loaded.add(plugin);
			}
		}
		loaded.sort((a, b) -> Integer.compare(b.getModule().getPriority(), a.getModule().getPriority()));
		for (NPlugin plugin : loaded) {
			plugin.plug();
		}
	}

	public void unplugAll() {
		for (NPlugin plugin : plugins) {
			plugin.unplug();
		}
	}

	boolean isDisabled(String pluginName) {
		return disabledPlugins.contains(pluginName);
	}

	void setDisabled(String pluginName, boolean disabled) {
		if (disabled == disabledPlugins.contains(pluginName)) {
			return;
		}
		change(disabledPluginsChangeListeners, new EventObject(this), () -> {
			if (disabled) {
				disabledPlugins.add(pluginName);
			} else {
				disabledPlugins.remove(pluginName);
			}
		});
	}

	/**
	 * Tells the listeners changing, makes the change, then tells them changed.
	 */
	static void change(List<? extends NChangeListener> listeners, EventObject event, Runnable change) {
		for (NChangeListener listener : listeners) {
			listener.changing(event);
		}
		change.run();
		for (NChangeListener listener : listeners) {
			listener.changed(event);
		}
	}

	public void addPluginsChangeListener(NPluginsChangeListener listener) {
		pluginsChangeListeners.add(listener);
	}

	public void removePluginsChangeListener(NPluginsChangeListener listener) {
		pluginsChangeListeners.remove(listener);
	}

	public void addDisabledPluginsChangeListener(NChangeListener listener) {
		disabledPluginsChangeListeners.add(listener);
	}

	public void removeDisabledPluginsChangeListener(NChangeListener listener) {
		disabledPluginsChangeListeners.remove(listener);
	}

	/**
	 * The plugins of the manager, in the order they were added.
	 */
	public final class PluginCollection implements Iterable<NPlugin> {

		private final List<NPlugin> list = new CopyOnWriteArrayList<NPlugin>();

		public int size() {
			return list.size();
		}

		public Iterator<NPlugin> iterator() {
			return list.iterator();
		}

		/**
		 * Loads the plugin file, appends the plugin, and tells the plugins listeners.
		 */
		public NPlugin add(String fileName) {
			NPlugin plugin = new NPlugin(NPluginManager.this, fileName);
			NPluginEvent event = new NPluginEvent(NPluginManager.this, plugin);
			change(pluginsChangeListeners, event, () -> {
				list.add(plugin);
				for (NPluginsChangeListener listener : pluginsChangeListeners) {
					listener.pluginAdded(event);
				}
			});
			return plugin;
		}

		private boolean holds(File file) {
			for (NPlugin plugin : list) {
				if (new File(plugin.getFileName()).getAbsoluteFile().equals(file.getAbsoluteFile())) {
					return true;
				}
			}
			return false;
		}
	}
}
