/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.hilog4j;

/** Prints each line to the console with the logger's name. */
public class Logger {
	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public void info(Object msg) {
		System.out.println("INFO [" + name + "] " + msg);
	}

	public void warn(Object msg) {
		System.out.println("WARN [" + name + "] " + msg);
	}

	public void error(Object msg, Throwable t) {
		System.err.println("ERROR [" + name + "] " + msg);
		t.printStackTrace();
	}
}
