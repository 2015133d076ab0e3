package swingtest;

import static org.junit.Assert.assertEquals;

import com.pelnenor.swing.AboutBox;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class AboutIT extends AboutCases {

	@Override
	protected String title() {
		return "Pelnenor Swing 002";
	}

	@Override
	protected String copyright() {
		return "Copyright: \u00A9 2011 Neurotechnology. All rights reserved.";
	}

	@Override
	protected boolean modal() {
		return false;
	}

	@Test
	public void nameReadsTheProductOfItsOwnJar() throws Exception {
		assertEquals("About Pelnenor Swing", AboutBox.getName());
		URL folder = new File("target/classes").toURI().toURL();
		// Loaded from the class folder alone, with the platform loader as parent, AboutBox has no
		// jar manifest, so its name is just "About"; reflection is needed because the class is a
		// separate copy.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder }, ClassLoader.getPlatformClassLoader())) {
			assertEquals("About", loader.loadClass(AboutBox.class.getName()).getMethod("getName").invoke(null));
		}
	}
}
