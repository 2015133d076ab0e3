// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins.event;

import com.pelnenor.lang.event.NChangeListener;

/**
 * Told when a plugin manager's plugins change: changing, pluginAdded, then changed.
 */
public interface NPluginsChangeListener extends NChangeListener {

	void pluginAdded(NPluginEvent event);
}
