/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.hilog4j;

public class HiLog {
	public static Logger getLogger(String name) {
		return new Logger(name);
	}
}
