/*
 * Looks for the FE program in the configured folder and builds a command line: the program's path
 * followed by the constructor's arguments. It starts the program with the console streams shared
 * and blocks until it exits. Exit code 0 means success. A missing executable, a start failure or
 * an interruption give false.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Starts the Feature Extraction (FE) program, FeNoWindows.exe, a program of the Windows host that
 * extracts the features of scanned images. Its folder is UtilityUtil.getFELocationPath() (the
 * setting FE_LOCATION_PATH).
 */
public class WFELauncher extends Worker {

	private static final Logger objLogger = Logger.getLogger(WFELauncher.class.getName());

	public static final String FE_EXECUTABLE = "FeNoWindows.exe";

	/** The arguments the program is started with; none by default. */
	private final String[] arguments;

	public WFELauncher() {
		this(new String[0]);
	}

	public WFELauncher(String[] arguments) {
		this.arguments = arguments;
	}

	/** The folder of the FE program, ending with a file separator. */
	public static String getFELocationPath() {
		// The folder is trimmed, and a separator is appended unless it already ends in / or \.
		// Example: "C:\FE " becomes "C:\FE" plus File.separator. An empty setting stays empty, so
		// the program is then looked up in the working directory.
		String path = UtilityUtil.getFELocationPath().trim();
		if (path.length() > 0 && !path.endsWith("/") && !path.endsWith("\\")) {
			path = path + File.separator;
		}
		return path;
	}

	/**
	 * Runs the FE program with the arguments and waits for it to end.
	 * @return true when it ended without error; false when it is not installed or failed
	 */
	@Override
	public boolean doJob() {
		File executable = new File(getFELocationPath() + FE_EXECUTABLE);
		// isFile is false for a missing path and for a directory; both are logged with message
		// 80663 and the path.
		if (!executable.isFile()) {
			objLogger.error(CGHMessages.getMessage(80663) + " " + executable.getPath());
			return false;
		}
		String[] command = new String[arguments.length + 1];
		command[0] = executable.getPath();
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		try {
			// inheritIO sends the program's output to this process's console, so nothing has to
			// drain its streams.
			Process process = new ProcessBuilder(command).inheritIO().start();
			return process.waitFor() == 0;
		} catch (IOException e) {
			objLogger.error("The Feature Extraction program could not be started", e);
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which waitFor cleared, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
