/*
 * Shows a modal about dialog built around an AboutPanel, and builds an about title from the
 * calling code's jar manifest. show creates a hidden owner frame when none is given, sizes and
 * titles the dialog from the panel, and blocks until the dialog closes. getName walks the stack to
 * find the first class after this one's frames, reads that class's jar manifest and caches the
 * result in a static field.
 */
package com.pelnenor.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class AboutBox {
	private static String name = null;

	/**
	 * Returns the first class below the frames whose class name contains this class's simple name,
	 * for example the class that called getName. Frames above those are skipped, and null comes
	 * back when no later frame's class loads.
	 */
	private static Class<?> getCallerClass() {
		boolean next = false;
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			String className = element.getClassName();
			try {
				if (className.contains(AboutBox.class.getSimpleName())) {
					next = true;
					continue;
				} else if (!next) {
					continue;
				}
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
			} catch (SecurityException e) {
			}
		}
		return null;
	}

	public static void show() {
		show(null);
	}

	public static void show(JFrame owner) {
		// A frame made here goes with the dialog. A caller's frame is left as it is.
		final boolean ownsOwner = owner == null;
		if (owner == null) {
			owner = new JFrame();
			owner.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		JDialog dialog = new JDialog(owner);
		AboutPanel panel = new AboutPanel(dialog);
		dialog.setModal(true);
		dialog.setSize(panel.getSize());
		dialog.setPreferredSize(panel.getPreferredSize());
		dialog.setMinimumSize(panel.getMinimumSize());
		dialog.add(panel);
		dialog.setTitle(panel.getTitle());
		dialog.setIconImage(new ImageIcon(AboutBox.class.getClassLoader().getResource("Logo16x16.png")).getImage());
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dialog.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Closing, or OK, disposes the dialog. The dialog's window ancestor is its owner
				// frame.
				if (ownsOwner) {
					SwingUtilities.getWindowAncestor(dialog).dispose();
				}
			}
		});
		// The dialog is modal, so this call blocks until OK or closing disposes it.
		dialog.setVisible(true);
	}

	public static String getName() {
		// The text is worked out once; later calls return the cached text, even when the caller is
		// a different class.
		if (name == null) {
			name = "About";
			Class<?> cls = getCallerClass();
			if (cls != null) {
				URL url = cls.getProtectionDomain().getCodeSource().getLocation();
				File file = new File(URI.create(url.toString()).getPath());
				// A directory code source, with classes not in a jar, keeps the plain "About"; a
				// jar whose Implementation-Title is X gives "About X".
				if (file != null && !file.isDirectory()) {
					try (JarFile jar = new JarFile(file)) {
						Manifest manifest = jar.getManifest();
						String product = manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Title");
						if (product != null) {
							name = String.format("%s %s", name, product);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return name;
	}
}
