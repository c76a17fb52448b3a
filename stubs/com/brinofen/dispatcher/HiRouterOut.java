/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.dispatcher;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

/** The real router hands the message on to the server it names; this one prints it. */
public class HiRouterOut {
	public static void process(HiMessageContext ctx) throws HiException {
		System.out.println("routed: " + ctx.getCurrentMsg());
	}
}
