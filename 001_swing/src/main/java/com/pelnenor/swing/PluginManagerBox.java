/*
 * Opens a modal dialog holding a PluginManagerPanel for a plugin manager and returns only after
 * the user closes it. Each overload fills the omitted owner, title or preselected plugin with null
 * and delegates to the four-argument show.
 */
package com.pelnenor.swing;

import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PluginManagerBox {
	
	public static void show(NPluginManager pluginManager) {
		show(null, pluginManager, null, null);
	}
	
	public static void show(NPluginManager pluginManager, String title) {
		show(null, pluginManager, title, null);
	}
	
	public static void show(NPluginManager pluginManager, NPlugin selectedPlugin) {
		show(null, pluginManager, null, selectedPlugin);
	}
	
	public static void show(NPluginManager pluginManager, String title, NPlugin selectedPlugin) {
		show(null, pluginManager, title, selectedPlugin);
	}
	
	public static void show(Window owner, NPluginManager pluginManager) {
		show(owner, pluginManager, null, null);
	}
	
	public static void show(Window owner, NPluginManager pluginManager, String title) {
		show(owner, pluginManager, title, null);
	}
	
	public static void show(Window owner, NPluginManager pluginManager, NPlugin selectedPlugin) {
		show(owner, pluginManager, null, selectedPlugin);
	}

	public static void show(Window owner, NPluginManager pluginManager, String title, NPlugin selectedPlugin) {
		// Checked before any window is created, so a null manager opens nothing.
		if (pluginManager == null) {
			throw new NullPointerException("pluginManager");
		}
		
		JDialog dialog;
		PluginManagerPanel form;
		// The parent is owner. When there is none, the dialog gets a null frame. The panel is built
		// with the dialog itself as its parent.
		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner);
		} else {
			dialog = new JDialog((JFrame)null);
		}
		form = new PluginManagerPanel(dialog, pluginManager);
		
		// Default title is the manager's interface type followed by " Plugin Manager".
		dialog.setTitle(title != null ? title : pluginManager.getInterfaceType() + " Plugin Manager");
		
		form.setSelectedPlugin(selectedPlugin);
		
		// Modality is set before setVisible, which then blocks until the dialog is hidden; only
		// then does the next statement run.
		dialog.setModal(true);
		form.setVisible(true);
		// Current, preferred and minimum sizes come from the panel before it is added; the dialog
		// is not packed.
		dialog.setSize(form.getSize());
		dialog.setPreferredSize(form.getPreferredSize());
		dialog.setMinimumSize(form.getMinimumSize());
		
		dialog.add(form);
		
		dialog.setVisible(true);
		// The dialog is closed for good, so the panel stops listening to the manager and its plugins.
		form.setPluginManager(null);
	}

}
