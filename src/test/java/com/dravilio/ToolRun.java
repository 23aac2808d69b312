package com.dravilio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a tool's code as a user starts it and returns what it printed. With a folder given, the
 * context class loader, through which the handlers find license.properties, sees only that folder.
 */
public class ToolRun {

	public interface Code {
		void run() throws Exception;
	}

	public static String run(File classpath, Code code) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			if (null != classpath) {
				thread.setContextClassLoader(new URLClassLoader(new URL[] { classpath.toURI().toURL() }, null));
			}
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			code.run();
		} finally {
			System.setOut(out);
			thread.setContextClassLoader(loader);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}
}
