/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

public interface IHandler {
	void process(HiMessageContext context) throws HiException;
}
