/* Stand-in for the server framework's start: loads the listener and fires its server events. */
package com.brinofen.framework;

import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.listener.HiRabbitMQListener;

/** Arguments: providerUrl queue. Ctrl-C stops the listener. */
public class HiServerMain {
	public static void main(String[] args) throws Exception {
		HiDefaultServer server = new HiDefaultServer("HIMQSVR");
		ServerEvent event = new ServerEvent(server, HiLog.getLogger(server.getName()));
		HiRabbitMQListener listener = new HiRabbitMQListener();
		listener.setProviderUrl(args[0]);
		listener.setQueue(args[1]);
		listener.serverInit(event);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				listener.serverStop(event);
			} catch (Exception e) {
				event.getLog().error(e, e);
			}
		}));
		listener.serverStart(event);
	}
}
