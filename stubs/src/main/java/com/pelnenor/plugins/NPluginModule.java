// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.plugins;

import com.pelnenor.lang.NModule;
import com.pelnenor.util.NVersionRange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The module of a plugin, read from a plugin file: a properties file with the keys title,
 * options, version, copyright, pluginName, interfaceType, interfaceVersions, priority,
 * incompatiblePlugins and components.
 */
public final class NPluginModule extends NModule {

	private final NVersionRange[] interfaceVersions;
	private final int priority;

	/**
	 * Reads and parses the file, and counts the module as loaded only when both succeed.
	 */
	NPluginModule(File file) throws IOException {
		super(read(file));
		interfaceVersions = NVersionRange.parseList(getProperty("interfaceVersions"));
		priority = Integer.parseInt(getProperty("priority"));
		register();
	}

	private static Properties read(File file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return properties;
	}

	public String getPluginName() {
		return getProperty("pluginName");
	}

	public String getInterfaceType() {
		return getProperty("interfaceType");
	}

	public NVersionRange[] getInterfaceVersions() {
		return interfaceVersions.clone();
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The names of the plugins this one can't be plugged beside, comma separated.
	 */
	public String getIncompatiblePlugins() {
		return getProperty("incompatiblePlugins");
	}

	/**
	 * True when either module names the other as incompatible.
	 */
	boolean isIncompatibleWith(NPluginModule other) {
		return getList("incompatiblePlugins").contains(other.getPluginName())
				|| other.getList("incompatiblePlugins").contains(getPluginName());
	}
}
