// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The Info-Class of the core library's jar: it hands out the core library's own module, read
 * from the resource core.module beside this class.
 */
public final class NCore {

	private static final NModule module = load();

	private NCore() {
	}

	public static NModule nativeModuleOf() {
		return module;
	}

	private static NModule load() {
		Properties properties = new Properties();
		try (InputStream in = NCore.class.getResourceAsStream("core.module")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		NModule result = new NModule(properties);
		result.register();
		return result;
	}
}
