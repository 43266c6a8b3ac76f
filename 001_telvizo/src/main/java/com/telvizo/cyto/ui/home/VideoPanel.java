/*
 * Builds a home-screen tile that pairs a clickable thumbnail with an HTML caption of title and
 * duration. A click first stores the video's file name in the shared WorkSpace and then runs each
 * UI command named in cmdName, so those commands can read from the workspace which file to play.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VideoPanel extends JPanel {

	private ImageIcon imageIcon;
	private String title;
	private String time;
	private String fileName;
	private String cmdName;

	public VideoPanel(final ImageIcon imageIcon, final String title, final String time, final String fileName,
			final String cmdName) {
		super();
		this.time = time;
		this.title = title;
		this.imageIcon = imageIcon;
		this.cmdName = cmdName;
		this.fileName = fileName;
		createPanel();
	}

	/**
	 * The tile is the panel, so this returns itself.
	 */
	public JPanel getPanel() {
		return this;
	}

	private void createPanel() {
		setLayout(new BorderLayout(2, 0));
		setOpaque(false);

		final JLabel left = new JLabel(imageIcon);

		left.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(final MouseEvent e) {
				((JLabel) e.getSource()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				((JLabel) e.getSource()).setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				super.mouseClicked(e);
				// workspace key of the video file to play
				WorkSpace.getInstance().set(30449, VideoPanel.this.fileName);
				// cmdName is a comma-separated list, e.g. "a,b" runs a then b in that order; split
				// does not trim, so spaces around commas stay part of the names.
				final String[] commands = cmdName.split(",");
				for (int i = 0; i < commands.length; i++) {
					CGHUIManager.uiMgr.perform(commands[i], null);
				}
			}
		});

		// The caption shows the title in bold, then on a new line message 80899 followed directly
		// by the time string.
		final JLabel right = new JLabel("<html><B>" + title + "</B><br>" + CGHMessages.getMessage(80899) + time);

		this.add(left, BorderLayout.WEST);
		this.add(right, BorderLayout.CENTER);
	}
}
