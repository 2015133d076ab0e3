package swingtest;

import static org.junit.Assert.assertEquals;

import com.pelnenor.swing.AboutBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Supplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AboutIT extends AboutCases {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Override
	protected String title() {
		return "Pelnenor Swing 001";
	}

	@Override
	protected String copyright() {
		return "Copyright: \u00A9 2015-2024 Neurotechnology. All rights reserved.";
	}

	@Override
	protected boolean modal() {
		// With a modal dialog, show blocks until OK or closing, so AboutCases expects the return
		// latch to stay shut during its short wait.
		return true;
	}

	/**
	 * The name that AboutBox gives NameCaller loaded from the location, in a loader of its own.
	 */
	@SuppressWarnings("unchecked")
	private static String nameFor(URL callerLocation) throws Exception {
		URL library = AboutBox.class.getProtectionDomain().getCodeSource().getLocation();
		// The parent is the platform loader, so NameCaller and AboutBox both come from these URLs
		// and not from the test classpath; the caller's location is listed first.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { callerLocation, library },
				ClassLoader.getPlatformClassLoader())) {
			// The cast holds because Supplier is a platform class, and both loaders share it.
			return ((Supplier<String>) loader.loadClass(NameCaller.class.getName()).getConstructor().newInstance()).get();
		}
	}

	@Test
	public void nameReadsTheTitleOfTheCallersJar() throws Exception {
		File jar = folder.newFile("caller.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "Caller Program");
		String entry = NameCaller.class.getName().replace('.', '/') + ".class";
		// The jar holds only NameCaller's class file, copied from the test classpath, under the
		// manifest built above.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = NameCaller.class.getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		assertEquals("About Caller Program", nameFor(jar.toURI().toURL()));
		// A class folder has no manifest, so the name is plain "About" with no title after it.
		assertEquals("About", nameFor(NameCaller.class.getProtectionDomain().getCodeSource().getLocation()));
	}
}
