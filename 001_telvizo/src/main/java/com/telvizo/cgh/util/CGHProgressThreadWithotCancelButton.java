/*
 * Shows a borderless, non-modal window with a message and an endless progress bar over a parent
 * frame, and closes it on request. display and Stop both do their Swing work on the event thread:
 * directly when they are already on it, through invokeLater otherwise, so calls from worker
 * threads run in the order they were made. The dialog field is the shared state. display disposes
 * any window still open before it makes a new one, and Stop clears the field, so a second Stop
 * does nothing.
 */
package com.telvizo.cgh.util;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a message and a running progress bar, without a Cancel button, shown while
 * a long task runs. display() opens it and returns at once; Stop() closes it.
 */
public class CGHProgressThreadWithotCancelButton {

	private final JFrame parent;
	private JDialog dialog;

	public CGHProgressThreadWithotCancelButton(JFrame parent) {
		this.parent = parent;
	}

	/** Opens the window with the message. */
	public void display(final String message) {
		Runnable show = new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dispose();
				}
				// Non-modal (false), so setVisible returns at once and display does not wait for
				// the window.
				dialog = new JDialog(parent, false);
				dialog.setUndecorated(true);
				JPanel panel = new JPanel(new BorderLayout(5, 5));
				panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
						BorderFactory.createEmptyBorder(10, 15, 10, 15)));
				panel.add(new JLabel(message), BorderLayout.NORTH);
				JProgressBar bar = new JProgressBar();
				bar.setIndeterminate(true);
				panel.add(bar, BorderLayout.CENTER);
				dialog.getContentPane().add(panel);
				dialog.pack();
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				// painted now, as the caller may keep the event thread busy with its task
				JPanel content = panel;
				content.paintImmediately(new Rectangle(0, 0, content.getWidth(), content.getHeight()));
			}
		};
		// On the event thread the window is built at once, so the message is visible before a task
		// that then runs on that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}

	/** Closes the window. */
	public void Stop() {
		Runnable close = new Runnable() {
			public void run() {
				// Disposing and clearing the field together means a later display or Stop sees no
				// window.
				if (dialog != null) {
					dialog.dispose();
					dialog = null;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			close.run();
		} else {
			SwingUtilities.invokeLater(close);
		}
	}
}
