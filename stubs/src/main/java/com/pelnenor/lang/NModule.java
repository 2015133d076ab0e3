// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A loaded module, described by properties whose keys are named after the getters.
 */
public class NModule {

	private static final List<NModule> loadedModules = new ArrayList<NModule>();

	private final Properties properties;

	protected NModule(Properties properties) {
		this.properties = properties;
	}

	/**
	 * The core module and every module registered since, in a new array on each call.
	 */
	public static NModule[] getLoadedModules() {
		NCore.nativeModuleOf();
		synchronized (loadedModules) {
			return loadedModules.toArray(new NModule[loadedModules.size()]);
		}
	}

	/**
	 * Counts this module as loaded; called once its description is parsed.
	 */
	protected final void register() {
		synchronized (loadedModules) {
			loadedModules.add(this);
		}
	}

	protected String getProperty(String key) {
		return properties.getProperty(key, "").trim();
	}

	/**
	 * The comma separated entries of a property, trimmed, without empty ones.
	 */
	protected List<String> getList(String key) {
		List<String> result = new ArrayList<String>();
		for (String entry : getProperty(key).split(",")) {
			if (!entry.trim().isEmpty()) {
				result.add(entry.trim());
			}
		}
		return result;
	}

	public String getTitle() {
		return getProperty("title");
	}

	public String getOptions() {
		return getProperty("options");
	}

	public String getVersion() {
		return getProperty("version");
	}

	public String getCopyright() {
		return getProperty("copyright");
	}

	/**
	 * Each declared component as "Name:no", joined by ", ": no licence service stands behind
	 * the stand-in, so none is activated.
	 */
	public String getActivated() {
		StringBuilder result = new StringBuilder();
		for (String component : getList("components")) {
			if (result.length() != 0) {
				result.append(", ");
			}
			result.append(component).append(":no");
		}
		return result.toString();
	}
}
