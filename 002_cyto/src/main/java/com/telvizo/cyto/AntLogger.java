package com.telvizo.cyto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;

/**
 * Extends the DefaultLogger to do some custom logging
 * 
 * The overall purpose of this is to log task messages and then
 * record and handle ant messages that are prefixed with AutoMsg
 * for GUI output.
 *
 */
public class AntLogger extends DefaultLogger {

	/**
	 * Used for formatting dates
	 */
	private SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy  HH:mm:ss,SSS", Locale.ENGLISH);

	/**
	 * log4j logger receiving every task message
	 */
	private static Logger objLogger = Logger.getLogger(AntLogger.class.getName());

	/**
	 * <p>
	 * Overrides DefaultLogger's messageLogged, writes task messages to the log4j
	 * logger and passes AutoMsg and echo messages on, stamped with the current time.
	 * </p>
	 * 
	 * @param event
	 *            the event to log.
	 */
	@Override
	public void messageLogged(BuildEvent event) {

		// Only messages that come from a task are handled. Build- and target-level messages, and
		// every message in emacs mode, are dropped here and never reach DefaultLogger.
		if (event.getTask() != null && !emacsMode) {

			String _strTargetName = event.getTask().getTaskName();
			String _strLogEvent = event.getMessage();
			String _taskNameStrPattern = "Task Name: ";
			if (_strTargetName.startsWith("java")) {
				// For java tasks, everything from the first 'postgres' onward is cut off before
				// the message goes to the log4j logger.
				int pos = _strLogEvent.indexOf("'postgres'");
				if (pos != -1) {
					objLogger.debug(_taskNameStrPattern + _strTargetName + " " + _strLogEvent.substring(0, pos));
				} else {
					objLogger.debug(_taskNameStrPattern + _strTargetName + " " + _strLogEvent);
				}
			} else {
				objLogger.debug(_taskNameStrPattern + _strTargetName + " " + _strLogEvent);
			}

			if (_strLogEvent.startsWith("AutoMsg")) {
				// Removes the 7-character "AutoMsg" prefix, e.g. "AutoMsgDone" becomes "Done".
				event.setMessage(_strLogEvent.substring(7), event.getPriority());
				// The task is renamed so DefaultLogger's "[name]" prefix shows the time. The echo
				// check below uses the name captured earlier, so an echo message starting with
				// AutoMsg is passed on twice.
				event.getTask().setTaskName("" + SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())));
				super.messageLogged(event);
			}

			if (_strTargetName.startsWith("echo")) {
				event.getTask().setTaskName("" + SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())));
				super.messageLogged(event);
			}

		}
	}

	/**
	 * Replaces Ant's usual success text shown when the build finishes.
	 */
	protected String getBuildSuccessfulMessage() {
		return "Workflow completed successfully";
	}

}
