/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.exception;

public class HiException extends Exception {
	public HiException(Throwable cause) {
		super(cause);
	}
}
