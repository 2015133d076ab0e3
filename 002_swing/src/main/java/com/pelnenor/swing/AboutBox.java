package com.pelnenor.swing;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarFile;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Static helper that opens the About dialog and reads the product name from the jar manifest.
 */
public final class AboutBox {
	
	private static String name = null;
	
	/**
	 * Shows "About" dialog 
	 */
	public static void show()  {
		show(null);
	}
	
	/**
	 * Shows "About" dialog with specific parent frame 
	 * @param owner frame
	 */
	public static void show(JFrame owner) {
		// With no owner, a new frame is made and never shown. It serves only as the dialog's
		// parent and is disposed on close. A caller's frame is left as it is.
		final boolean ownsOwner = owner == null;
		if (owner == null) {
			owner = new JFrame();
			owner.setIconImage(Toolkit.getDefaultToolkit().getImage("Neurotechnology.ico"));
			owner.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		JDialog dialog = new JDialog(owner);
		
		final AboutPanel panel = new AboutPanel(dialog);
		dialog.setSize(panel.getSize());
		dialog.setPreferredSize(panel.getPreferredSize());
		dialog.setMinimumSize(panel.getMinimumSize());
		dialog.add(panel);
		dialog.setTitle(panel.getTitle());
		dialog.addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				dialog.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Closing, or OK, disposes the dialog. Its window ancestor is the owner frame, which
				// goes with it only when it was made here.
				if (ownsOwner) {
					SwingUtilities.getWindowAncestor(dialog).dispose();
				}
			}
			
		});
		dialog.setVisible(true);		
	}
	
	public static String getName() {
		// The name is cached after it is first resolved. If reading the jar fails, it stays null
		// and the next call tries again.
		if(name == null) {
			URL url = AboutBox.class.getProtectionDomain().getCodeSource().getLocation();
			File file = new File(URI.create(url.toString()).getPath());
			if(file != null && !file.isDirectory()) {
				try (JarFile jar = new JarFile(file)) {
					name = "About " + jar.getManifest().getMainAttributes().getValue("product");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				name = "About";
			}
		}
		return name;
	}
	
}
