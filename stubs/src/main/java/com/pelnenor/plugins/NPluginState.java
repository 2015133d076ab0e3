// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins;

public enum NPluginState {
	/** Loaded, or unplugged, and not in use. */
	UNPLUGGED,
	PLUGGED,
	/** Refused when plugged; the plugin's error says why. */
	UNUSED,
	/** The plugin file could not be read or parsed. */
	LOAD_ERROR
}
