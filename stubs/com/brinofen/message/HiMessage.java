/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiMessage {
	private final String server;
	private final String type;
	private final Map<String, Object> heads = new LinkedHashMap<String, Object>();
	private Object body;

	public HiMessage(String server, String type) {
		this.server = server;
		this.type = type;
	}

	public void setHeadItem(String name, Object value) {
		heads.put(name, value);
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public String toString() {
		return type + "@" + server + " heads=" + heads + " body=" + body;
	}
}
