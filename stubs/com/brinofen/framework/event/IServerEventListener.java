/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerEventListener {
	void serverInit(ServerEvent event) throws HiException;

	void serverStart(ServerEvent event) throws HiException;

	void serverStop(ServerEvent event) throws HiException;

	void serverDestroy(ServerEvent event) throws HiException;

	void serverPause(ServerEvent event);

	void serverResume(ServerEvent event);
}
