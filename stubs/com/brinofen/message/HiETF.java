/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** A tree node; here only the root's children, by name. */
public class HiETF {
	private final Map<String, String> children = new LinkedHashMap<String, String>();

	public void setChildValueBase(String name, String value) {
		children.put(name, value);
	}

	public String toString() {
		return children.toString();
	}
}
