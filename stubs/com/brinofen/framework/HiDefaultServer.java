/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.framework;

public class HiDefaultServer {
	private final String name;

	public HiDefaultServer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
