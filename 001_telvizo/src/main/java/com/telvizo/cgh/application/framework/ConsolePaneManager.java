/*
 * One eager instance keeps a map from job id to console panel. Both methods are synchronized on
 * it, and removal also detaches the panel from its container.
 */
package com.telvizo.cgh.application.framework;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Keeps the console panels of the workflow jobs (the job monitor shows one a job), by job id.
 */
public class ConsolePaneManager {

	private static final ConsolePaneManager instance = new ConsolePaneManager();

	private final Map<String, JComponent> consolePanels = new HashMap<String, JComponent>();

	private ConsolePaneManager() {
	}

	public static ConsolePaneManager getInstance() {
		return instance;
	}

	/** Registers the console panel of a job. */
	public synchronized void addConsolePanel(String jobId, JComponent panel) {
		// A job id registered again replaces the earlier panel in the map without detaching that
		// panel from the screen.
		consolePanels.put(jobId, panel);
	}

	/** Removes the job's console panel, from the manager and from the screen that shows it. */
	public synchronized void removeConsolePanel(String jobId) {
		JComponent panel = consolePanels.remove(jobId);
		// An unknown id, or a panel never added to a container, changes nothing on screen.
		if (panel != null) {
			Container parent = panel.getParent();
			if (parent != null) {
				parent.remove(panel);
				parent.revalidate();
				parent.repaint();
			}
		}
	}
}
