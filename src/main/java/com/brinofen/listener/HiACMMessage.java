package com.brinofen.listener;

import com.google.gson.Gson;

/**
 * The addressing part of a message body: the flat JSON object's "server" and "service" values.
 */
public class HiACMMessage {
	private String server;
	private String service;

	public static HiACMMessage fromJson(String json) {
		return new Gson().fromJson(json, HiACMMessage.class);
	}

	public String getServer() {
		return server;
	}

	public String getService() {
		return service;
	}
}
