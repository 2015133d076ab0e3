// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins;

import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;

import java.io.File;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plugin file of a plugin manager, loaded when the plugin is made. Each state change tells
 * the change listeners on the calling thread, with the plugin as the source.
 */
public final class NPlugin {

	private final NPluginManager pluginManager;
	private final String fileName;
	private final List<NChangeListener> changeListeners = new CopyOnWriteArrayList<NChangeListener>();
	private NPluginModule module;
	private NPluginState state;
	private Throwable error;
	private final long loadTime;
	private long plugTime;
	private NVersion selectedInterfaceVersion = new NVersion(0, 0);

	NPlugin(NPluginManager pluginManager, String fileName) {
		this.pluginManager = pluginManager;
		this.fileName = fileName;
		long start = System.nanoTime();
		try {
			module = new NPluginModule(new File(fileName));
			state = NPluginState.UNPLUGGED;
		} catch (Exception e) {
			error = e;
			state = NPluginState.LOAD_ERROR;
		}
		loadTime = (System.nanoTime() - start) / 1000000;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Null when the file could not be loaded.
	 */
	public NPluginModule getModule() {
		return module;
	}

	public NPluginState getState() {
		return state;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * Milliseconds.
	 */
	public long getLoadTime() {
		return loadTime;
	}

	/**
	 * Milliseconds.
	 */
	public long getPlugTime() {
		return plugTime;
	}

	/**
	 * 0.0 until the plugin is plugged.
	 */
	public NVersion getSelectedInterfaceVersion() {
		return selectedInterfaceVersion;
	}

	/**
	 * The name in the manager's disabled list: the module's plugin name, or the file's name when
	 * no module is loaded.
	 */
	String getName() {
		return module == null ? new File(fileName).getName() : module.getPluginName();
	}

	/**
	 * Plugs a loaded, enabled plugin, or makes it UNUSED with an error that says why the manager
	 * refuses it.
	 */
	public void plug() {
		if (module == null || state == NPluginState.PLUGGED || pluginManager.isDisabled(getName())) {
			return;
		}
		long start = System.nanoTime();
		NVersion version = null;
		for (NVersionRange range : module.getInterfaceVersions()) {
			for (NVersionRange accepted : pluginManager.getInterfaceVersions()) {
				NVersion common = range.getHighestCommon(accepted);
				if (common != null && (version == null || common.compareTo(version) > 0)) {
					version = common;
				}
			}
		}
		String why = null;
		if (!pluginManager.getInterfaceType().equals(module.getInterfaceType())) {
			why = "Interface type " + module.getInterfaceType() + " is not " + pluginManager.getInterfaceType();
		} else if (version == null) {
			why = "No interface version of " + getName() + " is accepted";
		} else {
			for (NPlugin other : pluginManager.getPlugins()) {
				if (other != this && other.state == NPluginState.PLUGGED && module.isIncompatibleWith(other.module)) {
					why = getName() + " is incompatible with " + other.getName();
					break;
				}
			}
		}
		if (why != null) {
			setState(NPluginState.UNUSED, new IllegalStateException(why));
		} else {
			selectedInterfaceVersion = version;
			plugTime = (System.nanoTime() - start) / 1000000;
			setState(NPluginState.PLUGGED, null);
		}
	}

	public void unplug() {
		if (state == NPluginState.PLUGGED) {
			setState(NPluginState.UNPLUGGED, null);
		}
	}

	public void enable() {
		pluginManager.setDisabled(getName(), false);
	}

	public void disable() {
		unplug();
		pluginManager.setDisabled(getName(), true);
	}

	private void setState(NPluginState state, Throwable error) {
		NPluginManager.change(changeListeners, new EventObject(this), () -> {
			this.state = state;
			this.error = error;
		});
	}

	public void addChangeListener(NChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(NChangeListener listener) {
		changeListeners.remove(listener);
	}
}
