// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins.event;

import com.pelnenor.plugins.NPlugin;

import java.util.EventObject;

/**
 * Tells of a plugin; the source is its plugin manager.
 */
public class NPluginEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient NPlugin plugin;

	public NPluginEvent(Object source, NPlugin plugin) {
		super(source);
		this.plugin = plugin;
	}

	public NPlugin getPlugin() {
		return plugin;
	}
}
