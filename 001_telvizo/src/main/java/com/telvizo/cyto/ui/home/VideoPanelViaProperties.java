/*
 * Builds a home-screen tile that opens a URL in the system browser when its thumbnail is clicked.
 * The title is either literal text, with underscores shown as spaces, or a numeric message id
 * resolved through CGHMessages.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.labs.lsibeans.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VideoPanelViaProperties extends JPanel {

	private ImageIcon imageIcon;
	private String title;
	private String time;
	private String link;

	public VideoPanelViaProperties(final ImageIcon imageIcon, final String title, final String time, final String link) {
		super();
		this.time = time;
		// Trimming and underscore replacement matter only for literal titles, since a numeric
		// title is replaced below.
		this.title = title.trim().replaceAll("_", " ");

		//Check if title is in the form of Message Id, if so get message from properties file
		int messageId = 0;
		// The raw parameter is parsed, so "123" becomes a message lookup while "Intro_Video"
		// throws and leaves messageId at 0, meaning plain text.
		try {
			messageId = Integer.parseInt(title);
		} catch (final NumberFormatException e) {
		}
		if (messageId != 0)
			this.title = CGHMessages.getMessage(messageId);

		this.imageIcon = imageIcon;
		this.link = link;
		createPanel();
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
				// A failed browser launch is only printed; the tile stays as it is.
				try {
					BrowserLauncher.openURL(link);
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			}
		});

		final JLabel right = new JLabel("<html><B>" + title);

		this.add(left, BorderLayout.WEST);
		this.add(right, BorderLayout.CENTER);
	}
}
