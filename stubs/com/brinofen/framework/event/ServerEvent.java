/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.framework.event;

import com.brinofen.hilog4j.Logger;

public class ServerEvent {
	private final Object server;
	private final Logger log;

	public ServerEvent(Object server, Logger log) {
		this.server = server;
		this.log = log;
	}

	public Object getServer() {
		return server;
	}

	public Logger getLog() {
		return log;
	}
}
