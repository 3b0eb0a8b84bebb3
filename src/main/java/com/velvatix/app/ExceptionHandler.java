package com.velvatix.app;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception, with the screen it happened on and its stack trace, through
 * ATXLog. It does not end the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;

	public ExceptionHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		ATXLog.addError(activity.getClass().getSimpleName() + " crashed in " + thread.getName() + ": " + trace);
	}
}
