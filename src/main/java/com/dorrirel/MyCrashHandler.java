package com.dorrirel;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Collects error reports: the device's description and the stack trace of each error it is
 * given, as one text.
 */
public class MyCrashHandler {
	private static MyCrashHandler instance;
	private StringBuilder allInfo = new StringBuilder();

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void getErrorInfo(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		allInfo.append("time=").append(System.currentTimeMillis()).append('\n')
				.append("model=").append(Build.MODEL).append('\n')
				.append("sdk=").append(Build.VERSION.SDK_INT).append('\n')
				.append(trace).append('\n');
	}

	public String getAllInfo() {
		return allInfo.toString();
	}
}
