/*
 * Opens a modal dialog that shows a plugin manager panel, optionally preselecting one plugin. Each
 * shorter overload passes null for the missing owner, title or plugin and forwards to the
 * four-argument show. That method builds the dialog under the owner and sizes it from the panel.
 * It then waits until the dialog closes before detaching the panel from the manager.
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

	public static void show(NPluginManager pluginManager, NPlugin plugin) {
		show(null, pluginManager, null, plugin);
	}

	public static void show(NPluginManager pluginManager, String title, NPlugin plugin) {
		show(null, pluginManager, title, plugin);
	}

	public static void show(Window owner, NPluginManager pluginManager) {
		show(owner, pluginManager, null, null);
	}

	public static void show(Window owner, NPluginManager pluginManager, String title) {
		show(owner, pluginManager, title, null);
	}

	public static void show(Window owner, NPluginManager pluginManager, NPlugin plugin) {
		show(owner, pluginManager, null, plugin);
	}

	/**
	 * Throws NullPointerException for a null pluginManager before any window is created.
	 */
	public static void show(Window owner, NPluginManager pluginManager, String title,
			NPlugin plugin) {
		if (pluginManager == null) {
			throw new NullPointerException("pluginManager");
		}

		PluginManagerPanel panel;
		JDialog dialog;

		// Without an owner the dialog gets no parent window. The panel's owner is the dialog, which
		// it sets to dispose on close.
		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner);
		} else {
			dialog = new JDialog((JFrame) null);
		}
		panel = new PluginManagerPanel(dialog, pluginManager);
		// A null title falls back to the manager's interface type followed by " Plugin Manager".
		dialog.setTitle(title != null ? title : pluginManager.getInterfaceType() + " Plugin Manager");
		panel.setSelectedPlugin(plugin);
		// Modality makes setVisible below block until the dialog closes, so the cleanup after it
		// runs only then.
		dialog.setModal(true);

		panel.setVisible(true);
		// The dialog copies the panel's sizes, so it opens at the panel's size and keeps its
		// minimum.
		dialog.setSize(panel.getSize());
		dialog.setPreferredSize(panel.getPreferredSize());
		dialog.setMinimumSize(panel.getMinimumSize());
		dialog.add(panel);
		dialog.setVisible(true);
		// The dialog is closed for good, so the panel stops listening to the manager and its plugins.
		panel.setPluginManager(null);
	}

}
