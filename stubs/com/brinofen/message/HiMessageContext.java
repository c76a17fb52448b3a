/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.message;

public class HiMessageContext {
	private static final ThreadLocal<HiMessageContext> CURRENT = new ThreadLocal<HiMessageContext>();
	private HiMessage currentMsg;

	public static void setCurrentMessageContext(HiMessageContext ctx) {
		CURRENT.set(ctx);
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public void setCurrentMsg(HiMessage msg) {
		this.currentMsg = msg;
	}
}
