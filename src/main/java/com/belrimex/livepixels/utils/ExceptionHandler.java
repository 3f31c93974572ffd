/*
 * Writes the stack trace of any uncaught throwable to a timestamped crash log through libGDX file
 * handles, then passes the same exception on to the default handler that was installed when this
 * object was constructed, or prints the trace if there was none.
 */
package com.belrimex.livepixels.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String DIR = "Android/data/com.belrimex.livepixels/";
	private static final String FILE = "crash_";
	private static final String EXT = ".log";

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public ExceptionHandler() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Files.FileType fileType;

		// On Android the log goes to external storage and on other platforms to local storage,
		// under the same relative directory.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			fileType = Files.FileType.External;
		} else {
			fileType = Files.FileType.Local;
		}

		File dir = Gdx.files.getFileHandle(DIR, fileType).file();
		// The directory is created first so that FileWriter can create the log file inside it.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = Gdx.files.getFileHandle(DIR + FILE + timestamp + EXT, fileType).file();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			Writer stacktrace = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stacktrace);
			e.printStackTrace(printWriter);
			bw.write(stacktrace.toString());
			bw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Forwarding keeps the platform's normal crash handling after the log has been written.
		if (defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(t, e);
		} else {
			e.printStackTrace();
		}
	}
}
